// Stand-in for MuPDF's MuPDFReaderView: a vertical list of the adapter's pages; onMoveToChild is called when
// another page comes to the top.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

public class MuPDFReaderView extends ListView {
    private int displayed;

    public MuPDFReaderView(Context context) {
        super(context);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (first != displayed && total > 0) {
                    displayed = first;
                    onMoveToChild(first);
                }
            }
        });
    }

    protected void onMoveToChild(int i) {
    }

    public int getDisplayedViewIndex() {
        return displayed;
    }
}
