/*
 * Lists ShaixuanConditionItemData entries from the caller's list, showing each item's type_name
 * and colouring one row with the main colour. The caller picks that row with setSeclection; until
 * then location is 0, so the first row is highlighted.
 */
package com.dratator.dratator.adapter.MyPaient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.ShaixuanConditionItemData;

import java.util.ArrayList;

public class ShaixuanAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Index of the highlighted row, compared with each position in getView. A new value shows only
	 * after the rows are rebound, for example after notifyDataSetChanged.
	 */
	private int location;
	private ArrayList<ShaixuanConditionItemData> namesList;
	public ShaixuanAdapter(Context ctx,ArrayList<ShaixuanConditionItemData> namesList) {
		this.context = ctx;
		this.namesList = namesList;
	}
	public int getCount(){
		return namesList.size();
	}
	public ShaixuanConditionItemData getItem(int position){
		return namesList.get(position);
	}	
	public long getItemId(int position){
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) { 	
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookup
		// runs only when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shaixuan_dialog,null);		
			holder.fenzuNameText=(TextView)convertView.findViewById(R.id.fenzu_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.fenzuNameText.setText(namesList.get(position).type_name);
		// Both branches set a colour because a recycled row may still carry the highlight of the
		// row it showed last.
		if(location==position){
			holder.fenzuNameText.setTextColor(context.getResources().getColor(R.color.main_color));
		}else{
			holder.fenzuNameText.setTextColor(context.getResources().getColor(R.color.color_515151));
		}
		return convertView;
	}
	public void setSeclection(int position) {
		this.location = position;
	}
	class ViewHolder{
		TextView fenzuNameText;
	}
}
