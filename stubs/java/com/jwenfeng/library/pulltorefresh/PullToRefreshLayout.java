/*
 * Unlike the library's layout, which shows a header or footer that follows the finger until
 * finishRefresh or finishLoadMore, this stub draws and moves nothing and only calls the listener
 * when the finger lifts.
 */
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the pull-to-refresh library's layout
 * (com.jwenfeng.library.pulltorefresh.PullToRefreshLayout), a small working replacement with the
 * members this app calls. It holds one content child. A drag down while the child is at its top
 * calls refresh(), a drag up while the child is at its bottom calls loadMore(), each only when
 * enabled; a load-more runs until finishLoadMore().
 */
public class PullToRefreshLayout extends FrameLayout {
    private BaseRefreshListener refreshListener;
    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private boolean loadingMore;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshListener(BaseRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View child = getChildCount() > 0 ? getChildAt(0) : null;
                if (dy > touchSlop && canRefresh && (child == null || !child.canScrollVertically(-1))) {
                    dragging = true;
                } else if (-dy > touchSlop && canLoadMore && !loadingMore && (child == null || !child.canScrollVertically(1))) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - downY;
                dragging = false;
                View child = getChildCount() > 0 ? getChildAt(0) : null;
                if (dy > touchSlop && canRefresh && (child == null || !child.canScrollVertically(-1))) {
                    // No refreshing state is kept, so every qualifying pull down calls refresh()
                    // again; the library waits for finishRefresh, which this stub lacks.
                    if (refreshListener != null) {
                        refreshListener.refresh();
                    }
                } else if (-dy > touchSlop && canLoadMore && !loadingMore && (child == null || !child.canScrollVertically(1))) {
                    loadingMore = true;
                    if (refreshListener != null) {
                        refreshListener.loadMore();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
