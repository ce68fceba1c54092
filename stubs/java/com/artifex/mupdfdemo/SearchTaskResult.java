// Stand-in for MuPDF's SearchTaskResult: the last search hit (none, see SearchTask).
package com.artifex.mupdfdemo;

public class SearchTaskResult {
    private static SearchTaskResult last;
    public final int pageNumber;

    public SearchTaskResult(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public static SearchTaskResult get() {
        return last;
    }
}
