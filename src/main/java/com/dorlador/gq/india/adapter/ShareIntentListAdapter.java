/*
 * Binds each grid cell to one ResolveInfo by filling the icon and label views from the package
 * manager. Recycled cell views are reused.
 */
package com.dorlador.gq.india.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlador.gq.india.R;

/**
 * Share grid: one cell per ResolveInfo, with the app's icon and label.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

	private Activity context;
	private int layoutId;

	public ShareIntentListAdapter(Activity context, int layoutId, Object[] items) {
		super(context, layoutId, items);
		this.context = context;
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates a new cell only when there is no view to recycle. attachToRoot is false
			// because the grid attaches the cell itself.
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.shareIcon);
		TextView label = (TextView) convertView.findViewById(R.id.shareLabel);

		PackageManager pm = context.getPackageManager();
		// Every item must be a ResolveInfo, or this cast throws.
		ResolveInfo info = (ResolveInfo) getItem(position);
		// The icon and label are loaded from PackageManager each time a cell is bound; nothing is
		// cached.
		icon.setImageDrawable(info.loadIcon(pm));
		label.setText(info.loadLabel(pm));

		return convertView;
	}

}
