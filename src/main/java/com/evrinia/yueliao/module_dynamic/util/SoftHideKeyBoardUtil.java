/*
 * Resizes an activity's content view when the soft keyboard appears so the view ends where the
 * visible window area ends. assistActivity builds an instance that hooks a global layout listener
 * on the first child of android.R.id.content, and that listener keeps the instance reachable. On
 * each layout pass the visible window height is compared with the last value. When it changes, the
 * child's layout height is set either from the space left above the keyboard or back to the height
 * recorded on the first pass. deviceHasNavigationBar is an unrelated check done by reflection.
 */
package com.evrinia.yueliao.module_dynamic.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public class SoftHideKeyBoardUtil  {
	public static void assistActivity (Activity activity) {
		new SoftHideKeyBoardUtil(activity);
	}
	private View mChildOfContent;
	private int usableHeightPrevious;
	private FrameLayout.LayoutParams frameLayoutParams;

	private int contentHeight;
	private int statusBarHeight;
	private boolean isfirst = true;
	private SoftHideKeyBoardUtil (Activity activity) {
		Resources res = activity.getResources();
		// Status bar height comes from the framework's own dimen resource.
		statusBarHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		// The content frame must already have a child, so setContentView has to run first.
		mChildOfContent = content.getChildAt(0);
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
		        new ViewTreeObserver.OnGlobalLayoutListener() {

			        @Override
			        public void onGlobalLayout () {
				        // The first measured height is taken as the height with the keyboard
				        // hidden and is restored later.
				        if (isfirst) {
					        contentHeight = mChildOfContent.getHeight();
					        isfirst = false;
				        }
				        possiblyResizeChildOfContent();
			        }
		        });
		frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
	}

	private void possiblyResizeChildOfContent () {
		int usableHeightNow = computeUsableHeight();
		if (usableHeightNow != usableHeightPrevious) {
			// 键盘高度
			int rootHeight = mChildOfContent.getRootView().getHeight();
			int keyboardHeight = rootHeight - usableHeightNow;
			// A keyboard counts as shown only when it covers more than a quarter of the root.
			// Example: root 1920 and visible 1000 give 920 > 480, so it is shown and the height
			// becomes 1000 plus the status bar. Visible 1860 gives 60, so contentHeight is
			// restored.
			boolean isShowKeyboard = keyboardHeight > (rootHeight / 4);
			if (isShowKeyboard) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					frameLayoutParams.height = rootHeight - keyboardHeight + statusBarHeight;
				} else {
					frameLayoutParams.height = usableHeightNow;
				}
			} else {
				//键盘收起
				frameLayoutParams.height = contentHeight;
			}

			mChildOfContent.requestLayout();
			// Stored so that later layout passes with the same visible height do nothing.
			usableHeightPrevious = usableHeightNow;
		}
	}

	/**
	 * 计算mChildOfContent可见高度
	 */
	private int computeUsableHeight () {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		// Height of the window's visible frame, which excludes the area covered by the keyboard.
		return (r.bottom - r.top);
	}


	/**
	 * Reaches hidden framework methods by reflection; any failure is printed and reported as
	 * false.
	 */
	public static boolean deviceHasNavigationBar () {    // 获取是否存在NavigationBar
		boolean hasNavigationBar = false;
		Class windowManagerGlobalClass = null;
		try {
			windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
			Method getWindowManagerService = windowManagerGlobalClass.getDeclaredMethod("getWindowManagerService");
			getWindowManagerService.setAccessible(true);
			Object windowManagerService = getWindowManagerService.invoke(null);
			Class iWindowManagerClass = windowManagerService.getClass();
			Method hasNavigationBarMethod = iWindowManagerClass.getDeclaredMethod("hasNavigationBar");
			hasNavigationBarMethod.setAccessible(true);
			hasNavigationBar = (Boolean) hasNavigationBarMethod.invoke(windowManagerService);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasNavigationBar;
	}
}
