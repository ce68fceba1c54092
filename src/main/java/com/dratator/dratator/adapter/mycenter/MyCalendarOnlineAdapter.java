/*
 * Turns each JSON object's start_time from the given array into a row label, reusing the
 * hospital_list_item layout.
 */
package com.dratator.dratator.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Rows of the online consultation schedule: each row's start_time (seconds) as date and time.
 */
public class MyCalendarOnlineAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray jsonArray;

    public MyCalendarOnlineAdapter(Context ctx, JSONArray jsonArray) {
        this.mContext = ctx;
        this.jsonArray = jsonArray;
    }

    public int getCount() {
        return jsonArray.length();
    }

    public JSONObject getItem(int position) {
        // optJSONObject yields null for an index out of range or for an entry that is not a
        // JSONObject.
        return jsonArray.optJSONObject(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hospital_list_item, null);
        }
        // optLong gives 0 when start_time is missing or not a number.
        long start = getItem(position).optLong("start_time");
        // start_time is in seconds and is multiplied by 1000 for Date's milliseconds; for example,
        // 90 becomes 90000 ms. The pattern formats in the device's default time zone.
        String time = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(start * 1000L));
        ((TextView) convertView.findViewById(R.id.hospital_name)).setText(time + "  图文咨询");
        return convertView;
    }
}
