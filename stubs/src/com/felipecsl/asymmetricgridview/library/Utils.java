/*
 * Small working replacement for the 1.x AsymmetricGridView library (the served 2.0.1 has another
 * API): only the helpers the app calls.
 */
package com.felipecsl.asymmetricgridview.library;

import android.content.Context;

public final class Utils {

	private Utils() {
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
