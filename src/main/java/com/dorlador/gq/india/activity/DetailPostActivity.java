/*
 * Shows one post from a list of posts, with its header text, image pager, HTML body in a WebView
 * and ads. The reader can pull past the top or bottom of the scrolling article to move to the
 * previous or next post. onCreate reads the post list and start position from the intent extras,
 * findViews binds and measures the views, and fillViewsForCurrentPost fills everything for
 * currentIndex. The scroll view's touch listener drags the content and the previous/next banners
 * by hand, and on release loadPreviousPost or loadNextPost shift currentIndex, swap the content
 * off and back on screen and refill it. Premium posts trigger a PremiumPostAppearedEvent on the
 * shared bus, which this activity answers with a subscription dialog while it is started.
 */
package com.dorlador.gq.india.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.data.ShareHelper;
import com.dorlador.gq.india.fragment.PremiumPostDialogFragment;
import com.dorlador.gq.india.models.ImagesModel;
import com.dorlador.gq.india.models.NewsWrapper;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.utils.Constants;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.widgets.pager.ImageScrollLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.ixtania.base.utils.UIUtils;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is single post activity
 */
@SuppressLint({"DefaultLocale", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
public class DetailPostActivity extends PaymentNoSlidingActivity {

    // Set to false each time fillViewsForCurrentPost hands a new image list to the pager.
    Boolean finishedLoading = true;
    boolean temp = false;

    // Bound once in findViews, then refilled for every post shown by fillViewsForCurrentPost.
    TextView date, title, par, author, premiumPostDescription, categoryTxtView;
    WebView webView;
    ImageScrollLoader imageScrollLoader;
    ImageView btnDiaporama, imgOverlay, play,arrowNext,arrowPrevious;
    ImageButton btnBack, btnShare;
    // previousInfo and nextInfo are the banners that slide in above and below the article during a
    // pull; back gets a white background while the content is swapped.
    RelativeLayout back, topBar,detailsContainer,nextInfo,previousInfo;
    LinearLayout premiumHideLinear, premiumShowLinear,titleView;
    
    // startIndex is the "current" extra; currentIndex starts there and moves by one on each pull
    // navigation. category indexes app.getNewsCategories() for analytics names and drives the
    // premium checks.
    int startIndex, category,currentIndex;
    MyApp app;
    // Posts being paged through, in display order; this class only reads it.
    List<Post> array;
  
    // Size of array taken once in onCreate.
    int numberOfPosts;
    
    // While this is 1 the touch listener returns true, so the scroll view does not scroll and the
    // finger delta moves the views instead.
    int lockScrollView = -1; // 1 - locked, -1 - released
    
    RelativeLayout scrollParent;
    RelativeLayout rootView;
    ParallaxScrollView mainScroll;
    
    float lastY = 0; // Used to let ScrollView "pass" events up to rootView
    float offsetMoved = 0; // Used to detect when pull down overcome offset
    // Set by setupPullUpContainer to the banner height plus 5dp; offsetMoved is clamped to plus or
    // minus this value during a pull.
    float offsetLimit = 0; // Used to detect when pull down overcome offset
    
    // Set by slideViewsDown and slideViewsUp once a pull passes its threshold and the arrow flips;
    // on release they decide between loading the neighbour and springing back.
    boolean isArrowUp = false;
    boolean isArrowDown = false ;
    
    TextView titlePrevious,titleNext,descriptionPrevious,descriptionNext;
    
    // Largest scrollY of the article: content height minus viewport height, e.g. 3000 - 1800 =
    // 1200. It is recomputed on every move and after each post swap.
    int maxScrollY = 0;
    // Rest positions: the previous banner parks at minus its own height (just above the top), the
    // next banner at the scroll view height (just below the bottom). scrollView_BeginY is never
    // reassigned, so the content always returns to y 0.
    int screenHeight = 0;
    float pullUpContainer_BeginY = 0;
    float pullDownContainer_BeginY = 0;
    float scrollView_BeginY = 0;
    
    // Registered in onStart and unregistered in onStop, so bus events reach this activity only
    // while it is started.
    Bus appBus;
    
    // When true, moving between posts leaves app.currentPostPosition unchanged.
    boolean fromPopularPosts;
    
    // Text of the two CSS files read in setupWebView; it is inlined into every premium page built
    // later.
    List<String> cssStrings;
    
    // Parsed from the "categoryId" string extra; passed to the image pager and mapped to a link
    // category in share.
    private int categoryId;
 
    // Both heights are filled once by the global layout listeners in findViews, before the pull
    // containers are positioned.
    int scrollViewHeight = 0;
    int nextPreviousBannerHeight = 0;
    
    // Height of the article container measured after its first layout.
    int contentHeight = 0;
    
    // 0 when no pull is active, 1 when pulling down at the top toward the previous post, 2 when
    // pulling up at the bottom toward the next post.
    int previousOrNext = 0;
    
    // Neighbours of currentIndex; previousPost is null at the first post and nextPost at the last.
    Post currentPost,nextPost,previousPost;

    // Reads the extras, binds the views and schedules the first fill of the current post.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_post);

        app = (MyApp) getApplication();

        // The "posts" extra wins. Otherwise the app-wide MyApp.newsWrapper is used, and any
        // exception there falls back to an empty list, which makes numberOfPosts 0 and skips most
        // of findViews.
        Bundle extras = getIntent().getExtras();
        fromPopularPosts = extras.getBoolean("from_popular");
        if (extras.getSerializable("posts") != null) {
            array = ((NewsWrapper) extras.getSerializable("posts")).getStandard_post();
        } else {
                try {
                    array = MyApp.newsWrapper.getStandard_post();
                } catch (Exception e) {
                    array = new ArrayList<Post>();
                    e.printStackTrace();
                }
        }

        startIndex = getIntent().getExtras().getInt("current", 0);
        currentIndex =  startIndex;
        
        category = getIntent().getExtras().getInt("category", 0);
        // The "categoryId" extra must hold a decimal integer, since Integer.parseInt throws on the
        // empty default.
        categoryId = Integer.parseInt(getIntent().getExtras().getString("categoryId", ""));
        app.currentCategory = category;

        numberOfPosts = array.size();
        
        
        // findViews must run before the fill, because it sets currentPost and its neighbours and
        // configures the WebView.
        findViews();
        // The first fill is posted 100 ms later on the main thread, so it runs after onCreate has
        // returned.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                public void run() {
                    fillViewsForCurrentPost();
                }
            }, 100);
        
        // Screen name is "NF/<category name>/Article/<title>"; any failure, such as currentPost
        // still null for an empty list, is only printed.
        try
        {
        ((MyApp) getApplication()).sendScreenViewEvent("NF/" + app.getNewsCategories().get(category).getName() + "/Article/" + currentPost.getTitle());
        }
        catch(Exception ex)
        {
         ex.printStackTrace();
        }
    }


    // Binds every view and sets the fonts. It registers one-shot layout listeners that measure the
    // banners and scroll view and park the banners off screen. When currentIndex is a valid index,
    // it also works out the neighbours, sets up the WebView, the buttons and the pull gesture;
    // otherwise those steps are skipped.
    private void findViews() 
    {
        
       btnBack = (ImageButton) findViewById(R.id.btnBack);
       btnShare = (ImageButton) findViewById(R.id.btnShare);
        
        back = (RelativeLayout) findViewById(R.id.back);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        
        mainScroll = (ParallaxScrollView) findViewById(R.id.list);

        scrollParent = (RelativeLayout) findViewById(R.id.scrollParent);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        detailsContainer = (RelativeLayout) findViewById(R.id.detailsContentRelative);
        nextInfo = (RelativeLayout)findViewById(R.id.nextInfo);
        previousInfo = (RelativeLayout)findViewById(R.id.previousInfo);

        arrowNext = (ImageView)findViewById(R.id.arrowNext);
        arrowPrevious = (ImageView)findViewById(R.id.arrowPrevious);

        titlePrevious = (TextView)findViewById(R.id.titlePrevious);
        titleNext = (TextView)findViewById(R.id.titleNext);

        descriptionNext = (TextView)findViewById(R.id.descriptionNext);
        descriptionPrevious = (TextView)findViewById(R.id.descriptionPrevious);
        

        imageScrollLoader = (ImageScrollLoader) findViewById(R.id.imageScrollLoader);
        imgOverlay = (ImageView) findViewById(R.id.imageOverlay);
        
        webView = (WebView) findViewById(R.id.webview);
        
        date = (TextView) findViewById(R.id.date);
        title = (TextView) findViewById(R.id.titlePost);
        categoryTxtView = (TextView) findViewById(R.id.category);
        author = (TextView) findViewById(R.id.author);
        par = (TextView) findViewById(R.id.par);
        btnDiaporama = (ImageView) findViewById(R.id.btnDiaporama);

        premiumPostDescription = (TextView) findViewById(R.id.premiumImageDescription);
        premiumHideLinear = (LinearLayout) findViewById(R.id.premiumHideLinear);
        premiumShowLinear = (LinearLayout) findViewById(R.id.premiumShowLinear);
        titleView = (LinearLayout)findViewById(R.id.titleView);
        play = (ImageView) findViewById(R.id.play);

        par.setTypeface(FontManager.get().fontTabletGothicWideLight);
        title.setTypeface(FontManager.get().fontEffraBold);
        date.setTypeface(FontManager.get().fontTabletGothicWideLight);
        categoryTxtView.setTypeface(FontManager.get().fontTabletGothicCondensedHeavy);
        author.setTypeface(FontManager.get().fontTabletGothicWideLight);
        premiumPostDescription.setTypeface(FontManager.get().fontTabletGothicWideLight);
        
        // Once the previous banner is laid out, its height becomes the pull distance and the
        // banner is parked just above the screen. The listener removes itself so it runs once; the
        // old removal method is used below SDK 16.
        ViewTreeObserver vto = previousInfo.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    nextPreviousBannerHeight = previousInfo.getHeight();
                    setupPullUpContainer();
                    ViewTreeObserver obs = previousInfo.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT >= 16) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                }
            });
        
        // Once the scroll view is laid out, its height is used to park the next banner just below
        // the visible content.
        ViewTreeObserver vto2 = mainScroll.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    scrollViewHeight = mainScroll.getHeight();
                    setupPullDownContainer();
                    ViewTreeObserver obs = mainScroll.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT >= 16) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                }
            });
        
        // Records the article container height after layout.
        ViewTreeObserver vto3 = detailsContainer.getViewTreeObserver();
        vto3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    contentHeight = detailsContainer.getHeight();
                    ViewTreeObserver obs = mainScroll.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT >= 16) {
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                }
            });

            
            
        
        // The scroll view gets no over-scroll effect and no scrollbar. It and both banners are
        // brought forward in this order, so the banners draw above the content.
        mainScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mainScroll.setVerticalScrollBarEnabled(false);
        mainScroll.bringToFront();
        nextInfo.bringToFront();
        previousInfo.bringToFront();
        
        
        if (currentIndex < array.size())
        {
            currentPost = array.get(currentIndex);
            
            try
            {
                // Index 0 has no previous and the last index has no next. With a one-post list,
                // the first branch reads index 1 and throws; the empty catch leaves both
                // neighbours null.
                if(currentIndex == 0)
                {
                    previousPost = null;
                    nextPost = array.get(currentIndex + 1);
                }
                else if(currentIndex == (array.size() -1))
                {
                    previousPost = array.get(currentIndex - 1);
                    nextPost = null;
                }
                else
                {
                    previousPost = array.get(currentIndex - 1);
                    nextPost = array.get(currentIndex + 1);
                }
            } catch (Exception exc)
            {
             
            }
            
            // setupWebView reads currentPost's magazine id, so it must follow the assignment
            // above.
            setupWebView();
           
            

        btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the share event before building the link.
                    app.sendSharingNewsfeedEvent("Button/Sharing/Feed");
                    share();
                }
            });

        btnBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
    
        setupMainScrollViewOnTouchListener();
        
    
        }
    }
    
    // Turns drags at the top or bottom of the article into pull-to-navigate. The gesture is
    // handled per event: DOWN resets, MOVE either lets the scroll view scroll or, while locked,
    // slides the views by the finger delta, and UP either loads a neighbour or animates everything
    // back to rest.
    private void setupMainScrollViewOnTouchListener()
    {
        mainScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A new gesture starts unlocked with no accumulated pull and both
                            // arrows unflipped.
                            lockScrollView = -1;lastY = event.getY();offsetMoved = 0;isArrowUp = false;isArrowDown = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Finger delta in screen pixels since the last event; positive when
                            // the finger moves down.
                            int _scrollY = mainScroll.getScrollY();
                            float _newY = event.getRawY();
                            int _liftY = (int)(_newY - lastY);
                            lastY = _newY;
                            // A single jump above 200px is ignored apart from updating lastY, so
                            // one large jump cannot shove the views.
                            if (Math.abs(_liftY) > 200){
                            } else{                
                                // A pull that has come back past its start ends the drag and hands
                                // scrolling back to the scroll view. That is a pull toward
                                // previous whose offset went negative, or a pull toward next whose
                                // offset went positive.
                                if (previousOrNext == 1 && offsetMoved < 0){ lockScrollView = -1; previousOrNext = 0;}
                                if (previousOrNext == 2 && offsetMoved > 0){ lockScrollView = -1; previousOrNext = 0;}                   
                                maxScrollY = detailsContainer.getHeight() - mainScroll.getHeight();
                                // At the top and locked, the pull heads toward the previous post.
                                // With offsetLimit 160, drags of 40px give 40, 80 and 120, and
                                // each of these slides the views; the next step reaches 160, which
                                // is not below the limit, so it is clamped without moving
                                // anything.
                                if (_scrollY == 0 && lockScrollView == 1){
                                    lockScrollView = 1;
                                    previousOrNext = 1;
                                    offsetMoved += _liftY;
                                    if (offsetMoved < offsetLimit)
                                        slideViewsDown(_liftY);
                                    else
                                        offsetMoved = offsetLimit;
                                }
                                // Scrolled down and locked, the pull heads toward the next post;
                                // this mirrors the case above with the limit -offsetLimit.
                                if (_scrollY > 0 && lockScrollView == 1){
                                    lockScrollView = 1;
                                    previousOrNext = 2;
                                    offsetMoved += _liftY;
                                    if (offsetMoved > (offsetLimit * -1)){
                                        slideViewsUp(_liftY);
                                    }else
                                        offsetMoved = (offsetLimit * -1);
                                }                           
                                if (lockScrollView == -1)
                                    previousOrNext = 0;
                                // The lock engages on a downward drag at the top, or an upward
                                // drag within 10px of maxScrollY. Because the slide checks above
                                // have already run, it takes effect from the next move event.
                                if (_scrollY == 0 && _liftY > 0){  lockScrollView = 1; }
                                if ((Math.abs(_scrollY - maxScrollY) < 10 && _liftY < 0) || (_scrollY == maxScrollY && _liftY < 0)){ lockScrollView = 1; }  
                                }
                            break;
                        // Release: drag state is cleared. If the arrow flipped and the neighbour
                        // exists, that post is loaded 500 ms later; otherwise the banners and
                        // content animate back to their rest positions.
                        case MotionEvent.ACTION_UP:
                            lastY = -1;
                            offsetMoved = 0;
                            lockScrollView = -1;
                            if (previousOrNext == 1){
                                if (isArrowUp){
                                    if (previousPost == null){
                                        previousInfo.animate().y(pullUpContainer_BeginY);
                                        mainScroll.animate().y(scrollView_BeginY);
                                    }else{
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadPreviousPost();
                                                }
                                            }, 500);
                                    }
                                }else{
                                    previousInfo.animate().y(pullUpContainer_BeginY);
                                    mainScroll.animate().y(scrollView_BeginY);
                                }
                            }else
                            if (previousOrNext == 2){
                                if (isArrowDown){
                                    if (nextPost == null){
                                        previousInfo.animate().y(pullUpContainer_BeginY);
                                        nextInfo.animate().y(pullDownContainer_BeginY);
                                        mainScroll.animate().y(scrollView_BeginY);
                                    }else{
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadNextPost();
                                                }
                                            }, 500);
                                    }
                                }else{
                                    previousInfo.animate().y(pullUpContainer_BeginY);
                                    mainScroll.animate().y(scrollView_BeginY);
                                    nextInfo.animate().y(pullDownContainer_BeginY);
                                }
                                isArrowUp = false;
                            }
                        
                            break;
                        // Cancel clears the drag state but leaves the views where they are.
                        case MotionEvent.ACTION_CANCEL:
                            offsetMoved = 0;
                            lockScrollView = -1;
                            
                            break;
                        }

                        // Returning true consumes the event while locked, so the scroll view does
                        // not also scroll.
                        return (lockScrollView != -1);
                    } catch (Exception e) {
                        // Any exception is printed and the event is passed on as unhandled.
                        e.printStackTrace();
                    }
                    return false;
                }
            });
    }
    
    // Steps back one post: updates the index and neighbours, logs the screen view, and animates
    // the content and banners 2000px down over 350 ms. After 500 ms it drops the content in from
    // above with the new post filled in.
    private void loadPreviousPost()
    {
        // Does nothing at the first post.
        if (currentIndex == 0)return;
        currentIndex--;
        if (!fromPopularPosts){
            app.currentPostPosition = currentIndex;
        }

        // The new next post is the old current one, which exists because the index has just
        // decreased.
        nextPost = array.get(currentIndex +1);
        currentPost = array.get(currentIndex);
        if(currentIndex > 0)
        {
        previousPost = array.get(currentIndex - 1);
        }
        else
        {
         previousPost = null;   
        }
            

    ((MyApp) getApplication()).sendScreenViewEvent("NF/" + app.getNewsCategories().get(category).getName() + "/Article/" + currentPost.getTitle());
    
        back.setBackgroundColor(0xFFFFFFFF);
        // 2000px is the off-screen target for all three views.
        previousInfo.animate().y(2000).setDuration(350);
        mainScroll.animate().y(2000).setDuration(350);
        nextInfo.animate().y(2000).setDuration(350);
        arrowPrevious.setRotation(0);

         final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The content restarts at -2000 so it enters from above, the direction a
                    // backward move comes from; both banners snap back to their parking spots.
                    mainScroll.setY(-2000);
                    mainScroll.setScrollY(0);
                    previousInfo.setY(pullUpContainer_BeginY);
                    nextInfo.setY(pullDownContainer_BeginY);
                    
                    
                    // Refilled before the entrance animation, so the new post is already in place
                    // as it slides in.
                    fillViewsForCurrentPost();

                    mainScroll.animate().y(scrollView_BeginY).setDuration(350).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator arg0) {
                            }

                            public void onAnimationCancel(Animator arg0){
                                nextInfo.setY(pullDownContainer_BeginY); previousInfo.setY(pullUpContainer_BeginY);
                            }
                            
                            // Once landed, maxScrollY is recomputed for the new content height and
                            // both arrows are reset.
                            @Override
                            public void onAnimationEnd(Animator arg0) {nextInfo.setY(pullDownContainer_BeginY); previousInfo.setY(pullUpContainer_BeginY);
                                maxScrollY = detailsContainer.getHeight() - mainScroll.getHeight();
                               arrowNext.setRotation(0); arrowPrevious.setRotation(0);

                            }
                        });
                }
            }, 500);
        // Set immediately and left until the next touch, where ACTION_DOWN resets it to -1.
        lockScrollView = 1;
    }
    
    // Steps forward one post. It mirrors loadPreviousPost, moving views 2000px up and bringing the
    // new content in from below.
    private void loadNextPost()
    {
        // Does nothing at the last post.
        if (currentIndex == array.size() -1)return;
        currentIndex++;
        
        if (!fromPopularPosts){
            app.currentPostPosition = currentIndex;
        }

        // The new previous post is the old current one.
        previousPost = array.get(currentIndex -1);
        currentPost = array.get(currentIndex);
        if(currentIndex < array.size() -1)
        {
            nextPost = array.get(currentIndex + 1);
        }
        else
        {
            nextPost = null;
        }
        

                ((MyApp) getApplication()).sendScreenViewEvent("NF/" + app.getNewsCategories().get(category).getName() + "/Article/" + currentPost.getTitle());
        
        
        back.setBackgroundColor(0xFFFFFFFF);
        mainScroll.animate().y(- 2000).setDuration(350);
        nextInfo.animate().y(- 2000).setDuration(350);
        previousInfo.animate().y(- 2000).setDuration(350);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The content restarts at +2000 so it rises from below before animating to its
                    // rest position.
                    mainScroll.setY(2000);
                    mainScroll.setScrollY(0);
                    nextInfo.setY(pullDownContainer_BeginY);previousInfo.setY(pullUpContainer_BeginY);
                    fillViewsForCurrentPost();

                    mainScroll.animate().y(scrollView_BeginY).setDuration(350).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator arg0) {
                            }

                            public void onAnimationRepeat(Animator arg0) {
                            }
                            
                            public void onAnimationCancel(Animator arg0){
                                nextInfo.setY(pullDownContainer_BeginY); previousInfo.setY(pullUpContainer_BeginY);
                            
                            }
                            
                            @Override
                            public void onAnimationEnd(Animator arg0) {
                                nextInfo.setY(pullDownContainer_BeginY); previousInfo.setY(pullUpContainer_BeginY);
                                maxScrollY = detailsContainer.getHeight() - mainScroll.getHeight();
                               arrowNext.setRotation(0); arrowPrevious.setRotation(0);

                        }
                        });
                }
            }, 500);
            // As in loadPreviousPost, the lock stays until the next ACTION_DOWN.
            lockScrollView = 1;
    }

    
  // Reads two CSS files for the current post's magazine into cssStrings and exposes this activity
  // to page scripts as "MyApp". It also installs the client that reports page height and routes
  // link taps. It runs once, so premium pages shown later reuse the CSS read for the starting
  // post.
  private void setupWebView()
  {
      cssStrings = new ArrayList<String>();
      cssStrings.add(readCssFileFromSdCard("base_assets/css/awesome.css", currentPost.getMagId()));
      cssStrings.add(readCssFileFromSdCard("branding/style.css", currentPost.getMagId()));
        
      // Page scripts can call only this class's @JavascriptInterface methods, which here means
      // resize.
      webView.addJavascriptInterface(this, "MyApp");
      // Enable Javascript
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webView.setWebViewClient(new WebViewClient() {
          // After each load, the page reports the scrollHeight of the element with id 'x' back
          // through resize; both page builders give the article that id.
          public void onPageFinished(WebView view, String url) {
              webView.loadUrl("javascript:MyApp.resize(document.getElementById('x').scrollHeight)");
              super.onPageFinished(view, url);
          }

          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
              if (url.contains("gallery/")) {
                  int imageNumber = Integer.parseInt(url.split("/")[3]);
                  gotoGallery(imageNumber);
              } else if (url.contains(".mp4") || url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) {
                  webView.loadUrl(url);
              } else {
                  Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                  startActivity(i);
              }
              return true;
          }
      });
  }

  // Called by the page script on a WebView thread, so the layout change is posted to the UI
  // thread. The height is the reported CSS height plus 120 for premium or 20 otherwise, times the
  // density: 900 at density 2, non-premium, gives (900 + 20) * 2 = 1840px. The width is the screen
  // width.
  @JavascriptInterface
  public void resize(final float height) {
      runOnUiThread(new Runnable() {
          public void run() {
              if (currentPost.isPremium()) {
                  webView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                          (int) ((height + 120) * getResources().getDisplayMetrics().density)));
              } else {
                  webView.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,
                          (int) ((height + 20) * getResources().getDisplayMetrics().density)));
              }
          }
      });
  }
  // Premium posts hide the date and normal posts show it; premiumShowLinear is hidden in both
  // cases.
  private void showHidePremiumPostTitles(Post post) {
      if (post.isPremium()) {
          premiumShowLinear.setVisibility(View.GONE);
          date.setVisibility(View.GONE);
      } else {
          premiumShowLinear.setVisibility(View.GONE);
          date.setVisibility(View.VISIBLE);
      }
  }
  // Caption for pager page pagerIndex. Page 0 shows the category; a later page shows that image's
  // title, or leaves the text unchanged when the image list has no such index.
  private void fillText(int pagerIndex, Post post){
      if (pagerIndex == 0){
          premiumPostDescription.setText(post.getCategory());
      }else{
          List<ImagesModel> images = post.getImages();
          if (pagerIndex < images.size()){
              premiumPostDescription.setText(images.get(pagerIndex).getImgTitle());
          }
      }
  }
  // Fills all views for array[currentIndex], and does nothing when the list is empty or the index
  // is out of range. It sets the banner titles and header text, the play button, the image pager
  // URLs and ads, then loads the HTML body and registers the pager listener. For premium content,
  // it posts a PremiumPostAppearedEvent after 500 ms.
  public void fillViewsForCurrentPost(){
      if (array.size()==0 || currentIndex >= array.size()){
      }else{
          final Post post = array.get(currentIndex);
          
          // Banner titles come from the neighbours with newlines flattened; string resources stand
          // in at either end of the list.
          if (currentIndex > 0){
              titlePrevious.setText(array.get(currentIndex - 1).getTitle().replace("\n", " "));
          }else{
              titlePrevious.setText(R.string.first_post);
          }
          
          if (currentIndex < array.size() -1){
              titleNext.setText(array.get(currentIndex +1).getTitle().replace("\n", " "));
          }else{
              titleNext.setText(R.string.last_post);
          }
          
          ArrayList<String> imageUrls = new ArrayList<String>();
          String html = post.getDescription();
          String indexDescription = post.getIndexDescription();
          // The post's own image list is used when set; otherwise it is queried from the database
          // by the post's parcel id. When the post has no id string, images stays null and the
          // image URLs and ad setup are skipped.
          List<ImagesModel> images = null;
          if (post.getImages() != null) {
              images = post.getImages();
          } else {
              if (post.getIdString() != null) {
                  images = new Select().from(ImagesModel.class).where("post = ?", post.getTempIdForParcable()).execute();
              }
          }
          String categoryString = post.getCategory();
          
             showHidePremiumPostTitles(post);
          
              // The date is filled only for non-premium posts, matching showHidePremiumPostTitles.
              if(!post.isPremium())
           {
               date.setText(post.getDate());
           }
          title.setText(post.getTitle().replace("\n", " ").trim());
          // Posts without an author show the app name.
          if (post.getAuthor() != null) {
              author.setText(post.getAuthor());
          } else {
              author.setText(R.string.app_name);
          }

          if (categoryString != null)
              categoryTxtView.setText(categoryString.toUpperCase());

          // The play button appears only for posts that have a video URL and are flagged as video;
          // if starting VideoActivity throws, a toast is shown instead.
          if (post.getVideoUrl() != null) {
              if (post.isVideo()) {
                  play.setVisibility(View.VISIBLE);
                  play.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              try {
                                  Intent i = new Intent(DetailPostActivity.this, VideoActivity.class);
                                  i.putExtra("videoUrl", post.getVideoUrl());
                                  startActivity(i);
                              } catch (Exception e) {
                                  Toast.makeText(DetailPostActivity.this, R.string.error_playing_video, Toast.LENGTH_SHORT).show();
                              }

                          }
                      });
              } else {
                  play.setVisibility(View.GONE);
              }
          } else {
              play.setVisibility(View.GONE);
          }

          // With no gallery images, the pager gets one URL: the featured image, or the index image
          // when there is none. Otherwise it gets every image URL, and the slideshow button shows
          // only for more than one; 3 images give 3 URLs and a visible button.
          if (images != null) {
              if (images.size() == 0) {
                  if (post.getFeaturedImage() != null)
                      imageUrls.add(post.getFeaturedImage());
                  else
                      imageUrls.add(post.getIndexImage());
                  btnDiaporama.setVisibility(View.GONE);
              } else {
                  if (images.size() > 1) {
                      btnDiaporama.setVisibility(View.VISIBLE);
                  } else {
                      btnDiaporama.setVisibility(View.GONE);
                  }
                  for (int i = 0; i < images.size(); i++) {
                      imageUrls.add(images.get(i).getImgUrl());
                  }
              }
              
              // Non-premium posts get both ads. The rectangle container stays visible only when
              // the post has at most one image, since setupBigRectangleAdd runs before the GONE in
              // the multi-image branch. Premium posts hide the rectangle.
              if(post.isPremium() == false)
            {
                setupBannerAdd();
                if(images.size() > 1)
                {
                    setupBigRectangleAdd();
                    findViewById(R.id.relAd).setVisibility(View.GONE);  
                }
                else
                {
                    findViewById(R.id.relAd).setVisibility(View.VISIBLE);
                    setupBigRectangleAdd();
                   
                }
            }
            else
            {
                findViewById(R.id.relAd).setVisibility(View.GONE);  
            }
          }

          for (int i = 3; i < imageUrls.size(); i += 4) {
              if (currentPost.isPremium()) {
              }
          }
        // Blanks the page so the previous post's body is not shown while the new one loads.
        webView.loadUrl("about:blank");
          
         
          
          // Non-premium page: the index description goes in an italic paragraph and the body in a
          // regular div, both inside the article with id "x" that the resize callback measures.
          // Fonts load from the app's assets.
          if (post.isPremium() == false) {
        
              imageScrollLoader.setData(imageUrls, 250, 1, categoryId);
              finishedLoading = false; 
          html = "<html>" +
                  "<head>" +
                  "<style>" +
                  "@font-face { font-family: 'Lato-Regular'; src: url('file:///android_asset/Lato-Regular.ttf'); } " +
                  "@font-face { font-family: 'Lato-Italic'; src: url('file:///android_asset/Lato-Italic.ttf'); } " +
                  "@font-face { font-family: 'Lato-Regular'; src: url('file:///android_asset/Lato-Regular.ttf'); } " +
                  "@font-face { font-family: 'Lato-Semibold'; src: url('file:///android_asset/Lato-Semibold.ttf'); } " +
                  "strong{font-family: 'Lato-Semibold';} " +
                  "p {width: 100% !important;word-wrap:break-word !important;} " +
                  "a {color:#A78048;text-decoration:none;} " +
                  "body { padding: 10px; text-align: left; }" +
                  "</style></head><body>" +
                  "<article id=\"x\">" +
                  "<p style='font-family:\"Lato-Italic\"; font-size:17px'>" +
                  indexDescription +
                  "</p>" +
                  "<div style='font-family:\"Lato-Regular\" !important; font-size:17px'>" +
                  html +
                  "</div>" +
                  "</article>" +
                  "</body>" +
                  "</html>";
              

        
          // The encoded and plain forms of the css_path placeholder are both replaced with the
          // local directory for this post's magazine.
          html = html.replace("%7Bcss_path%7D", "file://" + Constants.CN_DIRECTORY_PATH + post.getMagId());
          html = html.replace("{css_path}", "file://" + Constants.CN_DIRECTORY_PATH + post.getMagId());
          // Loaded with a fixed http base URL, so relative links in the body resolve against it.
          webView.loadDataWithBaseURL("http://www.magazine.example/", html, "text/html", "utf-8", null);
     
      } else {

          // Premium page: it starts from the post's full HTML and has its article class turned
          // into id "x". All CSS read in setupWebView is inlined just before </head>, one file per
          // block separated by newlines.
          imageScrollLoader.setData(imageUrls, 250, 1, categoryId);
          finishedLoading = false;

        String htmlPremium = post.getHtmlURL();
          htmlPremium = htmlPremium.replace("<article class=\"article\">", "<article id=\"x\">");
          
          // Append inline CSS styling
          StringBuilder builder = new StringBuilder();
          for (String s : cssStrings) {
              builder.append(s + "\n");
          }
          String htmlWithInlineCss = htmlPremium.replace("</head>", String.format("<style>%s</style></head>",
              builder.toString()));
          String htmlNormalized = htmlWithInlineCss.replace("%7Bcss_path%7D", "file://" + Constants.CN_DIRECTORY_PATH + post.getMagId());
          htmlNormalized = htmlNormalized.replace("{css_path}", "file://" + Constants.CN_DIRECTORY_PATH + post.getMagId());
          webView.loadDataWithBaseURL("http://www.magazine.example/", htmlNormalized, "text/html", "utf-8", null);
      }

      // Each page swipe logs a slideshow screen view and updates the caption for the new page.
      imageScrollLoader.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
              @Override
              public void onPageScrolled(int i, float v, int i1) {
              }

              @Override
              public void onPageSelected(int i) {
                  app.sendScreenViewEvent("NF/" + app.getNewsCategories().get(category).getName() + "/Diaporama_detail/" + currentPost.getTitle());
                  fillText(i, post);
              }

              @Override
              public void onPageScrollStateChanged(int i) {
              }
          });

      try
      {
          app.sendScreenViewEvent("NF/"+app.getNewsCategories().get(category).getName()+"/Diaporama_detail/"+currentPost.getTitle());
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
      }
          
        // The premium event fires for premium posts or for category 1. The index check always
        // holds here, because the enclosing branch already requires currentIndex below
        // array.size().
        if (post.isPremium() || (category == 1 && currentIndex <= array.size()-1)) {
            new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PremiumPostAppearedEvent event = new PremiumPostAppearedEvent();
                        event.setPost(post);
                        MyApp.bus.post(event);
                    }
                }, 500);  
        }
      }
  }
    
  // Hides the rectangle container for subscribers. Otherwise it replaces the container's contents
  // with a new medium-rectangle ad, centred and 8dp from the top, and starts loading it.
  public void setupBigRectangleAdd() {
      RelativeLayout relAd = (RelativeLayout) findViewById(R.id.relAd);
      
      if (app.isUserSubscribed()) {
          relAd.setVisibility(View.GONE);  
        
      } else {
              PublisherAdView mAdView = new PublisherAdView(this);
              mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
              mAdView.setAdUnitId(getString(R.string.ad_unit_id_rectangle));
              PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                  .build();
              RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                      RelativeLayout.LayoutParams.WRAP_CONTENT);
              params.topMargin = (int) (8 * getResources().getDisplayMetrics().density);
              params.addRule(RelativeLayout.CENTER_HORIZONTAL);
              mAdView.setLayoutParams(params);
              relAd.removeAllViews();
              relAd.addView(mAdView);
              mAdView.loadAd(adRequest);
          }
  }
	// Same as setupBigRectangleAdd, but a standard banner in the banner container.
	public void setupBannerAdd()
	{
	    RelativeLayout relAd = (RelativeLayout) findViewById(R.id.relAdBanner);
	    
	    if (app.isUserSubscribed()) {
	        relAd.setVisibility(View.GONE);  
	        
	    } else {            
                PublisherAdView mAdView = new PublisherAdView(this);
                mAdView.setAdSizes(AdSize.BANNER);
                mAdView.setAdUnitId(getString(R.string.ad_unit_id_banner));
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .build();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = (int) (8 * getResources().getDisplayMetrics().density);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mAdView.setLayoutParams(params);
                relAd.removeAllViews();
                relAd.addView(mAdView);
                mAdView.loadAd(adRequest);
            }
    }
	
	// Registration makes receivePremiumPostAppearedEvent reachable; it is undone in onStop.
	@Override
	protected void onStart() {
		appBus = MyApp.bus;
		appBus.register(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		appBus.unregister(this);
		super.onStop();
	}
    
  // The dialog gets the post and a "from_post" flag.
  private void showPremiumSubscriptionDialog(Post post){
      FragmentManager fm = getFragmentManager();
      PremiumPostDialogFragment premiumPostDialog = new PremiumPostDialogFragment();
      Bundle bundle = new Bundle();
      bundle.putSerializable("post", post);
      bundle.putBoolean("from_post", true);
      premiumPostDialog.setArguments(bundle);
      premiumPostDialog.show(fm, "fragment_premium");
  }
    
  // Only users who are neither subscribed nor owners of the post's magazine can see the dialog. It
  // is shown when in category 1 the last post is reached, and again independently when the post's
  // id is not among the unlocked posts.
  @Subscribe
  public void receivePremiumPostAppearedEvent(PremiumPostAppearedEvent event){
      Post post = event.getPost();
      if (!app.isUserSubscribed() && !app.isMagazineBought(post.getMagId())) {
          if (category == 1 && currentIndex >= array.size()-1) {
              showPremiumSubscriptionDialog(post);
          }
          if (!app.getUnlockedPosts().contains(post.getIdString())){
              showPremiumSubscriptionDialog(post);
          }
      }
  }
  
    public void fillNextPrevious(int current) {

    int previous = current - 1;
    if (previous < 0)
        previous = numberOfPosts - 1;

    int next = current + 1;
    if (next >= numberOfPosts)
        next = 0;

}

       
    // Opens the full gallery at image i for the current post, unless the post has a non-empty
    // video URL, in which case the video plays instead.
    public void gotoGallery(int i) {
        if (currentPost.getVideoUrl() == null || "".equals(currentPost.getVideoUrl())) {

            Intent intent = new Intent(this, BigGalleryPostsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", i);
            bundle.putParcelable("post", currentPost);
            intent.putExtras(bundle);

            startActivity(intent);
        } else {

            Intent intent1 = new Intent(this, VideoActivity.class);
            intent1.putExtra("videoUrl", currentPost.getVideoUrl());
            startActivity(intent1);
        }
    }


    // Builds the share content for the current post. Branch generates a short link asynchronously
    // and ShareHelper shares it; when link creation reports an error, nothing is shared.
    void share() {
        Post post = array.get(currentIndex);
        app.currentPostImageUrl = post.getIndexImage();

        String dpCategory = String.format("%d", categoryId);
        Log.i("DEEPLINK_DETAILS", "catId: " + dpCategory);
        Log.i("DEEPLINK_DETAILS", "postId: " + post.getPostId() + "id: " + post.getId());
        Log.i("DEEPLINK_DETAILS", "link: " + post.getLink());
        
        // categoryId 0 maps to "home", 2 to "video", and 1 to "magazine" for post ids containing
        // "-" or "home" otherwise; other ids keep their number as text.
        switch(categoryId) {
        case 0:
        	dpCategory = "home";
        	break;
        case 1:
        	if (post.getPostId().contains("-")) {
        		dpCategory = "magazine";
        	} else {
        		dpCategory = "home";
        	}
        	
        	break;
        case 2:
        	dpCategory = "video";
        	break;
        }
        // Any post id with "-" becomes "magazine" whatever the category: categoryId 2 with post id
        // "12-4" gives "magazine".
        if (post.getPostId().contains("-")) {
    		dpCategory = "magazine";
    	}
        
        // The canonical identifier is "item/feed/<category>/<postId>", and the deep-link path and
        // the "link" metadata use "feed/<category>/<postId>".
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
        		.setCanonicalIdentifier("item/feed/" + dpCategory + "/" + post.getPostId())
        		.setTitle(post.getTitle())
        		.setCanonicalUrl(post.getLink())
        		.setContentDescription((dpCategory == "magazine") ? Html.fromHtml(post.getHtmlURL()).toString() : Html.fromHtml(post.getDescription()).toString() )
        		.setContentImageUrl(post.getIndexImage())
        		.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
        		.addContentMetadata("link", "feed/" + dpCategory + "/" + post.getPostId());
        final LinkProperties linkProperties = new LinkProperties()
        		.setFeature("sharing")
        		.addControlParameter("$desktop_url", (dpCategory == "magazine") ? "http://www.magazine.example/subscription/" : post.getLink())
	            .addControlParameter("$ios_url", "https://itunes.apple.com/in/app/APP_NAME/idAPP_STORE_ID?mt=8")
	            .addControlParameter("$android_url", "https://play.google.com/store/apps/details?id=APP_PACKAGE_ID")
                .addControlParameter("$deeplink_path", "feed/" + dpCategory + "/" + post.getPostId());
        
        branchUniversalObject.generateShortUrl(DetailPostActivity.this, linkProperties, new Branch.BranchLinkCreateListener() {
			  @Override
			  public void onLinkCreate(String url, BranchError error) {
				  // The link and the post title go to ShareHelper, which is told whether the post
				  // is premium.
				  if (error == null) {
					  Log.i("DEEPLINK_DETAILS", "got my Branch link to share: " + url);
					  ShareHelper shareHelper = new ShareHelper(DetailPostActivity.this, post.getTitle(), url, post.getTitle());
					  shareHelper.setPremium(post.isPremium());
					  shareHelper.shareTablet();
				  }
			  }
        	});	       
    }
    
    
    // Derives the pull limit and parks the previous banner just above the screen. With a 150px
    // banner at density 2, offsetLimit is 150 + 10 = 160.
    private void  setupPullUpContainer()
    {
        offsetLimit = nextPreviousBannerHeight + UIUtils.dpToPx(5, DetailPostActivity.this);
        pullUpContainer_BeginY = nextPreviousBannerHeight * -1;
        previousInfo.setY(nextPreviousBannerHeight * -1);
        lockScrollView = -1;
        
        titlePrevious.setTypeface(FontManager.get().fontGQBatonLigth);
        descriptionPrevious.setTypeface(FontManager.get().fontGQBatonExtraBold);
        
    }
    
    // Parks the next banner at the scroll view height, just below the visible content.
    private void setupPullDownContainer()
    {
        pullDownContainer_BeginY = scrollViewHeight;
        nextInfo.setY(scrollViewHeight);
        screenHeight = scrollViewHeight ;
        
        titleNext.setTypeface(FontManager.get().fontGQBatonLigth);
        descriptionNext.setTypeface(FontManager.get().fontGQBatonExtraBold);
        
      nextInfo.bringToFront();
    }
    
    
    
    
    
    
    // Moves the previous banner and the content down by deltaY. The arrow flips to 180 degrees
    // once offsetMoved passes offsetLimit minus 18dp, and back when it falls below: with a limit
    // of 160 and 18dp = 36px, it flips past 124.
    private void slideViewsDown(float deltaY)
    {
        float y = previousInfo.getY();
        y += deltaY;
        previousInfo.setY(y);
        
        y = mainScroll.getY();
        y += deltaY;
        mainScroll.setY(y);
        
    
        int _limit = UIUtils.dpToPx(18, DetailPostActivity.this);
        if (offsetMoved > offsetLimit - _limit && isArrowUp == false){
            isArrowUp = true;
            arrowPrevious.animate().rotation(180);
        }
        if (offsetMoved < offsetLimit - _limit  && isArrowUp == true){
            isArrowUp = false;
            arrowPrevious.animate().rotation(0);
        }
        
    }
    
    // Moves both banners and the content by deltaY, which is negative on an upward pull. The next
    // arrow flips once offsetMoved drops below -offsetLimit plus 30dp: -160 + 60 = -100 at density
    // 2.
    private void slideViewsUp(float deltaY){
        
        float y = previousInfo.getY();
        y += deltaY;
        previousInfo.setY(y);
        
        y = mainScroll.getY();
        y += deltaY;
        mainScroll.setY(y);
        
        y = nextInfo.getY();
        y += deltaY;
        nextInfo.setY(y);
      nextInfo.bringToFront();
        int _limit = UIUtils.dpToPx(30, DetailPostActivity.this);
        if (offsetMoved < (offsetLimit * -1 + _limit) && isArrowDown == false){
            isArrowDown = true;
            arrowNext.animate().rotation(180);
        }
        if (offsetMoved > (offsetLimit * -1 + _limit)  && isArrowDown == true){
            isArrowDown = false;
            arrowNext.animate().rotation(0);
        }
    }
  
    // Carries the shown post from fillViewsForCurrentPost to the bus subscriber.
    public final static class PremiumPostAppearedEvent{
        Post post;
        
        public void setPost(Post post){this.post = post;}
        public Post getPost(){return post;}
    }
    
    // Null until findViews finds a valid currentIndex.
    public Post getCurrentPost()
    {
        return currentPost;
    }
    
   // Reads CN_DIRECTORY_PATH + magId + "/" + fileName line by line, ending each line with a
   // newline. On an IOException it returns what was read so far, which is empty when the file
   // cannot be opened.
   public static String readCssFileFromSdCard(String fileName, String magId) {
        File file = new File(String.format("%s%s/%s", Constants.CN_DIRECTORY_PATH, magId, fileName));


        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
        }

        return text.toString();
    }

    
    
}
