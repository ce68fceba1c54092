/*
 * Adapts a RecyclerView adapter for use in a ListView. Each getView builds or reuses a holder from
 * the wrapped MySearchBindAdapter and lets it bind the row. It then restyles the device_option
 * text according to whether the row's address matches the sn of any entry in the bound list. The
 * same DeviceSearchDataList is handed to the wrapped adapter, and the row count is read from it
 * here.
 */
package com.dratator.dratator.adapter.CollectData;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.DeviceSearchData;
import com.dratator.dratator.data.DeviceSearchDataList;

import java.util.ArrayList;

/** ListView form of MySearchBindAdapter; rows whose address is a bound device's sn show "已添加". */
public class MySearchUnBindAdapter extends BaseAdapter {
    /**
     * Supplies the row layout, the binding and getItem; this class only adds the added/not-added
     * styling on top.
     */
    private final MySearchBindAdapter rows;
    private final DeviceSearchDataList searchDataList;
    private final ArrayList<DeviceSearchData> bound;

    public MySearchUnBindAdapter(Activity activity, DeviceSearchDataList deviceSearchDataList, int type, ArrayList<DeviceSearchData> bound) {
        this.rows = new MySearchBindAdapter(activity, deviceSearchDataList, type);
        this.searchDataList = deviceSearchDataList;
        this.bound = bound;
    }

    @Override
    public int getCount() {
        // The row count is the size of the shared list's mDeviceMap, not a count taken from the
        // wrapped adapter.
        return searchDataList.mDeviceMap.size();
    }

    @Override
    public Object getItem(int position) {
        // Delegates to the wrapped adapter; getView casts the result to DeviceSearchData.
        return rows.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder comes from onCreateViewHolder with view type 0. A recycled row is found
        // again through the tag set on the next line, so every returned row must carry that tag.
        RecyclerView.ViewHolder holder = convertView == null ? rows.onCreateViewHolder(parent, 0) : (RecyclerView.ViewHolder) convertView.getTag();
        holder.itemView.setTag(holder);
        rows.onBindViewHolder(holder, position);
        DeviceSearchData device = (DeviceSearchData) getItem(position);
        TextView option = (TextView) holder.itemView.findViewById(R.id.device_option);
        boolean added = false;
        // Linear scan over bound. A null bound list, or a device with a null address, leaves added
        // false. Example: an address equal to the sn of bound's third entry stops the loop at i =
        // 2.
        for (int i = 0; bound != null && i < bound.size(); i++) {
            if (device.getAddress() != null && device.getAddress().equals(bound.get(i).sn)) {
                added = true;
                break;
            }
        }
        if (added) {
            option.setText(R.string.yi_tianjia);
            option.setTextColor(parent.getResources().getColor(R.color.main_color));
            option.setBackgroundColor(parent.getResources().getColor(R.color.color_white));
        } else {
            option.setTextColor(parent.getResources().getColor(R.color.color_white));
            option.setBackgroundResource(R.drawable.idea_circle);
        }
        return holder.itemView;
    }
}
