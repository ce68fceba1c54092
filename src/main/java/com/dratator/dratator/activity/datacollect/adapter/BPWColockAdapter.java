/*
 * Fills a list with one row per BPWColockData entry, showing its start time, end time and jiange
 * value as plain text. When no recycled view is given, getView inflates item_bpw_colock and keeps
 * its three TextViews in a ViewHolder stored as the view tag. Every later call reuses that holder
 * and rewrites all three fields from the list entry at the position.
 */
package com.dratator.dratator.activity.datacollect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.BPWColockData;

import java.util.ArrayList;

public class BPWColockAdapter extends BaseAdapter{
	private Context context ;
	private ArrayList<BPWColockData> datalist;
	private LayoutInflater  mInflator ;
	
	
	/**
	 * Keeps the caller's list by reference, so entries added to it later appear once the owner
	 * calls notifyDataSetChanged. A null list makes getCount throw.
	 */
	public BPWColockAdapter(Context context, ArrayList<BPWColockData> datalist) {
        super();
        this.context = context;
        this.datalist = datalist;
        
    }
	
	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bpw_colock, null);
            holder.starttime = (TextView) convertView.findViewById(R.id.starttime);
            holder.endtime = (TextView) convertView.findViewById(R.id.endtime);
            holder.jiange = (TextView) convertView.findViewById(R.id.jiange);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        BPWColockData mItem = datalist.get(position);
        String starttime = mItem.starttime;
        String endtime = mItem.endtime;
        String jiange = mItem.jiange;
        
        holder.starttime.setText(starttime);
        holder.endtime.setText(endtime);
        // jiange is placed unchanged between fixed label text, so it must already be
        // display-ready. A null value prints as the word null.
        holder.jiange.setText("(时间间隔"+jiange+"分钟）");
        return convertView;
	}
	
	class ViewHolder{
        public TextView starttime;// 血压开始时间
        public TextView endtime,jiange;// 血压结束时间
        
    }
}
