/*
 * A FrameLayout cell that pages post titles in a TimerPager, with the current post's author and an
 * "n/total" counter. initUi inflates sexactu_cell, sets fonts, calls stopStartTimer once, and on
 * every page selection updates the text and calls stopStartTimer again. setData installs a
 * SexActuAdapter that reads the cell's array and copies the page count to the pager. Tapping a
 * title calls NewsActivity.clickType with the page position, so the context must be a
 * NewsActivity.
 */
package com.dorlador.gq.india.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.NewsActivity;
import com.dorlador.gq.india.adapter.NewsAdapter;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.utils.FontManager;
import com.ixtania.base.utils.UIUtils;
import com.ixtania.base.widgets.TimerPager;

import java.util.List;

public class SexActuCell extends FrameLayout {


    public Context context;
    TextView category;
    TimerPager viewPager;
    TextView author;
    TextView pager;
    public List<Post> array;
    /**
     * Copied into viewPager.numberOfPages by setData; fillText ignores positions at or past it.
     */
    public int numberOfPages;

    public SexActuCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUi(context);

    }

    /**
     * Shows the post's author and a 1-based counter: position 0 of 4 pages shows "1/4".
     */
    void fillText(int position) {
        if (position < numberOfPages) {
            author.setText(array.get(position).getAuthor());
            pager.setText(String.format("%d/%d", (position+1), numberOfPages));
        }

    }

    /**
     * Ignores a null list. Otherwise it builds a new adapter over the list each call and shows the
     * first post's text.
     */
    public void setData(List<Post> array) {
        if (array != null) {
            this.array = array;
            SexActuAdapter adapter = new SexActuAdapter();
            viewPager.setAdapter(adapter);
            numberOfPages = array.size();
            viewPager.numberOfPages = numberOfPages;
            fillText(0);

        }

    }

    private void initUi(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sexactu_cell, this);
        category = (TextView) view.findViewById(R.id.category);
        category.setTypeface(FontManager.get().fontGQAYSlabBold);
        pager = (TextView) view.findViewById(R.id.pager);
        pager.setTypeface(FontManager.get().fontGQAYSlabBold);
        author = (TextView) view.findViewById(R.id.author);
        author.setTypeface(FontManager.get().fontGQBatonLigth);
        viewPager = (TimerPager) view.findViewById(R.id.viewPager);
        viewPager.stopStartTimer();
        // On each selection the text is updated before the timer call, so author and counter
        // follow the shown page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                fillText(position);
                viewPager.stopStartTimer();
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * Builds one title view per page from the outer array; the page count is array.size().
     */
    public class SexActuAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return array.size();
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public Object instantiateItem(View collection, final int position) {
            TextView textView = new TextView(context);
            textView.setMaxLines(3);
            textView.setTypeface(FontManager.get().fontGQAYSerifBold);
            textView.setTextColor(getResources().getColor(R.color.colorPink));
            textView.setText(array.get(position).getTitle());
            textView.setTextSize(UIUtils.pxToDp(42, context));
            textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((ViewPager) collection).addView(textView, 0);
            // The click reports the page position captured when the view was built.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NewsActivity) context).clickType(position, NewsAdapter.TYPE_CELL_SEXACTU);
                }
            });

            return textView;
        }

        /**
         * Removes the same view that instantiateItem returned for the page.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page view is its own key object, so a match means the same instance.
            return arg0 == arg1;
        }

        /**
         * No pager state is kept across saves.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
