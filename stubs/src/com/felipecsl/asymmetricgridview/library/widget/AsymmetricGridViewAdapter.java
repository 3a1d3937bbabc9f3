/*
 * Small working replacement for the 1.x AsymmetricGridView library (the served 2.0.1 has a final
 * adapter): the base grid adapter, with the members the app's adapters override or call. Each item
 * is one row here, its view made by getActualView.
 */
package com.felipecsl.asymmetricgridview.library.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.felipecsl.asymmetricgridview.library.AsymmetricGridViewAdapterContract;
import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

import java.util.List;

public abstract class AsymmetricGridViewAdapter<T extends AsymmetricItem> extends ArrayAdapter<T>
		implements AsymmetricGridViewAdapterContract {

	public AsymmetricGridViewAdapter(Context context, AsymmetricGridView listView, List<T> items) {
		super(context, 0, items);
	}

	public abstract View getActualView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getActualView(position, convertView, parent);
	}

	public void appendItems(List<T> newItems) {
		addAll(newItems);
	}
}
