/*
 * Shows one tab of a tablet news list, where the "position" argument picks the mode: 0 is the home
 * feed, 1 is the posts of one magazine issue, 2 is videos, and any other index is a news category.
 * Network results are written to the ActiveAndroid Post table, and on failure the same rows are
 * read back. Home results pass through loadVideos and then loadPremiumPosts, which mix video and
 * premium posts into the standard list before arrangeArrays pushes everything into the adapter.
 * The fields news, standardPosts, offset and fromRefresh are shared along that chain and reset by
 * loadData, the swipe refresh and selectMagazine. A second part queues a magazine's page files and
 * downloads them one after another for the reader, and it lets the reader move a file forward in
 * the queue.
 */
package com.dorlador.gq.india.fragment.tablet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BigGalleryPostsActivity;
import com.dorlador.gq.india.activity.ReaderActivity;
import com.dorlador.gq.india.activity.tablet.NewsActivity;
import com.dorlador.gq.india.adapter.tablet.PostsAdapter;
import com.dorlador.gq.india.api.ApiFeed;
import com.dorlador.gq.india.api.ApiPremiumPosts;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.event.IssueEvent;
import com.dorlador.gq.india.fragment.BaseFragment;
import com.dorlador.gq.india.fragment.BuyMagazineDialogFragment;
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
 * Holds the list view, the loader image and the paging and deep-link state for a single tab.
 * Almost every load ends in arrangeArrays, which is the only place the adapter receives new data.
 */
public class CategoryFragment extends BaseFragment {
    /**
     * The two list kinds handed to the adapter as mTypeList: position 0 gets typeListHome and
     * every other tab gets typeListCategory.
     */
    public static final int typeListHome = 1;
    public static final int typeListCategory = 2;
    /**
     * Written into category_id on every cached home feed row, featured and standard alike, so home
     * rows can be deleted and read back apart from category rows.
     */
    private static final int HOME_FEATURED_ID = -353;
    public PostsAdapter postsAdapter;
    /**
     * When true, loadData moves offset forward by 10 and new posts are appended to the current
     * list. When false, loadData starts again from offset 0 with an empty list.
     */
    public Boolean loadMore = false;
    public MyApp myApp;
    public ApiFeed myApi;
    public ApiPremiumPosts myApiPremium;
    /**
     * Tab index taken from the "position" argument. It picks the load path in loadData, and the
     * callbacks compare it with 0, 1 and 2 to decide how results are merged.
     */
    int currentCategory;
    List<Category> categories;
    /**
     * Wrapper most recently passed along the load chain. openInfo and openVideo index into its
     * lists, so a position only points to the right post once a load has finished.
     */
    NewsWrapper news;
    int  numberOfCategories;
    ListView listView;
    ImageView gifLoader;
    List<Post> featuredPosts;
    /**
     * The list the adapter displays. arrangeArrays appends to it on most tabs and replaces it on
     * tab 1, and openInfo(String) searches it first.
     */
    List<Post> standardPosts;
    private ProgressDialog progressDialog;

    Animation loadingAnimation;
    private static final String TAG = "CategoryFragment";
    /**
     * Set by the swipe refresh. While it is set, the loader animation and list hiding are skipped,
     * and arrangeArrays builds a fresh adapter and then clears it.
     */
    boolean fromRefresh = false;
    CustomSwipeRefreshLayout rootView;
    /**
     * Paging window for the feed, video and premium requests. Callbacks slice the returned video
     * and premium lists with the same offset and limit.
     */
    int offset = 0, limit = 10;
    int mTypeList = 1;

    int numberOfPreview;
    private List<Post> featPosts;
    private List<Post> featPostsHome;

    String magazineId;
    String urlFolder;
    Issue issue;
    /**
     * Index into myApp.getIssues() of the chosen issue. It is set by the issue event and defaults
     * to 0.
     */
    int issuePosition;
    private Bus bus = MyApp.bus;
    /**
     * Otto calls this for each IssueEvent posted while the fragment is registered, and only tab 1
     * registers (see onResume). A null event is ignored.
     */
    @Subscribe
    public void receiveLeftMenyMagazineClickEvent(IssueEvent issueEvent) {
        if (issueEvent != null) {
            issuePosition = issueEvent.getPosition();
            selectMagazine(issueEvent.getPosition());
        }
    }
    /**
     * Copies the chosen issue's fields into the fragment. On tab 1 it also resets paging and news,
     * attaches a new adapter over standardPosts, and reloads every premium post of that issue,
     * because limitPosts is false. Integer.parseInt throws NumberFormatException if the preview
     * count is not a plain integer.
     */
    private void selectMagazine(int position) {
        numberOfPreview = Integer.parseInt(myApp.getIssues().get(position).getNumberOfPreview());
        magazineId = myApp.getIssues().get(position).getMagazineId();
        urlFolder = myApp.getIssues().get(position).getUrlFolder();
        issue = myApp.getIssues().get(position);
        if ( currentCategory == 1 ) {
            offset = 0;
            limit = 10;
            news = null;
            postsAdapter = new PostsAdapter(getActivity(), CategoryFragment.this, standardPosts);
            listView.setAdapter(postsAdapter);
            loadPremiumPosts(news, magazineId,false);
        }
    }

    @Override
    public void onResume() {
        // Registration happens only on tab 1, which matches the unregister in onPause.
        if(currentCategory == 1 ) {
            bus.register(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Any exception thrown while unregistering is printed and dropped, so super.onPause always
        // runs.
        try {
            if(currentCategory ==1){
                bus.unregister(this);
            }

        } catch(Exception e)  {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout, finds the services and views, chooses the list type, and then
        // starts either the deep-link magazine path or a normal loadData.
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        rootView = (CustomSwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        rootView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clears the list, news and paging flag before reloading, so the refreshed data
                // replaces the old data instead of being added to it. fromRefresh keeps the loader
                // animation hidden while the swipe spinner shows.
                standardPosts = new ArrayList<Post>();
                news = null;
                loadMore = false;
                fromRefresh = true;
                loadData(rootView);
            }
        });
        rootView.setColorSchemeResources(R.color.colorLigthRed);
        myApp = ((MyApp)getActivity().getApplication());
        myApi = myApp.getMyFeedApi();
        myApiPremium = myApp.getApiPremium();
        // The fragment must be created with an arguments bundle holding "position", otherwise
        // getArguments() is null here.
        currentCategory = getArguments().getInt("position");
        if ( currentCategory == 0){
            mTypeList = typeListHome;
        }
        else{
            mTypeList = typeListCategory;
        }
        categories = myApp.getNewsCategories();
        numberOfCategories = categories.size();
        standardPosts = new ArrayList<Post>();
        listView = (ListView) view.findViewById(R.id.list);
        gifLoader = (ImageView) view.findViewById(R.id.loadingGif);
        // The adapter holds the same list object as standardPosts until one of them is reassigned.
        // The list is hidden or shown by loadData and arrangeArrays, not by the adapter.
        postsAdapter = new PostsAdapter(getActivity(), CategoryFragment.this, standardPosts);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(postsAdapter);
        swingBottomInAnimationAdapter.setAbsListView(listView);
        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(300);
        listView.setAdapter(postsAdapter);
        // A pending deep link into category 1 that opens on tab 1 selects the linked issue, which
        // loads its premium posts through selectMagazine, and fetches that issue's css.zip in
        // place of loadData. The download callbacks only log.
        if ( (myApp.branchDeepLink) && (currentCategory == 1) && (myApp.dlCategoryId==1) ) {
            Log.i("DEEPLINK_MAGAZINE", "opening magazine..");
            magazineId = myApp.dlMagazineId;
            selectMagazine(myApp.getMagazinePosition(myApp.dlMagazineId));
            Issue issue = myApp.getMagazineById(myApp.dlMagazineId);
            if (issue!=null) {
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
        else{
            loadData(rootView);
        }
        return view;
    }


    /**
     * Dismisses the dialog and clears the field, so a second call does nothing. Any exception from
     * dismiss is dropped.
     */
    public void hideLoadingDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
        }
    }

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
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Entry point for the first page, the next page and refresh. Example: with loadMore true and
     * offset 10, offset becomes 20 and the next 10 items are requested. With loadMore false,
     * offset returns to 0, the list is emptied and, unless this is a refresh, hidden behind the
     * loader.
     */
    public void loadData(final SwipeRefreshLayout rootView) {

        if (loadMore) {
            offset += 10;
        } else {
            offset = 0;
            standardPosts.clear();
            if(!fromRefresh){
                listView.setVisibility(View.GONE);
                startAnimationLoding();
            }
        }

        if (mTypeList == typeListHome) {
            // On the home tab the feed is fetched first. loadVideos then continues the chain, so
            // the screen updates only after the video and premium steps run.
            myApi.getNewsHomeLimitTopLimitOffset(limit, offset, new Callback<NewsWrapper>() {

                @Override
                public void success(NewsWrapper newsWrapper, Response response) {

                    // A null body ends the chain here: loadVideos is not called and the loader is
                    // left running.
                    if (newsWrapper != null) {
                        // Featured posts are replaced only when the response carries them, so a
                        // page without featured posts keeps the earlier ones.
                        if (newsWrapper.getFeatured_post() != null) {
                            featPostsHome = new ArrayList<Post>(newsWrapper.getFeatured_post());
                            featuredPosts = newsWrapper.getFeatured_post();
                        }
                        // These locals shadow the fields. The field standardPosts is not changed
                        // here, and the new standard posts reach the screen inside newsWrapper
                        // through loadVideos.
                        List<Post> standardPosts = newsWrapper.getStandard_post();
                        List<Post> videoPosts = newsWrapper.getVideo_posts();

                        // populate database:
                        int numberOfFeatPosts = new Select().all().from(Post.class).where("category_id = ?", HOME_FEATURED_ID).execute().size();
                        if (numberOfFeatPosts == 0)
                            new Delete().from(Post.class).execute();
                        else
                            new Delete().from(Post.class).where("category_id = ?", HOME_FEATURED_ID).execute();

                        // Posts and their images are saved in one transaction. Each image gets its
                        // post only after post.save(), so it points at the saved row.
                        ActiveAndroid.beginTransaction();
                        try {

                            if (featuredPosts != null) {
                                for (Post p : featuredPosts) {
                                    // Type 1 marks featured rows and type 2 standard rows. The
                                    // failure path reads them back by these values.
                                    p.setType(1);
                                    p.setCategoryId("" + HOME_FEATURED_ID);
                                    p.save();
                                    for (ImagesModel i : p.getImages()) {
                                        i.setPost(p);
                                        i.save();
                                    }
                                }
                            }

                            if (standardPosts != null) {
                                for (Post p : standardPosts) {
                                    p.setType(2);
                                    p.setCategoryId("" + HOME_FEATURED_ID);
                                    p.save();
                                    for (ImagesModel i : p.getImages()) {
                                        i.setPost(p);
                                        i.save();
                                    }
                                }
                            }

                            // Marking the transaction successful before endTransaction commits it.
                            // An exception in the loop skips this line, so endTransaction rolls
                            // the inserts back and the exception still leaves the callback.
                            ActiveAndroid.setTransactionSuccessful();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }

                        // The toast appears only when the featured, standard and video lists of
                        // this response are all null or empty. Loading still continues into
                        // loadVideos.
                        if ((featuredPosts == null || featuredPosts.size() == 0)
                                && (standardPosts == null || standardPosts.size() == 0)
                                && (videoPosts == null || videoPosts.size() == 0)) {
                            Toast.makeText(getActivity(), R.string.message_no_more_posts, Toast.LENGTH_LONG).show();
                        }

                        loadVideos(newsWrapper);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Offline fallback: the cached home rows of type 1 and 2 become the new news.
                    // The cached standard list is assigned directly to the field standardPosts
                    // before loadVideos runs.
                    news = new NewsWrapper();
                    List<Post> featuredPosts = new Select().from(Post.class).where("category_id = ? and type = ?", HOME_FEATURED_ID, 1).execute();
                    news.setFeatured_post(featuredPosts);
                    featPostsHome = new ArrayList<Post>(news.getFeatured_post());
                    CategoryFragment.this.featuredPosts = news.getFeatured_post();

                    List<Post> standardPosts = new Select().from(Post.class).where("category_id = ? and type = ?", HOME_FEATURED_ID, 2).execute();
                    news.setStandard_post(standardPosts);
                    CategoryFragment.this.standardPosts = standardPosts;
                    loadVideos(news);
                }
            });

        } else {
            // Positions at or past the category count load nothing, and the loader started above
            // keeps running.
            if (currentCategory < categories.size()) {
                if (currentCategory == 1) {
                    // The id of the selected issue is used first. Otherwise the id at
                    // issuePosition is used when issues exist, and if none exist null is passed
                    // on.
                    String magazineIDString = null;
                    if (magazineId != null)
                        magazineIDString = magazineId;
                    else {
                        if(myApp.getIssues() != null && myApp.getIssues().size()>0)
                            magazineIDString = myApp.getIssues().get(issuePosition).getMagazineId();
                    }
                    // limitPosts false makes loadPremiumPosts take every premium post of the issue
                    // instead of one page.
                    loadPremiumPosts(news, magazineIDString, false);
                } else if (currentCategory == 2) {
                    // The video tab gets whatever news holds. After a reset that is null, so
                    // loadVideos starts from an empty standard list.
                    loadVideos(news);
                } else {
                    final Category category = categories.get(currentCategory);
                    final String categoryId = category.getId();
                    myApi.getNewsByCategoryAndLimit(categories.get(currentCategory).getId(), limit, offset, new Callback<NewsWrapper>() {
                        @Override
                        public void success(NewsWrapper newsWrapper, Response response) {
                            if (newsWrapper != null) {
                                if (newsWrapper.getFeatured_post() != null)
                                    featuredPosts = newsWrapper.getFeatured_post();
                            }


                            // populate database:
                            new Delete().from(Post.class).where("category_id = ?", categoryId).execute();

                            // The swipe spinner stops as soon as the response arrives, before
                            // saving and display.
                            if (rootView != null)
                                rootView.setRefreshing(false);

                            // The outer catch keeps any save failure from stopping the display, so
                            // arrangeArrays and hideLoadingDialog still run.
                            try {
                                ActiveAndroid.beginTransaction();
                                try {
                                    // featured:
                                    if (newsWrapper.getFeatured_post() != null) {
                                        for (Post p : newsWrapper.getFeatured_post()) {
                                            p.setType(1);
                                            p.setCategoryId(categoryId);
                                            p.save();
                                            for (ImagesModel i : p.getImages()) {
                                                i.setPost(p);
                                                i.save();
                                            }
                                        }
                                    }

                                    // standard
                                    if (newsWrapper.getStandard_post() != null) {
                                        for (Post p : newsWrapper.getStandard_post()) {
                                            p.setType(2);
                                            p.setCategoryId(categoryId);
                                            p.save();
                                            for (ImagesModel i : p.getImages()) {
                                                i.setPost(p);
                                                i.save();
                                            }
                                        }
                                    }

                                    ActiveAndroid.setTransactionSuccessful();
                                } finally {
                                    ActiveAndroid.endTransaction();
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                            }


                            try {
                                arrangeArrays(newsWrapper);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            hideLoadingDialog();
                        }

                        // On failure the cached featured and standard rows of this category are
                        // shown instead.
                        @Override
                        public void failure(RetrofitError error) {
                            if (rootView != null)
                                rootView.setRefreshing(false);


                            // init news if we have stored data
                            news = new NewsWrapper();
                            List<Post> standardPosts = new Select().from(Post.class).where("category_id = ? and type = ?", categoryId, 2).execute();
                            news.setStandard_post(standardPosts);

                            List<Post> featuredPosts = new Select().from(Post.class).where("category_id = ? and type = ?", categoryId, 1).execute();
                            news.setFeatured_post(featuredPosts);

                            arrangeArrays(news);
                            hideLoadingDialog();
                        }

                    });
                }

            }
        }
    }

    /**
     * Fetches the video list, removes every cached video row (type 4), converts the current page
     * of videos into Post rows and mixes them into the standard list. Tabs other than 2 then
     * continue to loadPremiumPosts.
     */
    private void loadVideos(final NewsWrapper newsWrapper) {
        news = newsWrapper;
        myApi.getVideo(limit, offset, new Callback<VideoPostWrapper>() {
            @Override
            public void success(VideoPostWrapper videoNewsWrapper, Response response) {
                new Delete().from(Post.class).where("type = ?", 4).execute();

                if (videoNewsWrapper != null) {
                    int counter = 1;
                    int offsetForVideos = offset;
                    int limitForVideos = limit;
                    List<Post> mixedListPosts;
                    if (news != null && news.getStandard_post() != null) {
                        mixedListPosts = new ArrayList<Post>(news.getStandard_post());
                    } else {
                        news = new NewsWrapper();
                        mixedListPosts = new ArrayList<Post>();
                    }

                    List<VideoPost> videoNews = videoNewsWrapper.getVideo_posts();
                    // The page is a slice of the full video list that ends at its size. Example:
                    // offset 10 and limit 10 with 25 videos gives indices 10 to 19, with 15 videos
                    // gives 10 to 14, and offset 20 with 15 videos gives no slice at all.
                    if (videoNews != null && offsetForVideos < videoNews.size()) {
                        int counterForVideos =
                                (offsetForVideos + limitForVideos < videoNews.size()) ?
                                        (offsetForVideos + limitForVideos) : videoNews.size();
                        List<Post> videoPosts = new ArrayList<Post>();
                        for (int i = offsetForVideos; i < counterForVideos; i++) {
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
                            post.setType(4);
                            // Saved with type 4 so the failure path and the next success can find
                            // these rows by type.
                            post.save();

                            for (ImagesModel image : post.getImages()) {
                                image.setPost(post);
                                image.save();
                            }

                            // Each video goes into every second slot while there is room, and
                            // later videos are appended. Example: with standard S0 to S3 and
                            // videos V0 to V2, V0 goes in at index 1 and V1 at index 3, and then 5
                            // < 5 fails, giving S0 V0 S1 V1 S2 S3 V2.
                            if (counter < mixedListPosts.size() - 1) {
                                mixedListPosts.add(counter, post);
                                counter += 2;
                            } else
                                mixedListPosts.add(post);

                            videoPosts.add(post);
                        }
                        news.setVideo_posts(videoPosts);
                        news.setStandard_post(mixedListPosts);
                    }

                    // Tabs other than 2 continue to premium posts with paging on, using the first
                    // issue when none is selected. The video tab shows its result right away.
                    if (currentCategory != 2) {
                        String magazineIDString;
                        if (magazineId != null)
                            magazineIDString = magazineId;
                        else
                            magazineIDString = myApp.getIssues().get(0).getMagazineId();
                        loadPremiumPosts(news, magazineIDString, true);
                    } else {
                        arrangeArrays(news);
                        rootView.setRefreshing(false);
                        hideLoadingDialog();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // init video news from the local storage
                news = new NewsWrapper();
                List<Post> videoNews = new Select().from(Post.class).where("type = ?", 4).execute();
                news.setStandard_post(videoNews);

                if (currentCategory != 2) {
                    String magazineIDString;
                    if (magazineId != null)
                        magazineIDString = magazineId;
                    else
                        magazineIDString = myApp.getIssues().get(0).getMagazineId();
                    loadPremiumPosts(news, magazineIDString, true);
                } else {
                    arrangeArrays(news);
                    rootView.setRefreshing(false);
                    hideLoadingDialog();
                }
            }
        });
    }


    /**
     * Fetches the premium posts of one issue and turns them into Post rows, reusing a cached row
     * with the same idString. With limitPosts true only the offset/limit page is kept. The posts
     * are then mixed into news for other tabs or replace the standard list on tab 1.
     */
    public void loadPremiumPosts(final NewsWrapper newsWrapper, final String magId, final boolean limitPosts) {
        news = newsWrapper;
        if(!fromRefresh){
            listView.setVisibility(View.GONE);
            startAnimationLoding();
        }

        myApiPremium.getPremiumPosts(magId, new Callback<List<PremiumPostModel>>() {
            @Override
            public void success(List<PremiumPostModel> premiumPostModels, Response response) {
                if (premiumPostModels != null) {
                    // The home tab also fetches css.zip for the first issue in the list.
                    if( currentCategory == 0 ) {
                        downloadCssForLatestIssue();
                    }

                    int counter = 1;
                    int offsetForPremium = offset;
                    int limitForPremium = limit;
                    List<Post> mixedListPosts;
                    if (news != null) {
                        mixedListPosts = new ArrayList<Post>(news.getStandard_post());
                    } else {
                        news = new NewsWrapper();
                        mixedListPosts = new ArrayList<Post>();
                    }

                    // The offset check comes before the limitPosts override. When offset is at or
                    // past the number of premium posts, nothing is added and news goes to
                    // arrangeArrays as it is.
                    if (offsetForPremium < premiumPostModels.size()) {
                        // Example: offset 0 and limit 10 with 4 premium posts gives indices 0 to
                        // 3. When limitPosts is false the range becomes the whole list.
                        int counterForPremium =
                                (offsetForPremium + limitForPremium < premiumPostModels.size()) ?
                                        (offsetForPremium + limitForPremium) : premiumPostModels.size();

                        if (!limitPosts) {
                            offsetForPremium = 0;
                            counterForPremium = premiumPostModels.size();
                        }

                        List<Post> premiumPosts = new ArrayList<Post>();
                        ActiveAndroid.beginTransaction();
                        try {
                            for (int i = offsetForPremium; i < counterForPremium; i++) {
                                PremiumPostModel premium = premiumPostModels.get(i);
                                // Looking the post up by idString keeps a post that is already
                                // cached from being inserted a second time.
                                Post post = new Select().from(Post.class).where( "idString = ?", premium.getId() ).executeSingle();

                                // Image URLs are built from the premium_endpoint resource, the
                                // issue id and the post id. For issue M, post B and list image L
                                // the index image is
                                // <endpoint>/M/distribute/blocks/B/images/L/640x426.jpg.
                                String imagesURL = myApp.getString(R.string.premium_endpoint) + "/" + magId + "/distribute/blocks/" + premium.getId() + "/images/";

                                if (post == null) {
                                    post = new Post();

                                    post.setMagId(magId);
                                    post.setPostId(premium.getId());
                                    post.setIdString(premium.getId());
                                    post.setTitle(premium.getTitle());
                                    post.setHtmlURL(premium.getContent());
                                    post.setDescription(premium.getContent());
                                    post.setIndexImage(imagesURL + premium.getListImage() + "/640x426.jpg");
                                    post.setCategory(premium.getSectionName());

                                    post.setType(3);
                                    post.setPremium(true);
                                    // A failed post save is printed and the images are still built
                                    // and linked to the post object.
                                    try {
                                        post.save();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    List<ImagesModel> images = new ArrayList<ImagesModel>();
                                    try {
                                        if (premium.getImages() != null) {
                                            for (PremiumPostImage m : premium.getImages()) {
                                                ImagesModel im = new ImagesModel();
                                                im.setImgUrl(imagesURL + m.getId() + "/640x426.jpg");
                                                im.setImgDescription(m.getCaption());
                                                im.setPost(post);
                                                images.add(im);
												im.save();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    post.setImages(images);
                                }
                                else {
                                    // An existing row keeps its fields and only gets its postId
                                    // filled in when it is missing. Its image list is rebuilt from
                                    // the response and saved again on every load.
                                    if ( post.getPostId() == null )
                                        post.setPostId(premium.getId());
                                    List<ImagesModel> images = new ArrayList<ImagesModel>();
                                    if (premium.getImages() != null) {
                                        for (PremiumPostImage m : premium.getImages()) {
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
                        } finally {
                            ActiveAndroid.endTransaction();
                        }

                        // Outside tab 1, premium posts go into every third slot while there is
                        // room. Example: with standard S0 to S5 and premium P0 and P1, P0 goes in
                        // at index 1 and P1 at index 4, giving S0 P0 S1 S2 P1 S3 S4 S5.
                        if( currentCategory != 1 ) {
                            for (int i = offsetForPremium; i < counterForPremium; i ++) {
                                // premiumPosts holds only this page, starting at index 0.
                                if (i - offsetForPremium < premiumPosts.size()) {
                                    Post post = premiumPosts.get(i - offsetForPremium);
                                    if (counter < mixedListPosts.size() - 1) {
                                        mixedListPosts.add(counter, post);
                                        counter += 3;
                                    } else
                                        mixedListPosts.add(post);
                                }
                            }
                            news.setStandard_post(mixedListPosts);
                        }
                        else {
                            // Tab 1 shows only the premium posts of the issue, dropping anything
                            // news held before.
                            news.setStandard_post(premiumPosts);
                        }
                    }

                    try {
                        arrangeArrays(news);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When premiumPostModels is null none of this runs, so the spinner and loader
                    // are not stopped.
                    rootView.setRefreshing(false);
                    hideLoadingDialog();
                }
            }

            // Offline fallback: every cached premium row (type 3), from any issue, becomes the
            // standard list.
            @Override
            public void failure(RetrofitError error) {
                // fetch local records
                news = new NewsWrapper();
                List<Post> premiumNews = new Select().from(Post.class).where("type = ?", 3).execute();
                news.setStandard_post(premiumNews);
                arrangeArrays(news);
                rootView.setRefreshing(false);
                hideLoadingDialog();
            }
        });
    }

    /**
     * Opens the first post whose id matches, searching standardPosts first and then featPosts when
     * it is set, or featuredPosts otherwise. When nothing matches, nothing opens.
     */
    public void openInfo(String postId) {
        for (int i = 0; i < standardPosts.size(); i++) {
            if (standardPosts.get(i) != null && standardPosts.get(i).getPostId() != null) {
                if (standardPosts.get(i).getPostId().equals(String.valueOf(postId))) {
                    gotoDetail(standardPosts, i);
                    return;
                }
            }
        }

        if (featPosts != null) {
            for (int i = 0; i < featPosts.size(); i++) {
                if (featPosts.get(i).getPostId().equals(String.valueOf(postId))) {
                    gotoDetail(featPosts, i);
                    return;
                }
            }
        } else if (featuredPosts != null) {
            for (int i = 0; i < featuredPosts.size(); i++) {
                if (featuredPosts.get(i).getPostId().equals(String.valueOf(postId))) {
                    gotoDetail(featuredPosts, i);
                    return;
                }
            }
        }

    }

    /**
     * Maps a list position and type to the list that the detail screen pages through. For type 0
     * the featured posts come before the standard posts, so with 3 featured posts position 4 opens
     * standardPosts[1]. Any type not handled opens the gallery for the top-news item at
     * myApp.currentDetailPostPosition, starting at image "position".
     */
    public void openInfo(int position, int type) {
        if (type == 2) {
            gotoDetail(postsAdapter.getVideoPosts(), position);

        } else if (type == 0) {
            List<Post> posts = new ArrayList<Post>();
            if (news.getFeatured_post() != null) {
                posts.addAll(news.getFeatured_post());
            }
            posts.addAll(standardPosts);

            gotoDetail(posts, position);
        } else if (type == 2) {
            gotoDetail(news.getStyle_academie_post(), position);
        } else if (type == 5) {
            gotoDetail(news.getSexactu_posts(), position);
        } else if (type == 4) {
            gotoDetail(news.getVideo_posts(), position);
        } else {
            Intent intent = new Intent(getActivity(),
                    BigGalleryPostsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putParcelable("post",
                    myApp.getTopNews().getTop_contents()
                            .get(myApp.currentDetailPostPosition));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * Same mapping as the two-argument version, except that type 0 pages through a copy of
     * news.getVideo_posts().
     */
    public void openInfo(int position, int type, Post post) {
        if (type == 0) {
            List<Post> posts = new ArrayList<Post>();
            posts.addAll(news.getVideo_posts());
            gotoDetail(posts, position);
        } else if (type == 2) {
            gotoDetail(news.getStyle_academie_post(), position);
        } else if (type == 5) {
            gotoDetail(news.getSexactu_posts(), position);
        } else if (type == 4) {
            gotoDetail(news.getVideo_posts(), position);
        } else {
            Intent intent = new Intent(getActivity(),
                    BigGalleryPostsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putParcelable("post",
                    myApp.getTopNews().getTop_contents()
                            .get(myApp.currentDetailPostPosition));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * Shared end point of every load path. It stores the wrapper, stops the loader, merges the
     * standard posts into the displayed list, hands everything to the adapter, and then opens a
     * pending deep-linked post that belongs to this tab.
     */
    void arrangeArrays(NewsWrapper newsWrapper) {

        news = newsWrapper;
        // After a refresh, a new adapter is attached so the list view starts clean. fromRefresh is
        // cleared so the next page load does not do this again.
        if (fromRefresh) {
            fromRefresh = false;
            // to reset listView
            postsAdapter = new PostsAdapter(getActivity(), CategoryFragment.this, standardPosts);
            listView.setAdapter(postsAdapter);
        }
        stopAnimationLoding();
        List<Post> standardList = newsWrapper.getStandard_post();
        // Tab 1 replaces the displayed list each time. Other tabs append, which is how "load more"
        // pages add up, while loadData empties the list before a first page.
        if ( currentCategory == 1 ) {
            standardPosts = new ArrayList<Post>();
            if (standardList != null)
                standardPosts.addAll(standardList);
        }
        else {
            if (standardList != null)
                standardPosts.addAll(standardList);
        }

        // Wrappers built in the video and premium steps have no featured posts, so the last
        // featured list fetched is put back in.
        if ( news.getFeatured_post() == null ) {
            news.setFeatured_post(featuredPosts);
        }

        // The home tab gives the adapter issue 0, and other tabs give the selected issue.
        int issPosition;
        if (currentCategory == 0 ) {
            issPosition = 0;
        }
        else {
            issPosition = issuePosition;
        }
        if (postsAdapter != null) {
            postsAdapter.setData(standardPosts, news, mTypeList, currentCategory, issPosition);
            postsAdapter.notifyDataSetChanged();
        } else {
            postsAdapter.setData(standardPosts, news, mTypeList, currentCategory, issPosition);
            postsAdapter.notifyDataSetChanged();
        }

        // An empty result leaves the list hidden.
        if (standardPosts.size() > 0) {
            listView.setVisibility(View.VISIBLE);
        }
        // A first page or a refresh scrolls back to the top, while paging keeps the scroll
        // position.
        if (!loadMore) {
            listView.setSelectionAfterHeaderView();
        }
        hideLoadingDialog();
        rootView.setRefreshing(false);

        // now we can open the deep-linked post:
        if (myApp.getCategoryIndex(myApp.dlCategoryId) == currentCategory ) {
            if (myApp.dlCategoryId == 1) {
                openInfo(myApp.dlMagazinePostId);
            }else
                openInfo(""+myApp.dlPostId);

            if (myApp.dlCategoryId>=0)
                myApp.dlCategoryId=-1;

            if (myApp.dlPostId>=0)
                myApp.dlPostId=-1;
        }
    }


    /**
     * The cast requires the host activity to be NewsActivity, otherwise a ClassCastException is
     * thrown.
     */
    void gotoDetail(
            List<Post> posts,
            int current
    ) {
        ((NewsActivity) getActivity()).openDetailsActivityTablet(current, posts, null);
    }

    /**
     * Shows the loader image pulsing from full to 30% opacity every 500 ms, reversing without end.
     * The animation is built once and reused.
     */
    public void startAnimationLoding() {
        gifLoader.setVisibility(View.VISIBLE);
        if (loadingAnimation == null) {
            loadingAnimation = new AlphaAnimation(1F, .3F);
            loadingAnimation.setDuration(500);
            loadingAnimation.setRepeatMode(Animation.REVERSE);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            loadingAnimation.setFillAfter(true);
        }
        gifLoader.startAnimation(loadingAnimation);
    }

    public void stopAnimationLoding() {
        gifLoader.clearAnimation();
        gifLoader.setVisibility(View.GONE);
    }

    /**READER*/

    public void openIssue() {
        // Falls back to the issue at issuePosition when no issue has been selected.
        if (magazineId == null) {
            magazineId = myApp.getIssues().get(issuePosition).getMagazineId();
        }
        Boolean magazineBought = myApp.isMagazineBought(magazineId);
        boolean subscribed = myApp.isUserSubscribed();
        // The reader opens when the issue is bought, the user is subscribed, or the issue's
        // product id equals "free_sku" in any letter case. Otherwise the buy dialog opens with the
        // last displayed post, so standardPosts must not be empty.
        if (!magazineBought && !subscribed && !(myApp.getIssues().get(issuePosition).getProductId().equalsIgnoreCase("free_sku"))) {
            //it is not purchased!
            FragmentManager fm = getActivity().getSupportFragmentManager();
            BuyMagazineDialogFragment dialogFragment = new BuyMagazineDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("post",standardPosts.get(standardPosts.size()-1));
            dialogFragment.setArguments(bundle);
            dialogFragment.show(fm, "fragment_premium");
        } else {
            // The download starts before the reader opens, so files keep arriving while the reader
            // is shown.
            startDownload();
            openReader();
        }
    }
    void openReader()
    {
        // Passes the issue id and the issue object to ReaderActivity. issue is set only by
        // selectMagazine.
        Intent goReaderActivity = new Intent(getActivity(), ReaderActivity.class);
        goReaderActivity.putExtra("magazineId", magazineId);
        goReaderActivity.putExtra("issue", issue);
        getActivity().startActivity(goReaderActivity);

    }

    /**DOWNLOADER*/

    List<String> downloadFiles;
    /**
     * Kept in step with downloadFiles: the same index holds a file's URL and its id. Any
     * reordering must move both lists together, as setPagePriorityDownload does.
     */
    List<Integer> downloadFilesIds;

    /**
     * totalFiles counts the extra files plus the pages, and numDownloadedFiles counts those found
     * on disk or downloaded. While queue index p is downloading, nextPage equals p.
     */
    int totalFiles;
    int numDownloadedFiles;
    int nextPage;

    /**
     * Resets the counters and queues. It must run before createDownloadArrays fills them.
     */
    void initDownload() {
        numDownloadedFiles = 0;
        downloadFiles = new ArrayList<String>();
        downloadFilesIds = new ArrayList<Integer>();
    }
    /**
     * Stores the issue's pages and sections through the data manager and queues every file whose
     * local copy is missing. Example: 2 extras and 30 pages give totalFiles 32, and if css.zip is
     * already on disk, numDownloadedFiles starts at 1 and 31 files are queued.
     */
    void createDownloadArrays(PageWrapper pageWrapper, String[] additionFiles) {
        myApp.getDataManger().insertPages( pageWrapper.getPages(), magazineId );
        myApp.getDataManger().insertSections( pageWrapper.getSections(), magazineId );

        totalFiles = additionFiles.length + pageWrapper.getPages().size() ;

        // create list to download!
        for (int i=0; i<additionFiles.length; i++) {
            String mLocalUrl = Constants.CN_DIRECTORY_PATH+magazineId+"/"+additionFiles[i];
            if (!StorageUtils.existsFile(mLocalUrl)) {
                // Extra files are ids by position in their list; pages below use the page id.
                downloadFilesIds.add(i);
                downloadFiles.add(urlFolder+additionFiles[i]);
            } else {
                // File already exists... file is downloaded!
                numDownloadedFiles++;
            }
        }
        for (int i=0; i<pageWrapper.getPages().size(); i++) {
            // Page files are stored under the last segment of their URL, so "a/b/p12.zip" is
            // checked as p12.zip in the issue's folder.
            String path = pageWrapper.getPages().get(i).getUrlcontent();
            int pid = pageWrapper.getPages().get(i).getId();
            String [] urlParts = path.split("/");
            String fileName = urlParts[urlParts.length-1];
            String mLocalUrl = Constants.CN_DIRECTORY_PATH+magazineId+"/"+fileName;
            if (!StorageUtils.existsFile(mLocalUrl)) {
                downloadFilesIds.add(pid);
                downloadFiles.add(path);
            } else {
                // File already exists... file is downloaded!
                numDownloadedFiles++;
            }
        }
        // Starts the chain of sequential downloads at the first queued file.
        downloadPage(0);
    }

    /**
     * Pages of the issue being downloaded. They are passed to the observers on each finished file.
     */
    private List<Page> magPages;

    /**
     * Uses the first issue's id and folder when none is selected, resets the queue, and fetches
     * the page list of the issue. A failed fetch leaves the queue empty.
     */
    public void startDownload() {
        if (magazineId == null)
            magazineId = myApp.getIssues().get(0).getMagazineId();

        if (urlFolder == null)
            urlFolder = myApp.getIssues().get(0).getUrlFolder();

        initDownload();
        ((NewsActivity)getActivity()).myApi.getMagazine(magazineId, new Callback<PageWrapper>() {
            @Override
            public void success(PageWrapper pageWrapper, Response response) {
                // The two extra archives for each issue are queued before the pages.
                createDownloadArrays(pageWrapper, new String[]{"css.zip", "thumbnails.zip"});
                magPages = pageWrapper.getPages();

            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Downloads queued files one at a time, moving on only after the current one finishes. A file
     * whose unpacked folder (its name without ".zip") already exists is skipped and counted. A
     * download failure stops the chain, and the files after it stay queued.
     */
    public void downloadPage(final int page) {
        if (downloadFiles.size()>page) {
            final String path = downloadFiles.get(page);
            String [] urlParts = path.split("/");
            String fileName = urlParts[urlParts.length-1];
            if (StorageUtils.existsDirectory(magazineId+"/"+fileName.replace(".zip",""))) {
                nextPage = page + 1;
                numDownloadedFiles++;
                downloadPage(nextPage);
            } else {
                DataManager.get().downlodPageZip(magazineId, path, new DataManager.DownloadCallback() {

                    @Override
                    public void handleSuccess() {
                        // notify observers that the page is available
                        nextPage = page + 1;
                        numDownloadedFiles++;
                        try {
                            // Observers get the finished file's id, which is the page id for pages
                            // or the queue index for the extras. Errors from the observers are
                            // printed, so the chain still goes on.
                            myApp.observerablModel.triggerObservers(downloadFilesIds.get(page), magazineId, magPages );
                        }
                        catch(Exception e) {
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
    }

    /**********************************************************************************************/
    /*SCREEN*/
    private int oldOrientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change recalculates the ad slots and redraws the list.
        if ( newConfig.orientation != oldOrientation ) {
            postsAdapter.recalculateAdPostsPositions(newConfig.orientation);
            oldOrientation = newConfig.orientation;
            postsAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Moves a queued file to just after the one in progress so it is fetched next. Nothing changes
     * if the path is not queued after the one in progress or there is no later slot.
     */
    public void setPagePriorityDownload(String path) {
        // Example: while queue index 3 is downloading (nextPage 3) and the path sits at index 8 of
        // 10, both lists move that entry to index 4, so it is fetched next. A path at index 3 or
        // earlier, or one not queued, leaves the queue as it is.
        int k=-1;
        for (int i=0; i<downloadFiles.size(); i++) {
            if (downloadFiles.get(i).equals(path)) {
                k = i;
                break;
            }
        }
        if (k > nextPage) {
            String s = downloadFiles.get(k);
            int sid=downloadFilesIds.get(k);
            if (nextPage+1<downloadFiles.size()) {
                // remove it from old position and add it to next position
                downloadFiles.remove(k);
                downloadFilesIds.remove(k);
                downloadFiles.add(nextPage + 1, s);
                downloadFilesIds.add(nextPage + 1, sid);
            }
        }
    }

    /**
     * Fetches css.zip of the first issue in the list. Success does nothing and failure is only
     * logged.
     */
    public void downloadCssForLatestIssue(){
        Issue lastIssue = myApp.getIssues().get(0);
        if (lastIssue!=null) {
            DataManager.get().downlodPageZip(lastIssue.getMagazineId(), lastIssue.getUrlFolder() + "css.zip", new DataManager.DownloadCallback() {

                @Override
                public void handleSuccess() {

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
