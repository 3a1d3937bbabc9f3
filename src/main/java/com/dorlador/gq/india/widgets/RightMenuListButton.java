/*
 * Inflates a menu row into itself and sets it up from the gq styleable attributes: an icon, a
 * label in the wide light Gothic font, and an integer tag. A click on the row passes the tag to
 * the host activity's openFromRightMenu.
 */
package com.dorlador.gq.india.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.utils.FontManager;

public class RightMenuListButton extends FrameLayout{
	TypedArray attributes;
	public RightMenuListButton(final Context context, AttributeSet attrs){
		super(context, attrs);
		attributes = context.obtainStyledAttributes(attrs, R.styleable.gq);
		initUi(context);
	}

	private void initUi(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.right_menu_list_button, this);
		ImageView img = (ImageView) v.findViewById(R.id.image);
		// Defaults to 0 when the attribute is absent; captured as final for the click listener.
		final int tag = attributes.getInt(R.styleable.gq_tag, 0);
		// The context must be a BaseActivity, or the cast fails on click.
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity)context).openFromRightMenu(tag);
			}
		});
		final TextView txt = (TextView) v.findViewById(R.id.txt);
		txt.setTypeface(FontManager.get().fontGQTabletGothicWideLight);
		final Drawable drawable = attributes.getDrawable(R.styleable.gq_drawable);
		final String text = attributes.getString(R.styleable.gq_text);
		// An absent drawable or text leaves the inflated layout's content unchanged.
		if(drawable != null) {
			img.setImageDrawable(drawable);
		}
		if(text != null) {
			txt.setText(text);
		}
		// Recycled only after all attributes are read.
		attributes.recycle();
	}
}
