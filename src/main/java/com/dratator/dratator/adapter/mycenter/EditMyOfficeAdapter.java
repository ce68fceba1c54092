/*
 * Lists department names with one highlighted choice. The caller sets the public selectIndex and
 * refreshes the list. getView paints that row in the main colour with white text, and every other
 * row white with grey text. names and codes are read by the same position, so a given codes list
 * needs at least as many entries as names.
 */
package com.dratator.dratator.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;

import java.util.ArrayList;

/** Department list; codes is null for the fixed list of a custom hospital. */
public class EditMyOfficeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> names;
    private ArrayList<String> codes;
    /**
     * -1 highlights no row.
     */
    public int selectIndex = -1;

    public EditMyOfficeAdapter(Context ctx, ArrayList<String> names, ArrayList<String> codes) {
        this.context = ctx;
        this.names = names;
        this.codes = codes;
    }

    public int getCount() {
        return names.size();
    }

    public String getItem(int position) {
        return names.get(position);
    }

    public String getCode(int position) {
        // Null for every position when no codes list was given.
        return codes == null ? null : codes.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so colours never carry
        // over from a recycled row.
        View view = LayoutInflater.from(context).inflate(R.layout.edit_hospital_item, null);
        TextView nameText = (TextView) view.findViewById(R.id.hospital_name);
        nameText.setText(names.get(position));
        if (position == selectIndex) {
            view.setBackgroundColor(context.getResources().getColor(R.color.main_color));
            nameText.setTextColor(context.getResources().getColor(R.color.color_white));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            nameText.setTextColor(context.getResources().getColor(R.color.color_696969));
        }
        return view;
    }
}
