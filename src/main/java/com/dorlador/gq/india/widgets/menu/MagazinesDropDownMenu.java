/*
 * Shows a dropdown of fixed menu entries whose titles come from the right_menu string array, each
 * paired with an icon and shown in upper case. The constructor fills the adapter at once, and each
 * click is passed on to the hosting BaseActivity's dropDownClick.
 */
package com.dorlador.gq.india.widgets.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.models.Category;
import com.dorlador.gq.india.utils.FontManager;

import java.util.List;

@SuppressLint({ "DefaultLocale", "InflateParams" })
public class MagazinesDropDownMenu extends TopMenu {

	List<Category> categories;

	String[] titles;

	public MagazinesDropDownMenu(Context context, AttributeSet attr) {
		super(context, attr);
		setAdapter();
	}

	@Override
	public void itemClick(int position) {
		super.itemClick(position);
		((BaseActivity) context).dropDownClick(position);
	}

	public void setAdapter() {
		SampleAdapter adapter = new SampleAdapter(context);

		titles = getResources().getStringArray(R.array.right_menu);

		// Icons pair with titles by index, so right_menu must have no more than six entries or the
		// loop runs past this array. The -1 entries are passed to setImageResource unchanged.
		int[] icons = { -1, R.drawable.icn_subscribe, -1, -1, -1, R.drawable.icn_help };

		for (int i = 0; i < titles.length; i++) {
			adapter.add(new SampleItem(titles[i], icons[i]));
		}

		categories = DataManager.get().loadCategories();
		// Without a listView the adapter is built but never attached.
		if (listView != null) {
			listView.setAdapter(adapter);
		}
	}

	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_magazines, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
			icon.setImageResource(getItem(position).iconRes);

			TextView title = (TextView) convertView.findViewById(R.id.row_title);
			title.setTypeface(FontManager.get().fontGQBatonLigth);
			// toUpperCase with no locale uses the device's default locale, which the class-level
			// DefaultLocale suppression accepts.
			title.setText(getItem(position).title.toUpperCase());

			return convertView;
		}

	}

	// Holds one row's label and its icon resource id.
	private class SampleItem {
		public String title;
		public int iconRes;

		public SampleItem(String title, int iconRes) {
			this.title = title;
			this.iconRes = iconRes;
		}

	}

}
