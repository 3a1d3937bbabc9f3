/*
 * Small working replacement for sephiroth's HListView (not served): a horizontal list that makes
 * one child per adapter item in a row, remakes them when the adapter's data changes, and reports a
 * tap on an item to the item-click listener.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

	private LinearLayout mRow;
	private ListAdapter mAdapter;
	private int[] mTypes = new int[0];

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

	public HListView(Context context) {
		super(context);
		init(context);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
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
		populate();
	}

	/**
	 * Remakes the row from the adapter, offering each old child as the convert view of the item at
	 * its position when the view type is the same.
	 */
	private void populate() {
		int oldCount = mRow.getChildCount();
		View[] old = new View[oldCount];
		for (int i = 0; i < oldCount; i++)
			old[i] = mRow.getChildAt(i);
		int[] oldTypes = mTypes;
		mRow.removeAllViews();
		mTypes = new int[mAdapter == null ? 0 : mAdapter.getCount()];

		for (int i = 0; i < mTypes.length; i++) {
			mTypes[i] = mAdapter.getItemViewType(i);
			View convert = null;
			if (i < oldCount && mTypes[i] >= 0 && mTypes[i] == oldTypes[i])
				convert = old[i];
			View child = mAdapter.getView(i, convert, mRow);
			final int position = i;
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, mAdapter.getItemId(position));
				}
			});
			mRow.addView(child);
		}
	}
}
