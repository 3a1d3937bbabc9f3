/*
 * Compound view whose ImageScrollLoader pager and PagerIndicator are kept in step. setData gives
 * the pager one index-image URL per post and sets the same page count on both views. Selecting a
 * page moves the active dot, and a tap on the indicator asks the pager for the next page.
 */
package com.dorlador.gq.india.news;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.adapter.tablet.PostsAdapter;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.widgets.pager.ImageScrollLoader;
import com.ixtania.base.widgets.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Tablet cell that pages the video posts in an ImageScrollLoader in video mode, with page dots. A
 * tap on a page goes to the tablet NewsActivity's clickOnVideoPager with type 2.
 */
public class VideosPagerCell extends FrameLayout {

    public Context context;
    ImageScrollLoader imgScrollLoader;
    PagerIndicator pagerIndicator;
    public List<Post> array;
    public int numberOfPages;

    public VideosPagerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUi(context);
    }

    /**
     * A null list is ignored. Each call installs a new adapter over the posts' index images.
     */
    public void setData(List<Post> array) {
        // An empty list is not skipped: it gives zero pages and zero dots.
        if (array != null) {
            this.array = array;
            // The URL list runs parallel to array, so URL i is the index image of post i; both
            // lists go to the pager.
            List<String> arrayUrl = new ArrayList<String>();
            for (int i = 0; i < array.size(); i++) {
                arrayUrl.add(array.get(i).getIndexImage());
            }
            numberOfPages = array.size();
            // The loader and the indicator get the same count so the dots match the pages; five
            // posts give five pages and five dots.
            imgScrollLoader.numberOfPages = numberOfPages;
            pagerIndicator.setNumberOfPages(numberOfPages);
            imgScrollLoader.setData(arrayUrl, array, 0, PostsAdapter.TYPE_CELL_VIDEO_POSTS_PAGER, 0, true);
            // Each call installs a new adapter, so the indicator goes back to the first dot
            // whatever page was shown before.
            pagerIndicator.setCurrent(0);
        }
    }

    private void initUi(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.videos_pager_cell, this);
        imgScrollLoader = (ImageScrollLoader) view.findViewById(R.id.imageScrollLoader);
        pagerIndicator = (PagerIndicator) view.findViewById(R.id.pagerIndicator);
        pagerIndicator.image = R.drawable.pagination_dot;
        pagerIndicator.image_active = R.drawable.pagination_dot_active;
        pagerIndicator.setPageClickListener(new PagerIndicator.OnPageCLickListener() {

            @Override
            public void onEvent() {
                imgScrollLoader.openNextPage();
            }
        });
        imgScrollLoader.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Only selection is tracked; scroll offsets and state changes are ignored, so the
                // dot jumps once a page settles instead of sliding with it.
                pagerIndicator.setCurrent(position);
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
}
