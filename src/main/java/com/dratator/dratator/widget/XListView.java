/*
 * A ListView with a text header row and a text footer row whose heights drive pull-to-refresh and
 * load-more. Dragging down at the top grows the header by the finger distance divided by 1.8;
 * releasing with the header at least mReady tall starts a refresh, otherwise it collapses.
 * Load-more starts from a footer tap, or when scrolling stops with the last row visible. The
 * listener's onRefresh and onLoadMore must be answered with stopRefresh and stopLoadMore, since
 * the mRefreshing and mLoading flags block new requests until then.
 */
package com.dratator.dratator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header and a load-more footer. The header is row 0, so a
 * data item's position is its index + 1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private TextView mHeader, mFooter;
    /**
     * Refresh is on and load-more off by default, so the footer stays 0 tall until
     * setPullLoadEnable(true).
     */
    private boolean mRefreshEnable = true, mLoadEnable, mRefreshing, mLoading;
    private String mRefreshTime;
    /**
     * -1 marks that no gesture start position is known yet.
     */
    private float mLastY = -1;
    /**
     * Release threshold and footer height, 60dp in pixels: 120 at density 2.
     */
    private final int mReady;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mReady = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = row(context);
        mFooter = row(context);
        // Added as unselectable rows with no data; they take positions 0 and getCount()-1.
        addHeaderView(mHeader, null, false);
        addFooterView(mFooter, null, false);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Registered on super so this class gets the scroll callbacks; a later setOnScrollListener
        // call from outside would replace it.
        super.setOnScrollListener(this);
    }

    private TextView row(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        // Both rows start 0 tall, so nothing shows until height() changes them.
        t.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        return t;
    }

    private void height(TextView t, int h) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) t.getLayoutParams();
        // Clamps at 0, so dragging back up can shrink the header but never give it a negative
        // height.
        lp.height = Math.max(h, 0);
        t.setLayoutParams(lp);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
        if (!enable) {
            height(mHeader, 0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mLoadEnable = enable;
        mFooter.setText(enable ? "查看更多" : "");
        height(mFooter, enable ? mReady : 0);
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    public void stopRefresh() {
        mRefreshing = false;
        // Collapses the header whatever its current height.
        height(mHeader, 0);
    }

    public void stopLoadMore() {
        mLoading = false;
        if (mLoadEnable) {
            mFooter.setText("查看更多");
        }
    }

    private void startLoadMore() {
        // mLoading stops a second request while one is outstanding, and nothing starts without a
        // listener.
        if (mLoadEnable && !mLoading && mListener != null) {
            mLoading = true;
            mFooter.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    private String headerText(String state) {
        return mRefreshTime == null ? state : state + "\n最后更新：" + mRefreshTime;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE that arrives with no DOWN seen uses its own position as the start, so its
                // step is 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int h = mHeader.getLayoutParams().height;
                // Acts only at the top of the list, and only while pulling down or while the
                // header is already open, so the finger can push an open header back up before the
                // list scrolls.
                if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (dy > 0 || h > 0)) {
                    // Damping: a 90px drag adds 50px of header.
                    height(mHeader, h + (int) (dy / 1.8f));
                    // The state text uses the height before this move, so it switches one event
                    // after the threshold is crossed.
                    mHeader.setText(headerText(h >= mReady ? "松开刷新数据" : "下拉刷新"));
                    // Keeps the list pinned at the top while the header grows.
                    setSelection(0);
                    // Consumes the event so the ListView does not also scroll it.
                    return true;
                }
                break;
            default:
                // Any other action ends the pull; getAction is not masked, so multi-touch pointer
                // actions also land here.
                mLastY = -1;
                if (!mRefreshing && mHeader.getLayoutParams().height > 0) {
                    if (mHeader.getLayoutParams().height >= mReady && mListener != null) {
                        mRefreshing = true;
                        // Holds the header at exactly the threshold height while the refresh runs,
                        // until stopRefresh collapses it.
                        height(mHeader, mReady);
                        mHeader.setText(headerText("正在刷新..."));
                        mListener.onRefresh();
                    } else {
                        height(mHeader, 0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this fires once scrolling has stopped with
        // the footer row on screen.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
