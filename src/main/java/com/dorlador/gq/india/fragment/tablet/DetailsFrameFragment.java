/*
 * Shows news posts in a full-screen, frameless, translucent dialog that holds a horizontal pager
 * and opens at a position passed in the arguments. onCreate reads the posts, the start position
 * and the photo data, and records the position on the application object. onCreateView sizes the
 * pager's padding from the screen width and orientation, then schedules a delayed step that dims
 * the start page's neighbours and asks the start page to show its subscription dialog. Each later
 * page selection lights the chosen page, dims and closes the dialog on its neighbours, and keeps
 * currentPage and the application position in step. onConfigurationChanged reapplies the adapter,
 * padding and page for the new orientation.
 */
package com.dorlador.gq.india.fragment.tablet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.adapter.tablet.DetailsPagerAdapter;
import com.dorlador.gq.india.models.NewsWrapper;
import com.dorlador.gq.india.models.PhotoData;
import com.felipecsl.asymmetricgridview.library.Utils;

public class DetailsFrameFragment extends DialogFragment {
    @InjectView(R.id.detailsFragmentPager)
    ViewPager detailsFragmentPager;
    NewsWrapper newsWrapper;
    /**
     * Index of the post to open first, read from the "currentPosition" argument; it defaults to 0
     * when the key is absent.
     */
    int startPosition;
    DetailsPagerAdapter detailsPagerAdapter;
    /**
     * Index of the page last selected. It starts at 0, is updated by the page listeners, and is
     * what onConfigurationChanged returns to.
     */
    int currentPage;
    MyApp app;
    PhotoData photoData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);

        // getArguments() must not be null. A missing "posts" or "photoData" key leaves that field
        // null.
        newsWrapper = (NewsWrapper) getArguments().getSerializable("posts");
        startPosition = getArguments().getInt("currentPosition", 0);
        photoData = (PhotoData) getArguments().getSerializable("photoData");
        app = (MyApp) getActivity().getApplication();
        // Publishes the open post index on the shared application object. Page selection keeps it
        // current afterwards.
        app.currentDetailPostPosition = startPosition;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_main_tablet, null);

        // A click that reaches the root view removes this fragment in a new transaction on the
        // activity's fragment manager.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(DetailsFrameFragment.this).commit();
            }
        });

        // detailsFragmentPager stays null until this injection runs, so every pager call must come
        // after it.
        ButterKnife.inject(this, view);

        detailsFragmentPager.setOnPageChangeListener(new DetailOnPageChangeListener());

        detailsPagerAdapter = new DetailsPagerAdapter(getActivity(), getChildFragmentManager(), newsWrapper, startPosition);
        // With clipping off, the neighbouring pages are drawn inside the side padding, so they
        // peek in beside the centred page.
        detailsFragmentPager.setClipToPadding(false);
        detailsFragmentPager.setPageMargin(50);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            detailsFragmentPager.setPageMargin(150);
            // In landscape, each side gets 18% of the screen width plus 50 px. On a 1280 px wide
            // screen that is (int) 230.4 + 50 = 280 px.
            detailsFragmentPager.setPadding((int) (Utils.getScreenWidth(getActivity()) * .18f) + 50, 0,
                    (int) (Utils.getScreenWidth(getActivity()) * .18f) + 50, 0);
            detailsFragmentPager.setCurrentItem(currentPage);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            detailsFragmentPager.setPageMargin(50);
            // In portrait, each side gets 7.9% of the width plus 50 px, with 85 dp at top and
            // bottom. An 800 px width gives (int) 63.2 + 50 = 113 px.
            detailsFragmentPager.setPadding((int) (Utils.getScreenWidth(getActivity()) * .079f) + 50, Utils.dpToPx(getActivity(), 85), (int) (Utils.getScreenWidth(getActivity()) * .079f) + 50,
                    Utils.dpToPx(getActivity(), 85));
            detailsFragmentPager.setCurrentItem(currentPage);

        }
        detailsFragmentPager.setAdapter(detailsPagerAdapter);
        // The start position is applied after the adapter is set, so the pager opens on that post.
        detailsFragmentPager.setCurrentItem(startPosition);

        // Keeps up to four pages on each side of the current one instead of destroying them.
        detailsFragmentPager.setOffscreenPageLimit(4);

        // Both tasks run one second after the view is created. This one dims only the start page's
        // neighbours.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeLeftAndRightFragment(startPosition);
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any failure, such as the page not being a DetailsFragment, is caught and
                // ignored.
                try {
                    DetailsFragment fragment = (DetailsFragment) detailsPagerAdapter.instantiateItem(detailsFragmentPager, startPosition);
                    fragment.showPremiumSubscriptionDialog();
                } catch (Exception e) {

                }
            }
        }, 1000);


        // On each selection, the chosen page is lit and its direct neighbours are dimmed and have
        // their subscription dialog dismissed. This leaves the dialog showing only on the centred
        // page.
        detailsFragmentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                DetailsFragment fragment = (DetailsFragment) detailsPagerAdapter.instantiateItem(detailsFragmentPager, position);
                fragment.lighten();
                // Both bounds checks keep neighbour indices inside 0 to getCount() - 1. Position 0
                // has no left page, and the last position has no right page.
                if (position > 0) {
                    DetailsFragment fragmentLeft = (DetailsFragment) detailsPagerAdapter.instantiateItem(detailsFragmentPager, position - 1);
                    fragmentLeft.darken();
                    fragmentLeft.dismissPremiumDialog();
                }
                if (position < detailsPagerAdapter.getCount() - 1) {
                    DetailsFragment fragmentRight = (DetailsFragment) detailsPagerAdapter.instantiateItem(detailsFragmentPager, position + 1);
                    fragmentRight.darken();
                    fragmentRight.dismissPremiumDialog();
                }
                // Stored so that onConfigurationChanged can return to this page after rotation.
                currentPage = position;
                app.currentDetailPostPosition = position;
                fragment.showPremiumSubscriptionDialog();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return view;
    }

    //When instantiated, the pager will display the first item in the set. It will be intentional for this item to be highlighted only.
    private void fadeLeftAndRightFragment(int position) {
        // Dims the pages on either side of position, using the same bounds checks as page
        // selection, but leaves the centre page and all dialogs alone. Errors are caught and
        // ignored.
        try {
            if (position > 0) {
                DetailsFragment fragmentLeft = (DetailsFragment) detailsPagerAdapter.instantiateItem(detailsFragmentPager, position - 1);
                fragmentLeft.darken();
            }
            if (position < detailsPagerAdapter.getCount() - 1) {
                DetailsFragment fragmentRight = (DetailsFragment) detailsPagerAdapter.instantiateItem(detailsFragmentPager, position + 1);
                fragmentRight.darken();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Only records the selected position in currentPage and on the application object. It does not
     * touch page brightness.
     */
    public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            app.currentDetailPostPosition = position;
            currentPage = position;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // getActivity() is null once the fragment is detached. No screen width can be measured
            // then, so nothing is changed.
            if (getActivity() != null) {
                // Setting the same adapter again makes the pager rebuild its pages before the new
                // padding and the saved page are applied.
                detailsFragmentPager.setAdapter(detailsPagerAdapter);
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    detailsFragmentPager.setPageMargin(150);
                    detailsFragmentPager.setPadding((int) (Utils.getScreenWidth(getActivity()) * .18f) + 50, 0,
                            (int) (Utils.getScreenWidth(getActivity()) * .18f) + 50, 0);
                    detailsFragmentPager.setCurrentItem(currentPage);

                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    detailsFragmentPager.setPageMargin(50);
                    // After rotating to portrait, the padding is 100 dp at top and bottom, not the
                    // 85 dp used when the view is first created.
                    detailsFragmentPager.setPadding((int) (Utils.getScreenWidth(getActivity()) * .079f) + 50, Utils.dpToPx(getActivity(), 100), (int) (Utils.getScreenWidth(getActivity()) * .079f) + 50,
                            Utils.dpToPx(getActivity(), 100));
                    detailsFragmentPager.setCurrentItem(currentPage);
                }

            }
        } catch (Exception ex) {
        }
    }
}
