// Stand-in for MPAndroidChart 3.0.x PieData: one pie data set with value text settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class PieData {
    private final PieDataSet dataSet;
    public IValueFormatter formatter;
    public int valueTextColor = Color.BLACK;
    public Float valueTextSize;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() { return dataSet; }
    /**
     * Only stored here; MPAndroidChart hands it to each data set.
     */
    public void setValueFormatter(IValueFormatter f) { formatter = f; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public void setValueTextColor(int color) { valueTextColor = color; }
}
