/*
 * Thin wrappers over UIUtils for screen width and dp conversion, plus a helper that widens a
 * view's touch area through a TouchDelegate set on its parent.
 */
package com.dorlador.gq.india.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.ixtania.base.utils.UIUtils;

public class ViewUtils {

	public static int getWidth(Context context) {
		return UIUtils.getDeviceWidth(context);
	}

	public static int dpToPxPrecise(int dp, Context context) {
		return UIUtils.dpToPxPrecise(dp, context);
	}

	/** Lets the view take touches up to the given dp beyond each of its edges. */
	public static void increaseHitRectBy(final int dp, final View view) {
		final View parent = (View) view.getParent();
		// Runs later on the parent's queue rather than at once, so a view not yet laid out can
		// have bounds by then.
		parent.post(new Runnable() {
			@Override
			public void run() {
				int px = UIUtils.dpToPx(dp, view.getContext());
				Rect rect = new Rect();
				view.getHitRect(rect);
				// Negative insets grow the rect: with 10 px it gains 10 px on every side.
				rect.inset(-px, -px);
				parent.setTouchDelegate(new TouchDelegate(rect, view));
			}
		});
	}
}
