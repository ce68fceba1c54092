/*
 * ListView adapter over a caller-owned list of PrinterDevice entries. Each row shows printerName
 * and a connect button, and every button press is forwarded to the Callback, which can read the
 * row position from the button's tag.
 */
package com.dratator.dratator.activity.printer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.PrinterDevice;

import java.util.ArrayList;

/** Found printers: printerName (name and address), and a connect button whose tag is the row position. */
public class PrinterDeviceAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    private final ArrayList<PrinterDevice> devices;
    private final Callback callback;

    public interface Callback {
        void click(View v);
    }

    public PrinterDeviceAdapter(Context context, ArrayList<PrinterDevice> devices, Callback callback) {
        this.context = context;
        // The list is held by reference, not copied, so changes to it appear once
        // notifyDataSetChanged is called.
        this.devices = devices;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.printer_device_item, parent, false);
        }
        PrinterDevice device = devices.get(position);
        ((TextView) convertView.findViewById(R.id.printer_device_name)).setText(device.printerName);
        View connect = convertView.findViewById(R.id.printer_connect);
        // Set on every bind because rows are recycled; a reused view would otherwise carry the tag
        // of the row it last showed.
        connect.setTag(position);
        connect.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The adapter is the single listener for all connect buttons and passes the clicked view
        // on unchanged.
        callback.click(v);
    }
}
