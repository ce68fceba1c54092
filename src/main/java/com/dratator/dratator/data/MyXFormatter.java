package com.dratator.dratator.data;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * X-axis labels by index: value i shows labels[i] (empty outside the range).
 */
public class MyXFormatter implements IAxisValueFormatter {
    private final String[] labels;

    public MyXFormatter(String[] labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int i = Math.round(value);
        return i >= 0 && i < labels.length ? labels[i] : "";
    }
}
