/*
 * Binds an array of TrendDetailData into item_mytrend rows. The title and content go into their
 * own text views, and the formatted post time, read count and reply count are joined into the info
 * line.
 */
package com.dratator.dratator.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.TrendData;
import com.dratator.dratator.data.TrendDetailData;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The doctor's own posts: title, text, time and read/reply counts.
 */
public class MyTrendAdapter extends BaseAdapter {
    private Context mContext;
    private TrendDetailData[] list;

    public MyTrendAdapter(Context context, TrendData data) {
        this.mContext = context;
        // A null list becomes an empty array, so getCount returns 0 instead of failing.
        this.list = data.list != null ? data.list : new TrendDetailData[0];
    }

    public int getCount() {
        return list.length;
    }

    public TrendDetailData getItem(int position) {
        return list[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mytrend, null);
        }
        TrendDetailData d = list[position];
        ((TextView) convertView.findViewById(R.id.trend_title)).setText(d.title);
        ((TextView) convertView.findViewById(R.id.trend_content)).setText(d.content);
        // Stays empty when post_time cannot be parsed, so the info line then starts with the
        // counts.
        String time = "";
        try {
            // post_time holds seconds as text and is multiplied by 1000 for Date. A null post_time
            // also lands in the catch, because Long.parseLong(null) throws NumberFormatException.
            time = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(Long.parseLong(d.post_time) * 1000L));
        } catch (NumberFormatException e) {
        }
        ((TextView) convertView.findViewById(R.id.trend_info)).setText(time + "  阅读 " + d.read_count + "  回复 " + d.reply_count);
        return convertView;
    }
}
