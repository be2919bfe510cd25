package com.jwenfeng.library.pulltorefresh.util;

import android.content.Context;

/**
 * Stand-in for the pull-to-refresh library's unit helper
 * (com.jwenfeng.library.pulltorefresh.util.DisplayUtil).
 */
public class DisplayUtil {
    /** Density-independent pixels to pixels, rounded. */
    public static int dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
