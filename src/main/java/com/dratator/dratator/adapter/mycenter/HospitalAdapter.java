/*
 * Lists hospital names from a HospitalData array with one fixed entry appended at the end, and
 * returns the grade, code and id of the hospital at a given position.
 */
package com.dratator.dratator.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.HospitalData;

import java.util.ArrayList;

public class HospitalAdapter extends BaseAdapter {
    private Context ctx;
    private LayoutInflater mInflater;
    private ArrayList<String> mArray;
    private View.OnClickListener mListener;
    private HospitalData[] names;
    public HospitalAdapter(Context ctx, HospitalData[] names) {
        this.ctx = ctx;
        mInflater = LayoutInflater.from(this.ctx);
        // mArray holds the names in array order and then gets the extra entry. Positions 0 to
        // names.length-1 therefore match names, and the last position has no HospitalData. For
        // example, three hospitals give getCount 4, and position 3 is the appended entry.
        mArray = new ArrayList<String>();
        for (int i = 0; i < names.length; i++) {
            mArray.add(names[i].name);
        }
        mArray.add("其他");
        this.names=names;
    }
    /**
     * Valid only for positions below names.length, because the appended last row has no entry in
     * names. getCode and getId follow the same rule.
     */
    public String getGrade(int position){
        return names[position].grade;
    }

    public String getCode(int position){
        return names[position].code;
    }

    public String getId(int position){
        return names[position].id;
    }
    public int getCount() {
        return mArray.size();
    }

    public String getItem(int position) {
        return mArray.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.hospital_list_item, null);
        }
        TextView nameText=(TextView) convertView.findViewById(R.id.hospital_name);
        nameText.setText(mArray.get(position));
        // The tag holds the row's position and is replaced on each bind.
        convertView.setTag(position);
        return convertView;
    }

}
