/*
 * Shows one tab of a paged news list and opens posts or magazine issues from it. onCreateView
 * reads the tab index from the "position" argument: tab 0 loads a home feed, tab 1 premium
 * articles of one magazine issue, tab 2 videos, and any other tab a category feed. Loading is a
 * chain of Retrofit callbacks (loadData, loadVideos, loadPremiumPosts), each handing a NewsWrapper
 * to the next and ending in arrangeArrays, which fills NewsAdapter; each step caches rows through
 * ActiveAndroid and reads them back when its request fails. The fields news, standardPosts,
 * offset, loadMore and fromRefresh carry state between these callbacks. Opening a premium issue
 * downloads its files one by one while ReaderActivity starts.
 */
package com.dorlador.gq.india.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.DetailPostActivity;
import com.dorlador.gq.india.activity.DiscoverMagazineActivity;
import com.dorlador.gq.india.activity.NewsActivity;
import com.dorlador.gq.india.activity.ReaderActivity;
import com.dorlador.gq.india.adapter.NewsAdapter;
import com.dorlador.gq.india.api.ApiFeed;
import com.dorlador.gq.india.api.ApiPremiumPosts;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.event.IssueEvent;
import com.dorlador.gq.india.models.Category;
import com.dorlador.gq.india.models.ImagesModel;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.NewsWrapper;
import com.dorlador.gq.india.models.Page;
import com.dorlador.gq.india.models.PageWrapper;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.models.PremiumPostImage;
import com.dorlador.gq.india.models.PremiumPostModel;
import com.dorlador.gq.india.models.VideoPost;
import com.dorlador.gq.india.models.VideoPostWrapper;
import com.dorlador.gq.india.utils.Constants;
import com.dorlador.gq.india.utils.StorageUtils;
import com.dorlador.gq.india.widgets.CustomSwipeRefreshLayout;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The host activity must be a NewsActivity and the arguments must hold an int "position";
 * onCreateView and startDownload cast and read them without checks.
 */
public class CategoryFragment extends BaseFragment{

    private final static String TAG = "CategoryFragment";

    /**
     * Passed to NewsAdapter.SetData as mTypeList; onCreateView picks typeListHome for tab 0 and
     * typeListCategory for every other tab.
     */
    public static final int typeListCategory = 2;
    public static final int typeListHome = 1;

    /**
     * Stored as category_id for every home-feed row, featured and standard, so the home cache is
     * queried and deleted apart from rows keyed by a real category id.
     */
    private final static int HOME_FEATURED_ID = -353;
    private List<Post> featPostsHome; //we need those only for push posts that are opened directly from list view on home screen

    /**
     * Parallel queues built by createDownloadArrays: downloadFiles holds each URL still to fetch,
     * and downloadFilesIds holds, at the same index, the id sent to observers when that file
     * finishes. initDownload resets both.
     */
    List<String> downloadFiles;
    List<Integer> downloadFilesIds;

    private ImageView gifLoader;
    /**
     * Created on first use by startAnimationLoding and reused afterwards.
     */
    Animation loadingAnimation;

    public ApiFeed myApi;
    public ApiPremiumPosts myApiPremium;

    /**
     * The wrapper currently shown. Each step of the loading chain replaces it, and
     * openInfo(int,int), openVideo and arrangeArrays read it, so it is null until a load step has
     * assigned it and again right after a swipe refresh.
     */
    NewsWrapper  news;
    Issue issue;

    private CustomSwipeRefreshLayout rootView;
    private ListView listView;
    private NewsAdapter newsAdapter;
    /**
     * Rows given to the adapter. Outside the premium tab arrangeArrays appends to it, so load more
     * grows it; on the premium tab arrangeArrays replaces it. A fresh load in loadData clears it
     * first.
     */
    private List<Post> standardPosts;
    /**
     * Last featured list received; it is kept across loads and put back into any wrapper that
     * arrives without featured posts.
     */
    private List<Post> featuredPosts;
    private List<Page> magPages;

    /**
     * loadMore makes loadData add 10 to offset and keep standardPosts. fromRefresh keeps the list
     * visible during a swipe refresh and makes arrangeArrays install a new adapter, which also
     * clears the flag.
     */
    Boolean loadMore=false;
    boolean fromRefresh=false;
    /**
     * offset and limit are sent with the feed and video requests, and they also slice the video
     * and premium results before those are mixed into the list.
     */
    int offset=0;
    int limit=10;
    int mTypeList=1;//1 - home list, 2 - category list

    List<Category> categories;

    /**
     * Tab index from the "position" argument. It indexes categories and picks the branch in
     * loadData: 0 home, 1 premium, 2 video, any other a category feed.
     */
    int currentCategory;

    public MyApp myApp;

    /**
     * Selected-issue state written by selectMagazine and read by the click handlers,
     * startDownload, openReader and arrangeArrays; startDownload fills magazineId and urlFolder
     * from the first issue when they are still null.
     */
    int issuePosition;
    int numberOfPreview;
    String magazineId;
    String urlFolder;
    private ProgressDialog progressDialog;

    int positionOfLastItemBeforeLoadMore;
    /**
     * Shared static Otto bus; this fragment registers on it only on the premium tab.
     */
    private Bus bus = MyApp.bus;

    ProgressDialog progress;

    int numberOfCategories;

    /**
     * totalFiles counts every file of an issue; numDownloadedFiles counts those found on disk or
     * finished by downloadPage.
     */
    int totalFiles;
    int numDownloadedFiles;

    /**
     * Set when premium posts arrive; it is read only for logging in openInfo(String).
     */
    boolean fromPremium = false;

    /**
     * Index of the next queue entry for downloadPage.
     */
    int nextPage;


    /**
     * Registers the premium tab on the bus so left-menu issue events reach it, then scrolls toward
     * a post position the app recorded for this tab.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (currentCategory==1) {
            bus.register(this); //register bus for event
        }

        // The recorded position and startedFromFeatured are reset to -1 and false below, so each
        // recorded position scrolls once. Position 0 scrolls to the top. Other positions are
        // mapped to a list row by the adapter, and three rows are subtracted when
        // startedFromFeatured is set.
        if (myApp.currentCategory == currentCategory && myApp.currentPostPosition>=0) {
            if (myApp.currentPostPosition == 0) {
                listView.smoothScrollToPosition(0);
            } else {
                if (myApp.startedFromFeatured) {
                    listView.smoothScrollToPosition(newsAdapter.getIndexOfPost(myApp.currentPostPosition) - 3);
                } else {
                    listView.smoothScrollToPosition(newsAdapter.getIndexOfPost(myApp.currentPostPosition));
                }
            }
            myApp.currentPostPosition = -1;
            myApp.startedFromFeatured = false;
        }
    }

    /**
     * Mirrors the registration in onResume. The try block catches the exception the bus throws
     * when unregistering an object that is not registered, so a pause without a matching
     * registration does not crash.
     */
    @Override
    public void onPause() {
        try {
            if (currentCategory == 1) {
                bus.unregister(this);//unregister bus
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //listen for which issue is selected in the left menu, so that we could list premium articles based on that
    @Subscribe
    public void receiveLeftMenyMagazineClickEvent(IssueEvent issueEvent) {
        // Delivered only while the premium tab is registered, between onResume and onPause; the
        // event's position indexes myApp.getIssues().
        issuePosition = issueEvent.getPosition();
        selectMagazine(issuePosition);
    }

    /**
     * Builds the views, wires swipe refresh and row clicks, and starts the first load. When a deep
     * link targets the premium tab, the linked issue is selected instead.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        rootView = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);

        rootView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts from an empty list and no wrapper. fromRefresh keeps the list
                // visible and makes arrangeArrays install a fresh adapter.
                standardPosts = new ArrayList<Post>();
                news = null;
                loadMore = false;
                fromRefresh=true;
                loadData(rootView);
            }
        });

        rootView.setColorSchemeResources(R.color.colorLigthRed);

        // The app object and both APIs come from the host activity, so the fragment must be
        // attached to a NewsActivity before this runs.
        myApp = ((NewsActivity) getActivity()).myApp;
        myApi = myApp.getMyFeedApi();
        myApiPremium = myApp.getApiPremium();

        currentCategory = getArguments().getInt("position");


        // Tab 0 uses the home list type of the adapter; every other tab uses the category list
        // type.
        if(currentCategory==0)
        {
            mTypeList = typeListHome;
        }
        else
        {
            mTypeList=typeListCategory;
        }

        categories = myApp.getNewsCategories();
        numberOfCategories = categories.size();

        standardPosts = new ArrayList<Post>();

        newsAdapter = new NewsAdapter(getActivity(), this);

        listView = (ListView)view.findViewById(R.id.list);
        gifLoader = (ImageView) view.findViewById(R.id.loadingGif);

        // The adapter is wrapped so rows slide in from the bottom, with the animation starting
        // after 300 ms. selectMagazine and a refreshing arrangeArrays later set a bare NewsAdapter
        // without this wrapper.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(newsAdapter);
        swingBottomInAnimationAdapter.setAbsListView(listView);

        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(300);


        listView.setAdapter(swingBottomInAnimationAdapter);
        // Every row click goes through onItemClicked(int), which treats the last row as the
        // load-more or open-issue row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });

        // When myApp.branchDeepLink is set and the link's category is 1, the premium tab selects
        // the linked issue, which starts its post load, and fetches that issue's css.zip in the
        // background. loadData is not called in this case, and the download callbacks only log.
        if (myApp.branchDeepLink && currentCategory == 1 && myApp.dlCategoryId == 1) {
            magazineId = myApp.dlMagazineId;
            selectMagazine(myApp.getMagazinePosition(myApp.dlMagazineId));

            Issue issue = myApp.getMagazineById(myApp.dlMagazineId);
            if (issue != null) {
                //download css.zip file for the deep-linked issue in the background
                DataManager.get().downlodPageZip(issue.getMagazineId(), issue.getUrlFolder() + "css.zip", new DataManager.DownloadCallback() {
                    @Override
                    public void handleSuccess() {
                        Log.i("ADVERT", "handleSuccess");
                    }
                    @Override
                    public void handleFailure() {
                        Log.i("ADVERT", "handleFailure");
                    }
                    @Override
                    public void handleProgress(int progress) {

                    }
                });
            }

        } else {
            // Every other case calls loadData. On a first creation loadMore and fromRefresh are
            // still false, so this is a fresh load that resets offset and shows the loading
            // animation.
            loadData(rootView);
        }
        return view;
    }

    /**
     * Copies the issue at position from myApp.getIssues() into the issue fields, so position must
     * be a valid index. On the premium tab it also restarts paging and the list, then asks for
     * every post of that issue (limitPosts false).
     */
    private void selectMagazine(int position) {
        issuePosition = position;
        numberOfPreview = Integer.parseInt(myApp.getIssues().get(position).getNumberOfPreview());
        magazineId =  myApp.getIssues().get(position).getMagazineId();
        urlFolder = myApp.getIssues().get(position).getUrlFolder();
        issue = myApp.getIssues().get(position);

        //this case is only for premium
        if (currentCategory == 1) {
            // news is set to null so loadPremiumPosts starts a new wrapper instead of mixing into
            // the previous one.
            offset = 0;
            limit = 10;
            news = null;
            newsAdapter = new NewsAdapter(getActivity(), this);
            listView.setAdapter(newsAdapter);
            loadPremiumPosts(news, magazineId, false);
        }
    }

    /**
     * Maps a clicked row to an action. The last row, at standardPosts.size() + additionalRows - 1,
     * is the footer: with 10 posts and 2 extra adapter rows it is row 11. Any other row is
     * converted by the adapter into an index into standardPosts and opened in the detail screen.
     */
    public void onItemClicked(int position){

        //load more
        if (position == standardPosts.size()+ newsAdapter.additionalRows -1) {

            // Outside the premium tab the footer loads the next page; loadData then adds 10 to
            // offset and appends.
            if (currentCategory != 1) { //For categories position - 1
                positionOfLastItemBeforeLoadMore=position-1;
                loadMore=true;
                loadData(rootView);
            } else { //PREMIUM CATEGORY

                // On the premium tab the footer opens the selected issue when it is bought, the
                // user is subscribed, or its product id is "free_sku". Otherwise it shows the
                // purchase dialog with the list's last post as "post" and from_post set.
                Boolean isBought = false;

                if(myApp.getIssues()!=null){
                    isBought = myApp.isMagazineBought(myApp.getIssues().get(issuePosition).getMagazineId());
                }

                boolean isSubscribed = myApp.isUserSubscribed();

                if(isBought || isSubscribed
                        || myApp.getIssues().get(issuePosition).getProductId().equalsIgnoreCase("free_sku")){
                    openIssue();
                }
                else{
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    BuyMagazineDialogFragment dialogFragment = new BuyMagazineDialogFragment();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("post", standardPosts.get(standardPosts.size() - 1));
                    bundle.putBoolean("from_post",true);
                    dialogFragment.setArguments(bundle);

                    dialogFragment.show(fm, "fragment_premium");
                }
            }
        } else {
            gotoDetail(standardPosts, newsAdapter.getIndexOfStandardPost(position));
        }
    }

    /**
     * Same footer action as a click on the last row, for callers that have no row position; the
     * position is derived the same way. On the premium tab a missing magazineId falls back to the
     * last issue in the list. The purchase dialog opened here gets no from_post flag.
     */
    public void onItemClicked() {

        int position = standardPosts.size() + newsAdapter.additionalRows - 1;

        //load more
        if (currentCategory != 1) {
            positionOfLastItemBeforeLoadMore = position - 1;
            loadMore = true;
            loadData(rootView);
        } else { //PREMIUM CATEGORY

            if (magazineId == null) {
                magazineId = myApp.getIssues().get(myApp.getIssues().size() - 1).getMagazineId();
            }

            Boolean isBought = myApp.isMagazineBought(magazineId);

            boolean isSubscribed = myApp.isUserSubscribed();
            if (isBought || isSubscribed
                    || myApp.getIssues().get(position - 1).getProductId().equalsIgnoreCase("free_sku")) {
                openIssue();
            } else {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                BuyMagazineDialogFragment dialogFragment = new BuyMagazineDialogFragment();

                Bundle bundle = new Bundle();
                bundle.putSerializable("post", standardPosts.get(standardPosts.size() - 1));
                dialogFragment.setArguments(bundle);

                dialogFragment.show(fm, "fragment_premium");
            }
        }
    }

    /**
     * Clearing the field makes later calls do nothing. Dismiss errors, such as a window that is
     * already gone, are ignored.
     */
    public void hideLoadingDialog(){
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) { //catch any exception
        }
    }

    //open video from news
    public void openVideo(int position) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);

            Post post = news.getVideo_posts().get(position);

            String link = post.getVideoUrl();
            if (!link.startsWith("http")) {
                link = "http://" + link;
            }

            i.setData(Uri.parse(link));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts a load for this tab. Home requests its feed and continues with loadVideos, premium
     * goes to loadPremiumPosts, the video tab goes to loadVideos, and any other tab requests its
     * category feed and renders it directly. Success writes the cache and failure reads it back,
     * so the list still fills offline with the last saved rows.
     */
    void loadData(final SwipeRefreshLayout rootView){
        if (loadMore) {
            // Load more steps 10 rows each time, so the third load more asks for offset 30. A
            // fresh load resets to 0 and clears the list, because arrangeArrays appends.
            offset += 10;
        } else {
            // Outside a swipe refresh the list is hidden and the fading loader is shown until
            // arrangeArrays stops it.
            offset = 0;
            standardPosts.clear();

            if(!fromRefresh) {
                listView.setVisibility(View.GONE);
                startAnimationLoding();
            }
        }

        if(mTypeList==typeListHome) {//home screen news
            myApi.getNewsHomeLimitTopLimitOffset(limit, offset, new Callback<NewsWrapper>() {

                        @Override
                        public void success(NewsWrapper news, Response response) {
                            if (news != null) {

                                // featPostsHome keeps a copy for openInfo(String), and
                                // featuredPosts keeps the list itself for arrangeArrays. Both keep
                                // their previous value when a response has no featured list.
                                if (news.getFeatured_post() != null) {
                                    featPostsHome = new ArrayList<Post>(news.getFeatured_post());
                                    featuredPosts = news.getFeatured_post();
                                }
                                // These locals, like the news parameter, shadow the fields of the
                                // same name. The fields are filled later: news by loadVideos,
                                // standardPosts by arrangeArrays.
                                List<Post> standardPosts = news.getStandard_post();
                                // videoPosts is read only for the empty-page check below.
                                List<Post> videoPosts = news.getVideo_posts();

                                //if no home posts are cached yet, clear the whole table
                                int tableSize = new Select().all().from(Post.class).where("category_id = ?", HOME_FEATURED_ID).execute().size();
                                if (tableSize == 0) {
                                    new Delete().from(Post.class).execute();
                                }
                                else{
                                    new Delete().from(Post.class).where("category_id = ?", HOME_FEATURED_ID).execute();
                                }

                                // Posts are saved as type 1 (featured) and type 2 (standard) under
                                // the home id, with each image row linked to its saved post.
                                // setTransactionSuccessful sits inside the try, so an exception
                                // during a save leaves the transaction unmarked and endTransaction
                                // rolls the whole batch back.
                                ActiveAndroid.beginTransaction();
                                try {
                                if (featuredPosts != null) {
                                    for (Post p : featuredPosts) {
                                        p.setType(1); //featured
                                        p.setCategoryId(String.valueOf(HOME_FEATURED_ID));
                                        p.save();

                                        for(ImagesModel i : p.getImages()) {
                                            i.setPost(p);
                                            i.save();
                                        }
                                    }
                                }

                                if (standardPosts != null) {
                                    for (Post p : standardPosts) {
                                        p.setType(2); //standard
                                        p.setCategoryId(String.valueOf(HOME_FEATURED_ID));
                                        p.save();
                                        for(ImagesModel i : p.getImages()){
                                            i.setPost(p);
                                            i.save();
                                        }
                                    }
                                }
                                    ActiveAndroid.setTransactionSuccessful();

                                    // A toast tells the user when the page had no featured,
                                    // standard or video posts; loading still continues to
                                    // loadVideos.
                                    if((featuredPosts == null || featuredPosts.size() == 0) &&
                                            (standardPosts == null || standardPosts.size() == 0) &&
                                            (videoPosts == null || videoPosts.size() == 0)) {
                                        Toast.makeText(getActivity(), R.string.message_no_more_posts, Toast.LENGTH_LONG).show();
                                    }
                                } finally {
                                    ActiveAndroid.endTransaction();
                                }

                                // Home loading is a chain: loadVideos merges videos, then calls
                                // loadPremiumPosts, and only that last step calls arrangeArrays to
                                // render.
                                loadVideos(news); // to load videos
                            }
                        }

                        // Rebuilds a wrapper from cached home rows, type 1 as featured and type 2
                        // as standard, and continues the same chain, so videos and premium posts
                        // are still tried.
                        @Override
                        public void failure(RetrofitError error) {

                    List<Post> posts;
                    news = new NewsWrapper();

                    posts = new Select().from(Post.class).where("category_id = ? and type = ?", HOME_FEATURED_ID, 1).execute();
                    news.setFeatured_post(posts);
                    featPostsHome = new ArrayList<Post>(news.getFeatured_post());
                    featuredPosts = news.getFeatured_post();

                    posts = new Select().from(Post.class).where("category_id = ? and type = ?", HOME_FEATURED_ID, 2).execute();
                    news.setStandard_post(posts);
                    standardPosts = posts;

                    loadVideos(news);//to load videos
                }
        });
        }
        else{
            // A tab index past the end of the category list loads nothing.
            if(currentCategory<categories.size()) {

                if (currentCategory == 1) {//PREMIUM CATEGORY

                    // The chosen magazine is reloaded. Otherwise the issue at issuePosition is
                    // loaded, and only if any issues exist.
                    if (magazineId != null) {
                        loadPremiumPosts(news, magazineId, false);
                    } else {
                        int lastMagPosition = myApp.getIssues().size();
                        if (lastMagPosition > 0) {
                            String magazineIDString = myApp.getIssues().get(issuePosition).getMagazineId();
                            loadPremiumPosts(news, magazineIDString, false);
                        }
                    }
                }
                else if(currentCategory==2){//VIDEO - MIXED TOGHATER CATEEGORY
                    loadVideos(news);//to load videos
                } else { //EVERY OTHER CATEGORY
                    // categoryId is captured as a final local so both callbacks cache and read
                    // rows under the same key.
                    Category cat = categories.get(currentCategory);
                    final String categoryId = cat.getId();

                    myApi.getNewsByCategoryAndLimit(categories.get(currentCategory).getId(), limit, offset, new Callback<NewsWrapper>() {

                        @Override
                        public void success(NewsWrapper news, Response response) {

                            if(news!=null) {

                                if (news.getFeatured_post() != null) {
                                    featuredPosts = news.getFeatured_post();
                                }

                                // The cached rows of this category are replaced by the page just
                                // received, saved as type 1 and type 2 inside one transaction.
                                new Delete().from(Post.class).where("category_id = ?", categoryId).execute();

                                if(rootView!=null) {
                                    rootView.setRefreshing(false);
                                }

                                ActiveAndroid.beginTransaction();
                                try {
                                    if (news.getFeatured_post() != null) {
                                        for (Post p : news.getFeatured_post()) {
                                            p.setType(1); //featured
                                            p.setCategoryId(categoryId);
                                            p.save();
                                            for(ImagesModel i : p.getImages()) {
                                                i.setPost(p);
                                                i.save();
                                            }
                                        }
                                    }

                                    if (news.getStandard_post() != null) {
                                        for (Post p : news.getStandard_post()) {
                                            p.setType(2); //standard
                                            p.setCategoryId(categoryId);
                                            p.save();
                                            for(ImagesModel i : p.getImages()) {
                                                i.setPost(p);
                                                i.save();
                                            }
                                        }
                                    }
                                    ActiveAndroid.setTransactionSuccessful();
                                } finally {
                                    ActiveAndroid.endTransaction();
                                }

                                arrangeArrays(news);
                                hideLoadingDialog();

                            }
                        }

                        // Stops the swipe spinner, rebuilds the wrapper from the cached rows of
                        // this category and renders it.
                        @Override
                        public void failure(RetrofitError error) {

                            if(rootView!=null) {
                                rootView.setRefreshing(false);
                            }

                            List<Post> posts;
                            news = new NewsWrapper();

                            posts = new Select().from(Post.class).where("category_id = ? and type = ?", categoryId, 2).execute();
                            news.setStandard_post(posts);

                            posts = new Select().from(Post.class).where("category_id = ? and type = ?", categoryId, 1).execute();
                            news.setFeatured_post(posts);

                            arrangeArrays(news);

                            hideLoadingDialog();
                        }
                    });
                }
            }
        }
    }

    /**
     * Fetches videos with the same limit and offset and merges them into newsWrapper, which first
     * becomes the news field. The video tab is rendered here; other tabs continue to
     * loadPremiumPosts with limitPosts true.
     */
    private void loadVideos(final NewsWrapper newsWrapper){

        news = newsWrapper;

        myApi.getVideo(limit, offset, new Callback<VideoPostWrapper>() {

            @Override
            public void success(VideoPostWrapper videoNewsWrapper, Response response) {


                if(videoNewsWrapper!=null) {


                    // All cached type 4 rows are removed before the new videos are saved, on every
                    // tab.
                    new Delete().from(Post.class).where("type = ?", 4).execute();

                    List<VideoPost> videoNews = videoNewsWrapper.getVideo_posts();

                    //VIDEO CATEGORY
                    if (currentCategory == 2) {//video category

                        // The video tab converts every received VideoPost into a Post of type 4,
                        // saves it with its images, and uses the same list as both the standard
                        // list and the video list.
                        List<Post> newPosts = new ArrayList<>();

                        for(int i = 0; i < videoNews.size(); i++) {

                            Post post = new Post();

                            VideoPost videoPost = videoNews.get(i);

                            post.setPostId(videoPost.getId());
                            post.setDate(videoPost.getDate());
                            post.setTitle(videoPost.getTitle());
                            post.setVideoUrl(videoPost.getVideoUrl());
                            post.setIndexImage(videoPost.getIndexImage());
                            post.setIdString(videoPost.getId());
                            post.setIndexDescription(videoPost.getIndexDescription());
                            post.setDescription(videoPost.getDescription());
                            post.setProductId(videoPost.getProductId());
                            post.setCategory(videoPost.getCategory());
                            post.setLink(videoPost.getLink());
                            post.setSubCategory(videoPost.getSubCategory());
                            post.setAuthor(videoPost.getAuthor());

                            List<ImagesModel> images = videoPost.getImages();
                            post.setImages(images);

                            post.setVideo(true);
                            post.setPremium(false);
                            post.setType(4); //video post
                            post.save();

                            for (ImagesModel image : post.getImages()) {
                                image.setPost(post);
                                image.save();
                            }

                            newPosts.add(post);
                        }

                        // news is null here when the video tab loads before any wrapper exists or
                        // right after a refresh.
                        if (news == null) {
                            news = new NewsWrapper();
                        }

                        news.setStandard_post(newPosts);
                        news.setVideo_posts(newPosts);

                    } else { // ALL CATEGORIES with STANDARD ARTICLES

                        // A missing video list counts as empty, so the mixing below adds nothing.
                        if (videoNews == null) {
                            videoNews = new ArrayList<>();
                        }

                        List<Post> mixedListPosts;

                        // Mixing starts from a copy of the incoming standard list, so the
                        // wrapper's own list object is not changed in place.
                        if (news != null) {

                            mixedListPosts = new ArrayList<>(news.getStandard_post());

                        } else {
                            mixedListPosts = new ArrayList<>();
                            news = new NewsWrapper();
                        }

                        // counter starts at 1 and steps by 2, so while it stays below size - 1
                        // each video lands after one more standard post. With 10 standard posts
                        // and 10 videos, eight videos alternate with posts starting at row 1, and
                        // the last two are appended.
                        int counter = 1;

                        int offsetForVideos = offset;
                        int counterForVideos;
                        int limitForVideos = limit;

                        // Only videos from offset up to min(offset + limit, size) are mixed in.
                        // With offset 10 and limit 10, 25 videos give indices 10 to 19, 15 videos
                        // give 10 to 14, and 8 videos give none, which leaves the wrapper
                        // unchanged.
                        if (offsetForVideos < videoNews.size()) {
                            if (offsetForVideos + limitForVideos < videoNews.size()) {
                                counterForVideos = offsetForVideos + limitForVideos;
                            } else {
                                counterForVideos = videoNews.size();
                            }

                            List<Post> videoPosts = new ArrayList<>();
                            for (int index = offsetForVideos; index < counterForVideos; index++) {

                                Post post = new Post();
                                VideoPost videoPost = videoNews.get(index);

                                post.setPostId(videoPost.getId());
                                post.setDate(videoPost.getDate());
                                post.setTitle(videoPost.getTitle());
                                post.setVideoUrl(videoPost.getVideoUrl());
                                post.setIndexImage(videoPost.getIndexImage());
                                post.setIdString(videoPost.getId());
                                post.setIndexDescription(videoPost.getIndexDescription());
                                post.setDescription(videoPost.getDescription());
                                post.setProductId(videoPost.getProductId());
                                post.setCategory(videoPost.getCategory());

                                post.setLink(videoPost.getLink());
                                post.setSubCategory(videoPost.getSubCategory());
                                post.setAuthor(videoPost.getAuthor());

                                List<ImagesModel> images = videoPost.getImages();
                                post.setImages(images);
                                post.setVideo(true);
                                post.setPremium(false);
                                post.setType(4); //video post
                                post.save();

                                for (ImagesModel image : post.getImages()) {
                                    image.setPost(post);
                                    image.save();
                                }

                                //insert videos between standard posts, appending the rest at the end
                                if (counter < mixedListPosts.size() - 1) {
                                    mixedListPosts.add(counter, post);
                                    counter += 2;

                                } else {
                                    mixedListPosts.add(post);
                                }
                                videoPosts.add(post);
                            }
                            news.setStandard_post(mixedListPosts);
                            news.setVideo_posts(videoPosts);
                        }
                    }

                    // Other tabs go on to the premium posts of the selected issue, or of the first
                    // issue when none is selected; get(0) needs a non-empty issue list.
                    if (currentCategory != 2) {

                        String magazineIDString = "";
                        if (magazineId != null) {
                            magazineIDString = magazineId;
                        } else {
                            magazineIDString = myApp.getIssues().get(0).getMagazineId();
                        }

                        loadPremiumPosts(news, magazineIDString, true);

                    } else { //VIDEO
                        // The video tab ends the chain here.
                        arrangeArrays(news);
                        rootView.setRefreshing(false);
                        hideLoadingDialog();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // If videos fail, all cached video rows become the standard list and the chain
                // continues. If it cannot, such as with an empty issue list, they are shown as they
                // are.
                news = new NewsWrapper();

                List<Post> posts;

                posts = new Select().from(Post.class).where("type = ?", 4).execute();
                news.setStandard_post(posts);

                try {
                    if (currentCategory != 2) {

                        String magazineIDString = "";
                        if (magazineId != null) {
                            magazineIDString = magazineId;
                        } else {
                            magazineIDString = myApp.getIssues().get(0).getMagazineId();
                        }

                        loadPremiumPosts(news, magazineIDString, true);

                    } else { //VIDEO
                        arrangeArrays(news);
                        rootView.setRefreshing(false);
                        hideLoadingDialog();
                    }
                }catch (Exception e){
                    arrangeArrays(news);
                }
            }
        });
    }

    /**
     * Fetches the premium articles of magId and merges them into newsWrapper, which becomes the
     * news field. With limitPosts true only the page from offset to offset + limit is taken and,
     * outside the premium tab, interleaved into the mixed list. With false every article is taken.
     * Success and failure both end in arrangeArrays.
     */
    public  void  loadPremiumPosts(final NewsWrapper newsWrapper, final String magId, final boolean limitPosts) {

        news = newsWrapper;

        // selectMagazine calls this directly rather than through loadData, so the list is hidden
        // and the loader started here too.
        if(!fromRefresh) {
            listView.setVisibility(View.GONE);
            startAnimationLoding();
        }


        myApiPremium.getPremiumPosts(magId, new Callback<List<PremiumPostModel>>() {
            @Override
            public void success(List<PremiumPostModel> premiumPostModels, Response response) {

                fromPremium = true;

                if(premiumPostModels!=null) {

                    // On the home tab the newest issue's css.zip is fetched in the background at
                    // the same time.
                    if (currentCategory == 0) {

                        //pre-download css for the latest issue
                        downloadCssForLatestIssue();
                    }

                    // Outside the premium tab the articles are mixed into a copy of the incoming
                    // standard list.
                    List<Post> mixedListPosts;
                    if (news != null) {
                        mixedListPosts = new ArrayList<>(news.getStandard_post());
                    } else {
                        mixedListPosts = new ArrayList<>();
                        news = new NewsWrapper();
                    }

                    int offsetForPremium = offset;
                    int counterForPremium;
                    int counter = 1;
                    int limitForPremium = limit;

                    // When offset is at or past the number of articles, nothing is merged and news
                    // keeps its standard list, but arrangeArrays still runs; offset 20 with 15
                    // articles is such a case.
                    if (offsetForPremium < premiumPostModels.size()) {
                        if (offsetForPremium + limitForPremium < premiumPostModels.size()) {
                            counterForPremium = offsetForPremium + limitForPremium;
                        } else {
                            counterForPremium = premiumPostModels.size();
                        }

                        // A premium-only list ignores paging and takes every article from index 0.
                        if (!limitPosts) { // if not a mixed list
                            offsetForPremium = 0;
                            counterForPremium = premiumPostModels.size();
                        }

                        //download all activce objects in this array and place them in their correct category
                        List<Post> premiumPosts = new ArrayList<>();



                        ActiveAndroid.beginTransaction();
                        try {
                            for (int i = offsetForPremium; i < counterForPremium; i++) {

                                PremiumPostModel premiumPostModel = premiumPostModels.get(i);

                                // Articles are matched to cached rows by idString. A new article
                                // becomes a type 3 premium row whose list image and gallery URLs
                                // are built as premium_endpoint/magId/distribute/blocks/<article
                                // id>/images/<image id>/640x426.jpg. A cached row keeps its saved
                                // fields, gets postId filled if it was missing, and receives a
                                // newly built image list.
                                Post post = new Select().from(Post.class).where("idString = ?", premiumPostModel.getId()).executeSingle();

                                String imagesURL = myApp.getString(R.string.premium_endpoint) + "/" + magId + "/distribute/blocks/" + premiumPostModel.getId() + "/images/";
                                if (post == null) {
                                    post = new Post();
                                    post.setMagId(magId);
                                    post.setPostId(premiumPostModel.getId());
                                    post.setIdString(premiumPostModel.getId());
                                    post.setTitle(premiumPostModel.getTitle());
                                    post.setHtmlURL(premiumPostModel.getContent());
                                    post.setDescription(premiumPostModel.getContent());

                                    post.setIndexImage(imagesURL + premiumPostModel.getListImage() + "/640x426.jpg");
                                    post.setCategory(premiumPostModel.getSectionName());

                                    post.setType(3); //premium
                                    post.setPremium(true);
                                    post.save();

                                    List<ImagesModel> images = new ArrayList<>();
                                    if(premiumPostModel.getImages()!=null) {
                                        for (PremiumPostImage m : premiumPostModel.getImages()) {
                                            ImagesModel im = new ImagesModel();
                                            im.setImgUrl(imagesURL + m.getId() + "/640x426.jpg");
                                            im.setImgDescription(m.getCaption());
                                            im.setPost(post);
                                            images.add(im);
                                            im.save();
                                        }
                                    }
                                    post.setImages(images);
                                } else {
                                    if (post.getPostId() == null) {
                                        post.setPostId(premiumPostModel.getId());
                                    }

                                    List<ImagesModel> images = new ArrayList<>();
                                    if(premiumPostModel.getImages()!=null) {
                                        for (PremiumPostImage m : premiumPostModel.getImages()) {
                                            ImagesModel im = new ImagesModel();
                                            im.setImgUrl(imagesURL + m.getId() + "/640x426.jpg");
                                            im.setImgDescription(m.getCaption());
                                            im.setPost(post);
                                            images.add(im);
                                            im.save();
                                        }
                                    }
                                    post.setImages(images);
                                }
                                premiumPosts.add(post);
                            }
                            ActiveAndroid.setTransactionSuccessful();
                        }  catch (Exception e){
                            e.printStackTrace();

                        }
                        finally {
                            ActiveAndroid.endTransaction();
                        }


                        // Outside the premium tab, premium posts are inserted from row 1 in steps
                        // of 3, two existing rows apart, while the insert point stays below size -
                        // 1, and appended otherwise. With 10 mixed rows the first four land at
                        // rows 1, 4, 7 and 10.
                        if (currentCategory != 1) {

                            for (int i = offsetForPremium; i < counterForPremium; i++) {

                                try {
                                    // premiumPosts holds only this page, starting at index 0
                                    Post post = premiumPosts.get(i - offsetForPremium);

                                    if (counter < mixedListPosts.size() - 1) {
                                        mixedListPosts.add(counter, post);
                                        counter += 3;
                                    } else {
                                        mixedListPosts.add(post);
                                    }
                                }
                                catch(Exception e)
                                {

                                }
                            }

                            news.setStandard_post(mixedListPosts);

                        } else {
                            // The premium tab shows only this issue's articles.
                            news.setStandard_post(premiumPosts);
                        }
                    }

                    arrangeArrays(news);
                    rootView.setRefreshing(false);
                    hideLoadingDialog();
                }
            }

            @Override
            public void failure(RetrofitError error) {

                //if this fails load from db
                news = new NewsWrapper();

                // Every cached type 3 row is used, whatever magazine it was saved under.
                List<Post> posts = new Select().from(Post.class).where("type = ?", 3).execute();
                news.setStandard_post(posts);

                arrangeArrays(news);
                rootView.setRefreshing(false);
                hideLoadingDialog();
            }
        });
    }


    /**
     * @param position Position of the post
     * @param type Type of the list the post belongs to
     *             */
    public void openInfo(int position,int type){

        // For type 0, position indexes a combined list with featured posts first and then
        // standardPosts, so with 3 featured posts position 3 is the first standard post. Types 2,
        // 5 and 4 use the wrapper's style academie, sexactu and video lists, and any other type
        // does nothing.
        if(type==0) //featured posts
        {
            myApp.startedFromFeatured=true;
            List<Post> posts = new ArrayList<Post>();
            if (news.getFeatured_post() != null)
                posts.addAll(news.getFeatured_post());
            posts.addAll(standardPosts);
            gotoDetail(posts,position);
        }
        else if(type==2) //style academie posts
        {
            gotoDetail(news.getStyle_academie_post(),position);
        }
        else if(type==5) //sexactu posts
        {
            gotoDetail(news.getSexactu_posts(),position);
        }
        else if(type==4) //video posts
        {
            gotoDetail(news.getVideo_posts(),position);
        }
    }

    //************************************
    //called when communication with server is finished
    void arrangeArrays(NewsWrapper newsWrapper)
    {
        // Final step of every load: it stores the wrapper, fills standardPosts, hands everything
        // to the adapter and shows the list, then opens any post requested by the activity or by a
        // deep link.
        news = newsWrapper;
        
        // After a swipe refresh a new bare adapter replaces the old one, so no rows of the
        // previous load remain.
        if(fromRefresh)
        {
            fromRefresh=false;
            newsAdapter = new NewsAdapter(getActivity(), this);
            listView.setAdapter(newsAdapter);
        }
        
        stopAnimationLoding();
        List<Post> standardList= newsWrapper.getStandard_post();

        // The premium tab replaces its rows and every other tab appends, which is how load more
        // accumulates pages; a fresh load has already cleared standardPosts in loadData.
        if(currentCategory==1) {//premium mag
            standardPosts = new ArrayList<>();
            if (standardList != null)
                standardPosts.addAll(standardList);
        }
        else {
            if (standardList != null) {
                for (int i = 0; i < standardList.size(); i++)
                    standardPosts.add(standardList.get(i));
            }
        }

        // Featured posts kept from an earlier page are put back, so load-more pages and cache
        // fallbacks still show them.
        if (news.getFeatured_post() == null)
            news.setFeatured_post(featuredPosts);

        // The adapter gets 0 on the home tab and the selected issue index on every other tab.
        int pos = 0;
        if (currentCategory == 0) {//home
            pos = 0;
        } else {
            pos = issuePosition;
        }

        if (newsAdapter!=null) {
            newsAdapter.SetData(myApp, standardPosts, news, mTypeList, currentCategory, pos);
            newsAdapter.notifyDataSetChanged();
        }else{
            newsAdapter = new NewsAdapter(getActivity(), this);
            newsAdapter.SetData(myApp, standardPosts, news, mTypeList, currentCategory, pos);
            newsAdapter.notifyDataSetChanged();
        }
        // An empty result leaves the list hidden; the loader was already stopped above.
        if(standardPosts.size()>0) {
            listView.setVisibility(View.VISIBLE);
        }

        // A fresh load jumps back to the top, while load more keeps the scroll position.
        if(loadMore==false)
        {
            listView.setSelectionAfterHeaderView();
        }

        hideLoadingDialog();
        rootView.setRefreshing(false);

        // A post id set on the activity is opened once and then reset to -1.
        if (getActivity() != null) {
            int postId = ((NewsActivity) getActivity()).getPostId();
            Log.i("GQ", "postId = " + postId);
            if (postId >= 0) {
                openInfo(postId + "");
                ((NewsActivity) getActivity()).setPostId(-1);
            }
        }

        //handle notification
        Log.i(TAG, "current category = " + currentCategory);
        Log.i(TAG, "notification category = " + myApp.getCategoryIndex(myApp.dlCategoryId));

        // A pending deep link is handled by the tab whose index matches its category: the premium
        // tab opens dlMagazinePostId and the others open dlPostId. The category id and post id are
        // then reset to -1, so later loads do not open the post again.
        if (myApp.getCategoryIndex(myApp.dlCategoryId) == currentCategory) {
            if (myApp.dlCategoryId == 1) { // premium
                Log.d(TAG, "myApp.dlMagazinePostId");
                openInfo(myApp.dlMagazinePostId);
            } else {
                openInfo(myApp.dlPostId + "");
            }

            // reset deep link
            if (myApp.dlCategoryId >= 0) { myApp.dlCategoryId = -1; }
            if (myApp.dlPostId >= 0)     { myApp.dlPostId = -1;     }
        }
    }

    /**
     * If we come from notifications
     * @param postId This id is string here
     *             */
    public void openInfo(String postId){

        // Searches standardPosts, then the home featured copy, then featuredPosts for a post whose
        // postId equals postId, and opens the first match. When myApp.branchDeepLink is set, a
        // null postId is skipped; otherwise the exception it causes is printed and the search goes
        // on.
        Log.i(TAG, "openInfo " + postId + "FROM_PREMIUM: " + fromPremium);
        if (standardPosts != null) {
            for (int i = 0; i < standardPosts.size(); i++) {
                if (myApp.branchDeepLink) {
                    if (standardPosts.get(i).getPostId() != null && standardPosts.get(i).getPostId().equals(String.valueOf(postId))) {
                        if (progress != null) progress.dismiss();
                            gotoDetail(standardPosts, i);
                            return;
                    }
                } else {
                    try {
                        if (standardPosts.get(i).getPostId().equals(String.valueOf(postId))) {
                            gotoDetail(standardPosts, i);
                            return;
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            }
        }

        // When a home featured copy exists the search ends here, matched or not, so featuredPosts
        // is searched only when featPostsHome is null.
        if (featPostsHome != null) {
            for (int i = 0; i < featPostsHome.size(); i++) {
                Log.i(TAG, "featPosts.get(i).getPostId() " +featPostsHome.get(i).getPostId());
                if(featPostsHome.get(i).getPostId().equals(String.valueOf(postId))){
                    gotoDetail(featPostsHome,i);
                    return;
                }
            }
            return;
        }

        if (featuredPosts != null) {
            for (int i = 0; i < featuredPosts.size(); i++) {
                if(featuredPosts.get(i).getPostId().equals(String.valueOf(postId))){
                    gotoDetail(featuredPosts, i);
                    return;
                }
            }
        }
    }

    //*************************
    void gotoDetail(List<Post> posts,int current)
    {
        // Opens the detail screen for posts at index current. On phones an empty list opens
        // nothing. A premium post reached while myApp.branchDeepLink is set clears that flag, then
        // goes to the detail screen if the user is subscribed or owns the post's magazine, and to
        // the discover screen otherwise. Tablets always use their own details activity.
        Log.i(TAG, "gotoDetails " + current);
        Intent intent;
        if (myApp.isPhone()) {
            if (posts.size() != 0) {

                if (myApp.branchDeepLink && posts.get(current).isPremium()) { //if isPremium then if user has bought it for open detail else discover page
                    myApp.branchDeepLink = false;

                    if (myApp.isUserSubscribed()) {
                        intent = new Intent(getActivity(), DetailPostActivity.class);
                    } else {
                        if (!myApp.isMagazineBought(posts.get(current).getMagId())) {
                            intent = new Intent(getActivity(), DiscoverMagazineActivity.class);
                        } else {
                            intent = new Intent(getActivity(), DetailPostActivity.class);
                        }
                    }
                } else {
                    intent = new Intent(getActivity(), DetailPostActivity.class);
                }
            } else {
                return;
            }
        } else {
            intent = new Intent(getActivity(), com.dorlador.gq.india.activity.tablet.DetailsActivity.class);
        }

        Bundle b = new Bundle();

        NewsWrapper detailNews = new NewsWrapper();
        // Each post's database id is copied into its parcel id field, and the whole list is then
        // published through the static MyApp.newsWrapper; the intent carries only the index, the
        // tab index and the category id.
        for (Post post: posts) {
            post.setTempIdForParcable(post.getId());
        }

        detailNews.setStandard_post(posts);
        MyApp.newsWrapper = detailNews;

        b.putSerializable("current", current);
        b.putInt("category", currentCategory);

        // currentCategory must be a valid index into categories here.
        Category cat = categories.get(currentCategory);
        String categoryId = cat.getId();

        b.putString("categoryId", categoryId);
        intent.putExtras(b);
        if (!myApp.isPhone()) {
            // The tablet details screen reads the index and the category name under these keys.
            intent.putExtra("currentPosition", current).putExtra("category", cat.getName());
        }
        startActivity(intent);
    }

    /**
     * Shows the loader image and starts the repeating fade; stopAnimationLoding, called from
     * arrangeArrays, ends it.
     */
    public void startAnimationLoding()
    {

        gifLoader.setVisibility(View.VISIBLE);

        if(loadingAnimation==null) {
            loadingAnimation = new AlphaAnimation(1, .3f); //fade between full and 30% opacity
            loadingAnimation.setDuration(500);  //half a second for each animation cycle
            loadingAnimation.setRepeatMode(Animation.REVERSE);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            loadingAnimation.setFillAfter(true);
        }
        gifLoader.startAnimation(loadingAnimation);
    }
    public void stopAnimationLoding()
    {
        gifLoader.clearAnimation();
        gifLoader.setVisibility(View.GONE);
    }

    /**
     * startDownload only sends the issue request, so the reader opens at once while files download
     * in the background; downloadPage announces each finished file through myApp.observerablModel.
     */
    public void openIssue() {
        startDownload();
        openReader();
    }

    /**
     * Passes magazineId and issue; only selectMagazine sets issue, so it is null when no issue was
     * selected.
     */
    void openReader(){
        Intent goReaderActivity = new Intent(getActivity(), ReaderActivity.class);
        goReaderActivity.putExtra("magazineId", magazineId);
        goReaderActivity.putExtra("issue", issue);
        getActivity().startActivity(goReaderActivity);
    }

    /**
     * Must run before createDownloadArrays, which appends to these lists and adds to
     * numDownloadedFiles.
     */
    void initDownload()
    {
        numDownloadedFiles = 0;
        downloadFiles = new ArrayList<>();
        downloadFilesIds = new ArrayList<>();
    }

    /**
     * Stores the issue's pages and sections through the data manager, then queues each file not
     * yet present at CN_DIRECTORY_PATH + magazineId + "/" + file name and counts the others as
     * downloaded. Extra files are queued before pages, and the queue starts at entry 0.
     */
    void createDownloadArrays(PageWrapper pageWrapper,String[] additionFiles)
    {
        Log.i("GQ", "createDownloadArrays");
        myApp.getDataManger().insertPages(pageWrapper.getPages(), magazineId); //insert all pages into db
        myApp.getDataManger().insertSections(pageWrapper.getSections(), magazineId);//insert all sections into db

        // For example, 2 extra files and 40 pages give totalFiles 42.
        totalFiles = additionFiles.length + pageWrapper.getPages().size();

        for(int i = 0; i < additionFiles.length ; i++){
            Log.i("GQ", "createDownloadArrays for");

            String mLocalUrl;

            //download only if doesnt exists
            mLocalUrl = Constants.CN_DIRECTORY_PATH+magazineId+"/"+additionFiles [i]; {
                if(!StorageUtils.existsFile(mLocalUrl)){
                    // Extra files are ids by position in their list; pages below use the page id.
                    downloadFilesIds.add(i);
                    // Extra files are fetched from urlFolder plus the file name.
                    downloadFiles.add(urlFolder+additionFiles [i]);
                }else{
                    numDownloadedFiles ++;
                }
            }
        }


        for(int i = 0; i < pageWrapper.getPages().size() ; i++){
            // A page's local name is the last segment of its content URL, so "a/b/p3.zip" is
            // checked as p3.zip in the issue folder; the URL itself is queued unchanged.
            String path = pageWrapper.getPages().get(i).getUrlcontent();
            String [] urlParts = path.split("/");
            String fileName = urlParts[urlParts.length -1];

            final String mLocalUrl;
            mLocalUrl = Constants.CN_DIRECTORY_PATH+magazineId+"/"+fileName;

            if(!StorageUtils.existsFile(mLocalUrl)){
                downloadFilesIds.add(pageWrapper.getPages().get(i).getId());
                downloadFiles.add(path);
            }else{
                numDownloadedFiles ++;
            }
        }
        downloadPage(0);
    }

    /**
     * Falls back to the first issue for the id and the folder when no issue was selected, then
     * requests the issue's page list. On success the queue is built and downloading starts; a
     * failure is only logged.
     */
    public void startDownload(){
        if(magazineId==null) {
            magazineId = myApp.getIssues().get(0).getMagazineId();
        }
        if(urlFolder==null) {
            urlFolder = myApp.getIssues().get(0).getUrlFolder();
        }

        initDownload();
        ((NewsActivity)getActivity()).myApi.getMagazine(magazineId, new Callback<PageWrapper>() {
            @Override
            public void success(PageWrapper pageWrapper, Response response) {
                createDownloadArrays(pageWrapper, new String[]{"css.zip", "thumbnails.zip"});
                // magPages is assigned after createDownloadArrays returns, by which point the
                // first download has already been started.
                magPages = pageWrapper.getPages();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.i("GQ", "startDownload failure");
            }
        });
    }

    /**
     * Walks the queue one file at a time: each success or skip calls downloadPage(page + 1), and
     * the walk ends when page reaches the queue size. A failure ends the walk, and later files are
     * not requested.
     */
    public void downloadPage(final int page)
    {
        if(downloadFiles.size()>page){

            String path = downloadFiles.get(page);
            String[] urlParts = path.split("/");

            String fileName = urlParts[urlParts.length -1];
            // A zip whose extracted folder, magazineId/<name without .zip>, already exists is
            // skipped and counted as downloaded, and no observer is notified for it.
            String dir = magazineId+"/"+fileName.replace(".zip","");

                if(StorageUtils.existsDirectory(dir)){ //if this path exists, skip download it.
                    nextPage = page + 1;
                    numDownloadedFiles ++;
                    downloadPage(nextPage);
                    return;
                }

            DataManager.get().downlodPageZip(magazineId, path, new DataManager.DownloadCallback() {
                @Override
                public void handleSuccess() {
                    nextPage = page + 1;
                    numDownloadedFiles ++;
                    try{
                        // Observers get the finished file's id (a page's id, an extra file's index);
                        // their exceptions are logged so the chain carries on.
                        myApp.observerablModel.triggerObservers(downloadFilesIds.get(page), magazineId, magPages);
                    }
                    catch( Exception e)
                    {
                        e.printStackTrace();
                    }
                    downloadPage(nextPage);
                }

                @Override
                public void handleFailure() {
                }

                @Override
                public void handleProgress(int progress) {
                }
            });
        }
    }

    // downloads css.zip of the latest issue in the background
    public void downloadCssForLatestIssue() {

        // Fetches css.zip of issue 0 in the background, and the callbacks only log; get(0) needs a
        // non-empty issue list.
        Issue issue = myApp.getIssues().get(0);
        if (issue != null) {
            DataManager.get().downlodPageZip(issue.getMagazineId(), issue.getUrlFolder() + "css.zip", new DataManager.DownloadCallback() {
                @Override
                public void handleSuccess() {
                    Log.i("ADVERT", "handleSuccess");
                }

                @Override
                public void handleFailure() {
                    Log.i("ADVERT", "handleFailure");
                }

                @Override
                public void handleProgress(int progress) {

                }
            });
        }
    }
}
