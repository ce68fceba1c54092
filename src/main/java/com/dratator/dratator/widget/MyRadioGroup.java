/*
 * Extends RadioGroup so that radio buttons wrapped in inner layouts still act as one group. After
 * inflation it recursively walks every child layout, moves any button checked in XML into the
 * group's checked state, and gives each nested button a listener that calls the group's check with
 * that button's id when it turns on. Buttons added after inflation are not bound.
 */
package com.dratator.dratator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioGroup whose radio buttons may sit inside nested rows: checking any of them checks it in the group.
 */
public class MyRadioGroup extends RadioGroup {

    private final CompoundButton.OnCheckedChangeListener nestedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked) {
                // Only the turn-on edge is forwarded; the turn-off that check causes on the old
                // button is ignored, so the calls do not loop.
                check(button.getId());
            }
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // Direct RadioButton children are left to RadioGroup's own handling; only child
            // layouts are walked.
            if (getChildAt(i) instanceof ViewGroup) {
                bindNested((ViewGroup) getChildAt(i));
            }
        }
    }

    private void bindNested(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RadioButton) {
                if (((RadioButton) child).isChecked()) {
                    check(child.getId());
                }
                ((RadioButton) child).setOnCheckedChangeListener(nestedListener);
            } else if (child instanceof ViewGroup) {
                bindNested((ViewGroup) child);
            }
        }
    }
}
