/*
 * Infers the soft keyboard's height from size changes of the activity's content view. The
 * constructor registers this object as a global layout listener. Each layout pass compares the
 * view height with the first non-zero height seen, and when the height has changed since the last
 * pass the listener hears whether the keyboard is up and by how much. unregisterListener detaches
 * it.
 */
package com.telrazo.tougu.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 键盘状态信息的区别无非两种，当键盘收起的时候我们的页面布局如果发生变化，我们要拿到键盘高度，当键盘再次弹出的时候我们要进行回调， 并发送键盘高度，这样我们的布局就可以重新填充
 */
public class KeyboardHeightWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
	private View contentView;

	private OnHeightChangeListener listener;
	private int initialHeight;// 初始根布局的高度
	private int lastHeight;// 布局全局监听中会不断调用此监听器，作为上一次布局的高度

	public void setListener(OnHeightChangeListener listener) {
		this.listener = listener;
	}

	public KeyboardHeightWatcher(Activity activity) {
		if (activity != null) {
			contentView = findContentView(activity);
			if (contentView != null) {
				registerListener();
			}
		}
	}

	private View findContentView(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	private void registerListener() {
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/**
	 * 1.只在高度变化时回调，当键盘弹起 或者收起 2.返回当前键盘高度
	 */
	@Override
	public void onGlobalLayout() {
		int currentHeight = contentView.getHeight();
		// Zero means the view is not yet laid out, and skipping it keeps zero from becoming the
		// baseline.
		if (currentHeight == 0)
			return;
		// Treats the keyboard as hidden at the first measured layout, since that height becomes
		// the reference.
		if (lastHeight == 0) {// 第一次绘制，记录初始高度，不回调
			lastHeight = currentHeight;
			initialHeight = currentHeight;
			return;
		} else if (lastHeight != currentHeight) {// 只有当下一次回调中高度有变化时才能进行回调
			lastHeight = currentHeight;
		} else // 高度与之前相同就无需回调了
			return;
		boolean isVisible;// 是否可见
		int height = 0;// 距离初始位置的高度
		if (initialHeight == currentHeight) {// 与初始高度相同，键盘收起
			isVisible = false;
		} else {// 高度与初始不同，键盘弹起
			isVisible = true;
			// Example: a 1920 px baseline shrinking to 1200 px reports visible with 720.
			height = initialHeight - currentHeight;
		}
		// lastHeight is updated even with no listener, so a change made before setListener is
		// never reported later.
		if (listener != null) {
			listener.onHeightChanged(isVisible, height);
		}
	}

	public void unregisterListener() {
		if (contentView != null) {
			contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

		}
	}

	/**
	 * 监听键盘高度
	 */
	public interface OnHeightChangeListener {
		/**
		 * 当键盘弹起或者收起时进行调用
		 *
		 * @param isVisible 收起或者弹起键盘状态标记
		 * @param height 当前键盘距离低栏底部高度
		 */
		void onHeightChanged(boolean isVisible, int height);
	}
}
