/*
 * Base fragment that keeps its host activity from onAttach and creates an API client in onCreate.
 * Clicks reach onViewClicked only when at least 500 ms have passed since the previous click, using
 * one timestamp shared by all fragments. isFragmentAlive lets callers check that the host is still
 * usable.
 */
package com.telrazo.tougu.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telrazo.tougu.utils.SimulateTradeClient;

public class BaseFragment extends Fragment implements View.OnClickListener{
    protected Activity activity;
    protected SimulateTradeClient apiHelper;
    public final boolean isFragmentAlive() {
        boolean alive = false;
        try {
            // isDestroyed exists only from API 17, so older versions skip that check; any
            // exception leaves the result false.
            alive = this != null && getActivity() != null && !getActivity().isFinishing()
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())
                    && !isRemoving() && !isDetached();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alive;
    }
    private static final int CLICK_INTERVAL = 500;
    private static long lastClickTime;
    public static boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // Refused clicks also update lastClickTime, so steady taps under 500 ms apart keep being
        // refused.
        boolean isAllowed = (now - lastClickTime) >= CLICK_INTERVAL;
        lastClickTime = now;
        return isAllowed;
    }
    public void onViewClicked(View v) {

    }
    @Override
    public void onClick(View v) {
        if (isClickAllowed()) {
            onViewClicked(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiHelper = new SimulateTradeClient();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity.
        this.activity = (Activity) context;
    }
}
