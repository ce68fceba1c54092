/*
 * Backs a list of CityData, showing each city's name in the hospital_list_item row layout.
 */
package com.dratator.dratator.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.CityData;

import java.util.ArrayList;

/**
 * City rows of AreaListActivity's list.
 */
public class RefreshListAdapter extends BaseAdapter {
    private Context ctx;
    private ArrayList<CityData> datas;

    public RefreshListAdapter(Context ctx, ArrayList<CityData> datas) {
        this.ctx = ctx;
        this.datas = datas;
    }

    public int getCount() {
        // datas must not be null; rows follow its order.
        return datas.size();
    }

    public CityData getItem(int position) {
        return datas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent. A recycled row is reused as it is, and only its name text
            // is replaced.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.hospital_list_item, null);
        }
        ((TextView) convertView.findViewById(R.id.hospital_name)).setText(datas.get(position).name);
        return convertView;
    }
}
