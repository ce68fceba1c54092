/*
 * Binds a list of YongyaojiluData records to rows showing medicine_name, prescribe_time converted
 * to a date string by DateUtil.stampToDateD, and days_used. The list is the caller's own object,
 * not a copy, so the caller changes it and then notifies the adapter to refresh.
 */
package com.dratator.dratator.adapter.MyPaient;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.YongyaojiluData;
import com.dratator.dratator.utils.DateUtil;

import java.util.ArrayList;

public class YongyaoJiluAdapter extends BaseAdapter {
	private Context context;
	private static final String TAG="YongyaoJiluAdapter";
	private ArrayList<YongyaojiluData> yongyaojiluDatas;
	public YongyaoJiluAdapter(Context ctx,ArrayList<YongyaojiluData> results) {
		this.context = ctx;
		this.yongyaojiluDatas = results;
	}

	public int getCount(){
		return yongyaojiluDatas.size();
	}
	public YongyaojiluData getItem(int position){
		return yongyaojiluDatas.get(position);
	}	
	public long getItemId(int position){
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) { 		
		ViewHolder holder = null;
		// The three TextViews are looked up once per inflated row and then reached through the tag
		// on every later recycle.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.acitivty_yongyaojilu_item,null);		
			holder.nameText=(TextView)convertView.findViewById(R.id.name_id);
			holder.timeText=(TextView)convertView.findViewById(R.id.time_id);
			holder.tianshuText=(TextView)convertView.findViewById(R.id.tianshu_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each bind reads the record for this position again, so a recycled row never keeps the
		// previous row's values for these three fields.
		YongyaojiluData getData=yongyaojiluDatas.get(position);
		// Logs the raw timestamp before formatting, once per bind.
		Log.d(TAG, "getView: "+getData.prescribe_time);
		holder.nameText.setText(getData.medicine_name);
		holder.timeText.setText(DateUtil.stampToDateD(getData.prescribe_time));
		holder.tianshuText.setText(getData.days_used);
		
		return convertView;
	}
	
	class ViewHolder{
		TextView nameText;
		TextView timeText;
		TextView tianshuText;
	}
}
