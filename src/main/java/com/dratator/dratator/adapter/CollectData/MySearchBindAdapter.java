/*
 * RecyclerView adapter listing the devices held in a DeviceSearchDataList map. Each row gets a
 * display id plus a name and icon chosen from patterns in that id, and, depending on mDeviceType,
 * either an add label or a delete button with the device address. Position i maps to the i-th key
 * in the map's key-set iteration order, rebuilt on every bind and every getItem call, so positions
 * agree only while the map is unchanged. The item-click listener is attached at bind time, and the
 * device-operate listener goes on the delete button with the DeviceSearchData as the view tag.
 */
package com.dratator.dratator.adapter.CollectData;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.DeviceSearchData;
import com.dratator.dratator.data.DeviceSearchDataList;
import com.dratator.dratator.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MySearchBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private DeviceSearchDataList searchDataList;
    private final LayoutInflater mInflator;
    private final Activity mActivity;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Receives clicks on the delete option; the handler can read the clicked device from the
     * view's tag.
     */
    private View.OnClickListener mListener;
    /**
     * 2 shows only the add label; 1 shows the delete button, its listener and the address; other
     * values leave the option column as inflated or recycled.
     */
    private int mDeviceType;

    public void setOnDeviceOperateListener(View.OnClickListener l) {
        // Rows bound before this call keep the listener they were given, so set it before the list
        // is shown.
        mListener = l;
    }


    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
    public MySearchBindAdapter(Activity activity,DeviceSearchDataList deviceSearchDataList,int type) {
        this.searchDataList = deviceSearchDataList;
        mInflator = activity.getLayoutInflater();
        mActivity=activity;
        mDeviceType=type;
    }
    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView deviceAddress;
        TextView deviceId;
        TextView deviceName;
        ImageView deviceIcon;
        TextView deviceOption;

        public MyViewHolder(View view) {
            super(view);
            deviceAddress = view.findViewById(R.id.device_address);
            deviceName = view.findViewById(R.id.device_name);
            deviceId = view.findViewById(R.id.device_id);
            deviceOption = view.findViewById(R.id.device_option);
            deviceIcon = view.findViewById(R.id.device_img);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View convertView = null;
        convertView = LayoutInflater.from(mActivity).inflate(R.layout.device_list_item,null);
        MyViewHolder myViewHolder = new MyViewHolder(convertView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        onBindItemViewHolder((MyViewHolder) holder,position);
        // The listener is attached only if set at bind time, and it reports the position captured
        // when the row was bound.
        if (mOnItemClickListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(view,position);
                }
            });
        }

    }

    private void onBindItemViewHolder(MyViewHolder viewHolder, int i) {
        // Keys are copied into a list so they can be indexed; with keys iterating A, B, C,
        // position 1 binds B's device.
        ArrayList<Object> deviceList = new ArrayList<>();
        Iterator iter = searchDataList.mDeviceMap.keySet().iterator();
        while (iter.hasNext()) {
            deviceList.add(iter.next());
        }
        DeviceSearchData device = searchDataList.mDeviceMap.get(deviceList.get(i));
        // A blank address is replaced by the serial when one exists; this writes into the shared
        // map entry, so getItem and the delete tag later see the serial as the address.
        if (StringUtils.isEmptyWithTrim(device.getAddress()) && StringUtils.isNotEmptyWithTrim(device.sn)){
            device.setAddress(device.sn);
        }
        // The display id prefers the name and falls back to the address when the name is null or
        // empty.
        String deviceId= device.getName();
        if (TextUtils.isEmpty(deviceId)){
            deviceId = device.getAddress();
        }

        viewHolder.deviceId.setText(deviceId!=null && deviceId.length()>0?deviceId:"");
        // Checks run in order and the first match wins; an id starting with "SpO202" that also
        // contains "DC" takes this first branch.
        if(deviceId != null && deviceId.startsWith("SpO202")){
            viewHolder.deviceName.setText(R.string.device_1);
            viewHolder.deviceIcon.setImageResource(R.drawable.unlockdeviceimage1);
        }else if(deviceId != null && deviceId.startsWith("SpO209")){
            viewHolder.deviceName.setText(R.string.device_2);
            viewHolder.deviceIcon.setImageResource(R.drawable.unlockdeviceimage2);
        }else if(deviceId != null && deviceId.contains("PULM")){
            viewHolder.deviceName.setText(R.string.device_3);
            viewHolder.deviceIcon.setImageResource(R.drawable.unlockdeviceimgge3);
        }else if(deviceId != null && deviceId.contains("700W")){
            viewHolder.deviceName.setText(R.string.device_philips);
            viewHolder.deviceIcon.setImageResource(R.drawable.device_philips_130);
        }else if(deviceId != null && deviceId.contains("BPW")){
            viewHolder.deviceName.setText(R.string.device_bpw);
            // For these ids the id column shows the address passed through
            // StringUtils.GetDeleteMaoHao instead of the name.
            viewHolder.deviceId.setText(StringUtils.GetDeleteMaoHao(device.getAddress()));
            viewHolder.deviceIcon.setImageResource(R.drawable.device_bpw130);
        }else if (deviceId != null && deviceId.startsWith("SpO211")){
            viewHolder.deviceName.setText(R.string.device_4);
            viewHolder.deviceIcon.setImageResource(R.drawable.device_50s);
            // Every occurrence of the prefix is replaced, so "SpO211ABC" is shown as "PUABC".
            String name = deviceId.replace("SpO211","PU");
            viewHolder.deviceId.setText(name);
        }else if(deviceId != null && deviceId.contains("DC")){
            // ismatchDevices == 1 gives the fixed "DC" row; otherwise the name is blank with the
            // default icon unless the id contains "Head" or "Chest", and when it has both, the
            // later "Chest" check wins.
            if(device.ismatchDevices==1){
                viewHolder.deviceName.setText("DC");
                viewHolder.deviceId.setText(deviceId);
                viewHolder.deviceIcon.setImageResource(R.drawable.device_duocan);
            }else{
                viewHolder.deviceName.setText("");
                viewHolder.deviceIcon.setImageResource(R.drawable.unlockdeviceimage2);
                if(deviceId.contains("Head")){
                    viewHolder.deviceName.setText("HS");
                    viewHolder.deviceId.setText(deviceId);
                    viewHolder.deviceIcon.setImageResource(R.drawable.device_head);
                }
                if(deviceId.contains("Chest")){
                    viewHolder.deviceName.setText("CS");
                    viewHolder.deviceId.setText(deviceId);
                    viewHolder.deviceIcon.setImageResource(R.drawable.device_chest);
                }
            }

        }else{
            viewHolder.deviceName.setText("");
            viewHolder.deviceIcon.setImageResource(R.drawable.unlockdeviceimage2);
        }
        if (mDeviceType==2){  //连接设备
            viewHolder.deviceOption.setText(R.string.add);
        }else if(mDeviceType==1){ //我的设备
            viewHolder.deviceOption.setText(R.string.delete);
            viewHolder.deviceOption.setTag(device);
            viewHolder.deviceOption.setOnClickListener(mListener);
            viewHolder.deviceAddress.setText(device.getAddress());
            // DC ids hide the address and all others show it; setting VISIBLE explicitly undoes a
            // GONE left by a recycled row.
            if(deviceId != null && deviceId.contains("DC")){
                viewHolder.deviceAddress.setVisibility(View.GONE);
            }else{
                viewHolder.deviceAddress.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count equals the map size, matching the key list that bind and getItem index into.
        return searchDataList.mDeviceMap.size();
    }

    /**
     * Uses the same key-order mapping as bind, so a click position returns the DeviceSearchData
     * shown in that row while the map is unchanged.
     */
    public Object getItem(int i) {
        ArrayList<Object> deviceList = new ArrayList<>();
        Iterator iter = searchDataList.mDeviceMap.keySet().iterator();
        while (iter.hasNext()) {
            deviceList.add(iter.next());
        }
        DeviceSearchData device = searchDataList.mDeviceMap.get(deviceList.get(i));
        return device;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
