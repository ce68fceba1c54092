// Stand-in for MPAndroidChart 3.0.x Chart: the View base of LineChart and PieChart (description, legend,
// no-data text, interaction flags, offsets).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart extends View {
    protected Description description = new Description();
    protected final Legend legend = new Legend();
    protected final ViewPortHandler viewPort = new ViewPortHandler();
    protected String noDataText = "No chart data available.";
    /**
     * Touch, drag, highlight and friction settings are only stored, because this stub handles no
     * touch events. MPAndroidChart charts drag, zoom, rotate and highlight on touch.
     */
    protected boolean touchEnabled = true, dragEnabled = true, highlightPerDrag = true, highlightPerTap = true;
    protected float frictionCoef = 0.9f, extraLeft, extraTop, extraRight, extraBottom;
    protected final float dp;
    protected final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
    }

    public Description getDescription() { return description; }
    public void setDescription(Description d) { description = d; }
    public Legend getLegend() { return legend; }
    public void setNoDataText(String t) { noDataText = t; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setHighlightPerDragEnabled(boolean enabled) { highlightPerDrag = enabled; }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }
    public void setDragDecelerationFrictionCoef(float coef) { frictionCoef = coef; }
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left; extraTop = top; extraRight = right; extraBottom = bottom;
    }
    public void notifyDataSetChanged() { invalidate(); }

    protected abstract boolean isEmpty();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            text.setColor(Color.rgb(247, 189, 51));
            text.setTextSize(12 * dp);
            text.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, text);
            return;
        }
        drawChart(canvas);
        if (description.isEnabled() && description.getText() != null && description.getText().length() > 0) {
            text.setColor(Color.BLACK);
            text.setTextSize(8 * dp);
            text.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - 15 * dp, getHeight() - 15 * dp, text);
        }
    }

    protected abstract void drawChart(Canvas canvas);
}
