/*
 * Draws a bar per lowest-SpO2 reading. The constructor fixes the axis floor once from the overall
 * minimum. Each getView scales its reading's share of the range between that floor and 100 into a
 * bar height.
 */
package com.dratator.dratator.adapter.MyPaient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.Cms50SResultSpo2MinData;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;

/**
 * One cell per lowest-SpO2 event: a bar on a 100 dp axis running from (spo2Min < 80 ? spo2Min - 5 : 80)
 * up to 100, with the value above it and the time below.
 */
public class Lsao2ListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Cms50SResultSpo2MinData> minList;
    private float axisMin;

    public Lsao2ListAdapter(Context context, ArrayList<Cms50SResultSpo2MinData> minList, int spo2Min) {
        this.context = context;
        this.minList = minList;
        // Example: spo2Min 72 gives a floor of 67, while spo2Min 85 keeps the floor at 80, so
        // readings from 80 to 100 span the whole bar range.
        this.axisMin = spo2Min < 80 ? spo2Min - 5 : 80;
    }

    @Override
    public int getCount() {
        return minList == null ? 0 : minList.size();
    }

    @Override
    public Object getItem(int position) {
        return minList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lsao2, parent, false);
        }
        Cms50SResultSpo2MinData data = minList.get(position);
        // value is held as text; a non-numeric value makes parseFloat throw NumberFormatException
        // out of getView.
        float value = Float.parseFloat(data.value);
        // Clamped to 0..1, so readings below the floor get a zero-height bar and readings above
        // 100 get a full one. Example: floor 80 and value 90 give (90-80)/20 = 0.5, which is a 50
        // dp bar.
        float share = Math.max(0, Math.min(1, (value - axisMin) / (100 - axisMin)));
        View bar = convertView.findViewById(R.id.lsao2_bar);
        // Edits the existing LayoutParams in place on every bind, so a recycled cell never keeps
        // its previous bar height.
        bar.getLayoutParams().height = Utils.dip2px(context, share * 100);
        ((TextView) convertView.findViewById(R.id.lsao2_value)).setText(Math.round(value) + "");
        ((TextView) convertView.findViewById(R.id.lsao2_time)).setText(data.t);
        return convertView;
    }
}
