/*
 * Abstract dialog that shows a caller-supplied adapter of scan results in dialog_search_devices,
 * with a progress view shown while searching. Subclasses decide what a tapped row does in
 * onClickDeviceItem, and the caller hides the progress with stopSearch when its scan ends. The
 * views are only found in onCreate, which Dialog runs on the first show.
 */
package com.dratator.dratator.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dratator.dratator.R;

/** Lists the devices a scan finds; a tap hands the row to onClickDeviceItem. */
public abstract class SearchDevicesDialog extends Dialog {
    private final ListAdapter adapter;
    private View progress;

    public SearchDevicesDialog(Context context, ListAdapter adapter) {
        super(context);
        this.adapter = adapter;
    }

    public abstract void onClickDeviceItem(int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search_devices);
        progress = findViewById(R.id.search_progress);
        ListView list = (ListView) findViewById(R.id.search_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickDeviceItem(position);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Placed after super.show so that onCreate has already set progress; every show turns the
        // indicator back on.
        progress.setVisibility(View.VISIBLE);
    }

    public void stopSearch() {
        // progress is null before the first show, when onCreate has not run, so stopSearch does
        // nothing then.
        if (progress != null) progress.setVisibility(View.GONE);
    }
}
