/*
 * Wraps an IjkPlayerController sized to the screen and forwards activity lifecycle events, play
 * and pause to it. One of the initMainPlayer overloads must run before playback, because every
 * forwarding method does nothing while the controller is null. The video URL, slot id, live, VIP
 * and hide-top-box flags are static, so they are shared by every instance and outlive any one
 * player. onDestroy drops the controller, so later calls do nothing until an init method runs
 * again.
 */
package com.telrazo.ijkplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.telrazo.ijkplayer.controller.IjkPlayerController;
import com.telrazo.ijkplayer.utils.ScreenUtils;

public class MainPlayer {

	private Context mContext;

	private Application application;
	private Activity mActivity;

	/**
	 * play() reads this shared value, so setting it in any instance changes what every instance
	 * plays next.
	 */
	public static String videoUrl;
	private String videoTitle;
	public static String slotId;

	public static boolean isHideTopBox = false;

	/**
	 * 是否是直播
	 */
	public static boolean isLive = false;
	public static boolean isVip = false;

	public IjkPlayerController player;

	private  ViewTreeObserver.OnGlobalLayoutListener listener;

	/**
	 * 屏幕宽度
	 */
	private int mScreenWidth;

	/**
	 * 屏幕高度
	 */
	private int mScreenHeight;

	private int mUtilWidth;

	private FrameLayout layout;

	public MainPlayer(Context context, Application application) {
		this.mContext = context;
		this.application = application;
		// Throws ClassCastException unless the context is an Activity.
		this.mActivity = (Activity) context;
	}

	public void initMainPlayer(String videoUrl, String videoTitle, boolean isVip, boolean isLive, String slotId) {

		MainPlayer.videoUrl = videoUrl;
		this.videoTitle = videoTitle;
		// Although written through this, these flags are static, so the values are seen by all
		// instances.
		this.isVip = isVip;
		this.slotId = slotId;
		this.isLive = isLive;

		mScreenWidth = ScreenUtils.getScreenWidth(mContext);
		mScreenHeight = ScreenUtils.getScreenHeight(mContext);

		player = new IjkPlayerController(mActivity, mContext, mScreenWidth, mScreenHeight, mUtilWidth );
		player.setScaleType("fitXY");
	}

	public void initMainPlayer(String videoUrl, String videoTitle) {

		MainPlayer.videoUrl = videoUrl;
		this.videoTitle = videoTitle;

		mScreenWidth = ScreenUtils.getScreenWidth(mContext);
		mScreenHeight = ScreenUtils.getScreenHeight(mContext);

		player = new IjkPlayerController(mActivity, mContext, mScreenWidth, mScreenHeight, mUtilWidth);
		player.setScaleType("fitXY");
	}

	/**
	 * Leaves the static URL and flags as they are, so a later play() uses whatever was last
	 * stored.
	 */
	public void initMainPlayer() {

		mScreenWidth = ScreenUtils.getScreenWidth(mContext);
		mScreenHeight = ScreenUtils.getScreenHeight(mContext);

		player = new IjkPlayerController(mActivity, mContext, mScreenWidth, mScreenHeight, mUtilWidth);
		player.setScaleType("fitXY");

	}

	/**
	 * A null or empty URL leaves the stored URL unchanged and starts nothing; the title is still
	 * applied on its own when it is non-empty.
	 */
	public void toPlay(String newVideoUrl, String videoTitle){
		if(newVideoUrl != null && !newVideoUrl.equals("")){
			this.videoUrl = newVideoUrl;
			play();
		}
		if(player != null && videoTitle != null && !videoTitle.equals("")){
			player.setTitle(videoTitle);
		}
	}

	public void onResume() {
		if (player != null) {
			player.onResume();
		}
	}

	public void onPause() {
		if (player != null) {
			player.onPause();
		}
	}

	public void onDestroy() {
		if (player != null) {
			player.onDestroy();
			// Clearing the reference makes later lifecycle and playback calls no-ops instead of
			// reaching a destroyed controller.
			player = null;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (player != null) {
			player.onConfigurationChanged(newConfig);
		}
	}

	public void pause() {
		if (player != null) {
			player.pause();
		}
	}
	public void play() {
		if (player != null) {
			player.play(videoUrl);
		}
	}

	/**
	 * Stored statically, so the setting applies across all instances.
	 */
	public void setIsHideTopBox(boolean currentIsHideTopBox){
		isHideTopBox = currentIsHideTopBox;
	}
}
