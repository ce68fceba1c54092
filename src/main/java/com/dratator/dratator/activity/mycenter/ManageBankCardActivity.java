/*
 * Shows the bank card screen. setContentView inflates the layout, reads the card count the caller
 * passed under "count" (0 when absent) and sets up the action bar, whose right-hand "管理" text
 * opens a bottom sheet. Choosing delete there opens PayPasswordDialog. When that dialog reports
 * finished input, the count is lowered by one, returned to the caller with RESULT_OK, and the
 * activity closes. The other BaseActivity hooks are empty because initActionBar binds every view
 * this screen uses.
 */
package com.dratator.dratator.activity.mycenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratator.dratator.BaseActivity;
import com.dratator.dratator.R;

public class ManageBankCardActivity extends BaseActivity {

    private TextView barTitle;
    private ImageView barLefeImage;
    private TextView barRightText;
    private ImageView barBottomLine;
    /**
     * Holds the count received from the caller. It drops by one per confirmed delete and is sent
     * back in the result intent under the same "count" key.
     */
    private int bankcardCount;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_manage_bankcard);
        Intent intent=getIntent();
        bankcardCount= intent.getIntExtra("count",0);
        // Must run after setContentView above, because initActionBar looks up views in the layout
        // just inflated.
        initActionBar();
    }


    @Override
    public void findIDs() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View view) {

        // The right bar text opens the manage sheet and the left bar image closes the screen. Both
        // views register this activity as their listener in initActionBar.
        if (view.getId() == R.id.bar_right_text) {
            AvatarDialog dialog=new AvatarDialog(this);
            dialog.show();
        } else if (view.getId() == R.id.bar_left_image) {
            finish();
        }
    }

    private void initActionBar() {
        barTitle = (TextView) findViewById(R.id.bar_title);
        barLefeImage = (ImageView) findViewById(R.id.bar_left_image);
        barBottomLine = (ImageView) findViewById(R.id.bar_bottom_line);
        barRightText = (TextView) findViewById(R.id.bar_right_text);


        barTitle.setText("银行卡");
        barRightText.setText("管理");
        barRightText.setVisibility(View.VISIBLE);
        barRightText.setOnClickListener(this);
        barBottomLine.setVisibility(View.VISIBLE);
        barLefeImage.setOnClickListener(this);

    }

    /**
     * A bottom sheet that spans the full width and wraps its content height, with a delete entry
     * and a cancel entry. A touch outside it also dismisses it.
     */
    private class AvatarDialog extends Dialog implements View.OnClickListener {
        private View mCancel;
        private View manageDelete;


        public AvatarDialog(Context context) {
            super(context, R.style.transparentDialog);
            setCanceledOnTouchOutside(true);
            // The window animation, gravity and size are applied in the constructor, so they are
            // in place before show() is called.
            getWindow().setWindowAnimations(R.style.dialogWindowAnim);
            setContentView(R.layout.dialog_manage_bankcard);
            getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
            initWidgets();
        }

        private void initWidgets() {
            manageDelete = findViewById(R.id.manage_delete);
            mCancel = findViewById(R.id.cancel);
            manageDelete.setOnClickListener(this);
            mCancel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if(v==manageDelete){
                // The completion listener is attached after show(). The callback below runs only
                // when the password dialog invokes inputFinish.
                final PayPasswordDialog dialog=new PayPasswordDialog(ManageBankCardActivity.this);
                dialog.show();
                dialog.setOnFinishInput(new PayPasswordDialog.OnPasswordInputFinish() {
                    @Override public void inputFinish() {
                        Toast.makeText(ManageBankCardActivity.this, "银行卡已删除", Toast.LENGTH_SHORT).show();
                        // For example, a screen opened with count 3 returns count 2 after one
                        // delete.
                        bankcardCount-=1;
                        Intent intent=new Intent();
                        intent.putExtra("count",bankcardCount);
                        setResult(RESULT_OK,intent);
                        dialog.dismiss();
                        finish();
                    }
                });
                InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open for the password entry, then dismisses this sheet
                // so only the password dialog stays on screen.
                imm.showSoftInput(v,InputMethodManager.SHOW_FORCED);
                dismiss();
            }else if (v == mCancel) {
                dismiss();
            }

        }

    }
}
