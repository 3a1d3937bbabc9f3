package com.ixtania.base.pdf;

import android.graphics.Bitmap;

/**
 * Holds the bitmap last shown for a page, so a later update can draw into it again.
 */
public class BitmapHolder {
	private Bitmap bm;

	public BitmapHolder() {
		bm = null;
	}

	public synchronized void setBm(Bitmap abm) {
		bm = abm;
	}

	public synchronized Bitmap getBm() {
		return bm;
	}
}
