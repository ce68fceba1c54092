// Stand-in for MPAndroidChart 3.0.x LineDataSet: entries plus how their line is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> values;
    private final String label;
    private Mode mode = Mode.LINEAR;
    private int color = Color.rgb(140, 234, 255), valueTextColor = Color.BLACK;
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    /**
     * This stub starts at 1f, while MPAndroidChart defaults a line data set's width to 2.5f.
     */
    public float lineWidth = 1f;
    public boolean drawCircles = true, drawValues = true, drawCircleHole = true;
    public DashPathEffect dash;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    @Override public List<Entry> getValues() { return values; }
    @Override public String getLabel() { return label; }
    @Override public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getValueTextColor() { return valueTextColor; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public void setAxisDependency(YAxis.AxisDependency dep) { axisDependency = dep; }
    /**
     * This stub stores the width exactly as given, while MPAndroidChart clamps it to 0–10 and
     * converts it from dp to pixels.
     */
    public void setLineWidth(float width) { lineWidth = width; }
    public void setDrawCircles(boolean draw) { drawCircles = draw; }
    public void setDrawValues(boolean draw) { drawValues = draw; }
    public void setDrawCircleHole(boolean draw) { drawCircleHole = draw; }
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
    public Mode getMode() { return mode; }
    public void setMode(Mode mode) { this.mode = mode; }
    // Values are read at each draw, so there is nothing cached to recompute.
    public void notifyDataSetChanged() { }
}
