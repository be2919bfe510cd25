/*
 * Static helpers that share no state except the click timestamp: isFastClick throttles taps
 * through one static field seen by every caller, isToday compares a timestamp string with the
 * current date, the two version getters share one private package lookup, and isMobileNumber
 * checks a string against a fixed pattern.
 */
package com.telrazo.tougu.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Click guard plus small helpers: today check, app version, mobile number check.
 */
public class ClickUtil {
    /**
     * Two clicks closer than this (ms) count as one.
     */
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Time of the last accepted click; it starts at 0, so the first call always passes, and only
     * accepted clicks move it.
     */
    private static long lastClickTime;

    /**
     * 中国大陆手机号：1 开头，第二位 3-9，共 11 位
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * @return true when this click follows the last accepted one within 500ms
     */
    public static synchronized boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        // Example: a click accepted at 1000 ms, then a tap at 1300 is 300 < 500 and rejected
        // without moving lastClickTime; a tap at 1600 is 600 apart and accepted.
        if (curClickTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = curClickTime;
        return false;
    }

    /**
     * @param time a time string starting with yyyy-MM-dd
     * @return true when it falls on today's date
     */
    public static boolean isToday(String time) {
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        // The pattern yields zero-padded month and day in the default time zone; prefix matching
        // lets a trailing time part such as " HH:mm" still count as today.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        return time.trim().startsWith(today);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isMobileNumber(String mobile) {
        // matches() must cover the whole string, so spaces, dashes or a country prefix make it
        // false; null and empty return false before the pattern runs.
        return !TextUtils.isEmpty(mobile) && MOBILE_PATTERN.matcher(mobile).matches();
    }
}
