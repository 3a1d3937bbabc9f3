/*
 * Screen width and dp/px conversions based on the display density. dpToPx truncates and
 * dpToPxPrecise rounds: at density 1.5, 3 dp is 4.5 px, which gives 4 and 5.
 */
package com.ixtania.base.utils;

import android.content.Context;

public class UIUtils {

	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dpToPx(int dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	public static int dpToPxPrecise(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int pxToDp(int px, Context context) {
		return (int) (px / context.getResources().getDisplayMetrics().density);
	}
}
