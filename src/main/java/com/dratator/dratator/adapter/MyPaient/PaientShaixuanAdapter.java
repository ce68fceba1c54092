/*
 * Lists filter groups, each row showing a group title above a MyGridView of that group's condition
 * items. Rows are recycled through a ViewHolder kept in the view's tag. Every getView call builds
 * a new ShaixuanAdapter from the row's condition_items and sets it on the grid.
 */
package com.dratator.dratator.adapter.MyPaient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.ShaixuanItemData;
import com.dratator.dratator.widget.MyGridView;

import java.util.ArrayList;

public class PaientShaixuanAdapter extends BaseAdapter
{

    private Context context;
    private ArrayList<ShaixuanItemData> shaixuanDatas;


    public PaientShaixuanAdapter(Context context, ArrayList<ShaixuanItemData> shaixuanDatas) {
        this.context = context;
        this.shaixuanDatas = shaixuanDatas;

    }

    @Override
    public int getCount() {
        return shaixuanDatas.size();
    }

    @Override
    public ShaixuanItemData getItem(int position) {
        return shaixuanDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_paient_shaixuan_item, null);
            holder.typeNameText = (TextView) convertView.findViewById(R.id.type_name_id);
            holder.typeGridView = (MyGridView)convertView.findViewById(R.id.type_grid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.typeNameText.setText(shaixuanDatas.get(position).condition_title);

        // A new adapter is set on every bind, so a recycled row's grid shows the items for the
        // current position rather than those of the row it showed before.
        ShaixuanAdapter adapter = new ShaixuanAdapter(context,shaixuanDatas.get(position).condition_items);
        holder.typeGridView.setAdapter(adapter);


        return convertView;
    }



    class ViewHolder {
        TextView typeNameText;
        MyGridView typeGridView;
    }
}
