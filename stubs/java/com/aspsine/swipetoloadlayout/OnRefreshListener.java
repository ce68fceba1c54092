// Stand-in for com.aspsine:swipetoloadlayout OnRefreshListener.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
