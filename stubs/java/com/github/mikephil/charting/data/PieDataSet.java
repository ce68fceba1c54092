// Stand-in for MPAndroidChart 3.0.x PieDataSet: slices with their colours and label placement.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieDataSet {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private final List<PieEntry> values;
    private final String label;
    public int[] colors = {Color.rgb(140, 234, 255)};
    /**
     * This stub starts selectionShift at 0, while MPAndroidChart defaults the selection shift to
     * 18.
     */
    public float sliceSpace, selectionShift, valueTextSize = 13f;
    public float line1Offset = 75f, line1Length = 0.3f, line2Length = 0.4f;
    public int valueLineColor = Color.BLACK;
    public ValuePosition yPosition = ValuePosition.INSIDE_SLICE, xPosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<PieEntry> getValues() { return values; }
    public String getLabel() { return label; }
    /**
     * This stub keeps the value as given, while MPAndroidChart clamps the slice space to 0–20 and
     * converts it from dp to pixels.
     */
    public void setSliceSpace(float space) { sliceSpace = space; }
    public void setSelectionShift(float shift) { selectionShift = shift; }
    public void setColors(int... colors) { this.colors = colors; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    public void setValueLinePart1OffsetPercentage(float p) { line1Offset = p; }
    public void setValueLinePart1Length(float l) { line1Length = l; }
    public void setValueLinePart2Length(float l) { line2Length = l; }
    public void setValueLineColor(int color) { valueLineColor = color; }
    public void setYValuePosition(ValuePosition p) { yPosition = p; }
    public void setXValuePosition(ValuePosition p) { xPosition = p; }
}
