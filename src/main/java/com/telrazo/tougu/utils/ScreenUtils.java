/*
 * Static screen helpers, all reading the DisplayMetrics of the given context or resources; only
 * setStatusBarColor changes anything, and only on the activity's window.
 */
package com.telrazo.tougu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen size, dp conversion, video height and status bar colour.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, int dp) {
        // Adds 0.5 before truncating to round to the nearest pixel: at density 2.75, 10 dp gives
        // 27.5 + 0.5, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @return the height of a 16:9 player as wide as the screen
     */
    public static float getVideoHeight(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Example: a 1080 px wide screen gives 607.5; the float is returned unrounded.
        return metrics.widthPixels * 9f / 16f;
    }

    /**
     * Paints the status bar (Lollipop and later).
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent status flag is cleared first, because the window does not paint the
            // bar with its own colour while that flag is set; below Lollipop nothing changes.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
