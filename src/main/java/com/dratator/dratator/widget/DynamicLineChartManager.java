/*
 * Wraps an MPAndroidChart LineChart as a scrolling live plot. initLineChart must run first, since
 * it stores the chart and binds the single data set to the shared entries list that addEntry later
 * edits. Each addEntry posts to the chart's thread, appends the value at the next x, drops the
 * oldest point once more than VISIBLE remain, and slides the x-axis window. setYAxis fixes the
 * vertical range and also needs the chart already set.
 */
package com.dratator.dratator.widget;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A live line chart: each added value is appended at the right and the chart shows the last
 * VISIBLE points.
 */
public class DynamicLineChartManager {
    private static final int VISIBLE = 250;
    private LineChart lineChart;
    private final List<Entry> entries = new ArrayList<>();
    private LineDataSet dataSet;
    /**
     * Next x value; it keeps rising after old entries are dropped, so x is the sample's sequence
     * number, not its index in entries.
     */
    private int count;

    public void initLineChart(LineChart chart, String name, int lineColor, int textColor) {
        lineChart = chart;
        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.setTouchEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(textColor);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getAxisLeft().setTextColor(textColor);
        // The data set wraps the same entries list that addEntry edits, so no data set is rebuilt
        // per point.
        dataSet = new LineDataSet(entries, name);
        dataSet.setColor(lineColor);
        dataSet.setLineWidth(1f);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        lineChart.setData(new LineData(dataSet));
        lineChart.invalidate();
    }

    public void setYAxis(float max, float min, int labelCount) {
        YAxis y = lineChart.getAxisLeft();
        y.setAxisMaximum(max);
        y.setAxisMinimum(min);
        y.setLabelCount(labelCount, false);
        lineChart.invalidate();
    }

    /** Adds one value; may be called from any thread. */
    public void addEntry(final int value) {
        // Posting moves the list edit and the redraw onto the view's thread, so entries and count
        // are only touched there.
        lineChart.post(new Runnable() {
            @Override
            public void run() {
                entries.add(new Entry(count++, value));
                if (entries.size() > VISIBLE) {
                    entries.remove(0);
                }
                XAxis xAxis = lineChart.getXAxis();
                xAxis.setAxisMinimum(entries.get(0).getX());
                // The window spans VISIBLE x values from the oldest kept point. With 10 points it
                // is 0..249, leaving empty room on the right; after 300 points entries hold x
                // 50..299 and the window is max(50+249, 299) = 50..299.
                xAxis.setAxisMaximum(Math.max(entries.get(0).getX() + VISIBLE - 1, count - 1));
                // Notifies the data set, then the LineData, then the chart, so each recomputes its
                // bounds from the edited list before the redraw.
                dataSet.notifyDataSetChanged();
                lineChart.getData().notifyDataChanged();
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            }
        });
    }
}
