// Stand-in for MPAndroidChart 3.0.x PieChart: draws the slices of its PieDataSet as arcs in the set colours,
// value labels from the IValueFormatter, optional hole, centre text and legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends Chart {
    private PieData data;
    private boolean rotationEnabled = true, drawCenterText = true, drawEntryLabels = true, drawHole = true;
    private CharSequence centerText = "";
    private float centerTextSize = 12f, rotationAngle = 270f, transparentCircleRadius = 55f;
    private int centerTextColor = Color.BLACK, holeColor = Color.WHITE, transparentCircleColor = Color.WHITE, transparentCircleAlpha = 100;
    private Highlight[] highlighted;
    private final Paint slice = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) { this.data = data; }
    public PieData getData() { return data; }
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public void setDrawCenterText(boolean draw) { drawCenterText = draw; }
    public void setDrawEntryLabels(boolean draw) { drawEntryLabels = draw; }
    public void setDrawHoleEnabled(boolean draw) { drawHole = draw; }
    public void setCenterText(CharSequence t) { centerText = t == null ? "" : t; }
    public void setCenterTextSize(float size) { centerTextSize = size; }
    public void setCenterTextColor(int color) { centerTextColor = color; }
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
    public void setHoleColor(int color) { holeColor = color; }
    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }
    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }
    /**
     * Highlights are stored but never drawn. The library shifts highlighted slices outward.
     */
    public void highlightValues(Highlight[] highs) { highlighted = highs; }

    @Override
    protected boolean isEmpty() {
        return data == null || data.getDataSet().getValues().isEmpty();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        List<PieEntry> values = set.getValues();
        float legendH = legend.isEnabled() ? 20 * dp : 0;
        float w = getWidth() - (extraLeft + extraRight) * dp, h = getHeight() - legendH - (extraTop + extraBottom) * dp;
        boolean outside = set.yPosition == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float r = Math.min(w, h) / 2f * (outside ? 0.7f : 0.9f);
        float cx = extraLeft * dp + w / 2f, cy = extraTop * dp + h / 2f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float total = 0;
        for (PieEntry e : values) total += Math.max(0, e.getValue());
        if (total <= 0) total = 1;
        float angle = rotationAngle;
        text.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < values.size(); i++) {
            PieEntry e = values.get(i);
            float sweep = Math.max(0, e.getValue()) / total * 360f;
            slice.setStyle(Paint.Style.FILL);
            slice.setColor(set.colors[i % set.colors.length]);
            // sliceSpace is used here as an angle in degrees. The library treats it as a distance
            // in dp between slices.
            float gap = sweep > set.sliceSpace ? set.sliceSpace / 2 : 0;
            canvas.drawArc(oval, angle + gap, sweep - 2 * gap, true, slice);
            double mid = Math.toRadians(angle + sweep / 2);
            // Outside labels sit at 1.2 times the radius with no connecting lines. The library
            // draws value lines for OUTSIDE_SLICE.
            float lr = outside ? r * 1.2f : r * 0.7f;
            float lx = cx + (float) Math.cos(mid) * lr, ly = cy + (float) Math.sin(mid) * lr;
            String label = data.formatter != null ? data.formatter.getFormattedValue(e.getValue(), e, 0, viewPort)
                    : String.valueOf(e.getValue());
            text.setColor(data.valueTextColor);
            text.setTextSize((data.valueTextSize != null ? data.valueTextSize : set.valueTextSize) * dp);
            canvas.drawText(label, lx, ly, text);
            if (drawEntryLabels && e.getLabel() != null) canvas.drawText(e.getLabel(), lx, ly + text.getTextSize(), text);
            angle += sweep;
        }
        if (drawHole) {
            slice.setColor(transparentCircleColor);
            slice.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, slice);
            slice.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * 0.5f, slice);
        }
        if (drawCenterText && centerText.length() > 0) {
            text.setColor(centerTextColor);
            text.setTextSize(centerTextSize * dp);
            // Centre text is drawn as one plain line, so spans and line breaks are lost. The
            // library lays it out with StaticLayout.
            canvas.drawText(centerText.toString(), cx, cy + text.getTextSize() / 3, text);
        }
        if (legend.isEnabled()) {
            text.setTextSize(10 * dp);
            text.setTextAlign(Paint.Align.LEFT);
            text.setColor(Color.DKGRAY);
            float x = legend.horizontal == Legend.LegendHorizontalAlignment.CENTER ? getWidth() / 2f - values.size() * 30 * dp : 5 * dp;
            float y = getHeight() - 6 * dp;
            for (int i = 0; i < values.size(); i++) {
                slice.setColor(set.colors[i % set.colors.length]);
                canvas.drawRect(x, y - 8 * dp, x + 8 * dp, y, slice);
                String l = values.get(i).getLabel() == null ? "" : values.get(i).getLabel();
                canvas.drawText(l, x + 11 * dp, y, text);
                x += 16 * dp + text.measureText(l);
            }
        }
    }
}
