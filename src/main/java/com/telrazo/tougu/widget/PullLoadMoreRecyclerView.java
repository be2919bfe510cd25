/*
 * Nests a RecyclerView in a SwipeRefreshLayout inside this LinearLayout and hooks a refresh
 * handler and a scroll handler to it, both given this view. The handlers call refresh or loadMore,
 * which call the listener and mark a request as running; the caller ends it with
 * setPullLoadMoreCompleted. setLinearLayout and a listener must be set before use, and hasMore is
 * the caller's to keep current.
 */
package com.telrazo.tougu.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.telrazo.tougu.interfaces.RecyclerViewOnScroll;
import com.telrazo.tougu.interfaces.SwipeRefreshLayoutOnRefresh;

/**
 * A RecyclerView inside a SwipeRefreshLayout. Pulling down calls the listener's onRefresh,
 * scrolling to the last item calls onLoadMore while hasMore() is true. Both stay blocked until the
 * caller reports the request done with setPullLoadMoreCompleted().
 * <p>
 * isRefresh() and isLoadMore() are true while such a request is running, that is once the
 * listener has been called; inside the listener call itself they still tell whether an earlier
 * request of that kind is running. isLoading() tells whether any request is running.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OnPullLoadMoreListener mPullLoadMoreListener;

    /**
     * Starts true so the first scroll to the end can request a page; refresh does not read it.
     */
    private boolean hasMore = true;
    /**
     * Set from outside through setIsRefresh; it only counts together with loading.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    /**
     * pullRefreshEnable mirrors the swipe gesture state; pushRefreshEnable is only stored and read
     * back, for the scroll handler and callers.
     */
    private boolean pullRefreshEnable = true;
    private boolean pushRefreshEnable = true;
    /**
     * A refresh or load-more request has been handed to the listener and is not completed yet.
     */
    private boolean loading = false;

    public PullLoadMoreRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        // The swipe gesture reaches this view through the handler, which holds a reference to it.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutOnRefresh(this));
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setVerticalScrollBarEnabled(true);
        // Scrolling to the end reaches loadMore through this handler.
        mRecyclerView.addOnScrollListener(new RecyclerViewOnScroll(this));
        mSwipeRefreshLayout.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A vertical list. Must be called before the list is used: the scroll handling reads the
     * layout manager.
     */
    public void setLinearLayout() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setRefreshing(final boolean isRefreshing) {
        mSwipeRefreshLayout.setRefreshing(isRefreshing);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Stores the flag and enables or disables the swipe gesture in one step.
        setSwipeRefreshEnable(enable);
    }

    public boolean getPullRefreshEnable() {
        return pullRefreshEnable;
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public boolean getPushRefreshEnable() {
        return pushRefreshEnable;
    }

    public void setSwipeRefreshEnable(boolean enable) {
        // Only toggles the gesture; pullRefreshEnable is left as it was, so getPullRefreshEnable
        // can differ from the actual state afterwards.
        mSwipeRefreshLayout.setEnabled(enable);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isRefresh() {
        // Both flags must hold, so a stale isRefresh is ignored once loading has been cleared.
        return isRefresh && loading;
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isLoadMore() {
        return isLoadMore && loading;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    /**
     * Reads the shared flag, so it is true for a running refresh or a running load-more.
     */
    public boolean isLoading() {
        return loading;
    }

    public void refresh() {
        if (mPullLoadMoreListener != null) {
            // The listener is called before loading is set, so inside onRefresh isRefresh() and
            // isLoading() still show the earlier state.
            mPullLoadMoreListener.onRefresh();
        }
        loading = true;
    }

    public void loadMore() {
        // With hasMore false the listener is skipped, yet loading is still set after this check.
        if (mPullLoadMoreListener != null && hasMore) {
            mPullLoadMoreListener.onLoadMore();
        }
        loading = true;
    }

    /**
     * Ends the refresh spinner and any running request, so the next pull or scroll can start one.
     */
    public void setPullLoadMoreCompleted() {
        isRefresh = false;
        isLoadMore = false;
        loading = false;
        // Stops the spinner, which SwipeRefreshLayout otherwise keeps turning until told.
        setRefreshing(false);
    }

    public void setOnPullLoadMoreListener(OnPullLoadMoreListener listener) {
        mPullLoadMoreListener = listener;
    }

    public interface OnPullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }
}
