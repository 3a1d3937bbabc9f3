/*
 * Forwards a ScrollView's scroll and over-scroll callbacks to one optional listener. overScrollBy
 * runs first and stores whether the move came from touch. onOverScrolled does not receive that
 * flag, so it reads the stored value and passes it twice, once as is and once negated, with each
 * clamped flag turned into 1 or 0.
 */
package com.dorlador.gq.india.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll changes and over-scrolls to a ScrollViewListener. An
 * over-scroll that does not come from a touch comes from a fling.
 */
public class ObservableScrollView extends ScrollView {

	/**
	 * Null until set, and each callback checks it before calling.
	 */
	private ScrollViewListener scrollViewListener = null;
	private boolean lastOverScrollByTouch;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null)
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Set before the super call because View.overScrollBy calls onOverScrolled, so the flag is
		// current when onOverScrolled reads it.
		lastOverScrollByTouch = isTouchEvent;
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if (scrollViewListener != null)
			scrollViewListener.onOverScrolled(scrollX, scrollY, clampedX ? 1 : 0, clampedY ? 1 : 0, lastOverScrollByTouch, !lastOverScrollByTouch);
	}
}
