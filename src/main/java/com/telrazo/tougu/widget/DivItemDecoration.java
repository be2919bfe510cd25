/*
 * Item decoration that gives every RecyclerView item the same fixed pixel offsets on its four
 * sides.
 */
package com.telrazo.tougu.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given space, in pixels, around every item.
 */
public class DivItemDecoration extends RecyclerView.ItemDecoration {

    private int left;
    private int top;
    private int right;
    private int bottom;

    public DivItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets all four offsets, so two neighbours are bottom + top apart: top 5 and
        // bottom 5 leave 10 px between items.
        outRect.set(left, top, right, bottom);
    }
}
