/*
 * A LinearLayout that inflates view_my_spiner and shows the current choice in its tv_spiner text.
 * setData copies the choices into its own list. Each tap on the view builds a fresh modal
 * ListPopupWindow anchored under it over that list, and picking a row writes that row's text into
 * the label and closes the popup. The chosen value lives only as the label's text; no listener is
 * told.
 */
package com.dratator.dratator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.dratator.dratator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down: tv_spiner shows the chosen text; a tap lists the choices and picking one sets it.
 */
public class MySpinerView extends LinearLayout implements View.OnClickListener {
    private final TextView textView;
    private final List<String> data = new ArrayList<>();

    public MySpinerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_my_spiner, this, true);
        textView = (TextView) findViewById(R.id.tv_spiner);
        setOnClickListener(this);
    }

    public void initText(String text) {
        textView.setText(text);
    }

    /**
     * Copies rather than keeps the caller's list, so later changes to that list do not reach the
     * popup; a null list throws.
     */
    public void setData(List<String> list) {
        data.clear();
        data.addAll(list);
    }

    @Override
    public void onClick(View v) {
        // Built anew on each tap, so the popup reflects data at tap time; with empty data it opens
        // with no rows.
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, data));
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly, because the adapter's rows are exactly that
                // list.
                textView.setText(data.get(position));
                popup.dismiss();
            }
        });
        popup.show();
    }
}
