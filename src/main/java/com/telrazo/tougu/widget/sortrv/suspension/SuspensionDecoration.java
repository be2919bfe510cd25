/*
 * All three callbacks share one rule, isSectionStart over the tags in datas. getItemOffsets opens
 * a titleHeight gap above each section start, onDraw paints a title into that gap beneath the
 * items, and onDrawOver paints the current section's title over them at the top. datas is indexed
 * by layout position, so it must be the same list, in the same order, that the adapter shows. A
 * list sorted in place by IndexBar.setSourceDatas meets this.
 */
package com.telrazo.tougu.widget.sortrv.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.telrazo.tougu.widget.sortrv.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

/**
 * Draws a section title (the bean's index tag) above the first item of each section, and keeps the
 * title of the top section pinned at the top of the list; the next title pushes it up.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    private List<? extends BaseIndexPinyinBean> datas;
    private Paint paint;
    private Rect bounds = new Rect();
    /**
     * Height of a title band in pixels (30 dp); the item offset and the drawn band both use it.
     */
    private int titleHeight;
    private int colorTitleBg = Color.parseColor("#FFDFDFDF");
    private int colorTitleFont = Color.parseColor("#FF999999");
    private int titlePadding;

    public SuspensionDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
        this.datas = datas;
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        titlePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
    }

    public SuspensionDecoration setDatas(List<? extends BaseIndexPinyinBean> datas) {
        this.datas = datas;
        return this;
    }

    public SuspensionDecoration setColorTitleBg(int colorTitleBg) {
        this.colorTitleBg = colorTitleBg;
        return this;
    }

    private String getTag(int position) {
        // Out-of-range positions, including the -1 that findFirstVisibleItemPosition returns for
        // an empty list, give null instead of throwing.
        if (datas == null || position < 0 || position >= datas.size()) {
            return null;
        }
        return datas.get(position).getBaseIndexTag();
    }

    /**
     * A section starts at position 0 and wherever the tag differs from the previous item's.
     */
    private boolean isSectionStart(int position) {
        String tag = getTag(position);
        // With tags A, A, B, positions 0 and 2 start sections; a null tag never does.
        return tag != null && (position == 0 || !tag.equals(getTag(position - 1)));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Layout position, so it matches what onDraw and onDrawOver read from the same views.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        if (isSectionStart(position)) {
            outRect.set(0, titleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (isSectionStart(position)) {
                // The band ends where the item's top margin begins, which fills exactly the gap
                // getItemOffsets reserved.
                int bottom = child.getTop() - params.topMargin;
                drawTitle(c, left, bottom - titleHeight, right, bottom, getTag(position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only a LinearLayoutManager can report the first visible item.
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        String tag = getTag(position);
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(position);
        // No tag (for example, an empty list) or no view yet for that position means no pinned
        // title in this frame.
        if (tag == null || holder == null) {
            return;
        }
        View child = holder.itemView;
        int top = parent.getPaddingTop();
        // The next section's title pushes this one up as it arrives.
        String next = getTag(position + 1);
        // The push applies only when the first visible item is the last of its section. For
        // example, titleHeight 90, padding 0 and a child bottom of 60 give top = -30, so 30 px of
        // the title lies above the list.
        if (next != null && !tag.equals(next) && child.getBottom() < top + titleHeight) {
            top = child.getBottom() - titleHeight;
        }
        drawTitle(c, parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + titleHeight, tag);
    }

    private void drawTitle(Canvas c, int left, int top, int right, int bottom, String tag) {
        // One paint serves both the band and the text, so its colour is set before each draw.
        paint.setColor(colorTitleBg);
        c.drawRect(left, top, right, bottom, paint);
        paint.setColor(colorTitleFont);
        // Text bounds give the ink height. The baseline sits half the leftover space above the
        // band's bottom: with a 90 px band and a 40 px tag, 25 px stays below the text.
        paint.getTextBounds(tag, 0, tag.length(), bounds);
        c.drawText(tag, left + titlePadding, bottom - (titleHeight - bounds.height()) / 2f, paint);
    }
}
