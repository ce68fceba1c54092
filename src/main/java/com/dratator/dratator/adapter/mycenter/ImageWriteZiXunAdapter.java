package com.dratator.dratator.adapter.mycenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Rows of the 图文咨询 list. The screen hands it no data, so the list is empty.
 */
public class ImageWriteZiXunAdapter extends BaseAdapter {
    private Context mContext;

    public ImageWriteZiXunAdapter(Context context) {
        this.mContext = context;
    }

    public int getCount() {
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
