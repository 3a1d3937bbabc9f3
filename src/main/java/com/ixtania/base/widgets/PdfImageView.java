/*
 * An ImageView whose measured size setViewSize can fix, and whose touches all go to a
 * GestureDetector that calls the single-tap callback. Until both sizes are positive, measuring
 * falls back to ImageView's own rules.
 */
package com.ixtania.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a rendered PDF page at the size set by setViewSize and reports a single tap on it.
 */
public class PdfImageView extends ImageView {

	public interface SingleTapCallback {
		void handleSingleTapCallback();
	}

	private int viewWidth, viewHeight;
	private SingleTapCallback singleTapCallback;
	private GestureDetector gestureDetector;

	public PdfImageView(Context context) {
		super(context);
		init(context);
	}

	public PdfImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claims the down event, and onTouchEvent returns this result; a false here would
				// stop the view from receiving the rest of the gesture, so no tap would ever be
				// confirmed.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapCallback != null)
					singleTapCallback.handleSingleTapCallback();
				return true;
			}
		});
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		// Asks for a new measure so the new size takes effect.
		requestLayout();
	}

	public void setSingleTapCallback(SingleTapCallback callback) {
		singleTapCallback = callback;
	}

	/**
	 * resolveSize caps the set size at an AT_MOST limit and gives way to an EXACTLY one.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a size set, the image decides as usual.
		if (viewWidth > 0 && viewHeight > 0)
			setMeasuredDimension(resolveSize(viewWidth, widthMeasureSpec), resolveSize(viewHeight, heightMeasureSpec));
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
