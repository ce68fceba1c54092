/*
 * Shows BPWHistoryData records as a read-only list, one row per record with its TIME, SYSHSYSL,
 * DIA and PUL values. getView inflates item_bpwdta_datalist only when no recycled view is given
 * and keeps the four TextViews in a ViewHolder attached as the view tag. Every field is rewritten
 * on each bind. isEnabled and areAllItemsEnabled both return false, so no row can be clicked or
 * selected.
 */
package com.dratator.dratator.activity.datacollect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.BPWHistoryData;

import java.util.ArrayList;

public class BPWDataAdapter extends BaseAdapter{
	private Context context ;
	private ArrayList<BPWHistoryData> bpwHistoryData;
	private LayoutInflater  mInflator ;
	
	
	public BPWDataAdapter(Context context, ArrayList<BPWHistoryData> bpwHistoryData) {
        super();
        this.context = context;
        this.bpwHistoryData = bpwHistoryData;
        
    }
	
	@Override
	public int getCount() {
		return bpwHistoryData.size();
	}

	@Override
	public Object getItem(int position) {
		return bpwHistoryData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 /**
	  * Returning false for every position makes the ListView treat each row as non-selectable, so
	  * item click listeners never fire.
	  */
	 @Override
     public boolean isEnabled(int position) {
         return false;
     }
	 
	 /**
	  * Must agree with isEnabled; false tells the list that at least one row is disabled.
	  */
	 @Override
     public boolean areAllItemsEnabled() {
      return false;
     }


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bpwdta_datalist, null);
            holder.datatime = (TextView) convertView.findViewById(R.id.datatime);
            holder.datasysh = (TextView) convertView.findViewById(R.id.datasysh);
            holder.datadia = (TextView) convertView.findViewById(R.id.datadia);
            holder.datapul = (TextView) convertView.findViewById(R.id.datapul);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        BPWHistoryData mItem = new BPWHistoryData();
        mItem = bpwHistoryData.get(position);
        
        holder.datatime.setText(mItem.TIME);
        // Appending an empty string turns SYSHSYSL into text whatever its type, and a null becomes
        // the word null.
        holder.datasysh.setText(mItem.SYSHSYSL+"");
        holder.datadia.setText(mItem.DIA);
        holder.datapul.setText(mItem.PUL);
        
        return convertView;
	}
	
	
	class ViewHolder{
        public TextView datatime;// 血压时间
        public TextView datasysh,datadia,datapul;// 血压
        
    }
}
