/*
 * Builds a plain list dialog over the given activity whose rows are the display words of four
 * fixed share platforms, and maps a tapped row back to its platform for the listener. The listener
 * is read at tap time, so it can be set before or after show; with none set, a tap only closes the
 * list.
 */
package com.dratator.dratator.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share board: lists the share platforms and hands the chosen one to the listener.
 */
public class CustomShareBoard {
    /**
     * The row order here is both the order shown and the index the click handler uses to map back,
     * so names and PLATFORMS stay aligned.
     */
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
    private final Activity activity;
    private OnSharedItemClickListener listener;

    public interface OnSharedItemClickListener {
        void onSharedItemClick(SHARE_MEDIA shareMedia);
    }

    public CustomShareBoard(Activity activity) {
        this.activity = activity;
    }

    public void setOnSharedItemClickListener(OnSharedItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] names = new String[PLATFORMS.length];
        for (int i = 0; i < names.length; i++) names[i] = PLATFORMS[i].getShowWord();
        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index, in PLATFORMS order as built in show.
                if (listener != null) listener.onSharedItemClick(PLATFORMS[which]);
            }
        }).show();
    }
}
