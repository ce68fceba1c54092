/*
 * Lists GroupInfo entries by groupname. Tapping a name opens ModifyDialog to rename that group.
 * Tapping the icon starts NoGroupPaientActivity with the group's groupid as the "groupId" extra.
 * The dialog sends editGroup through the BaseVolley singleton, and a successful result writes the
 * new name into both the tapped TextView and the shared GroupInfo list, so later rebinds show it
 * as well.
 */
package com.dratator.dratator.adapter.mycenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dratator.dratator.R;
import com.dratator.dratator.activity.mycenter.NoGroupPaientActivity;
import com.dratator.dratator.data.GroupInfo;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;

public class GroupSettingAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GroupInfo> groupInfos;
    private BaseVolley volley;
    public GroupSettingAdapter(Context ctx, ArrayList<GroupInfo> groupInfos) {
        this.context = ctx;
        this.groupInfos = groupInfos;
        this.volley=BaseVolley.getInstance(ctx);
    }

    @Override
    public int getCount() {
        return groupInfos.size();
    }

    @Override
    public GroupInfo getItem(int position) {
        return groupInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.group_setting_item,null);
            holder.mTextView=(TextView)convertView.findViewById(R.id.group_name);
            holder.mImageView=(ImageView)convertView.findViewById(R.id.add_icon);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        holder.mTextView.setText(groupInfos.get(position).groupname);
        // A final copy of holder lets the anonymous listener capture it.
        final ViewHolder finalHolder = holder;
        // Both listeners are reassigned on every bind, so a recycled row acts on its current
        // position.
        holder.mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ModifyDialog(context,position, finalHolder.mTextView).show();
            }
        });
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context, NoGroupPaientActivity.class);
                // groupid is read from the shared list when the click happens, not when the row is
                // bound.
                intent.putExtra("groupId",groupInfos.get(position).groupid);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Rename dialog for one group. groupId, the row position and the row's TextView are captured
     * at construction and used when the editGroup response arrives.
     */
    private class ModifyDialog extends Dialog implements TextWatcher,android.view.View.OnClickListener {
        private Button mConfrim,mCancel;
        private EditText mEdit;
        private String groupId;
        private TextView textView;
        private int position;
        public ModifyDialog(Context context,int position,TextView textView) {
            super(context,R.style.mydialog);
            setContentView(R.layout.activity_myinfo_modify);
            TextView mTitle=(TextView)findViewById(R.id.wifi_dialog_title);
            mConfrim=(Button)findViewById(R.id.confirm);
            mCancel=(Button)findViewById(R.id.cancel);
            mEdit=(EditText)findViewById(R.id.modify_edit);
            mTitle.setText(R.string.modify_group);
            mCancel.setOnClickListener(this);
            mConfrim.setOnClickListener(this);
            mEdit.addTextChangedListener(this);
            // Confirm starts disabled because the edit field starts empty, and afterTextChanged
            // enables it once any text is present.
            mConfrim.setEnabled(false);
            groupId=groupInfos.get(position).groupid;
            this.textView=textView;
            this.position=position;
            setCanceledOnTouchOutside(true);
            Window mWnd=getWindow();
            WindowManager.LayoutParams mLayoutParams=mWnd.getAttributes();
            // The dialog is five sixths of the display width and centred; for example, a 1080 px
            // display gives a 900 px dialog.
            int windowWidth=mWnd.getWindowManager().getDefaultDisplay().getWidth()*5/6;
            mLayoutParams.width=windowWidth;
            mLayoutParams.gravity= Gravity.CENTER;
            mWnd.setAttributes(mLayoutParams);
        }
        @Override
        public void afterTextChanged(Editable editable) {
            // Tests the untrimmed text, so the button state follows every character typed or
            // deleted.
            if(editable.toString().length()==0){
                mConfrim.setEnabled(false);
            }else{
                mConfrim.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onClick(View view) {
            if(view==mCancel){
                dismiss();
            }else if(view==mConfrim){
                // The name is trimmed before it is sent, and the same trimmed value is later shown
                // and stored.
                final String name=mEdit.getText().toString().trim();
                volley.editGroup(name, groupId, new BaseVolley.ResponseListener<Void>() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network error shows a retry message and leaves the row and the list
                        // with the old name.
                        Utils.showToast(context,context.getResources().getString(R.string.xiugai_shibai_chongshi),1000);
                    }

                    @Override
                    public void onResponse(final Result<Void> voidResult) {
                        // An unsuccessful Result shows nothing and changes nothing.
                        if(voidResult.isSuccess()){
                            Utils.showToast(context,context.getResources().getString(R.string.xiugai_chenggong),1000);
                            textView.setText(name);
                            // Updating the model keeps the new name when this row is recycled and
                            // bound again.
                            groupInfos.get(position).groupname=name;
                        }
                    }
                });
                // The dialog closes right after the request is sent, without waiting for a reply.
                // The callback still runs later with the references captured above.
                dismiss();
            }
        }
    }

    class ViewHolder{
        TextView mTextView;
        ImageView mImageView;
    }
}
