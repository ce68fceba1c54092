/*
 * Turns each stored record string into one list row showing a device model label, the device
 * serial, the measurement type and the start time. Each record is split on '|' and only the first
 * part is parsed as JSON. The loop visits the object's keys in the order JSONObject.keys() returns
 * them, and the first key among spo2, plum, ecg, flp and spos decides which fields are read and
 * which labels are written. The spo2, plum, ecg and spos branches stop the loop after filling the
 * row. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.dratator.dratator.adapter.CollectData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.NewDeviceECGData;
import com.dratator.dratator.data.NewDeviceFLPData;
import com.dratator.dratator.utils.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDataAdapter extends BaseAdapter {

    private Context context;

    /**
     * Each entry is a record string whose text before the first '|' is a JSON object keyed by
     * device type; the adapter only reads the list.
     */
    private ArrayList<String> datas;

    public HistoryDataAdapter(Context context, ArrayList<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public String getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only for new rows; recycled rows reuse the holder, so
        // any field not written in this pass keeps the previous row's text.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_historydata, null);
            holder.watchTypeView = (TextView) convertView.findViewById(R.id.watch_type);
            holder.watchIdView = (TextView) convertView.findViewById(R.id.watch_id);
            holder.datatype = (TextView) convertView.findViewById(R.id.data_type);
            holder.dataTimeStartView = (TextView) convertView.findViewById(R.id.data_time_start);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        String dataString = datas.get(position);
        // split takes a regex, so the pipe is escaped; "{...}|x" gives ["{...}", "x"], and a
        // string with no '|' comes back whole at index 0.
        String dataList[] = dataString.split("\\|");
        JSONObject uploadObj = null;

        try {
            uploadObj = new JSONObject(dataList[0]);

            Iterator it = uploadObj.keys();
            while (it.hasNext()) {
                String deviceType = it.next().toString();
                if(deviceType.equals("spo2"))  //血氧
                {

                    JSONObject spo2Obj = uploadObj.getJSONObject("spo2");

                    //时间
                    long start_time = spo2Obj.getLong("start_time") ;
                    // start_time is in seconds, so it is multiplied by a long 1000 to get
                    // milliseconds; 1500000000 becomes 1500000000000 ms, then formatted in the
                    // device's default time zone.
                    Date d = new Date(start_time * 1000l);
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
                    String time = sdf.format(d);
                    holder.dataTimeStartView.setText(context.getResources().getString(R.string.jiance_time) + time);
                    //id
                    holder.watchIdView.setText("ID:"+spo2Obj.getString("sn_name"));
                    //数据类型
                    holder.datatype.setText(context.getResources().getString(R.string.spo2_xueyang));
                    //设备类型
                    if(spo2Obj.getString("deviceType").equals("1")){
                        holder.watchTypeView.setText("CMS50F");
                    }else if(spo2Obj.getString("deviceType").equals("2")){
                        holder.watchTypeView.setText("CMS50K");
                    }
                    break;

                }else if(deviceType.equals("plum")){
                    JSONObject plumObj = uploadObj.getJSONObject("plum");

                    //时间
                    long start_time = plumObj.getJSONArray("Data").getJSONObject(0).getLong("start_time");
                    Date d = new Date(start_time * 1000l);
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
                    String time = sdf.format(d);
                    holder.dataTimeStartView.setText(context.getResources().getString(R.string.jiance_time) + time);
                    //id
                    holder.watchIdView.setText("ID:"+plumObj.getString("sn_name"));
                    //设备类型
                    holder.watchTypeView.setText("SP10BT");
                    //数据类型
                    holder.datatype.setText(context.getResources().getString(R.string.fei_sp10));
                    break;
                }else if(deviceType.equals("ecg")){
                    // The ecg object is re-serialised and mapped onto a typed class through
                    // JsonUtils, and its start time is taken from the first entry of that class's
                    // Data list.
                    NewDeviceECGData ecgData = JsonUtils.fromJson(uploadObj.getJSONObject("ecg").toString(), NewDeviceECGData.class);

                    //时间
                    long start_time = ecgData.Data.get(0).start_time;
                    Date d = new Date(start_time * 1000l);
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
                    String time = sdf.format(d);
                    holder.dataTimeStartView.setText(context.getResources().getString(R.string.jiance_time) + time);
                    //id
                    holder.watchIdView.setText("ID:"+ecgData.sn_name);
                    //设备类型
                    holder.watchTypeView.setText("CMS50K");
                    //数据类型
                    holder.datatype.setText(context.getResources().getString(R.string.dandao_ecg));
                    break;

                }else if(deviceType.equals("flp")){//PHILIPS
                    NewDeviceFLPData ppgData = JsonUtils.fromJson(uploadObj.getJSONObject("flp").toString(), NewDeviceFLPData.class);

                    //时间
                    long start_time = ppgData.start_time;
                    Date d = new Date(start_time * 1000l);
                    // The flp and spos branches use a different date pattern and fixed label text
                    // instead of string resources.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
                    String time = sdf.format(d);
                    holder.dataTimeStartView.setText("检测时间：" + time);
                    //id
                    holder.watchIdView.setText("ID:"+ppgData.devicename);
                    //设备类型
                    holder.watchTypeView.setText("PHILIPS");
                    //数据类型
                    holder.datatype.setText("动态血氧");

                }else if(deviceType.equals("spos")){//低氧初筛
                    JSONObject spo2Obj = uploadObj.getJSONObject("spos");
                    //时间
                    long start_time = spo2Obj.getLong("start_time");
                    Date d = new Date(start_time * 1000l);
                    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
                    String time = sdf.format(d);
                    holder.dataTimeStartView.setText("检测时间：" + time);
                    //数据类型
                    holder.datatype.setText("动态血氧");
                    //id
                    holder.watchIdView.setText("ID:"+spo2Obj.getString("sn_name"));
                    //设备类型
                    holder.watchTypeView.setText("CMS50S");
                    break;

                }
            }

        } catch (JSONException e) {
            // JSON errors are only printed; the row is still returned with whatever fields were
            // set before the failure.
            e.printStackTrace();
        }


        return convertView;
    }

    class ViewHolder{
        public TextView dataTimeStartView;

        public TextView watchIdView;

        public TextView watchTypeView;

        public TextView datatype;
    }
}
