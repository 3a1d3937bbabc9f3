package com.ixtania.base.pdf;

import android.graphics.RectF;

/**
 * A link area on a page, in page coordinates. A LinkInfoVisitor handles each kind.
 */
public abstract class LinkInfo {
	public final RectF rect;

	public LinkInfo(float l, float t, float r, float b) {
		rect = new RectF(l, t, r, b);
	}

	public abstract void acceptVisitor(LinkInfoVisitor visitor);
}
