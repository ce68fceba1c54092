// Stand-in for FlycoTabLayout com.flyco.tablayout.SegmentTabLayout: a row of buttons, one per title.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SegmentTabLayout extends LinearLayout {
    private OnTabSelectListener listener;
    private int current;

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 16, 0, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean reselect = position == current;
                    setCurrentTab(position);
                    if (listener == null) return;
                    if (reselect) listener.onTabReselect(position);
                    else listener.onTabSelect(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setCurrentTab(current < titles.length ? current : 0);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // Selected and idle colours are fixed here and no attributes are read, so styling set
            // in layout XML has no effect. FlycoTabLayout reads its tl_ attributes, such as
            // indicator and bar colour.
            tab.setBackgroundColor(i == position ? 0xFF2E7DD7 : Color.WHITE);
            tab.setTextColor(i == position ? Color.WHITE : 0xFF2E7DD7);
        }
    }
}
