/*
 * Shows Bluetooth devices in a picker list and labels only those whose names start with DC.
 * getView takes the device at the position and reuses or inflates search_dialog_device_item with a
 * cached ViewHolder. It then clears the label, id and icon and sets them from the name as the
 * existing rule describes.
 */
package com.dratator.dratator.activity.datacollect.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratator.dratator.R;

import java.util.ArrayList;

public class GuanLianDeviceListAdapter extends BaseAdapter {

	private ArrayList<BluetoothDevice> mDevices;
	private LayoutInflater mInflater;

	/**
	 * The inflater is built once from the given context, and the device list is kept by reference.
	 */
	public GuanLianDeviceListAdapter(Context context, ArrayList<BluetoothDevice> mDevices) {
		super();
		mInflater = LayoutInflater.from(context);
		this.mDevices = mDevices;
	}

	@Override
	public int getCount() {
		return this.mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BluetoothDevice device = null;
		ViewHolder holder = null;
			device = mDevices.get(position);
			
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				// The cast requires the layout's root view to be a LinearLayout; any other root
				// throws ClassCastException.
				convertView = (LinearLayout) mInflater.inflate(R.layout.search_dialog_device_item, null);
				
				holder = new ViewHolder();
				holder.deviceAddress = (TextView) convertView.findViewById(R.id.device_address);
				holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
				holder.deviceId = (TextView) convertView.findViewById(R.id.device_id);
				holder.deviceOption = (TextView) convertView.findViewById(R.id.device_option);
				holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_img);
				convertView.setTag(holder);
			}

			// Only names that start with "DC" are labelled. "Head" gives HS and "Chest" gives CS.
			// If a name holds both, the Chest branch runs last and wins. Any other name leaves the
			// row's views blank, also when the row is reused.
			holder.deviceName.setText("");
			// deviceAddress and deviceOption are never written here, so they keep whatever the
			// layout gives them.
			holder.deviceId.setText("");
			holder.deviceIcon.setImageDrawable(null);
			// getName can return null when the remote name is not yet known, and the null check
			// keeps such rows blank.
			String name = device.getName();
			if (name != null && name.startsWith("DC")) {
				if (name.contains("Head")) {
					holder.deviceName.setText("HS");
					holder.deviceId.setText(name);
					holder.deviceIcon.setImageResource(R.drawable.device_head);
				}
				if (name.contains("Chest")) {
					holder.deviceName.setText("CS");
					holder.deviceId.setText(name);
					holder.deviceIcon.setImageResource(R.drawable.device_chest);
				}

			}
			
			return convertView;
	}

	static class ViewHolder {
		TextView deviceName;
		TextView deviceId;
		TextView deviceOption;
		TextView deviceAddress;
		ImageView deviceIcon;
	}

}
