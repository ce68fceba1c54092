/*
 * Binds a cursor of scanned BLE devices to a RecyclerView, turning each advertised name into a
 * product label, icon and id text. onBindViewHolder forwards to onBindItemViewHolder, which reads
 * the device at the position from the EasyObjectCursor. It then attaches the item click listener
 * if one is set. mDeviceType is fixed at construction and decides whether the option text reads
 * add or delete, and whether the delete listener from setOnDeviceOperateListener is attached. Both
 * listeners should be set before binding, since rows already shown keep what they had.
 */
package com.dratator.dratator.activity.datacollect.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.utils.StringUtils;

import java.text.DecimalFormat;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.beacon.BeaconType;
import uk.co.alt236.bluetoothlelib.device.beacon.BeaconUtils;
import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconDevice;
import uk.co.alt236.easycursor.objectcursor.EasyObjectCursor;

public class LeDeviceListAdapter extends BaseAbstractRecycleCursorAdapter {

    private final LayoutInflater mInflator;
    private final int mDeviceType;
    private final Activity mActivity;
    private View.OnClickListener mListener;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Without a type the adapter uses 2, the mode that only shows the add label.
     */
    public LeDeviceListAdapter(final Activity activity,
                               final EasyObjectCursor<BluetoothLeDevice> deviceCursor) {
        this(activity, deviceCursor, 2);
    }

    public LeDeviceListAdapter(final Activity activity,
                               final EasyObjectCursor<BluetoothLeDevice> deviceCursor, int mDeviceType) {
        super(activity, deviceCursor, 0);
        mInflator = activity.getLayoutInflater();
        this.mActivity = activity;
        this.mDeviceType = mDeviceType;
    }

    /**
     * Used only when mDeviceType is 1. Each option view carries its device in the tag, so one
     * listener can serve every row.
     */
    public void setOnDeviceOperateListener(View.OnClickListener listener) {
        mListener = listener;
    }

    static class Constants {
        public static final DecimalFormat DOUBLE_TWO_DIGIT_ACCURACY = new DecimalFormat("#.##");
        public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    }

    @Override
    public EasyObjectCursor<BluetoothLeDevice> getCursor() {
        return (EasyObjectCursor<BluetoothLeDevice>) super.getCursor();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with a null parent, so layout parameters on the item's root are not
        // applied by the inflater.
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.device_list_item, null);
        MyViewHolder holder = new MyViewHolder(inflate);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position1) {
        // position1 is captured when the row is bound, so the listener reports that position even
        // if the data shifts before the click.
        onBindItemViewHolder((MyViewHolder) holder, position1);
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position1);
                }
            });
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName;
        TextView deviceId;
        TextView deviceOption;
        TextView deviceAddress;
        ImageView deviceIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            deviceAddress = (TextView) itemView.findViewById(R.id.device_address);
            deviceName = (TextView) itemView.findViewById(R.id.device_name);
            deviceId = (TextView) itemView.findViewById(R.id.device_id);
            deviceOption = (TextView) itemView.findViewById(R.id.device_option);
            deviceIcon = (ImageView) itemView.findViewById(R.id.device_img);
        }

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the cursor, so the cursor must be non-null whenever the
        // list asks.
        return getCursor().getCount();
    }


    private void onBindItemViewHolder(MyViewHolder element, int position) {
        final BluetoothLeDevice device = (BluetoothLeDevice) getCursor().getItem(position);

        String name = device.getName();
        // When getName is empty, getDeviceName is tried; either can still leave name null or
        // empty.
        if (TextUtils.isEmpty(name)) {
            name = device.getDeviceName();
        }

        final double rssi = device.getRssi();
        if (name != null && name.length() > 0) {
            element.deviceId.setText(name);
        } else {
            element.deviceId.setText("");
        }
        // Tests run in order and the first match wins. PULM, 700W and BPW match anywhere in the
        // name, so a name such as SpO211BPW takes the BPW branch. Unmatched names get the generic
        // icon and do not set deviceName.
        if (name != null && name.startsWith("SpO202")) {
            element.deviceName.setText(R.string.device_1);
            element.deviceIcon.setImageResource(R.drawable.unlockdeviceimage1);
        } else if (name != null && name.startsWith("SpO209")) {
            element.deviceName.setText(R.string.device_2);
            element.deviceIcon.setImageResource(R.drawable.unlockdeviceimage2);
        } else if (name != null && name.contains("PULM")) {
            element.deviceName.setText(R.string.device_3);
            element.deviceIcon.setImageResource(R.drawable.unlockdeviceimgge3);
        } else if (name != null && name.contains("700W")) {
            element.deviceName.setText(R.string.device_philips);
            element.deviceIcon.setImageResource(R.drawable.device_philips_130);
        } else if (name != null && name.contains("BPW")) {
            element.deviceName.setText(R.string.device_bpw);
            element.deviceIcon.setImageResource(R.drawable.device_bpw130);
            // BPW rows show the device's Bluetooth address passed through
            // StringUtils.GetDeleteMaoHao instead of the name.
            element.deviceId.setText(StringUtils.GetDeleteMaoHao(device.getDevice().getAddress()));
        } else if (name != null && name.startsWith("SpO211")) {
            element.deviceName.setText(R.string.device_4);
            element.deviceIcon.setImageResource(R.drawable.device_50s);
            // For example, SpO211A3 is shown as PUA3.
            element.deviceId.setText(name.replace("SpO211", "PU"));
        } else {
            element.deviceIcon.setImageResource(R.drawable.unlockdeviceimage2);
        }

        if (mDeviceType == 2) {
            //未添加的
            element.deviceOption.setText(R.string.add);
        } else if (mDeviceType == 1) {//删除
            element.deviceOption.setText(R.string.delete);
            //监听事件
            element.deviceOption.setTag(device);
            element.deviceOption.setOnClickListener(mListener);
        }
        // An iBeacon replaces whatever icon the name chose, since this runs after the name checks.
        if (BeaconUtils.getBeaconType(device) == BeaconType.IBEACON) {
            final IBeaconDevice iBeaconDevice = new IBeaconDevice(device);
            final double accuracy = iBeaconDevice.getAccuracy();
            Constants.DOUBLE_TWO_DIGIT_ACCURACY.format(accuracy);
            element.deviceIcon.setImageResource(R.drawable.ic_device_watch);
        }
        mActivity.getString(R.string.formatter_db,
                String.valueOf(rssi));
        mActivity.getString(R.string.formatter_db,
                String.valueOf(device.getRunningAverageRssi()));
        element.deviceAddress.setText(device.getAddress());
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }


    /**
     * Binding goes through the position-based overload; this cursor form does nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {

    }

    @Override
    public long getItemId(int position) {
        return position;
    }


}
