/*
 * Compound view that inflates video_post_cell into itself. setData shows the first post's
 * category, title and index image, and a tap on that image or on the play button opens
 * VideoActivity with the post's video URL. It then fills videoList with rows that a VideoAdapter
 * builds from the same list, which stays in the public array field.
 */
package com.dorlador.gq.india.news;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.VideoActivity;
import com.dorlador.gq.india.adapter.VideoAdapter;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.utils.FontManager;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Cell for the video posts: the first one large with its play button, and under it up to three
 * more rows from a VideoAdapter.
 */
public class VideoPost extends FrameLayout {

    public Context context;
    TextView category;
    TextView title;
    ImageView topImage;
    ImageView play;
    LinearLayout videoList;
    public List<Post> array;

    public VideoPost(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUi(context);
    }

    /**
     * A null or empty list is ignored. The rows are rebuilt on each call.
     */
    public void setData(List<Post> array) {
        if (array != null && array.size() > 0) {
            this.array = array;
            // Final, so the click listener below keeps this first post; each setData call makes
            // new listeners.
            final Post post = array.get(0);
            // A null category shows as an empty label instead of failing on toUpperCase.
            category.setText(post.getCategory() != null ? post.getCategory().toUpperCase() : "");
            title.setText(post.getTitle());
            Picasso.with(context).load(post.getIndexImage()).into(topImage);

            OnClickListener openVideo = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, VideoActivity.class);
                    i.putExtra("videoUrl", post.getVideoUrl());
                    context.startActivity(i);
                }
            };
            play.setOnClickListener(openVideo);
            topImage.setOnClickListener(openVideo);

            // The adapter skips the first post, which is shown above.
            VideoAdapter adapter = new VideoAdapter(context);
            adapter.SetData(array);
            // Clearing first stops repeated setData calls from stacking rows, so calling twice
            // with the same posts still shows the rows once.
            videoList.removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                // No old view is offered for reuse; each row goes straight into the LinearLayout,
                // with no scrolling or recycling.
                videoList.addView(adapter.getView(i, null, videoList));
            }
        }
    }

    private void initUi(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root, the layout is attached under the FrameLayout, so view is this cell
        // and the lookups below search it.
        View view = inflater.inflate(R.layout.video_post_cell, this);
        category = (TextView) view.findViewById(R.id.category);
        category.setTypeface(FontManager.get().fontGQBatonExtraBold);
        title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(FontManager.get().fontGQBatonExtraBold);
        topImage = (ImageView) view.findViewById(R.id.topImage);
        play = (ImageView) view.findViewById(R.id.play);
        videoList = (LinearLayout) view.findViewById(R.id.videoList);
    }
}
