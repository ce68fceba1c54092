/*
 * Lists cached patient records from a device so the user can tick them, one row per
 * NewDeviceSP10Detail. Each row reads two sources at the same position. The detail list supplies
 * the check state, pid and start time, while newDeviceSP10Data.PatientInfoArray supplies gender,
 * height and weight, so that array must hold at least as many entries as the detail list. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.dratator.dratator.activity.datacollect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.NewDeviceSP10Data;
import com.dratator.dratator.data.NewDeviceSP10Detail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataCachaAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<NewDeviceSP10Detail> datas;
	private List<NewDeviceSP10Detail> newDatas;
	private NewDeviceSP10Data newDeviceSP10Data;
	
	/**
	 * Both the detail list and the data object are held by reference and read again on every bind.
	 */
	public DataCachaAdapter(Context context,ArrayList<NewDeviceSP10Detail> datas,NewDeviceSP10Data newDeviceSP10Data ){
		this.context = context;
		this.datas = datas;
		this.newDeviceSP10Data = newDeviceSP10Data;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public NewDeviceSP10Detail getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_datacacha_item, null);
			holder = new ViewHolder();
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.m_checkbox_id);       		
			holder.nameText  = (TextView) convertView.findViewById(R.id.m_name_id);			
			holder.sexText     = (TextView) convertView.findViewById(R.id.m_sex_id);	
			holder.heightText   = (TextView) convertView.findViewById(R.id.m_height_id);	
			holder.weightText = (TextView) convertView.findViewById(R.id.m_weight_id);	
			holder.timeText = (TextView) convertView.findViewById(R.id.m_time_id);	
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		NewDeviceSP10Detail carm = datas.get(position);
		
		// The check box is set on every bind, in both directions, because a recycled row still
		// carries the state of the record it last showed.
		if( carm.isCheck() ){
			holder.mCheckBox.setChecked(true);
		}else{
			holder.mCheckBox.setChecked(false);
		}
		
		// Without a pid the label falls back to the row position, so the third row reads the
		// R.string.bingli text followed by 2.
		if( carm.pid != null ){
			holder.nameText.setText( context.getResources().getString(R.string.bingli) +carm.pid );
		}else{
			holder.nameText.setText( context.getResources().getString(R.string.bingli)+position );
		}
		
		// Gender "0" and "1" pick the two strings; any other value leaves sexText as it was.
		if( newDeviceSP10Data.PatientInfoArray.get(position).Gender.equals("0") ){
			holder.sexText.setText( context.getResources().getString(R.string.man) );
		}else if( newDeviceSP10Data.PatientInfoArray.get(position).Gender.equals("1")){
			holder.sexText.setText( context.getResources().getString(R.string.woman) );
		}
		holder.heightText.setText( newDeviceSP10Data.PatientInfoArray.get(position).Height + "cm" );
		holder.weightText.setText( newDeviceSP10Data.PatientInfoArray.get(position).Weight + "kg" );
		

		// start_time is in seconds
		Date date = new Date( carm.start_time * 1000L );   
        // Only the time of day in 24-hour form is kept, in the default time zone, so 3661 s shows
        // as 01:01:01 when that zone is UTC.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");   
        String s=format.format(date); 
        
		holder.timeText.setText( s );
		
		return convertView;
	}
	
	class ViewHolder                   
    {   
		//---------------checkbox
		CheckBox mCheckBox;
		//------------name text
		TextView nameText;
		//----------sex text
		TextView sexText;
		// ----------height text
		TextView heightText;
		//-----------weight text
		TextView weightText;
		//-----------time text
		TextView timeText;
		
    }  
	
}
