/*
 * Reads the default display size and scales it against a 320 by 480 reference, so 720 by 1280
 * pixels gives a width rate of 2.25 and a height rate of about 2.67; the adapters use the width
 * rate to grow their text.
 */
package com.dalvidex.gongzibao.tools;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕尺寸与按 320x480 设计稿的缩放比例
 */
public class BaseTools {

	private static Display getDisplay(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	public static int getWindowWidth(Context context) {
		return getDisplay(context).getWidth();
	}

	public static int getWindowHeight(Context context) {
		return getDisplay(context).getHeight();
	}

	public static float getWidth_Rate(Context context) {
		return getWindowWidth(context) / 320f;
	}

	public static float getHeight_Rate(Context context) {
		return getWindowHeight(context) / 480f;
	}
}
