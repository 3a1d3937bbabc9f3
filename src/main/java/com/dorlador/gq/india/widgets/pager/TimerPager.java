/*
 * A ViewPager that loops through numberOfPages pages and moves one step every 5000 ms through a
 * Handler. The runnable calls openNextPage, which posts the runnable again, so once startTimer
 * runs the cycle repeats until stopTimer removes the pending post.
 */
package com.dorlador.gq.india.widgets.pager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TimerPager extends ViewPager {
	public int numberOfPages;

	/**
	 * Created along with the view, so it uses the looper of the thread that built the view, and
	 * runnable runs there.
	 */
	Handler handler = new Handler();

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			openNextPage();
		}
	};
	public Context context;

	/**
	 * This constructor leaves the context field null.
	 */
	public TimerPager(Context context) {
		super(context);
	}

	public TimerPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Like openNextPage, every manual move schedules the next automatic advance in place of a
	 * pending one.
	 */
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

	public void stopStartTimer() {
		handler.removeCallbacks(runnable);
		// Removing before posting keeps at most one advance pending.
		handler.postDelayed(runnable, 5000);
	}
	
	public void stopTimer() {
		handler.removeCallbacks(runnable);
	}
	
	public void startTimer() {
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 5000);
	}

}
