/*
 * Debounces taps using static timestamps shared by the whole app: one global 500 ms check, and a
 * per-button check whose window defaults to 5000 ms.
 */
package com.dratator.dratator.utils;

public class ButtonUtils {
	private static long lastClickTime;

	public synchronized static boolean isDoubleClick() {
		long curClickTime = System.currentTimeMillis();
		if ((curClickTime - lastClickTime) < 500) {
			return true;
		}
		// The time is stored only for accepted taps, so rejected taps don't extend the window.
		lastClickTime = curClickTime;
		return false;
	}

	private static long lastClickTimes;
	private static int lastButtonId = -1;
	private static long DIFF = 5000;

	// 判断两次点击的间隔，如果小于给定间隔，则认为是多次无效点击
	public static boolean isFastDoubleClick() {
		return isFastDoubleClick(-1, DIFF);
	}

	public static boolean isFastDoubleClick(int buttonId) {
		return isFastDoubleClick(buttonId, DIFF);
	}

	public static boolean isFastDoubleClick(int buttonId, long diff) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTimes;
		// A different button id, or the first call while lastClickTimes is still 0, always passes
		// and becomes the new reference point.
		if (lastButtonId == buttonId && lastClickTimes > 0
				&& timeD < diff) {
			return true;
		}
		lastClickTimes = time;
		lastButtonId = buttonId;
		return false;
	}
}
