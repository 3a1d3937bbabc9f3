/*
 * Lists up to three video posts from a list, always skipping the first post. Each row shows the
 * title, the upper-cased category and a Picasso-loaded index image. The row's play button asks
 * NewsActivity to open the video. SetData only stores the list; getCount and getView read it each
 * time they run.
 */
package com.dorlador.gq.india.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.NewsActivity;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.utils.FontManager;
import com.squareup.picasso.Picasso;
import com.ixtania.base.widgets.ResizableImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"DefaultLocale", "InflateParams"})
public class VideoAdapter extends BaseAdapter {

    private Context context;
    private List<Post> array;
    private LayoutInflater mInflater;

    public VideoAdapter(Context context) {
        this.context = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        array = new ArrayList<Post>();
    }

    // Stores the reference without calling notifyDataSetChanged.
    public void SetData(List<Post> array) {
        this.array = array;
    }

    @Override
    public int getCount() {
        // The first post is skipped. For example, 5 posts give 3 rows, 3 posts give 2 rows and no
        // posts give none.
        if (array.size() - 1 <= 3)
            return Math.max(array.size() - 1, 0);
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_video_cell,
                    null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView category = (TextView) convertView.findViewById(R.id.category);
        ImageView play = (ImageView) convertView.findViewById(R.id.play);
        ResizableImageView img = (ResizableImageView) convertView.findViewById(R.id.topImage);
        // Row n shows post n + 1, so row 0 shows the second post in the list.
        title.setText(array.get(position + 1).getTitle());
        // A null category shows as an empty string instead of throwing.
        category.setText(array.get(position + 1).getCategory() != null ? array.get(position + 1).getCategory().toUpperCase() : "");
        category.setTypeface(FontManager.get().fontGQBatonExtraBold);
        title.setTypeface(FontManager.get().fontGQBatonExtraBold);
        // The listener is set again on every bind, so a recycled row opens the post for its
        // current position.
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((NewsActivity) context).openVideo(position + 1);

            }
        });

        // The image loads into the ResizableImageView with no placeholder, so a recycled row keeps
        // its old image until the new one arrives.
        Picasso.with(context).load(array.get(position + 1).getIndexImage()).into(img);

        return convertView;

    }

}
