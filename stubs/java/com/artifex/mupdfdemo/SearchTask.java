// Stand-in for MuPDF's SearchTask: PdfRenderer gives no text layer, so a search finds nothing.
package com.artifex.mupdfdemo;

public class SearchTask {
    public void go(String text, int direction, int displayPage, int searchPage) {
    }

    public void stop() {
    }
}
