/*
 * Lists page thumbnails for a page strip. Each row shows the page's 1-based number and its
 * thumbnail, loaded by Picasso from a local file. Every thumbnail is resized to a fixed height
 * from a dimension resource, and its width is scaled to keep the page aspect ratio.
 */
package com.dorlador.gq.india.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.models.Page;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class PreviewAdapter extends BaseAdapter {
	private Context mContext;
    private List<Page> mPages;

    private int previewImageWidth, previewImageHeight;

    private int currentlyViewing;

	public PreviewAdapter(Context context, List<Page> pages, PointF pageSize) {
		mContext = context;
		mPages = pages;

        // Width follows the page aspect ratio. For a 600×800 page the ratio is 1.333, so a 120 px
        // height gives a width of 90 px.
        previewImageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.page_preview_size);
        float ratio = pageSize.y / pageSize.x;
        previewImageWidth = (int) (previewImageHeight / ratio);
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder {
		ImageView imgPreviewPage = null;
		TextView txtPreviewPage = null;
		LinearLayout linPreviewPage = null;
		
		ViewHolder(View view) {
			imgPreviewPage = (ImageView) view.findViewById(R.id.imgPreviewPage);
			txtPreviewPage = (TextView) view.findViewById(R.id.txtPreviewPage);
			linPreviewPage = (LinearLayout) view.findViewById(R.id.linPreviewPage);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        Page page = mPages.get(position);

		ViewHolder viewHolder;
	
		// A new row is inflated only when none is recycled; recycled rows reuse the ViewHolder
		// stored in the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.preview_adapter_item_layout,
					parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txtPreviewPage.setText(String.valueOf(position + 1));

        // Resets the row background to transparent on every bind.
        viewHolder.linPreviewPage.setBackgroundColor(0);

        String path = page.getThumbnailPath();

        File file = new File(path);

        // The gq_logo drawable shows while the file loads and also when it cannot be read. noFade
        // keeps recycled rows from flickering.
        Picasso.with(mContext)
                .load(file)
                .placeholder(R.drawable.gq_logo)
                .error(R.drawable.gq_logo)
                .noFade()
                .resize(previewImageWidth, previewImageHeight)
                .centerCrop()
                .into(viewHolder.imgPreviewPage);

		return convertView;
	}

    /**
     * Stores the position and calls notifyDataSetChanged so visible rows are bound again.
     */
    public void setCurrentlyViewing(int position) {
        currentlyViewing = position;
        notifyDataSetChanged();
    }

}
