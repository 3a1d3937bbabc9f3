/*
 * Pinch zoom and panning for an ImageView, applied through its image matrix. Each touch goes to a
 * scale detector, whose listener clamps and applies the zoom, and to a tap detector that turns a
 * confirmed single tap into a click. A move is then applied as a pan when zoomed. The zoom path
 * and the pan path share scale and last.
 */
package com.dorlador.gq.india.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom (1x to 4x) and drag while zoomed. A single tap still reaches the
 * click listener. While zoomed the parent pager is kept from taking the gesture.
 */
public class TouchImageView extends ImageView {

	static final float MAX_SCALE = 4f;

	Matrix matrix = new Matrix();
	float scale = 1f;
	PointF last = new PointF();
	ScaleType originalScaleType;
	ScaleGestureDetector scaleDetector;
	GestureDetector tapDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		originalScaleType = getScaleType();
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only while zoomed and not mid-pinch, so pinching fingers do not also drag the
			// image.
			if (scale > 1f && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				setImageMatrix(matrix);
			}
			// Updated on every move, panned or not, so the first pan after a pinch starts from the
			// latest point.
			last.set(event.getX(), event.getY());
			break;
		}
		// The parent, such as a pager, may take over the gesture only at 1x.
		getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Example: at 3.5, a pinch factor of 1.5 gives 5.25, which is clamped to 4, so the
			// step applied is 4/3.5, about 1.14.
			float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
			float factor = newScale / scale;
			scale = newScale;

			// The first zoom starts from the matrix the original scale type drew with.
			if (getScaleType() != ScaleType.MATRIX) {
				matrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
			}
			if (scale == 1f) {
				// At 1x the original scale type lays the image out again, and the next zoom
				// re-reads the matrix from it.
				setScaleType(originalScaleType);
			} else {
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
			}
			return true;
		}
	}
}
