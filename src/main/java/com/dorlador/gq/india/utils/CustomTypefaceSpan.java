package com.dorlador.gq.india.utils;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A clickable span drawn in its own typeface and colour; callers override onClick. */
public abstract class CustomTypefaceSpan extends ClickableSpan {
	private final Typeface typeface;
	private final int color;

	public CustomTypefaceSpan(Typeface typeface, int color) {
		this.typeface = typeface;
		this.color = color;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setTypeface(typeface);
		paint.setColor(color);
	}
}
