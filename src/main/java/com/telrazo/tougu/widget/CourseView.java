/*
 * Builds one row of a course's video list in code: index, name and length in a horizontal row that
 * setVideo fills from a video bean and setSelect recolours. The view is selected or not through
 * setSelect, which also sets the view's own selected state for any state-based background.
 */
package com.telrazo.tougu.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.CourseDetail;

/**
 * One video of a course: its number, name and length. The video being played is shown selected
 * (blue text).
 */
public class CourseView extends LinearLayout {

    private TextView indexView;
    private TextView nameView;
    private TextView lengthView;

    public CourseView(Context context) {
        this(context, null);
    }

    public CourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 10 dp turned into pixels, used for the row's padding and for the gap on both sides of
        // the name.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        indexView = new TextView(context);
        indexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The name is kept on one line so long titles don't make rows of different heights.
        nameView.setSingleLine(true);
        nameView.setPadding(padding, 0, padding, 0);
        lengthView = new TextView(context);
        lengthView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(indexView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 gives the name all remaining space, which keeps the length
        // pinned to the right edge.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(lengthView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Sets the unselected colours now, since the TextViews were created without any colour.
        setSelect(false);
    }

    /**
     * @param number the 1-based number shown before the name
     */
    public void setVideo(CourseDetail.ResultBean.VideosBean video, int number) {
        // Pads to two digits: 7 becomes "07", 12 stays "12", and 100 or more is shown as is.
        indexView.setText(number < 10 ? "0" + number : "" + number);
        nameView.setText(video.getVideoname());
        lengthView.setText(video.getVideolenToShow());
    }

    public void setSelect(boolean selected) {
        int color = ContextCompat.getColor(getContext(), selected ? R.color.blue0071D8 : R.color.black333333);
        indexView.setTextColor(color);
        nameView.setTextColor(color);
        // The length is grey unless selected, while index and name use the normal dark colour.
        lengthView.setTextColor(selected ? color : ContextCompat.getColor(getContext(), R.color.greyA0A0A0));
        setSelected(selected);
    }
}
