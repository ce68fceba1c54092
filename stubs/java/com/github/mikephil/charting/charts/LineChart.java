// Stand-in for MPAndroidChart 3.0.x LineChart: draws each LineDataSet as a polyline (or cubic curve) scaled
// to the axis minimum/maximum or the data bounds, with grid lines and x/y labels from the axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends Chart {
    private final XAxis xAxis = new XAxis();
    private final YAxis left = new YAxis(), right = new YAxis();
    private LineData data;
    private boolean scaleEnabled = true, drawGridBackground;
    private float[] offsets;
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG), grid = new Paint();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return left; }
    public YAxis getAxisRight() { return right; }
    public void setData(LineData data) { this.data = data; }
    public LineData getData() { return data; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setDrawGridBackground(boolean draw) { drawGridBackground = draw; }
    public void setViewPortOffsets(float l, float t, float r, float b) { offsets = new float[]{l, t, r, b}; }

    @Override
    protected boolean isEmpty() {
        return data == null || data.getEntryCount() == 0;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        float xmin = Float.MAX_VALUE, xmax = -Float.MAX_VALUE, ymin = Float.MAX_VALUE, ymax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                xmin = Math.min(xmin, e.getX()); xmax = Math.max(xmax, e.getX());
                ymin = Math.min(ymin, e.getY()); ymax = Math.max(ymax, e.getY());
            }
        }
        float pad = (ymax - ymin) * 0.1f;
        // Both y axes share the left axis range, and every set is plotted against it. The library
        // gives the right axis its own range for the sets bound to it.
        ymin = left.customMin ? left.min : ymin - pad;
        ymax = left.customMax ? left.max : ymax + pad;
        if (xAxis.customMin) xmin = xAxis.min;
        if (xAxis.customMax) xmax = xAxis.max;
        if (xmax <= xmin) xmax = xmin + 1;
        if (ymax <= ymin) ymax = ymin + 1;

        float ts = xAxis.textSize * dp;
        RectF c = viewPort.content;
        if (offsets != null) {
            c.set(offsets[0], offsets[1], getWidth() - offsets[2], getHeight() - offsets[3]);
        } else {
            // Extra offsets from setExtraOffsets are not added here. The library adds them to the
            // computed content area.
            c.set(left.isEnabled() ? 3 * ts : 10 * dp, 10 * dp, getWidth() - (right.isEnabled() ? 3 * ts : 10 * dp),
                    getHeight() - 2 * ts);
        }
        if (drawGridBackground) {
            grid.setStyle(Paint.Style.FILL);
            grid.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, grid);
        }
        grid.setStyle(Paint.Style.STROKE);
        grid.setColor(Color.LTGRAY);
        text.setTextSize(ts);

        // x axis: labels and vertical grid lines
        if (xAxis.isEnabled()) {
            int n = Math.max(2, xAxis.labelCount);
            // Labels are spaced evenly from the minimum. The library rounds the interval to round
            // numbers when labels are not forced.
            float step = (xmax - xmin) / (n - 1);
            if (!xAxis.forceLabels && xAxis.granularityEnabled && step < xAxis.granularity) step = xAxis.granularity;
            text.setColor(xAxis.textColor);
            text.setTextAlign(Paint.Align.CENTER);
            boolean inside = xAxis.position == XAxis.XAxisPosition.BOTTOM_INSIDE || xAxis.position == XAxis.XAxisPosition.TOP_INSIDE;
            boolean top = xAxis.position == XAxis.XAxisPosition.TOP || xAxis.position == XAxis.XAxisPosition.TOP_INSIDE;
            float ly = top ? (inside ? c.top + ts : c.top - 2) : (inside ? c.bottom - 4 : c.bottom + ts);
            for (float v = xmin; v <= xmax + step / 1000; v += step) {
                float px = c.left + (v - xmin) / (xmax - xmin) * c.width();
                if (xAxis.drawGridLines) canvas.drawLine(px, c.top, px, c.bottom, grid);
                float lv = xAxis.centerAxisLabels ? v + step / 2 : v;
                if (lv <= xmax) canvas.drawText(xAxis.label(lv), c.left + (lv - xmin) / (xmax - xmin) * c.width(), ly, text);
            }
            if (xAxis.drawAxisLine) canvas.drawLine(c.left, top ? c.top : c.bottom, c.right, top ? c.top : c.bottom, grid);
        }
        // y axes: labels and horizontal grid lines
        for (YAxis y : new YAxis[]{left, right}) {
            if (!y.isEnabled()) continue;
            int n = Math.max(2, y.labelCount);
            text.setColor(y.textColor);
            text.setTextSize(y.textSize * dp);
            boolean inside = y.position == YAxis.YAxisLabelPosition.INSIDE_CHART;
            text.setTextAlign((y == left) == inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float lx = y == left ? (inside ? c.left + 2 : c.left - 2) : (inside ? c.right - 2 : c.right + 2);
            for (int i = 0; i < n; i++) {
                float v = ymin + (ymax - ymin) * i / (n - 1);
                float py = c.bottom - (v - ymin) / (ymax - ymin) * c.height();
                if (y.drawGridLines) canvas.drawLine(c.left, py, c.right, py, grid);
                canvas.drawText(y.label(v), lx, py, text);
            }
            if (y.drawAxisLine) canvas.drawLine(y == left ? c.left : c.right, c.top, y == left ? c.left : c.right, c.bottom, grid);
        }

        // data sets
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(data.valueTextSize * dp);
        for (ILineDataSet iset : data.getDataSets()) {
            List<Entry> values = iset.getValues();
            if (values.isEmpty()) continue;
            LineDataSet set = iset instanceof LineDataSet ? (LineDataSet) iset : null;
            line.setStyle(Paint.Style.STROKE);
            line.setColor(iset.getColor());
            line.setStrokeWidth((set != null ? set.lineWidth : 1f) * dp);
            line.setPathEffect(set != null ? set.dash : null);
            Path path = new Path();
            float px = 0, py = 0;
            for (int i = 0; i < values.size(); i++) {
                Entry e = values.get(i);
                float x = c.left + (e.getX() - xmin) / (xmax - xmin) * c.width();
                float y = c.bottom - (e.getY() - ymin) / (ymax - ymin) * c.height();
                // CUBIC_BEZIER here puts both control points halfway along x, at the heights of
                // the two neighbours. That is the shape the library draws for HORIZONTAL_BEZIER,
                // while its own cubic mode derives control points from neighbouring points and the
                // cubic intensity.
                if (i == 0) path.moveTo(x, y);
                else if (set != null && set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) path.cubicTo((px + x) / 2, py, (px + x) / 2, y, x, y);
                else path.lineTo(x, y);
                px = x;
                py = y;
            }
            canvas.drawPath(path, line);
            line.setPathEffect(null);
            boolean values_ = data.drawValues != null ? data.drawValues : set == null || set.drawValues;
            for (Entry e : values) {
                float x = c.left + (e.getX() - xmin) / (xmax - xmin) * c.width();
                float y = c.bottom - (e.getY() - ymin) / (ymax - ymin) * c.height();
                if (set == null || set.drawCircles) {
                    line.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x, y, 3 * dp, line);
                    if (set == null || set.drawCircleHole) {
                        line.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, 1.5f * dp, line);
                        line.setColor(iset.getColor());
                    }
                }
                if (values_) {
                    text.setColor(data.valueTextColor != null ? data.valueTextColor : set != null ? set.getValueTextColor() : Color.BLACK);
                    canvas.drawText(yLabel(e.getY()), x, y - 5 * dp, text);
                }
            }
        }
    }

    private static String yLabel(float v) {
        return v == (int) v ? String.valueOf((int) v) : String.valueOf(v);
    }
}
