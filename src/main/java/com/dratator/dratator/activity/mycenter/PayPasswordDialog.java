/*
 * Modal six-digit password pad built entirely in code: a prompt, a row of dot indicators and a 4×3
 * key grid whose keys all send clicks to onClick. Each click edits the password buffer and redraws
 * the dots. Once six digits are held, it calls the registered listener, which can then read them
 * through getStrPassword.
 */
package com.dratator.dratator.activity.mycenter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratator.dratator.R;

/**
 * Six-digit pay password pad; reports when all six digits are in.
 */
public class PayPasswordDialog extends Dialog implements View.OnClickListener {

    public interface OnPasswordInputFinish {
        void inputFinish();
    }

    private static final int LENGTH = 6;
    private final StringBuilder password = new StringBuilder();
    private final TextView dots;
    private OnPasswordInputFinish listener;

    public PayPasswordDialog(Context context) {
        super(context, R.style.customDialog);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.addView(text(context, "请输入支付密码"));
        dots = text(context, "");
        dots.setTextSize(24);
        root.addView(dots);
        // Read row by row into the grid as keys[r * 3 + c]. The empty entry becomes the blank
        // bottom-left key, which onClick ignores because its text is not one character long.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        for (int r = 0; r < 4; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 3; c++) {
                TextView key = text(context, keys[r * 3 + c]);
                key.setOnClickListener(this);
                // Zero width with weight 1 splits each row into three equal keys; the 56 is scaled
                // by screen density into pixels.
                row.addView(key, new LinearLayout.LayoutParams(0, (int) (56 * context.getResources().getDisplayMetrics().density), 1));
            }
            root.addView(row);
        }
        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        showDots();
    }

    private static TextView text(Context context, String s) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        t.setPadding(0, pad, 0, pad);
        t.setText(s);
        return t;
    }

    private void showDots() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            // One filled dot per entered digit and hollow ones for the rest; with two digits the
            // text becomes "● ● ○ ○ ○ ○" once trim drops the trailing space.
            s.append(i < password.length() ? "● " : "○ ");
        }
        dots.setText(s.toString().trim());
    }

    @Override
    public void onClick(View v) {
        String key = ((TextView) v).getText().toString();
        if (key.equals("删除")) {
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
        } else if (key.length() == 1 && password.length() < LENGTH) {
            password.append(key);
        }
        showDots();
        // Fires on every click that leaves six digits held, so pressing the blank key or a digit
        // on a full pad calls the listener again.
        if (password.length() == LENGTH && listener != null) {
            listener.inputFinish();
        }
    }

    public void setOnFinishInput(OnPasswordInputFinish listener) {
        this.listener = listener;
    }

    public String getStrPassword() {
        return password.toString();
    }
}
