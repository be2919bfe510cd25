/*
 * Wraps one RecyclerView in a FrameLayout and attaches a scroll handler that receives this view,
 * so paging goes handler → loadMore → listener, and the caller reports the end of each page with
 * setLoadMoreCompleted. Paging needs initLayout first, a listener, and hasMore kept up to date by
 * the caller.
 */
package com.telrazo.tougu.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.telrazo.tougu.interfaces.LoadMoreRecyclerViewOnScroll;

/**
 * A RecyclerView that calls the listener's onLoadMore when scrolled to its last item, while
 * hasMore() is true. It stays blocked until the caller reports the page done with
 * setLoadMoreCompleted(). isLoadMore() is true while such a request is running, that is once the
 * listener has been called.
 */
public class LoadMoreRecyclerView extends FrameLayout {

    private RecyclerView mRecyclerView;
    private OnPullLoadMoreListener mPullLoadMoreListener;

    /**
     * Starts true so the first scroll to the end can ask for a page; the caller sets it false when
     * the data runs out.
     */
    private boolean hasMore = true;
    /**
     * Set from outside through setIsLoadMore; it only counts together with loading, see
     * isLoadMore().
     */
    private boolean isLoadMore = false;
    /**
     * Only stored and handed back here, for the scroll handler and callers to read.
     */
    private boolean pushRefreshEnable = true;
    /**
     * A load-more request has been handed to the listener and is not completed yet.
     */
    private boolean loading = false;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setVerticalScrollBarEnabled(true);
        // The handler gets this view to reach loadMore and the state flags.
        mRecyclerView.addOnScrollListener(new LoadMoreRecyclerViewOnScroll(this));
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A vertical list. Must be called before the list is used: the scroll handling reads the
     * layout manager.
     */
    public void initLayout() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public boolean getPushRefreshEnable() {
        return pushRefreshEnable;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isLoadMore() {
        // Both flags must hold, so a stale isLoadMore is ignored once loading has been cleared.
        return isLoadMore && loading;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public void loadMore() {
        if (mPullLoadMoreListener != null && hasMore) {
            // The listener is called before loading is set, so inside onLoadMore isLoadMore()
            // still reports the previous state.
            mPullLoadMoreListener.onLoadMore();
        }
        loading = true;
    }

    public void setLoadMoreCompleted() {
        // Clears both flags together, so the next scroll to the end can start another page.
        isLoadMore = false;
        loading = false;
    }

    public void setOnPullLoadMoreListener(OnPullLoadMoreListener listener) {
        mPullLoadMoreListener = listener;
    }

    public interface OnPullLoadMoreListener {
        void onLoadMore();
    }
}
