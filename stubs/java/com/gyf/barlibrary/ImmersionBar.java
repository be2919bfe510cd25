/*
 * Collects status bar settings in fields and applies them all to the activity's window in one
 * init() call. reset() restores the defaults, and destroy() drops the activity, after which init
 * does nothing.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for the ImmersionBar status bar helper (com.gyf.barlibrary.ImmersionBar), a small
 * working replacement with the members this app calls. Settings are collected and applied to the
 * activity's window by init(): the status bar colour (transparent until one is set), dark status
 * bar icons where the system has them (API 23+; below that the colour is darkened by the given
 * alpha instead), a status bar placeholder view that the content is drawn under the bar for, and
 * resizing for the keyboard.
 */
public class ImmersionBar {
    private Activity activity;
    private int statusBarColor;
    private boolean darkFont;
    private float darkAlpha;
    private int statusBarViewId;
    private boolean keyboardEnable;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
        reset();
    }

    /**
     * This stub makes a new builder on every call, while the library keeps one per activity.
     */
    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Status bar colour, given as a colour resource id. */
    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    /** Dark status bar icons; where the system cannot draw them the bar is darkened by alpha. */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float alpha) {
        darkFont = isDarkFont;
        darkAlpha = alpha;
        return this;
    }

    /** A view in the layout that stands where the status bar is; the content goes under the bar. */
    public ImmersionBar statusBarView(int viewId) {
        statusBarViewId = viewId;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    /** Back to the defaults: transparent bar, light icons, no placeholder, no keyboard handling. */
    public ImmersionBar reset() {
        statusBarColor = Color.TRANSPARENT;
        darkFont = false;
        darkAlpha = 0f;
        statusBarViewId = 0;
        keyboardEnable = false;
        return this;
    }

    public void init() {
        // Below API 21 nothing is applied here, while the library also handles API 19 through a
        // translucent status bar.
        if (activity == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        int color = statusBarColor;
        if (Build.VERSION.SDK_INT >= 23) {
            flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if (darkFont) {
            color = blendBlack(color, darkAlpha);
        }
        if (statusBarViewId != 0) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            View placeholder = activity.findViewById(statusBarViewId);
            if (placeholder != null) {
                ViewGroup.LayoutParams params = placeholder.getLayoutParams();
                if (params != null) {
                    params.height = getStatusBarHeight(activity);
                    placeholder.setLayoutParams(params);
                }
            }
        }
        decor.setSystemUiVisibility(flags);
        window.setStatusBarColor(color);
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void destroy() {
        activity = null;
    }

    /** Height of the status bar in pixels, 0 where the system does not say. */
    public static int getStatusBarHeight(Activity activity) {
        return statusBarHeight(activity);
    }

    private static int statusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    private static int blendBlack(int color, float alpha) {
        float keep = 1f - alpha;
        return Color.argb(Math.max(Color.alpha(color), (int) (alpha * 255)),
                (int) (Color.red(color) * keep), (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }
}
