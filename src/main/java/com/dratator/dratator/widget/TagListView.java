/*
 * A horizontal LinearLayout rebuilt from a tag list. setTags drops all old labels, then adds one
 * TextView per tag in list order, using the tag's id as the view id and the title as its text.
 */
package com.dratator.dratator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratator.dratator.R;

import java.util.List;

/**
 * Shows tags as a row of labels.
 */
public class TagListView extends LinearLayout {

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTags(List<Tag> tags) {
        removeAllViews();
        for (Tag tag : tags) {
            TextView view = new TextView(getContext());
            view.setId(tag.getId());
            view.setText(tag.getTitle());
            view.setTextColor(getResources().getColor(R.color.main_color));
            // The padding is given in raw pixels, not dp.
            view.setPadding(12, 6, 12, 6);
            addView(view);
        }
    }
}
