package com.ixtania.base.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager that moves forward by itself every 5000 ms and wraps around. numberOfPages must be set by
 * the caller.
 */
public class TimerPager extends ViewPager {
	public int numberOfPages;

	Handler handler = new Handler();

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			openNextPage();
		}
	};
	public Context context;

	public TimerPager(Context context) {
		super(context);
	}

	public TimerPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void openPreviosPage() {
		int page = this.getCurrentItem();
		if (page > 0)
			page--;
		else{
			page=numberOfPages - 1;
		}
		this.setCurrentItem(page, true);
		stopStartTimer();
	}

	public void openNextPage() {
		int page = this.getCurrentItem();
		if (page < numberOfPages - 1)
			page++;
		else
			page = 0;
		this.setCurrentItem(page, true);
		stopStartTimer();
	}

	/**
	 * Clears the pending advance and schedules a new one, restarting the 5 second wait.
	 */
	public void stopStartTimer() {
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 5000);
	}

	/**
	 * The pending advance holds this view: it is dropped when the view leaves its window, as when
	 * its screen closes, and posted again when the view comes back.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		stopStartTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

}
