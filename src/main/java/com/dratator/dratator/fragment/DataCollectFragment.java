/*
 * onResume rebuilds the list every time the tab returns: each saved file is parsed into a
 * DeviceSearchData, and devices and the adapter are filled in step, so row i shows devices[i]. A
 * row tap dispatches on the device's name prefix to a detail screen, and the search button hands
 * the whole list to the search screen. Rows that cannot be parsed never enter either list, so
 * positions stay aligned.
 */
package com.dratator.dratator.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.activity.datacollect.DeviceDetail4BPWActivity;
import com.dratator.dratator.activity.datacollect.DeviceDetail4LePlusActivity;
import com.dratator.dratator.activity.datacollect.DeviceDetail4NewDuoCanActivity;
import com.dratator.dratator.activity.datacollect.DeviceDetailSP10Activity;
import com.dratator.dratator.activity.datacollect.DeviceSearchActivity;
import com.dratator.dratator.activity.datacollect.HistoryDataActivity;
import com.dratator.dratator.data.DeviceSearchData;
import com.dratator.dratator.utils.FileUtil;
import com.dratator.dratator.utils.JsonUtils;

import java.util.ArrayList;

/**
 * Data-collection tab: the bound devices (saved one file each by the device search) and the ways
 * into device search and the history of cached records.
 */
public class DataCollectFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Parallel to the adapter's rows; onItemClick indexes this list with the tapped row position.
     */
    private final ArrayList<DeviceSearchData> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_collect, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.bar_title)).setText(R.string.data_collect);
        view.findViewById(R.id.bar_left_image).setVisibility(View.GONE);
        emptyText = (TextView) view.findViewById(R.id.device_empty);
        // Each row inflates item_bound_device and puts its text into the device_name view.
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_bound_device, R.id.device_name);
        ((ListView) view.findViewById(R.id.device_list)).setAdapter(adapter);
        ((ListView) view.findViewById(R.id.device_list)).setOnItemClickListener(this);
        view.findViewById(R.id.device_search).setOnClickListener(this);
        view.findViewById(R.id.history_data).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both lists are cleared so that returning from the search screen does not duplicate rows.
        devices.clear();
        adapter.clear();
        for (String json : new FileUtil(getActivity()).readFiles()) {
            DeviceSearchData device = JsonUtils.fromJson(json, DeviceSearchData.class);
            // A file that fromJson cannot turn into a device is skipped in both lists.
            if (device != null) {
                devices.add(device);
                // Row text is the name, two spaces and the serial, e.g. name DC01 and sn 123 give
                // "DC01  123".
                adapter.add(device.name + "  " + device.sn);
            }
        }
        emptyText.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.device_search) {
            Intent intent = new Intent(getActivity(), DeviceSearchActivity.class);
            // The list is the one read by the last onResume.
            intent.putExtra("device", devices);
            startActivity(intent);
        } else if (v.getId() == R.id.history_data) {
            startActivity(new Intent(getActivity(), HistoryDataActivity.class));
        }
    }

    /** Opens the bound device's screen, chosen by its name prefix, with the extras that screen reads. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceSearchData device = devices.get(position);
        // A null name becomes "", which matches no prefix, so the tap does nothing.
        String name = device.name == null ? "" : device.name;
        Intent intent;
        // The DC branch passes the DeviceSearchData itself as EXTRA_DEVICE, plus its sn, and needs
        // no adapter lookup.
        if (name.startsWith("DC")) {
            intent = new Intent(getActivity(), DeviceDetail4NewDuoCanActivity.class).putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra("sn", device.sn);
        } else {
            // The other branches resolve the stored address through the default adapter into a
            // BluetoothDevice.
            BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.address);
            // Prefixes are matched case-sensitively, in this order.
            if (name.startsWith("PULM")) {
                intent = new Intent(getActivity(), DeviceDetailSP10Activity.class);
            } else if (name.startsWith("BPW")) {
                intent = new Intent(getActivity(), DeviceDetail4BPWActivity.class).putExtra("DEVICE_NAME", name).putExtra("DEVICE_ADDRESS", device.address);
            } else if (name.startsWith("SpO2")) {
                intent = new Intent(getActivity(), DeviceDetail4LePlusActivity.class);
            } else {
                // An unknown prefix returns without starting any screen.
                return;
            }
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, bt);
        }
        // Every launched screen also receives the name as EXTRA_device_name.
        startActivity(intent.putExtra("EXTRA_device_name", name));
    }
}
