/*
 * Watches scrolling of a LoadMoreRecyclerView and starts one load-more request when the last item
 * comes into view. On each scroll event it reads the last visible position from whichever
 * supported layout manager is attached. It then checks the view's enable, hasMore and isLoadMore
 * state. It sets the loading flag before calling loadMore, so another load can start only after
 * isLoadMore returns false again.
 */
package com.telrazo.tougu.interfaces;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.telrazo.tougu.widget.LoadMoreRecyclerView;

public class LoadMoreRecyclerViewOnScroll extends RecyclerView.OnScrollListener {

    private LoadMoreRecyclerView recyclerView;

    public LoadMoreRecyclerViewOnScroll(LoadMoreRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        //所有的Item数量
        int firstVisibleItem = 0, lastVisibleItem = 0;
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        // GridLayoutManager extends LinearLayoutManager, so it is tested first; otherwise a grid
        // would match the linear test.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            firstVisibleItem = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
            // No item is fully visible when one item is taller than the view, so the partly
            // visible last position is used instead.
            if (lastVisibleItem == RecyclerView.NO_POSITION) {
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            if (lastVisibleItem == RecyclerView.NO_POSITION) {
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // A staggered grid reports one last position per span, and the largest of them, found
            // by findMax, shows how far the list reaches.
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions(lastPositions);
            lastVisibleItem = findMax(lastPositions);
            int[] firstPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            int[] firstVisibleItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(firstPositions);
            firstVisibleItem = firstVisibleItems[0];
        }

        // 是否开启上啦加载功能
        if (recyclerView.getPushRefreshEnable() && recyclerView.hasMore()) {
            // 如果之前已经请求了服务器但是服务器没有返回相应的数据，则不执行后面的方法
            if (lastVisibleItem == (totalItemCount - 1) && !recyclerView.isLoadMore() && (dx > 0 || dy > 0)) {
                // Reached with 20 items only when position 19 is the last visible one and the
                // scroll moved forward, with dx or dy above zero. This means zero-delta calls
                // after a layout do not start a load. The flag is set first so that the following
                // scroll events cannot call loadMore again.
                recyclerView.setIsLoadMore(true);
                // 开始上拉加载更多，通知调用者
                recyclerView.loadMore();

            }
        }
    }

    /**
     * Reads positions[0] first, so it needs at least one span. A -1 entry loses to any real
     * position, e.g. [7, -1, 9] gives 9.
     */
    private int findMax(int[] positions) {
        int max = positions[0];
        for (int value : positions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

}
