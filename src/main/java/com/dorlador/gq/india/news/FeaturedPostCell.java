/*
 * A FrameLayout cell that shows a list of posts as pages of an ImageScrollLoader, with a dot
 * PagerIndicator and the current post's text. The constructor stores context and the app, then
 * initUi calls the overridable getView to inflate and find views and registers a page listener.
 * setData turns posts into image URLs, sets numberOfPages here and on the loader, refreshes the
 * indicator, hands the URLs to the loader and shows post 0 through fillText. Each later page
 * selection calls fillText again and slides the page's category and title in. Subclasses change
 * the layout and text by overriding getType, getView, fillText and fillPageIndicator.
 */
package com.dorlador.gq.india.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.adapter.NewsAdapter;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.TopCropTransformation;
import com.dorlador.gq.india.widgets.pager.ImageScrollLoader;
import com.felipecsl.asymmetricgridview.library.Utils;
import com.squareup.picasso.Picasso;
import com.ixtania.base.widgets.PagerIndicator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class FeaturedPostCell extends FrameLayout {
    public Context context;
    protected TextView category;
    protected TextView title;
    protected TextView indexDescription;
    protected ImageView magazineCover;
    protected ImageView gradient;
    public ImageScrollLoader imgScrollLoader;

    PagerIndicator pagerIndicator;

    /**
     * Page count shared with imgScrollLoader.numberOfPages; fillText ignores positions at or past
     * it.
     */
    public int numberOfPages;
    Issue issue;
    /**
     * Posts behind the pages; fillText indexes into it by page position, so it must be set first.
     */
    public List<Post> array;
    private MyApp app;

    public FeaturedPostCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        app = (MyApp) context.getApplicationContext();
        initUi(context);
    }

    /**
     * Handed to imgScrollLoader.setData, so subclasses change the loader's style by overriding it.
     */
    public int getType() {
        return NewsAdapter.TYPE_CELL_FEATURED_POST;
    }

    /**
     * Reads numberOfPages, so call it only after that count is updated.
     */
    public void fillPageIndicator() {
        pagerIndicator.setNumberOfPages(numberOfPages);
    }

    /**
     * Every page uses the issue image, or without an issue the post's index image, one URL per
     * post. With an issue, the cover is top-cropped to 400 on phones and to 640x640 otherwise, and
     * setShowImages(false) is applied.
     */
    public void setData(Issue issue, List<Post> array) {
        this.issue = issue;
        this.array = array;
        List<String> arrayUrl = new ArrayList<String>();
        for (int i = 0; i < array.size(); i++) {
            arrayUrl.add(issue != null ? issue.getImage() : array.get(i).getIndexImage());
        }
        if (issue != null) {
            gradient.setVisibility(VISIBLE);
            if (app.isPhone()){


            Picasso.with(context).load(issue.getImage()).transform(new TopCropTransformation(context, 400)).into(magazineCover);
            }else{

                Picasso.with(context).load(issue.getImage()).transform(new TopCropTransformation(context, 640,640)).into(magazineCover);
            }
            imgScrollLoader.setShowImages(false);
        }
        // The count must be set before fillPageIndicator and fillText, which both read it.
        numberOfPages = array.size();
        imgScrollLoader.numberOfPages = numberOfPages;
        fillPageIndicator();
        imgScrollLoader.setData(this, arrayUrl, 0, getType(), 9);
        fillText(0);

    }

    /**
     * Ignores a null list and keeps the previous state; unlike the issue version it leaves issue,
     * the cover and the gradient unchanged. Phones get each post's index image and other devices
     * the tablet image.
     */
    public void setData(List<Post> array) {
        if (array != null) {
            this.array = array;
            List<String> arrayUrl = new ArrayList<String>();
            for (int i = 0; i < array.size(); i++) {

                if (app.isPhone()) {


                    arrayUrl.add(array.get(i).getIndexImage());
                } else {

                    arrayUrl.add(array.get(i).getIndexImageTablet());
                }
            }

            numberOfPages = array.size();
            imgScrollLoader.numberOfPages = numberOfPages;
            fillPageIndicator();
            imgScrollLoader.setData(this, arrayUrl, 0, getType(), 9);
            fillText(0);
        }

    }

    /**
     * Shows the post at a page: category and title upper-cased ("" when null), description as is,
     * and the indicator dot. For 3 pages, position 3 or above changes nothing.
     */
    void fillText(int position) {
        if (position < numberOfPages) {
            pagerIndicator.setCurrent(position);
            category.setText(array.get(position).getCategory()!=null? array.get(position).getCategory().toUpperCase():"");
            title.setText(array.get(position).getTitle()!=null?array.get(position).getTitle().toUpperCase():"");
            indexDescription.setText(array.get(position).getIndexDescription());

            // Category, title and gradient are filled and then hidden; they stay gone until other
            // code shows them.
            category.setVisibility(GONE);
            title.setVisibility(GONE);
            if (gradient != null)
                gradient.setVisibility(GONE);
        }

    }

    /**
     * Inflates futured_cell into this cell and finds the views that fillText uses. The gradient
     * may be absent from the layout, hence the null checks. A click on the indicator advances the
     * loader one page.
     */
    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.futured_cell, this);
        magazineCover = (ImageView) view.findViewById(R.id.magazine_cover);
        category = (TextView) view.findViewById(R.id.category);
        category.setTypeface(FontManager.get().fontEffraBold);
        gradient = (ImageView) view.findViewById(R.id.gradient);
        if (gradient != null)
            gradient.setVisibility(GONE);
        pagerIndicator = (PagerIndicator) view.findViewById(R.id.pagerIndicator);
        pagerIndicator.image = R.drawable.pagination_dot;
        pagerIndicator.image_active = R.drawable.pagination_dot_active;
        pagerIndicator.setPageClickListener(new PagerIndicator.OnPageCLickListener() {

            @Override
            public void onEvent() {
                imgScrollLoader.openNextPage();

            }
        });
        indexDescription = (TextView) view.findViewById(R.id.indexDescription);
        indexDescription.setTypeface(FontManager.get().fontEffraBold);
        return view;
    }

    /**
     * getView is overridable, so a subclass's layout replaces the base one here. The views below
     * are looked up again in whichever layout was inflated.
     */
    private void initUi(Context context) {
        View view = getView();

        title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(FontManager.get().fontEffraBold);
        magazineCover = (ImageView) view.findViewById(R.id.magazine_cover);
        gradient = (ImageView) view.findViewById(R.id.gradient);
        imgScrollLoader = (ImageScrollLoader) view.findViewById(R.id.imageScrollLoader);
        imgScrollLoader.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                fillText(position);
                // Slides from the screen's right edge to the resting place over 1000 ms.
                TranslateAnimation anim = new TranslateAnimation(Utils.getScreenWidth(context), 0, 0, 0);
                anim.setDuration(1000);
                // Gets the page's FrameLayout from the loader's adapter to animate its category
                // and title.
                FrameLayout pageView = (FrameLayout) imgScrollLoader.adapter.instantiateItem(imgScrollLoader, position);

                pageView.findViewById(R.id.category).setAnimation(anim);
                pageView.findViewById(R.id.title).setAnimation(anim);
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
