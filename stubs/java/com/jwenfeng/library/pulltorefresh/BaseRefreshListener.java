package com.jwenfeng.library.pulltorefresh;

/**
 * Stand-in for the pull-to-refresh library's callback
 * (com.jwenfeng.library.pulltorefresh.BaseRefreshListener).
 */
public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
