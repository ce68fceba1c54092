/*
 * Lists scanned BLE devices from an EasyObjectCursor in a ListView and marks each as added or not
 * by comparing its address with the sn of every DeviceData in the bound list. getView inflates
 * device_list_item with a cached ViewHolder and derives the label, icon and id from the advertised
 * name. It then sets the option view per row. Added rows get the yi_tianjia text and the listener
 * from setOnDeviceOperateListener with the device as tag, while other rows get the add text and no
 * listener.
 */
package com.dratator.dratator.activity.datacollect.adapter;

import android.app.Activity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.DeviceData;
import com.dratator.dratator.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.BeaconType;
import uk.co.alt236.bluetoothlelib.device.beacon.BeaconUtils;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice;
import uk.co.alt236.easycursor.objectcursor.EasyObjectCursor;

public class LeUnBindDeviceListAdapter extends SimpleCursorAdapter {

	private final LayoutInflater mInflator;
	private final Activity mActivity;
	/**
	 * The bound devices are read on every getView, so changes to this list show once the owner
	 * calls notifyDataSetChanged.
	 */
	private List<DeviceData> deviceData;
	private int mDeviceType;
	private View.OnClickListener mListener;

	public LeUnBindDeviceListAdapter(final Activity activity, final EasyObjectCursor<BluetoothLeDevice> deviceCursor,
			List<DeviceData> deviceData) {
		this(activity, deviceCursor, 2, deviceData);
	}

	public LeUnBindDeviceListAdapter(final Activity activity, final EasyObjectCursor<BluetoothLeDevice> deviceCursor,
			int type, List<DeviceData> deviceData) {
		// The from and to arrays are empty, so SimpleCursorAdapter maps no columns itself; getView
		// below does all the binding.
		super(activity, R.layout.device_list_item, deviceCursor,
				new String[]
				{}, new int[]
				{}, 0);
		mInflator = activity.getLayoutInflater();
		this.mActivity = activity;
		this.mDeviceType = type;
		this.deviceData = deviceData;
	}

	public void setOnDeviceOperateListener(View.OnClickListener listener) {
		mListener = listener;
	}

	static class Constants {
		public static final DecimalFormat DOUBLE_TWO_DIGIT_ACCURACY = new DecimalFormat("#.##");
		public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	}

	static class ViewHolder {
		TextView deviceName;
		TextView deviceId;
		TextView deviceOption;
		TextView deviceAddress;
		ImageView deviceIcon;
	}

	@Override
	@SuppressWarnings("unchecked")
	public EasyObjectCursor<BluetoothLeDevice> getCursor() {
		return (EasyObjectCursor<BluetoothLeDevice>) super.getCursor();
	}

	@Override
	public BluetoothLeDevice
	getItem(int position) {
		// Items come from the object cursor rather than a column, so the position indexes the
		// scanned devices.
		return getCursor().getItem(position);
	}

	@Override
	public View
			getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflator.inflate(R.layout.device_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.deviceAddress = (TextView) convertView.findViewById(R.id.device_address);
			viewHolder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			viewHolder.deviceId = (TextView) convertView.findViewById(R.id.device_id);
			viewHolder.deviceOption = (TextView) convertView.findViewById(R.id.device_option);
			viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final BluetoothLeDevice device = getCursor().getItem(position);

		String name = device.getName();
		// When getName is empty, getDeviceName is used instead. name may still end up null, which
		// the checks below allow for.
		if (TextUtils.isEmpty(name)) {
			name = device.getDeviceName();
		}

		final double rssi = device.getRssi();
		if (name != null && name.length() > 0) {
			viewHolder.deviceId.setText(name);
		} else {
			viewHolder.deviceId.setText("");
		}
		// Unlike LeDeviceListAdapter, 700W and BPW match only as prefixes here. Unmatched names
		// clear the label and the icon.
		if (name != null && name.startsWith("SpO202")) {
			viewHolder.deviceName.setText(R.string.device_1);
			viewHolder.deviceIcon.setImageResource(R.drawable.unlockdeviceimage1);
		} else if (name != null && name.startsWith("SpO209")) {
			viewHolder.deviceName.setText(R.string.device_2);
			viewHolder.deviceIcon.setImageResource(R.drawable.unlockdeviceimage2);
		} else if (name != null && name.contains("PULM")) {
			viewHolder.deviceName.setText(R.string.device_3);
			viewHolder.deviceIcon.setImageResource(R.drawable.unlockdeviceimgge3);
		} else if (name != null && name.startsWith("700W")) {
			viewHolder.deviceName.setText(R.string.device_philips);
			viewHolder.deviceIcon.setImageResource(R.drawable.device_philips_130);
		} else if (name != null && name.startsWith("BPW")) {
			viewHolder.deviceName.setText(R.string.device_bpw);
			viewHolder.deviceIcon.setImageResource(R.drawable.device_bpw130);
			// BPW rows show the Bluetooth address passed through StringUtils.GetDeleteMaoHao
			// instead of the name.
			viewHolder.deviceId.setText(StringUtils.GetDeleteMaoHao(device.getDevice().getAddress()));
		} else if (name != null && name.startsWith("SpO211")) {
			viewHolder.deviceName.setText(R.string.device_4);
			viewHolder.deviceIcon.setImageResource(R.drawable.device_50s);
			// For example, SpO211A3 is shown as PUA3.
			viewHolder.deviceId.setText(name.replace("SpO211", "PU"));
		} else {
			viewHolder.deviceName.setText("");
			viewHolder.deviceIcon.setImageDrawable(null);
		}

		// a device whose address is already in the bound list counts as added
		boolean connect = false;
		String address = device.getAddress();
		// A linear scan runs for each row. The raw address must equal sn exactly, including case
		// and separators, for the device to count as added.
		for (int i = 0; i < deviceData.size(); i++) {
			if (address.equals(deviceData.get(i).sn)) {
				connect = true;
				break;
			}
		}

		// mDeviceType is a field but is rewritten for every row, so the constructor's type never
		// lasts past the first bind. After that it only reflects the most recently bound row.
		if (connect) {
			mDeviceType = 1;
		} else {
			mDeviceType = 2;
		}
		if (mDeviceType == 2) {
			// 未添加的
			viewHolder.deviceOption.setText(R.string.add);
			viewHolder.deviceOption.setTextColor(mContext.getResources().getColor(R.color.color_white));
			viewHolder.deviceOption.setBackgroundResource(R.drawable.idea_circle);
			// Clearing the listener, clickable flag and tag matters because a reused row may have
			// been an added row with the listener attached.
			viewHolder.deviceOption.setOnClickListener(null);
			viewHolder.deviceOption.setClickable(false);
			viewHolder.deviceOption.setTag(null);
		} else if (mDeviceType == 1) {// 已添加的
			viewHolder.deviceOption.setText(R.string.yi_tianjia);
			viewHolder.deviceOption.setTextColor(mContext.getResources().getColor(R.color.main_color));
			viewHolder.deviceOption.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
			// 监听事件
			viewHolder.deviceOption.setOnClickListener(mListener);
			viewHolder.deviceOption.setTag(device);
		}
		// An iBeacon swaps in the watch icon after the name checks, overriding their choice.
		if (BeaconUtils.getBeaconType(device) == BeaconType.IBEACON) {
			final IBeaconDevice iBeaconDevice = new IBeaconDevice(device);
			final double accuracy = iBeaconDevice.getAccuracy();
			Constants.DOUBLE_TWO_DIGIT_ACCURACY.format(accuracy);
			viewHolder.deviceIcon.setImageResource(R.drawable.ic_device_watch);
		}
		mActivity.getString(R.string.formatter_db, String.valueOf(rssi));
		mActivity.getString(R.string.formatter_db, String.valueOf(device.getRunningAverageRssi()));
		viewHolder.deviceAddress.setText(device.getAddress());
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
