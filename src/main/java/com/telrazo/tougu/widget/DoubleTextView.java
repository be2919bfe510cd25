/*
 * Builds a vertical, centred pair of single-line TextViews: a small grey title over a larger dark
 * content line. Both can be set from layout attributes at inflation and changed later through the
 * setters; setContentColor recolours only the content, setTextColor both lines.
 */
package com.telrazo.tougu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrazo.tougu.R;

/**
 * Two lines: a title above its content (a figure, a code...). In a layout, android:text gives the
 * title and android:hint the content shown until setContent is called.
 */
public class DoubleTextView extends LinearLayout {

    /**
     * The index of each attribute in this array is the index read from the TypedArray below: 0 is
     * text, 1 is hint.
     */
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint};

    private TextView titleView;
    private TextView contentView;

    public DoubleTextView(Context context) {
        this(context, null);
    }

    public DoubleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        // Title in 12 sp grey, content below in 15 sp dark, both centred and on one line.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.greyA0A0A0));
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setTextColor(ContextCompat.getColor(context, R.color.black333333));
        contentView.setGravity(Gravity.CENTER);
        contentView.setSingleLine(true);
        // A view made in code has no attributes, so both lines start empty.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, ATTRS);
            // getText yields null when the attribute is absent, which leaves that line empty.
            titleView.setText(array.getText(0));
            contentView.setText(array.getText(1));
            // The TypedArray is returned to the pool right after reading, before the views are
            // added.
            array.recycle();
        }
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setContentColor(int color) {
        contentView.setTextColor(color);
    }

    /**
     * Colours both lines.
     */
    public void setTextColor(int color) {
        titleView.setTextColor(color);
        contentView.setTextColor(color);
    }
}
