/*
 * Small working replacement for the 1.x AsymmetricGridView library (the served 2.0.1 has another
 * API): the grid, here a plain list of the adapter's rows.
 */
package com.felipecsl.asymmetricgridview.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AsymmetricGridView extends ListView {

	public AsymmetricGridView(Context context) {
		super(context);
	}

	public AsymmetricGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
