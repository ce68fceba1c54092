// Stand-in for MPAndroidChart 3.0.x LineData: the line data sets of one chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;
    public Integer valueTextColor;
    public float valueTextSize = 9f;
    public Boolean drawValues;

    public LineData() {
        dataSets = new ArrayList<>();
    }

    public LineData(ILineDataSet... sets) {
        dataSets = new ArrayList<>(Arrays.asList(sets));
    }

    public LineData(List<ILineDataSet> sets) {
        dataSets = sets;
    }

    public List<ILineDataSet> getDataSets() { return dataSets; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public void setDrawValues(boolean draw) { drawValues = draw; }
    // Data sets are read at each draw, so there is nothing cached to recompute.
    public void notifyDataChanged() { }

    public int getEntryCount() {
        int n = 0;
        for (ILineDataSet s : dataSets) n += s.getValues().size();
        return n;
    }
}
