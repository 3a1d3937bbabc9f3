/*
 * Small working replacement for the TwoWayView that came with the MuPDF viewer (not served): only
 * the members the app calls. It makes one child per adapter item, lays them out in a row (or a
 * column), scrolls them by dragging, and reports a tap on an item to the item-click listener.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class TwoWayView extends AdapterView<ListAdapter> {

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	private ListAdapter mAdapter;
	private int[] mTypes = new int[0];
	private Orientation mOrientation = Orientation.VERTICAL;
	// Scroll along the orientation, in px from the start of the first item.
	private int mOffset;
	private int mPendingPosition = -1;
	private int mPendingOffset;
	private final GestureDetector mGestureDetector;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public TwoWayView(Context context) {
		this(context, null);
	}

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scrolling follows the drag only, and stops when the finger lifts; the TwoWayView
				// library goes on with a fling after release.
				placeChildren(mOffset + (int) (isHorizontal() ? distanceX : distanceY));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						return performItemClick(child, i, mAdapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	public void setOrientation(Orientation orientation) {
		mOrientation = orientation;
		requestLayout();
	}

	private boolean isHorizontal() {
		return mOrientation == Orientation.HORIZONTAL;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		mOffset = 0;
		populate();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		// Always null, as this stub keeps no selection; the TwoWayView library returns the child
		// of the selected item.
		return null;
	}

	@Override
	public void setSelection(int position) {
		setSelectionFromOffset(position, 0);
	}

	/**
	 * Scrolls so that the item at position starts offset px from the start of this view.
	 */
	public void setSelectionFromOffset(int position, int offset) {
		mPendingPosition = position;
		mPendingOffset = offset;
		requestLayout();
	}

	/**
	 * Remakes the children from the adapter, offering each old child as the convert view of the
	 * item at its position when the view type is the same.
	 */
	private void populate() {
		// Every adapter item gets a child here, all at once, unlike the TwoWayView library, which
		// builds only the items in view and recycles those scrolled out.
		int oldCount = getChildCount();
		View[] old = new View[oldCount];
		for (int i = 0; i < oldCount; i++)
			old[i] = getChildAt(i);
		int[] oldTypes = mTypes;
		removeAllViewsInLayout();
		mTypes = new int[getCount()];

		for (int i = 0; i < mTypes.length; i++) {
			mTypes[i] = mAdapter.getItemViewType(i);
			View convert = null;
			if (i < oldCount && mTypes[i] >= 0 && mTypes[i] == oldTypes[i])
				convert = old[i];
			View child = mAdapter.getView(i, convert, this);
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int length = 0, breadth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			if (isHorizontal()) {
				child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : unspecified,
						getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
				length += child.getMeasuredWidth();
				breadth = Math.max(breadth, child.getMeasuredHeight());
			} else {
				child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
						lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : unspecified);
				length += child.getMeasuredHeight();
				breadth = Math.max(breadth, child.getMeasuredWidth());
			}
		}
		int w = (isHorizontal() ? length : breadth) + getPaddingLeft() + getPaddingRight();
		int h = (isHorizontal() ? breadth : length) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mPendingPosition >= 0) {
			int start = 0;
			for (int i = 0; i < mPendingPosition && i < getChildCount(); i++)
				start += isHorizontal() ? getChildAt(i).getMeasuredWidth() : getChildAt(i).getMeasuredHeight();
			mPendingPosition = -1;
			mOffset = start - mPendingOffset;
		}
		placeChildren(mOffset);
	}

	/**
	 * Places the children for the given scroll, kept between the first and the last item.
	 */
	private void placeChildren(int offset) {
		int length = 0;
		for (int i = 0; i < getChildCount(); i++)
			length += isHorizontal() ? getChildAt(i).getMeasuredWidth() : getChildAt(i).getMeasuredHeight();
		int visible = isHorizontal() ? getWidth() - getPaddingLeft() - getPaddingRight()
				: getHeight() - getPaddingTop() - getPaddingBottom();
		mOffset = Math.max(0, Math.min(offset, length - visible));

		int pos = (isHorizontal() ? getPaddingLeft() : getPaddingTop()) - mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (isHorizontal()) {
				child.layout(pos, getPaddingTop(), pos + w, getPaddingTop() + h);
				pos += w;
			} else {
				child.layout(getPaddingLeft(), pos, getPaddingLeft() + w, pos + h);
				pos += h;
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
