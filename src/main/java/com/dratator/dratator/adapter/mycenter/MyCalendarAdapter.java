/*
 * Shows schedule entries from a JSONArray, building each row from its "day", "ts_index", "type"
 * and "location" fields. Numeric codes are mapped to fixed labels: day 1 to 7 to weekday names,
 * ts_index 0 or 1 to morning or afternoon, and type 0 to 4 to kinds of clinic. Rows reuse their
 * views through a ViewHolder kept in the tag.
 */
package com.dratator.dratator.adapter.mycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCalendarAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray jsonArray;

    public MyCalendarAdapter(Context ctx, JSONArray jsonArray) {
        this.mContext = ctx;
        this.jsonArray = jsonArray;
    }

    public int getCount() {
        return jsonArray.length();
    }

    /**
     * Returns null when no JSON object can be read at this index, because the JSONException is
     * caught and only printed.
     */
    public JSONObject getItem(int arg0) {
        JSONObject object = null;
        try {
            object = jsonArray.getJSONObject(arg0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public long getItemId(int arg0) {

        return arg0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String day = null;
        String tsIndex = null;
        String type = null;
        String place = null;
        try {
            // All four fields are read before the view is prepared. getString also returns numeric
            // values as strings, and the switches below parse them with Integer.parseInt.
            day = jsonArray.getJSONObject(position).getString("day");
            tsIndex = jsonArray.getJSONObject(position).getString("ts_index");
            type = jsonArray.getJSONObject(position).getString("type");
            place = jsonArray.getJSONObject(position).getString("location");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.outpatient_time_item, null);
            holder.weekText = (TextView) convertView.findViewById(R.id.week_id);
            holder.noonText = (TextView) convertView.findViewById(R.id.noon_id);
            holder.typeText = (TextView) convertView.findViewById(R.id.type_id);
            holder.placeText = (TextView) convertView.findViewById(R.id.place_id);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For example, "day" "3" parses to 3 and picks the Wednesday label. 7 picks Sunday, so the
        // numbering starts at Monday.
        switch (Integer.parseInt(day)) {
            case 1:
                holder.weekText.setText("星期一");
                break;
            case 2:
                holder.weekText.setText("星期二");
                break;
            case 3:
                holder.weekText.setText("星期三");
                break;
            case 4:
                holder.weekText.setText("星期四");
                break;
            case 5:
                holder.weekText.setText("星期五");
                break;
            case 6:
                holder.weekText.setText("星期六");
                break;
            case 7:
                holder.weekText.setText("星期日");
                break;
        }
        // 0 picks the morning label and 1 the afternoon label.
        switch (Integer.parseInt(tsIndex)) {
            case 0:
                holder.noonText.setText("上午");
                break;
            case 1:
                holder.noonText.setText("下午");
                break;
        }
        // Codes 0 to 4 run from the expert clinic down to the resident physician clinic.
        switch (Integer.parseInt(type)) {
            case 0:
                holder.typeText.setText("专家门诊");
                break;
            case 1:
                holder.typeText.setText("主任医师门诊");
                break;
            case 2:
                holder.typeText.setText("副主任医师门诊");
                break;
            case 3:
                holder.typeText.setText("主治医师门诊");
                break;
            case 4:
                holder.typeText.setText("住院医师门诊");
                break;
        }
        // If place was not read it stays null, and an empty string is set so a recycled row never
        // keeps another row's location.
        if (place != null) {
            holder.placeText.setText(place);
        } else {
            holder.placeText.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        TextView weekText;
        TextView noonText;
        TextView typeText;
        TextView placeText;

    }

}
