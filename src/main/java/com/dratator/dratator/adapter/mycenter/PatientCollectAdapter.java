/*
 * Fills item_patientcollect cells from a FavorData array, one per entry. Each cell shows the title
 * and a line built from the collect_count string resource.
 */
package com.dratator.dratator.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.FavorData;

/**
 * Grid cells of favourited case posts: title and reply/read counts.
 */
public class PatientCollectAdapter extends BaseAdapter {
    private Context context;
    private FavorData[] datas;

    public PatientCollectAdapter(Context context, FavorData[] datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // datas must not be null; its length is the cell count.
        return datas.length;
    }

    @Override
    public Object getItem(int position) {
        return datas[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the cell root's layout params
            // apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_patientcollect, parent, false);
        }
        FavorData data = datas[position];
        ((TextView) convertView.findViewById(R.id.collect_title)).setText(data.title);
        ((TextView) convertView.findViewById(R.id.collect_count)).setText(context.getString(R.string.collect_count, data.reply_count, data.read_count));
        return convertView;
    }
}
