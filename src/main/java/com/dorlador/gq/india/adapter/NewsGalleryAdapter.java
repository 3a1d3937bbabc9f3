/*
 * Shows a list of image URLs as ViewPager pages, one inflated frame per URL, and can scroll
 * through them automatically. instantiateItem loads each image with Ion when the list has more
 * than one URL and with Picasso when it has one, adding a top-crop transform when topCrop is
 * nonzero. It fills caption text from posts (video mode) or from cell.array, and shows a sponsored
 * or exclusive badge. Clicks are sent to whichever activity class hosts the pager. The auto-scroll
 * timer and the video click path both read pager, so setViewPager must be called before either
 * runs.
 */
package com.dorlador.gq.india.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.DetailPostActivity;
import com.dorlador.gq.india.activity.NewsActivity;
import com.dorlador.gq.india.activity.tablet.DetailsActivity;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.news.FeaturedPostCell;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.IonTopCrop;
import com.dorlador.gq.india.utils.TopCropTransformation;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.ixtania.base.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public class NewsGalleryAdapter extends PagerAdapter {
    /**
     * Used as a plain Context and also cast to specific activity classes for clicks, and to
     * Activity by the timer task.
     */
    Context activity;
    List<String> imageArray;
    /**
     * Zero selects plain loading; any other value is passed to TopCropTransformation and
     * IonTopCrop.
     */
    int topCrop = 0;
    private LayoutInflater inflater;
    int type;
    int category;
    private Timer timer;
    /**
     * Index of the next item the timer will request.
     */
    private int page = 1;
    Post post;
    /**
     * Only affects items instantiated after it changes: their image and progress bar start
     * invisible.
     */
    boolean showImages = true;
    private ViewPager pager;
    /**
     * Reassigned on every instantiateItem call, so these point at the most recently built page,
     * which is not necessarily the one on screen.
     */
    public TextView txtCategory, txtTitle;
    public ImageView imgBadge;
    FeaturedPostCell cell;
    private boolean isVideoPager = false;
    List<Post> posts;

    /**
     * Leaves cell and posts null, so in non-video mode the caption lookup throws, is caught, and
     * hides both captions.
     */
    public NewsGalleryAdapter(Context act, List<String> imageArray, int topCrop, int type,
                              int category, Post post) {
        this.imageArray = imageArray;
        this.topCrop = topCrop;
        this.activity = act;
        this.type = type;
        this.category = category;
        this.post = post;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    public NewsGalleryAdapter(Context act, FeaturedPostCell cell, List<String> imageArray, int topCrop, int type,
                              int category, Post post) {
        this.imageArray = imageArray;
        this.topCrop = topCrop;
        this.activity = act;
        this.type = type;
        this.category = category;
        this.post = post;
        this.cell = cell;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Copies both lists, so later changes to the caller's lists do not change the page count or
     * captions.
     */
    public NewsGalleryAdapter(Context act, List<String> imageArray, int topCrop, int type,
                              int category, List<Post> posts, boolean isVideoPager) {
        this.imageArray = new ArrayList<>(imageArray);
        this.topCrop = topCrop;
        this.activity = act;
        this.type = type;
        this.category = category;
        this.posts = new ArrayList<>(posts);
        this.isVideoPager = isVideoPager;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // In video mode, posts needs at least this many entries; otherwise the caption lookup
        // throws and captions are hidden for the extra pages.
        return imageArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        // Inflated without a parent, then inserted at index 0 of the pager.
        View itemView = inflater.inflate(isVideoPager ? R.layout.image_frame_loader_videos : R.layout.image_frame_loader, null);
        ((ViewPager) container).addView(itemView, 0);
        ImageView image = (ImageView) itemView.findViewById(R.id.imageAfterLoading);
        final ProgressBar pBar = (ProgressBar) itemView.findViewById(R.id.progressBar10);
        if (!showImages) {
            image.setVisibility(View.INVISIBLE);
            pBar.setVisibility(View.INVISIBLE);
        }
        txtCategory = (TextView) itemView.findViewById(R.id.category);
        txtTitle = (TextView) itemView.findViewById(R.id.title);
        imgBadge = (ImageView) itemView.findViewById(R.id.badge);

        // instanceof also matches subclasses, while the click handler below compares exact
        // classes.
        if (activity instanceof NewsActivity) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, UIUtils.dpToPx(70, activity));
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            pBar.setLayoutParams(params);
        }

        // Width stays 0 except on a tablet detail screen in landscape, where the image gets half
        // the device width and the gradient is removed; for example, a 1280 px wide device gives
        // 640.
        int width = 0;
        if (activity instanceof DetailsActivity) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                itemView.findViewById(R.id.gradient).setVisibility(View.GONE);
                width = UIUtils.getDeviceWidth(activity) / 2;
            }
        }

        if (activity instanceof DetailPostActivity) {
            itemView.findViewById(R.id.relContainer).setBackgroundColor(Color.WHITE);
            itemView.findViewById(R.id.imgLoader).setVisibility(View.VISIBLE);
            pBar.setVisibility(View.GONE);
        }

        TopCropTransformation transformation;
        IonTopCrop ionTopCrop;
        if (width > 0) {
            transformation = new TopCropTransformation(activity, topCrop, width);
        } else {
            transformation = new TopCropTransformation(activity, topCrop);
        }

        if (width > 0) {
            ionTopCrop = new IonTopCrop(activity, width, topCrop);
        } else {
            ionTopCrop = new IonTopCrop(activity, topCrop);
        }

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Exact class comparison, so a subclass of any of these activities gets no click
                // action.
                if (activity.getClass() == NewsActivity.class) {
                    ((NewsActivity) activity).clickType(position, type);
                } else if (activity.getClass() == DetailPostActivity.class) {
                    ((DetailPostActivity) activity).gotoGallery(position);
                } else if (activity.getClass() == DetailsActivity.class) {
                    ((DetailsActivity) activity).gotoGallery(position, post);
                } else if (activity.getClass() == com.dorlador.gq.india.activity.tablet.NewsActivity.class) {
                    if (((com.dorlador.gq.india.activity.tablet.NewsActivity) activity).isDetailsFragmentVisible()) {
                        ((com.dorlador.gq.india.activity.tablet.NewsActivity) activity).gotoGallery(position, post);
                    } else {
                        // Video mode reports the pager's current item rather than this page's
                        // position, so pager must already be set.
                        if (isVideoPager) {
                            ((com.dorlador.gq.india.activity.tablet.NewsActivity) activity).clickOnVideoPager(pager.getCurrentItem(), type);
                        } else
                            ((com.dorlador.gq.india.activity.tablet.NewsActivity) activity).clickType(position, type);

                    }
                }

            }
        });

        // Without top crop, a single image goes through Picasso fit().centerCrop(), and its
        // progress bar is hidden right after the request. The Ion path leaves the bar as it is.
        if (topCrop == 0) {
            if (imageArray.size() > 1) {
                Ion.with(image).load(imageArray.get(position));
            } else {
                Picasso.with(activity).load(imageArray.get(position)).fit().centerCrop().into(image);
                pBar.setVisibility(View.GONE);
            }
        } else {
            // The Ion path strips newlines and trims the URL. The Picasso path uses the string
            // unchanged and skips empty strings.
            if (imageArray.size() > 1) {
                Ion.with(image)
                        .transform(ionTopCrop).load(imageArray.get(position).replace("\n", "").trim());
            } else {
                try {
                    if (imageArray.get(position).length() > 0) {
                        Picasso.with(activity).load(imageArray.get(position)).transform(transformation).into(image);
                        pBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Any exception here, such as a null cell or an index past the list end, hides both
        // captions.
        try {
            txtCategory.setTypeface(FontManager.get().fontEffraBold);
            txtTitle.setTypeface(FontManager.get().fontEffraBold);
            if (isVideoPager) {
                txtCategory.setText(posts.get(position).getCategory());
                txtTitle.setText(posts.get(position).getTitle());
            } else {
                txtCategory.setText(cell.array.get(position).getCategory());
                txtTitle.setText(cell.array.get(position).getTitle());
            }
        } catch (Exception e) {
            txtCategory.setVisibility(View.GONE);
            txtTitle.setVisibility(View.GONE);
        }
        try {
            // Badges come only from cell.array, so video-mode pages never get one. Post types are
            // compared ignoring case, other types leave the badge as inflated, and exceptions are
            // ignored.
            if (cell != null && cell.array != null && cell.array.get(position).getPostType().equalsIgnoreCase("sponsored")) {
                imgBadge.setVisibility(View.VISIBLE);
                imgBadge.setImageResource(R.drawable.icn_sponsored_feat);
            } else if (cell != null && cell.array != null && cell.array.get(position).getPostType().equalsIgnoreCase("exclusive")) {
                imgBadge.setVisibility(View.VISIBLE);
                imgBadge.setImageResource(R.drawable.icn_app_exclusive_feat);
            }
        } catch (Exception e) {
        }


        return itemView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    public void setShowImages(boolean showImages) {
        this.showImages = showImages;
        // Turning images off starts scrolling every 3 seconds. Each call replaces the running Timer.
        if (!showImages) {
            startAutomaticScrolling(3);
        }
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
    }

    /**
     * The period is seconds × 1000 ms, with the first run after no delay, so 3 gives 3000 ms.
     * Timer rejects a period of zero or less with IllegalArgumentException.
     */
    public void startAutomaticScrolling(int seconds) {

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000);
    }

    /**
     * Runs on the Timer's own thread and moves the page change onto the UI thread, which requires
     * activity to be an Activity.
     */
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            ((Activity) activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The timer ends once the activity closes or the pager has taken another
                    // adapter, so it holds neither.
                    if (((Activity) activity).isFinishing() || pager.getAdapter() != NewsGalleryAdapter.this) {
                        timer.cancel();
                        return;
                    }
                    // page starts at 1 and resets once it reaches the count. With 3 pages the
                    // requested items are 1, 2, 0, 1, and so on.
                    if (page >= getCount()) {
                        page = 0;
                    }
                    pager.setCurrentItem(page++);
                }
            });
        }
    }

}
