/*
 * Binds an array of patient records to list rows that show a name, a phone number, a formatted
 * time and a chat button that opens the chat screen for the patient's IM account. Two constructor
 * flags fix the mode for the whole list. isImageWrite picks start_time over service_ctime and
 * shows the button. isHistory labels every button as a chat-history link; otherwise only the first
 * row's button is enabled and the rest show a waiting state. Rows are recycled through a
 * ViewHolder, so each bind sets the row's text and click listener again.
 */
package com.dratator.dratator.adapter.myoffice;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.FollowerPaientData;
import com.dratator.dratator.im.ChatActivity;
import com.dratator.dratator.utils.Utils;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 *     图文医嘱适配器/历史图文医嘱适配器
 * </p>
 */
public class ImageWriteAdapter extends BaseAdapter {

    private Context context;
    private boolean isImageWrite;//是否是图文医嘱
    private boolean isHistory;//是否是历史图文
    private FollowerPaientData[] datas;

    /**
     * The array reference is stored as given, and every row reads straight from it; getCount
     * dereferences it, so it must not be null.
     */
    public ImageWriteAdapter(Context context, boolean isHistory, boolean isImageWrite, FollowerPaientData[] datas) {
        this.context = context;
        this.isHistory = isHistory;
        this.isImageWrite = isImageWrite;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public FollowerPaientData getItem(int position) {
        return datas[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they only stay stable while the array is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.imagewrite_item, null);
            holder.chatBtn = (TextView) convertView.findViewById(R.id.chat_button);
            holder.paientName = (TextView) convertView.findViewById(R.id.patient_name);
            holder.paientPhone = (TextView) convertView.findViewById(R.id.patient_phone);
            holder.time = (TextView) convertView.findViewById(R.id.image_write_time);
            // The button's inflated background and text colors are captured once per row view, so
            // a recycled view can get its original look back when it is later bound to position 0.
            holder.chatBtnBg = holder.chatBtn.getBackground();
            holder.chatBtnTextColors = holder.chatBtn.getTextColors();
            // Visibility is set only when the view is created, because isImageWrite never changes
            // for this adapter.
            if (isImageWrite) {
                holder.chatBtn.setVisibility(View.VISIBLE);
            } else {
                holder.chatBtn.setVisibility(View.GONE);
            }
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both fields hold seconds as text, so they are multiplied by 1000 for Date; for example
        // "90" becomes 90000 ms. A null or non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        if (isImageWrite){
            long longTime = Long.parseLong(datas[position].start_time);//给的秒数要乘1000啊
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String strTime = sdf.format(new Date(longTime * 1000L));
            holder.time.setText(strTime);
        }else {
            long longTime = Long.parseLong(datas[position].service_ctime);//给的秒数要乘1000啊
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            String strTime = sdf.format(new Date(longTime*1000L));
            holder.time.setText(strTime);
        }
        holder.paientName.setText(datas[position].uname);
        holder.paientPhone.setText(datas[position].mobile);
        // History rows always get an enabled button, whatever their position.
        if (isHistory) {
            holder.chatBtn.setText("聊天记录");
            holder.chatBtn.setEnabled(true);
        }else {//如果是图文医嘱
            // Only the first row may start a chat. Every other row gets the waiting drawable and
            // color and is disabled, and position 0 restores the colors saved in the holder.
            if (position == 0) {
                holder.chatBtn.setBackground(holder.chatBtnBg);
                holder.chatBtn.setTextColor(holder.chatBtnTextColors);
                holder.chatBtn.setText("打开聊天");
                holder.chatBtn.setEnabled(true);
            } else {
                holder.chatBtn.setBackground(context.getResources().getDrawable(R.drawable.open_chat_btn_bg));
                holder.chatBtn.setTextColor(context.getResources().getColor(R.color.color_515151));
                holder.chatBtn.setText("等待");
                holder.chatBtn.setEnabled(false);
            }
        }



        // The listener is replaced on every bind, so the captured position always matches the row
        // currently shown.
        holder.chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing account, an empty string or the literal text "null" blocks the chat
                // and shows a toast instead of starting the activity.
                if (datas[position].im_username == null || datas[position].im_username.equals("") || datas[position].im_username.equals("null")) {
                    Utils.showToast(context, "暂时不能聊天", 1000);
                    return;
                }
                context.startActivity(new IntentBuilder(context)
                        .setServiceIMNumber(datas[position].im_username)
                        .setTargetClass(ChatActivity.class).build());
            }
        });

        return convertView;
    }

    /**
     * ViewHolder
     */
    class ViewHolder {
        TextView chatBtn;//聊天按钮
        TextView paientName;//病人姓名
        TextView paientPhone;//电话号码
        TextView time;//时间
        Drawable chatBtnBg;
        ColorStateList chatBtnTextColors;
    }
}
