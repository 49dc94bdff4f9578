/*
 * Picks a layout by screen width, rounded up to 480, 540, 720 (for widths up to 800) or 1080, and
 * kept as is at or below 320 or above 1080. The lookup name is activityname_width, e.g. 600 pixels
 * gives "main_720".
 */
package com.mitetia.mobile.gdds.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * 分辨率
 */
public class CheckDisplay {
	/**
	 * 根据分辨不同调用不同的布局文件
	 */
	public static int checkDisplay(Display mDisplay, String activityname,
			Context con) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		mDisplay.getMetrics(displayMetrics);
		float width = displayMetrics.widthPixels;
		float height = displayMetrics.heightPixels;
		if (width <= 320) {
			System.out.println("320宽度：" + width);
		} else if (width <= 480) {
			width = 480f;
		} else if (width <= 540) {
			width = 540f;
		} else if (width <= 800) {
			width = 720f;
		} else if (width <= 1080) {
			width = 1080f;
		}
		String widthStr = String.valueOf(width).replace(".0", "");
		// getIdentifier returns 0 when no layout has that name.
		return con.getResources().getIdentifier(
				activityname + "_" + widthStr, "layout",
				con.getPackageName());
	}
}
