/*
 * Shows a swipeable series of posts, one DetailsFragment per page, and lets the reader share the
 * post on screen. onCreate reads the post list, start index and category from the intent, builds
 * the pager, and keeps currentPage and the application's currentDetailPostPosition in step with
 * the selected page. scrollNextPost, getNextPostTitle and gotoGallery are public helpers that work
 * from the same list and page index. Sharing turns the current post into a deep link through the
 * Branch library and hands the short link to ShareHelper.
 */
package com.dorlador.gq.india.activity.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BigGalleryPostsActivity;
import com.dorlador.gq.india.activity.PaymentNoSlidingActivity;
import com.dorlador.gq.india.adapter.tablet.DetailsPagerAdapter;
import com.dorlador.gq.india.data.ShareHelper;
import com.dorlador.gq.india.fragment.tablet.DetailsFragment;
import com.dorlador.gq.india.models.NewsWrapper;
import com.dorlador.gq.india.models.PhotoData;
import com.dorlador.gq.india.models.Post;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class DetailsActivity extends PaymentNoSlidingActivity {

    @InjectView(R.id.detailsFragmentPager)
    ViewPager detailsFragmentPager;

    @InjectView(R.id.btnBack)
    ImageView btnBack;

    @InjectView(R.id.btnShare)
    ImageView btnShare;

    @InjectView(R.id.txtCategory)
    TextView txtCategory;

    /**
     * Post list behind the pager, taken from the "posts" extra or, when that is absent, from the
     * static MyApp.newsWrapper.
     */
    NewsWrapper newsWrapper;

    int startPosition;

    /**
     * Index of the page on screen; share and scrollNextPost read it, so it has to follow every
     * onPageSelected.
     */
    int currentPage;
    PhotoData photoData;
    /**
     * Numeric category from the "categoryId" extra; it stays 0 when the extra is absent, and share
     * maps 0 to "home".
     */
    private int categoryId;

    MyApp app;

    DetailsPagerAdapter detailsPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        ButterKnife.inject(this);
        Bundle b = getIntent().getExtras();
        // A list passed in the intent takes precedence over the copy held on MyApp.
        if (b.getSerializable("posts") != null) {
            this.newsWrapper = (NewsWrapper) b.getSerializable("posts");
        } else {

            try {
                this.newsWrapper = MyApp.newsWrapper;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        startPosition = getIntent().getIntExtra("currentPosition", 0);
        currentPage = startPosition;
        photoData = (PhotoData) getIntent().getSerializableExtra("photoData");

        if (getIntent().hasExtra("category")) {
            // replace removes every occurrence of the literal, not only a leading one, before the
            // name is shown in the header.
            txtCategory.setText(getIntent().getStringExtra("category").replace("GQ", ""));
        }

        if (getIntent().hasExtra("categoryId")) {
            // The id arrives as a string extra and is parsed to an int here; a value that is not a
            // whole number makes parseInt throw during onCreate.
            categoryId = Integer.parseInt(getIntent().getExtras().getString("categoryId", ""));
        }

        app = (MyApp) getApplication();
        app.currentDetailPostPosition = startPosition;

        detailsPagerAdapter = new DetailsPagerAdapter(this, getSupportFragmentManager(), newsWrapper, startPosition);
        detailsFragmentPager.setAdapter(detailsPagerAdapter);
        detailsFragmentPager.setCurrentItem(startPosition);

        // Show Premium dialog
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page change listener is attached only after setCurrentItem, so the start
                // page is never reported to onPageSelected. This task, run one second later on the
                // main thread, shows the premium dialog for that page instead, and any exception
                // it hits is printed and ignored.
                try {
                    DetailsFragment df = (DetailsFragment) detailsPagerAdapter.instantiateItem(detailsFragmentPager, startPosition);
                    df.showPremiumSubscriptionDialog();
                    if (newsWrapper.getStandard_post() != null) {
                        newsWrapper.getStandard_post().get(startPosition).isPremium();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

        detailsFragmentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {

                // Records the new index and then dismisses the premium dialogs on the neighbouring
                // pages, so only the selected page shows one. The bounds checks skip i-1 on the
                // first page and i+1 on the last; with 5 pages and i = 4, only page 3 is touched.
                app.currentDetailPostPosition = i;
                currentPage = i;
                DetailsFragment df = (DetailsFragment) detailsPagerAdapter.instantiateItem(detailsFragmentPager, i);

                if (i > 0) {
                    DetailsFragment dfLoop = (DetailsFragment) detailsPagerAdapter.instantiateItem(detailsFragmentPager, i - 1);
                    dfLoop.dismissPremiumDialog();
                }
                if (i < detailsPagerAdapter.getCount() - 1) {
                    DetailsFragment dfLoop = (DetailsFragment) detailsPagerAdapter.instantiateItem(detailsFragmentPager, i + 1);
                    dfLoop.dismissPremiumDialog();
                }
                currentPage = i;
                app.currentDetailPostPosition = i;

                df.showPremiumSubscriptionDialog();


                btnShare.setVisibility(View.VISIBLE);


            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares the post held by the fragment at currentPage, so it always follows the
                // last page selected.
                DetailsFragment df = (DetailsFragment) detailsPagerAdapter.instantiateItem(detailsFragmentPager, currentPage);

                Post post = df.getPost();

                share(post);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }


    /**
     * Moves forward one page unless the pager is already on the last one; with 5 pages and
     * currentPage 4 nothing happens. The page change reaches onPageSelected, which updates
     * currentPage.
     */
    public void scrollNextPost() {

        if (currentPage < detailsPagerAdapter.getCount() - 1) {
            detailsFragmentPager.setCurrentItem(currentPage + 1);
        }

    }

    /**
     * Returns the title of the post after position, or the reached_last_post string when position
     * is the last index. For a list of 3, position 1 gives the title of post 2 and position 2
     * gives the string. Any exception, such as a missing list, leaves the empty string.
     */
    public String getNextPostTitle(int position) {

        String title = "";

        try {
            if (position < newsWrapper.getStandard_post().size() - 1) {
                Post post = newsWrapper.getStandard_post().get(position + 1);
                title = post.getTitle();
            } else {
                title = getString(R.string.reached_last_post);
            }
        } catch (Exception ex) {

        }

        return title;

    }

    /**
     * Starts BigGalleryPostsActivity with the index under "position" and the post as a Parcelable
     * under "post"; the started activity has to read the same keys.
     */
    public void gotoGallery(int position, Post post) {
        Intent intent = new Intent(this, BigGalleryPostsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelable("post", post);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Stores the post image on the application, maps categoryId to a path segment, and builds a
     * Branch content object and link properties from them. The short link is then requested
     * asynchronously, and ShareHelper is started only when it comes back without an error, so a
     * failed request shows nothing.
     */
    void share(final Post post) {

        app.currentPostImageUrl = post.getIndexImage();
        String catId = String.format("%d", categoryId);
        Log.i("DEEPLINK_DETAILS", "catId: " + catId);

        Log.i("DEEPLINK_DETAILS", "postId: " + post.getPostId() + "id: " + post.getId());
        Log.i("DEEPLINK_DETAILS", "link: " + post.getLink());

        // Ids 0, 1 and 2 map to home, magazine and video. Any other id keeps its number, so
        // categoryId 7 gives the path "feed/7/<postId>".
        switch (categoryId) {
            case 0:
                catId = "home";
                break;
            case 1:
                catId = "magazine";
                break;
            case 2:
                catId = "video";
                break;
        }

        // A post id containing a hyphen is treated as a magazine post whatever the category; for
        // example, id "12-3" under category 2 gives "feed/magazine/12-3".
        if (post.getPostId().contains("-"))
            catId = "magazine";

        // The same feed path feeds the canonical identifier and the "link" metadata. For magazine
        // posts the description is the text of getHtmlURL with its tags stripped by Html.fromHtml;
        // other posts use their description.
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("item/feed/" + catId + "/" + post.getPostId())
                .setTitle(post.getTitle())
                .setCanonicalUrl(post.getLink())
                .setContentDescription(catId=="magazine"? Html.fromHtml(post.getHtmlURL()).toString(): Html.fromHtml(post.getDescription()).toString())
                .setContentImageUrl(post.getIndexImage())
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("link", "feed/" + catId + "/" + post.getPostId());

        // The control parameters set where the link opens on desktop, iOS and Android, and the
        // deeplink path repeats the feed path so the app can reopen the same post. On desktop,
        // magazine posts go to a fixed subscription page and all others go to the post's own link.
        LinkProperties lp = new LinkProperties()
                .setFeature("sharing")
                .addControlParameter("$desktop_url", catId=="magazine"? "http://www.publisher.example/subscription/": post.getLink())
                .addControlParameter("$ios_url", "https://itunes.apple.com/in/app/gq-india-more-than-a-magazine/id458112404?mt=8")
                .addControlParameter("$android_url", "https://play.google.com/store/apps/details?id=com.dorlador.gq.india")
                .addControlParameter("$deeplink_path", "feed/" + catId + "/" + post.getPostId());

        buo.generateShortUrl(this, lp, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    Log.i("DEEPLINK_DETAILS", "got my Branch link to share: " + url);

                    // ShareHelper receives the title twice, around the short link, and the premium
                    // flag is set before shareTablet runs.
                    ShareHelper shareHelper = new ShareHelper(DetailsActivity.this, post.getTitle(),
                            url, post.getTitle());
                    shareHelper.setPremium(post.isPremium());
                    shareHelper.shareTablet();
                }
            }
        });
    }
}
