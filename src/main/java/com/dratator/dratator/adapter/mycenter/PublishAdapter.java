/*
 * Extends SimpleAdapter so grid items whose mapped value is a Bitmap show that bitmap in their
 * ImageView.
 */
package com.dratator.dratator.adapter.mycenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SimpleAdapter of the publish screen's photo grid; binds Bitmap values into ImageViews.
 */
public class PublishAdapter extends SimpleAdapter {

    public PublishAdapter(Context context, ArrayList<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        // SimpleAdapter tries the binder first for each from/to pair; returning true marks the
        // view as handled.
        setViewBinder(new ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (view instanceof ImageView && data instanceof Bitmap) {
                    ((ImageView) view).setImageBitmap((Bitmap) data);
                    return true;
                }
                // Returning false lets SimpleAdapter bind the value its own way, such as text or a
                // resource id.
                return false;
            }
        });
    }
}
