/*
 * A ScrollView subclass whose three constructors only pass their arguments on to ScrollView; it
 * overrides no measuring, scrolling or touch handling, so it behaves exactly as a plain
 * ScrollView.
 */
package com.telrazo.tougu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the wisdom detail screen; it scrolls its whole content, lists included.
 */
public class StaticScorllView extends ScrollView {

    public StaticScorllView(Context context) {
        super(context);
    }

    public StaticScorllView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticScorllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
