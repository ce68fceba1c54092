// Stand-in for MPAndroidChart 3.0.x Legend: keeps the settings; the chart draws one line of colour keys when enabled.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }
    public enum LegendDirection { LEFT_TO_RIGHT, RIGHT_TO_LEFT }

    private boolean enabled = true;
    /**
     * These fields are public here, while MPAndroidChart keeps them private and reads them through
     * getters such as getHorizontalAlignment.
     */
    public LegendHorizontalAlignment horizontal = LegendHorizontalAlignment.LEFT;
    public LegendVerticalAlignment vertical = LegendVerticalAlignment.BOTTOM;
    public LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    public LegendDirection direction = LegendDirection.LEFT_TO_RIGHT;
    public boolean drawInside;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public void setHorizontalAlignment(LegendHorizontalAlignment a) { horizontal = a; }
    public void setVerticalAlignment(LegendVerticalAlignment a) { vertical = a; }
    public void setOrientation(LegendOrientation o) { orientation = o; }
    public void setDrawInside(boolean inside) { drawInside = inside; }
    public void setDirection(LegendDirection d) { direction = d; }
}
