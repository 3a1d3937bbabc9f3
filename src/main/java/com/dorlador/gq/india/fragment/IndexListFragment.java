/*
 * Hosts the news feed: a ViewPager with one page per news category from MyApp, a drop-down that
 * mirrors the selected page, and a right-hand menu panel that slides in over a dimming overlay.
 * onCreateView wires all of this, takes the logo views from the host NewsActivity, clears the
 * stored news images and jumps to a category requested through dlCategoryId. openVideo, openInfo
 * and openPost are forwarded to the adapter's current page fragment, cast by isPhone to the phone
 * or tablet CategoryFragment. isOpen is the flag shared by toggleMenuRight,
 * closeRightMenuForTablet and collapseListener.
 */
package com.dorlador.gq.india.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.NewsActivity;
import com.dorlador.gq.india.api.ApiFeed;
import com.dorlador.gq.india.models.Category;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.news.CategoryAdapter;
import com.dorlador.gq.india.utils.Constants;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.StorageUtils;
import com.dorlador.gq.india.widgets.menu.CategoriesDropDownMenu;
import com.dorlador.gq.india.widgets.menu.LeftMenu;
import com.dorlador.gq.india.widgets.menu.RightMenu;
import com.felipecsl.asymmetricgridview.library.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.List;

@SuppressLint("DefaultLocale")
public class IndexListFragment extends Fragment {

    public ApiFeed myApi;
    public LinearLayout pagerWrapper;
    public CategoriesDropDownMenu category;

    private CategoryAdapter adapter;
    public ViewPager pager;
    public LeftMenu leftMenu;
    public MyApp myApp;
    public RightMenu rightMenu;
    ImageView imgArrow;

    public static final int typeListCategory = 2;

    ImageView logo;
    TextView txtLogo;

    View rootView;
     View overlay;
 /**
  * True while the right menu is open or opening; collapseListener reads it when a slide-out
  * finishes.
  */
 private boolean isOpen = false;
    /**
     * Counts StopSpinnerAnimationEvent posts received while the fragment is resumed; it is only
     * ever incremented.
     */
    int counterForSpinnerStop = 0;
    LinearLayout layoutMenuRight;
    List<Category> categories;
    int numberOfCategories;

    Bus appBus = MyApp.bus;

    Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Hides the panel and overlay only if the menu is still closed when the slide-out
            // ends, so reopening during the 300 ms collapse keeps them visible.
            if (!isOpen) {
                layoutMenuRight.setVisibility(View.GONE);
                overlay.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_index_list, container, false);
        overlay = rootView.findViewById(R.id.overlay);

        myApp = ((MyApp) getActivity().getApplication());
        myApi = myApp.getMyFeedApi();
        categories = myApp.getNewsCategories();

        // categories must be non-null; its size guards the first screen event below.
        numberOfCategories = categories.size();
        adapter = new CategoryAdapter(getActivity(), getChildFragmentManager(), categories);

        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(adapter);

        category = (CategoriesDropDownMenu) rootView.findViewById(R.id.categoryMenu);
        category.setAdapter();

        // The host must be the phone or the tablet NewsActivity; any other activity fails the cast
        // in the else branch, here and in the two lookups below.
        if (getActivity() instanceof NewsActivity) {
            logo = ((NewsActivity) getActivity()).logo;
        }
        else {
            logo = ((com.dorlador.gq.india.activity.tablet.NewsActivity) getActivity()).logo;
        }

        if (getActivity() instanceof NewsActivity) {
            txtLogo = ((NewsActivity) getActivity()).txtLogo;
        }
        else {
            txtLogo = ((com.dorlador.gq.india.activity.tablet.NewsActivity) getActivity()).txtLogo;
        }

        if (getActivity() instanceof NewsActivity) {
            imgArrow = ((NewsActivity) getActivity()).imgArrow;
        }
        else {
            imgArrow = ((com.dorlador.gq.india.activity.tablet.NewsActivity) getActivity()).imgArrow;
        }

        layoutMenuRight = (LinearLayout) rootView.findViewById(R.id.layout_menu_right);

        this.txtLogo.setTypeface(FontManager.get().fontEffraBold);

        // delete all stored news images and start with an empty directory
        File dir = new File(Constants.CN_DIRECTORY_PATH + "newsImages");
        // Runs on every onCreateView, so stored images are cleared whenever the view is rebuilt.
        StorageUtils.deleteDirectory(dir);
        if (!StorageUtils.existsDirectory("newsImages")) {
            StorageUtils.createDirectory("newsImages");
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                myApp.sendScreenViewEvent("NF/List_name/" + categories.get(position).getName());
                // Upper-cases first and then removes the fixed prefix literal, so a name whose
                // upper-cased form contains that prefix loses it wherever it appears.
                txtLogo.setText(categories.get(position).getName().toUpperCase().replace("GQ ",""));
                // Keeps the drop-down's highlighted row in step with the swiped page.
                category.adapter.active = position;
                category.adapter.notifyDataSetChanged();
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Retains two pages on each side of the current one; for example, while page 2 is shown,
        // pages 0 to 4 stay alive.
        pager.setOffscreenPageLimit(2);

        pagerWrapper = (LinearLayout) rootView.findViewById(R.id.pager_wrapper);

        leftMenu = new LeftMenu();
        rightMenu = new RightMenu();

        initLeftMenu();
        initRightMenu();

        layoutMenuRight.setVisibility(View.GONE);

        // The first page's screen event is sent directly here; the guard avoids get(0) on an empty
        // list.
        if(numberOfCategories > 0) {
            myApp.sendScreenViewEvent("NF/List_name/" + categories.get(0).getName());
        }

        // Only a non-negative dlCategoryId triggers the jump; getCategoryIndex maps it to a pager
        // index.
        if(myApp.dlCategoryId >= 0) {
            Log.i("DEEPLINK_INDEX", "opening category..");
            setCategory(myApp.getCategoryIndex(myApp.dlCategoryId));
        }

        return rootView;
    }

    public String getCurrentCategory() {
        // Throws when the category list is empty, because getCurrentItem is then 0.
        return  categories.get(pager.getCurrentItem()).getName();
    }

    @Override
    public void onResume() {
        // Registering on resume and unregistering on pause keeps the calls paired and stops bus
        // events from reaching a paused fragment.
        appBus.register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        appBus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void receiveStopSpinnerEvent(IndexListFragment.StopSpinnerAnimationEvent event) {
        counterForSpinnerStop++;

        if (counterForSpinnerStop >= 4) {
            // All animations stopped !
        }
    }

    public void openVideo(int position) {
        // adapter.mCurrentFragment must already be set and of the type matching isPhone.
        if (myApp.isPhone()) {
            ((CategoryFragment) adapter.mCurrentFragment).openVideo(position);
        }
        else {
            ((com.dorlador.gq.india.fragment.tablet.CategoryFragment) adapter.mCurrentFragment).openVideo(position);
        }
    }

    public void openInfo(final int position, int type) {
        if (myApp.isPhone()) {
            ((CategoryFragment) adapter.mCurrentFragment).openInfo(position, type);
        }
        else {
            ((com.dorlador.gq.india.fragment.tablet.CategoryFragment) adapter.mCurrentFragment).openInfo(position, type);
        }
    }

    /**
     * Only the tablet fragment receives post; the phone path calls the two-argument openInfo.
     */
    public void openInfo(final int position, int type, Post post) {
        if (myApp.isPhone()) {
            ((CategoryFragment) adapter.mCurrentFragment).openInfo(position, type);
        }
        else {
            ((com.dorlador.gq.india.fragment.tablet.CategoryFragment) adapter.mCurrentFragment).openInfo(position, type, post);
        }
    }

    public void setCategory(int i) {
        pager.setCurrentItem(i);
        // Resets the host activity's arrow image to its unrotated state.
        imgArrow.setRotation(0);
    }

    public int getCategory() {
        return pager.getCurrentItem();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The numeric id is passed as a String to the fragment's single-argument openInfo.
     */
    public void openPost(int postId) {
        if (myApp.isPhone()) {
            ((CategoryFragment) adapter.mCurrentFragment).openInfo("" + postId);
        }
        else {
            ((com.dorlador.gq.india.fragment.tablet.CategoryFragment) adapter.mCurrentFragment).openInfo("" + postId);
        }
    }

    public void initLeftMenu() {
    }

    public void initRightMenu() {
        // Uses the activity's fragment manager, not the child one, to put rightMenu into the
        // layout_menu_right container; commit runs asynchronously.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.layout_menu_right, rightMenu);
        fragmentTransaction.commit();
    }

    public void openLeftMenuForTablet() {

    }

    public boolean openRightMenuForTablet() {
        return this.toggleMenuRight();
    }

    // returns isOpen
    public boolean toggleMenuRight() {
        // Flips the state first, so the branch below animates toward the new state and the method
        // returns that new state.
        isOpen = !isOpen;

        int widthScreen = Utils.getScreenWidth(getActivity());
        TranslateAnimation anim = null;
        AlphaAnimation anim2 = null;

        if (isOpen) {
            layoutMenuRight.setVisibility(View.VISIBLE);

            overlay.setVisibility(View.VISIBLE);
            // With a 1080 px screen and a 400 px menu, the x offset moves from 1080 to 680 while
            // the overlay fades in; closing runs the same range backwards.
            anim = new TranslateAnimation(widthScreen, widthScreen - layoutMenuRight.getWidth(), 0, 0);
            anim.setInterpolator(new DecelerateInterpolator());
            anim2 = new AlphaAnimation(0f, 1.0f);
            anim2.setInterpolator(new DecelerateInterpolator());

        }
        else {
            anim = new TranslateAnimation(widthScreen - layoutMenuRight.getWidth(), widthScreen, 0, 0);
            anim.setInterpolator(new AccelerateInterpolator());
            anim2 = new AlphaAnimation(1.0f, 0f);
            anim2.setInterpolator(new AccelerateInterpolator());
            // Only the closing animation gets collapseListener, which hides the views once it
            // ends.
            anim.setAnimationListener(collapseListener);

        }

        anim.setDuration(300);
        anim2.setDuration(300);
        layoutMenuRight.startAnimation(anim);
        overlay.startAnimation(anim2);

        return isOpen;
    }

    public boolean closeRightMenuForTablet() {
        // Forces the closed state whatever the current one is, and always returns false. The panel
        // is made visible first so the slide-out is drawn, and collapseListener hides it at the
        // end.
        isOpen=false;

        int widthScreen = Utils.getScreenWidth(getActivity());
        TranslateAnimation anim = null;
        AlphaAnimation anim2 = null;

        layoutMenuRight.setVisibility(View.VISIBLE);
        anim = new TranslateAnimation(widthScreen - layoutMenuRight.getWidth(), widthScreen, 0, 0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim2 = new AlphaAnimation(1.0f, 0f);
        anim2.setInterpolator(new DecelerateInterpolator());
        anim.setAnimationListener(collapseListener);

        anim.setDuration(300);
        anim2.setDuration(300);
        layoutMenuRight.startAnimation(anim);
        overlay.startAnimation(anim2);



        return isOpen;
    }

    /**
     * Marker event; each post increments counterForSpinnerStop while this fragment is registered.
     */
    public static final class StopSpinnerAnimationEvent {
    }
}
