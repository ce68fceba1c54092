/*
 * Lists plain strings from an array as selectable rows. The row at selectIndex gets the main
 * colour as background with white text, and every other row is white with grey text.
 */
package com.dratator.dratator.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;

public class EditDoctorGradeAdapter extends BaseAdapter {
    private Context context;
    private String[] jsonArray;
    /**
     * -1 means no row is highlighted. Callers set this field directly and must refresh the
     * adapter, for example with notifyDataSetChanged, before the new highlight shows.
     */
    public int selectIndex = -1;

    public EditDoctorGradeAdapter(Context ctx, String[] jsonArray) {
        this.context = ctx;
        this.jsonArray = jsonArray;
    }

    public int getCount() {
        return jsonArray.length;
    }

    public String getItem(int position) {
        return jsonArray[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String result = jsonArray[position];
        // A fresh row is inflated on every call and convertView is ignored, so no holder is kept
        // and no old colours can carry over.
        View view = LayoutInflater.from(context).inflate(R.layout.edit_hospital_item, null);
        TextView nameText = (TextView) view.findViewById(R.id.hospital_name);
        nameText.setText(result);
        // For example, with selectIndex 2 only position 2 gets the highlight colours.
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
