// Stand-in for MPAndroidChart 3.0.x AxisBase: range, labels, grid and formatter settings shared by XAxis and YAxis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    public boolean enabled = true, drawAxisLine = true, drawGridLines = true, forceLabels, centerAxisLabels;
    public boolean customMin, customMax, granularityEnabled;
    public float min, max, granularity = 1f, textSize = 10f;
    public int labelCount = 6, textColor = Color.BLACK;
    public IAxisValueFormatter formatter;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setAxisMinimum(float min) { customMin = true; this.min = min; }
    public void setAxisMaximum(float max) { customMax = true; this.max = max; }
    public void setDrawAxisLine(boolean draw) { drawAxisLine = draw; }
    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }
    public void setLabelCount(int count, boolean force) { labelCount = count; forceLabels = force; }
    public void setValueFormatter(IAxisValueFormatter f) { formatter = f; }
    /**
     * This stub returns null until a formatter is set, unlike MPAndroidChart, which creates a
     * default number formatter on demand.
     */
    public IAxisValueFormatter getValueFormatter() { return formatter; }
    public void setTextSize(float size) { textSize = size; }
    public void setTextColor(int color) { textColor = color; }
    public void setCenterAxisLabels(boolean center) { centerAxisLabels = center; }
    public void setGranularity(float g) { granularity = g; granularityEnabled = true; }
    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }

    /** Label for an axis value: the formatter's text, else the number with at most one decimal. */
    public String label(float value) {
        if (formatter != null) return formatter.getFormattedValue(value, this);
        return value == (int) value ? String.valueOf((int) value) : String.format(java.util.Locale.US, "%.1f", value);
    }
}
