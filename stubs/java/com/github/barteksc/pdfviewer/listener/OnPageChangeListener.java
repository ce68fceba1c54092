// Stand-in for barteksc android-pdf-viewer OnPageChangeListener: page (0-based) shown of pageCount.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
