/*
 * Feeds a list of Category items to a list or grid, one text row per item, with the row at index
 * active drawn in light red and the others in black. Whether MyApp reports a phone decides both
 * the row layout and the label format. Callers swap the list with SetData and move the highlight
 * by writing active. Neither of these redraws rows by itself.
 */
package com.dorlador.gq.india.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.models.Category;
import com.dorlador.gq.india.utils.FontManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DefaultLocale", "InflateParams" })
public class CategoryAdapter extends BaseAdapter {

	// Replaced wholesale by SetData without copying, so later changes to the caller's list show on
	// the next redraw.
	public List<Category> array;
	// A value outside 0..getCount()-1 highlights no row.
	public int active = 0;
	private MyApp myApp;
	private LayoutInflater mInflater;
	private Context context;

	public CategoryAdapter(Context context) {
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		myApp = (MyApp) ((Activity) context).getApplication();
		this.context = context;
		this.array = new ArrayList<Category>();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void SetData(List<Category> array) {
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(myApp.isPhone() ? R.layout.category_cell : R.layout.list_item_category, null);
		}

		TextView txtName = ((TextView) convertView.findViewById(R.id.txtName));
		// Both branches set the colour because a recycled row may still carry red from another
		// position.
		if (this.active == position){
			txtName.setTextColor(context.getResources().getColor(R.color.colorLigthRed));
		}else{
			txtName.setTextColor(context.getResources().getColor(R.color.black));
		}
		
		txtName.setTypeface(FontManager.get().fontGQTabletGothicWideLight);
		if (myApp.isPhone()) {
			txtName.setText(array.get(position).getName().toUpperCase());
		} else {
			// A name "Style" on a non-phone device shows as the dot string followed by "STYLE".
			txtName.setText(context.getResources().getString(R.string.dot) + array.get(position).getName().toUpperCase());
		}
		return convertView;
	}

}
