/*
 * Shows bound devices with their type and serial number and a delete control on each row, and
 * unbinds a device through BaseVolley after a confirmation dialog. A delete click hands that row's
 * BindDeviceData to showDialog. The confirm button sends unAddBindDevice with the device id, and
 * only a successful Result removes that object from the shared list and refreshes the list.
 * Request errors and unsuccessful results only show a toast and leave the list unchanged.
 */
package com.dratator.dratator.adapter.mycenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dratator.dratator.R;
import com.dratator.dratator.data.BindDeviceData;
import com.dratator.dratator.data.Result;
import com.dratator.dratator.net.BaseVolley;
import com.dratator.dratator.utils.Utils;

import java.util.ArrayList;

public class BindDevicesAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<BindDeviceData> bindDeviceDatas;

    public BindDevicesAdapter(Context context, ArrayList<BindDeviceData> bindDeviceDatas) {
        this.context = context;
        this.bindDeviceDatas = bindDeviceDatas;
        // The BaseVolley singleton is fetched once here and used by every confirm click.
        volley= BaseVolley.getInstance(context);
    }

    @Override
    public int getCount() {
        return bindDeviceDatas.size();
    }

    @Override
    public BindDeviceData getItem(int i) {
        return bindDeviceDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(final int i, View convertview, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (convertview == null) {
            viewHolder = new ViewHolder();
            convertview = LayoutInflater.from(context).inflate(R.layout.bind_devices_item, null);
            viewHolder.deviceTypeText = (TextView) convertview.findViewById(R.id.device_type_id);
            viewHolder.deviceSNText = (TextView) convertview.findViewById(R.id.device_sn_id);
            viewHolder.deleteText=(TextView)convertview.findViewById(R.id.delete_id);
            convertview.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertview.getTag();
        }
        viewHolder.deviceTypeText.setText(bindDeviceDatas.get(i).type);
        viewHolder.deviceSNText.setText(bindDeviceDatas.get(i).sn);
        // The listener is set on every bind, not only on inflation, so a recycled delete view acts
        // on the row it now shows. i is final so the listener can capture it, and the item is
        // looked up when the click happens.
        viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(bindDeviceDatas.get(i));
            }
        });
        return convertview;
    }

    class ViewHolder {
        public TextView deviceTypeText;
        public TextView deviceSNText;
        public TextView deleteText;
    }

    /**
     * Request client shared by all dialogs, assigned in the constructor before any row can be
     * clicked.
     */
    private BaseVolley volley;
    private void showDialog(final BindDeviceData bindDeviceData) {
        new AlertDialog.Builder(context)
                .setTitle("解绑设备")
                .setMessage("确认解绑此设备")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        volley.unAddBindDevice(bindDeviceData.id, new BaseVolley.ResponseListener<Void>() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                Utils.showToast(context,"解绑失败:"+volleyError.getMessage(),1000);
                            }

                            @Override
                            public void onResponse(Result<Void> voidResult) {
                                // On success the server's msg is shown, the device is removed, and
                                // notifyDataSetChanged makes getCount and getView reflect the
                                // shorter list. On failure only msg is shown.
                                if(voidResult.isSuccess()){
                                    Utils.showToast(context,voidResult.msg,1000);
                                    // remove(Object) deletes the first element equal to the
                                    // captured data rather than an index, so the intended entry
                                    // goes even if positions moved while the request was pending.
                                    bindDeviceDatas.remove(bindDeviceData);
                                   notifyDataSetChanged();
                                }else{
                                    Utils.showToast(context,voidResult.msg,1000);
                                }
                            }
                        });

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel only closes the dialog, and no request is sent.
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

}
