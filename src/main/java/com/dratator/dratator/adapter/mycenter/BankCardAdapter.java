/*
 * Shows a numbered row per bank card from a count alone. No card data is held; each row's label is
 * 银行卡 followed by its 1-based position.
 */
package com.dratator.dratator.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;

/**
 * One row per bank card the screen counts.
 */
public class BankCardAdapter extends BaseAdapter {
    private Context mContext;
    private int count;

    public BankCardAdapter(Context context, int count) {
        this.mContext = context;
        this.count = count;
    }

    public int getCount() {
        // A negative count is treated as zero rows.
        return Math.max(count, 0);
    }

    public Object getItem(int position) {
        // The item is the position itself, boxed as an Integer.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root layout params of hospital_list_item are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hospital_list_item, null);
        }
        ((TextView) convertView.findViewById(R.id.hospital_name)).setText("银行卡 " + (position + 1));
        return convertView;
    }
}
