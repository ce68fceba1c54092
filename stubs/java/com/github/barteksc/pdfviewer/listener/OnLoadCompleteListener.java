// Stand-in for barteksc android-pdf-viewer OnLoadCompleteListener: called once the document is open.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
