/*
 * A horizontal, centred row of ImageView dots for a pager, with one click callback for the whole
 * row. setNumberOfPages rebuilds the dots with a 10 dp right margin but gives them no image. image
 * and image_active must be set and setCurrent called before any dot shows, and setCurrent expects
 * the children to be exactly those dots.
 */
package com.ixtania.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtania.base.utils.UIUtils;

/**
 * View for slide of image in pager
 * 
 * 
 */
public class PagerIndicator extends LinearLayout {
	int numberOfPages;
	Context context;
	int current = 0;
	public int image_active;
	
	/**
	 * Fired for a click anywhere on the row, not per dot, and no position is passed.
	 */
	public interface OnPageCLickListener {
		void onEvent();
	}
	
	public int image;
	OnPageCLickListener mListener;
	public PagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PagerIndicator(Context context) {
		super(context);
		init(context);
	}
	
	public void setPageClickListener(OnPageCLickListener eventListener){
		mListener = eventListener;
	}
	
	void init(Context context) {
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, clicks are ignored.
				if(mListener != null)
					mListener.onEvent();	
			}
		});
		
		this.context = context;
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER);
	}

	public int getNumberOfPages() {
		return numberOfPages;
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Only the dot at current gets image_active and every other dot gets image; with 3 pages and
	 * current 1 the row shows image, image_active, image. A current outside 0 to numberOfPages-1
	 * leaves every dot inactive.
	 */
	public void setCurrent(int current) {
		this.current = current;
		for(int i = 0;i<numberOfPages;i++){
			ImageView img = (ImageView) this.getChildAt(i);
			if(i == current)
				img.setImageResource(image_active);
			else{
				img.setImageResource(image);
			}
		}
	}

	public void setNumberOfPages(int numberOfPages) {
		this.numberOfPages = numberOfPages;
		// Old dots are removed first, so a repeated call replaces the row rather than adding to
		// it; current is kept as it was.
		this.removeAllViews();
		for (int i = 0; i < numberOfPages; i++) {
			ImageView view = new ImageView(context);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(0,0, UIUtils.dpToPx(10, context), 0);
			view.setLayoutParams(lp);

			this.addView(view);
		}
	}
}
