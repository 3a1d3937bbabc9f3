/*
 * Shows one post on a tablet: an image pager, title and byline, ads, and the article body rendered
 * in a WebView whose height is fitted to its content. onCreate reads the post from the arguments.
 * onCreateView binds the views, configures the WebView and, when a post is present, runs
 * fillViews, which picks the image list, sets labels, buttons and ads, and loads either a built
 * HTML page or the post's own premium HTML. Once the page finishes loading, JavaScript reports the
 * height of the element with id x back through resize, which sizes the WebView and hides its
 * spinner.
 */
package com.dorlador.gq.india.fragment.tablet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.activeandroid.query.Select;
import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BigGalleryPostsActivity;
import com.dorlador.gq.india.activity.DetailPostActivity;
import com.dorlador.gq.india.activity.VideoActivity;
import com.dorlador.gq.india.data.ShareHelper;
import com.dorlador.gq.india.models.ImagesModel;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.utils.Constants;
import com.dorlador.gq.india.utils.ViewUtils;
import com.dorlador.gq.india.widgets.pager.ImageScrollLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

public class DetailsFragment extends Fragment implements View.OnClickListener {
    Post post;
    int position;
    int categoryId;
    MyApp myApp;
    /**
     * Filled by setupWebView and read by fillWebViewPremium, so setupWebView has to run before
     * fillViews, as onCreateView does.
     */
    List<String> cssStrings;
    @InjectView(R.id.titlePost)
    TextView titlePost;
    @InjectView(R.id.imageScrollLoader)
    ImageScrollLoader imageScrollLoader;
    @InjectView(R.id.btnBack)
    ImageButton btnBack;
    @InjectView(R.id.btnShare)
    ImageButton btnShare;
    @InjectView(R.id.btnDiaporama)
    ImageView btnDiaporama;
    @InjectView(R.id.play)
    ImageView playVideoBtn;
    @InjectView(R.id.premiumShowLinear)
    LinearLayout premiumShowLinear;
    @InjectView(R.id.premiumHideLinear)
    LinearLayout premiumHideLinear;
    @InjectView(R.id.premiumImageDescription)
    TextView premiumImageDescription;
    @InjectView(R.id.date)
    TextView dateAuthorCategoryTextView;
    @InjectView(R.id.relAdBanner)
    RelativeLayout relAdBanner;
    @InjectView(R.id.relAd)
    RelativeLayout relAdRectangle;
    @InjectView(R.id.darkenOverlay)
    RelativeLayout darkenOverlay;
    @InjectView(R.id.webview)
    WebView webview;
    @InjectView(R.id.progressWebView)
    ProgressBar progressWebView;
    PremiumPostDialogFragment premiumPostDialog;
    /**
     * Set once the subscription dialog is shown and cleared by dismissPremiumDialog, so repeated
     * calls to showPremiumSubscriptionDialog add at most one dialog.
     */
    private boolean premiumDialogShown = false;

    /**
     * Cached in onCreate so that resize, which is called from the WebView's JavaScript thread, can
     * post work to the UI thread.
     */
    private Activity activity;

    public Post getPost() {
        return post;
    }

    /**
     * Fades the overlay to fully opaque over 200 ms; lighten runs the reverse fade to transparent.
     */
    public void darken() {
        darkenOverlay.animate().alpha(1).setDuration(200);
    }

    public void lighten() {
        darkenOverlay.animate().alpha(0).setDuration(200);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a serializable "post" and may carry an int "position", which
        // defaults to 0 when absent.
        post = (Post) getArguments().getSerializable("post");
        position = getArguments().getInt("position");

        myApp = (MyApp) getActivity().getApplication();
        activity = getActivity();
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // View binding must come before setupWebView and fillViews, because both use the injected
        // fields.
        View view = inflater.inflate(R.layout.fragment_details_post_tablet, null);
        ButterKnife.inject(this, view);

        setupWebView();
        if (post != null) {
            fillViews();
        }

        return view;
    }

    /**
     * Builds the image URL list in arrImages, fills labels and buttons, then loads the body HTML.
     * The premium flag decides which HTML path and which header block are used.
     */
    private void fillViews() {
        List<ImagesModel> arr = null;
        ArrayList<String> arrImages = new ArrayList<>();

        String html = post.getDescription();
        String indexDescription = post.getIndexDescription();

        // The images come from the post itself when present; otherwise, if the post has an id
        // string, they are queried from the ImagesModel table by the post's temp id. If neither
        // holds, arr stays null, and the slideshow button and ads are left as the layout set them.
        if (post.getImages() != null) {
            arr = post.getImages();
        } else if (post.getIdString() != null) {
            arr = new Select().from(ImagesModel.class).where("post = ?", post.getTempIdForParcable()).execute();
        }

        showHidePremiumPostTitles(post);

        // Produces a byline such as "date / category / author" from the post's three fields.
        dateAuthorCategoryTextView.setText(String.format("%s / %s / %s", post.getDate(), post.getCategory(), post.getAuthor()));
        titlePost.setText(post.getTitle().toUpperCase());


        setupVideoPlayButtons();
        if (arr != null) {
            setupDiaporamaBtn(arrImages, arr);
            setupAdsInDetails(arr);
        }

        for (int i = 3; i < arrImages.size(); i = i + 4) {
            if (post.isPremium()) {
            }
        }

        // Clears any previously shown page before new HTML is loaded into the same WebView.
        webview.loadUrl("about:blank");
        post.setTempIdForParcable(post.getId());
        imageScrollLoader.setPost(post);

        if (!post.isPremium()) {
            fillWebViewStandard(arrImages, html, indexDescription);
        } else {
            fillWebViewPremium(arrImages);
        }

        imageScrollSetupAndAnalytics();

        if (post.isPremium()) {
            // Posts the premium event on the bus one second later, on the thread that runs
            // fillViews.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    DetailPostActivity.PremiumPostAppearedEvent event = new DetailPostActivity.PremiumPostAppearedEvent();
                    event.setPost(post);
                    MyApp.bus.post(event);
                }
            }, 1000);
        }
    }

    private void imageScrollSetupAndAnalytics() {
        // Only page selection is handled: it records a screen view and updates the caption for the
        // new page.
        imageScrollLoader.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) {

            }

            @Override public void onPageSelected(int pageIndex) {
                myApp.sendScreenViewEvent("NF/" + post.getCategory() + "/Diaporama_detail/" + post.getTitle());
                fillText(pageIndex, post);
            }

            @Override public void onPageScrollStateChanged(int i) {

            }
        });
        // Opens the full gallery at the page currently shown in the pager.
        imageScrollLoader.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gotoGallery(imageScrollLoader.getCurrentItem());
            }
        });
        // Records the screen view for the first page. A failure here is printed and does not stop
        // the view from being built.
        try {
            myApp.sendScreenViewEvent("NF/" + post.getCategory() + "/Diaporama_detail/" + post.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the images in the pager, then loads the post's own HTML with the magazine's CSS
     * inlined.
     */
    private void fillWebViewPremium(ArrayList<String> arrImages) {
        imageScrollLoader.setData(arrImages, 380, 1, categoryId);

        // The post's HTML is edited as text, and its article element gets id x so the
        // onPageFinished script can measure its height.
        String htmlPremium = post.getHtmlURL().replace("<article>", "<article id=\"x\">");

        StringBuilder builder = new StringBuilder();
        // Joins the CSS texts one per line so they can be placed inside a single style element
        // just before the closing head tag.
        for (String string : cssStrings) {
            builder.append(string + "\n");
        }

        // Apply css strings
        String htmlWithInlineCss = htmlPremium.replace("</head>", String.format("<style>%s</style></head>", builder.toString()));
        // Resolves the {css_path} placeholder to the magazine's local directory, CN_DIRECTORY_PATH
        // followed by the magazine id and a slash.
        htmlWithInlineCss = htmlWithInlineCss.replace("{css_path}", "file://" + Constants.CN_DIRECTORY_PATH + post.getMagId() + "/");
        Log.i("GQ", "URL: " + Constants.CN_DIRECTORY_PATH + post.getMagId() + "/");

        // With the site's base URL, relative links in the HTML resolve against that site instead
        // of against the local data.
        webview.loadDataWithBaseURL("http://www.gqindia.com/", htmlWithInlineCss, "text/html", "utf-8", null);
    }

    /**
     * Builds a fixed HTML page from the post's index description and body and loads it with the
     * same base URL as premium posts.
     */
    private void fillWebViewStandard(ArrayList<String> arrImages, String html, String indexDescription) {
        imageScrollLoader.setData(arrImages, 380, 1, categoryId);
        // The template has two %s slots, the italic intro and the body. The doubled percent sign
        // becomes a single % after formatting, giving width 100%.
        String template = "<html><head>" +
                "<style>" +
                "@font-face { font-family: 'Lato-Regular'; src: url('file:///android_asset/Lato-Regular.ttf'); } " +
                "@font-face { font-family: 'Lato-Italic'; src: url('file:///android_asset/Lato-Italic.ttf'); } " +
                "@font-face { font-family: 'Lato-Regular'; src: url('file:///android_asset/Lato-Regular.ttf'); } " +
                "@font-face { font-family: 'Lato-Semibold'; src: url('file:///android_asset/Lato-Semibold.ttf'); } " +
                "strong{font-family: 'Lato-Semibold';} " +
                "p {width: 100%% !important;word-wrap:break-word !important; text-align: center;} " +
                "a {color:#ED1C24;text-decoration:none;}" +
                "" +
                "</style>" +
                "</head><body><article id=\"x\">" +
                "<p style='font-family:\"Lato-Italic\"; font-size:17px' align:\"center\">%s</p>" +
                "<div style='font-family:\"Lato-Regular\" !important; font-size:17px'>%s</div>" +
                "</article></body></html>";

        // Example: intro "Hello" and body "<p>Text</p>" become an italic paragraph "Hello"
        // followed by a div holding the body, both inside article id x.
        String formattedHtml = String.format(template, indexDescription, html);
        // Runs after formatting, so {css_path} placeholders inside the post's own text are also
        // resolved.
        formattedHtml = formattedHtml.replace("{css_path}", "file:///" + Constants.CN_DIRECTORY_PATH + post.getMagId() + "/");
        Log.i("GQ", "URL: " + Constants.CN_DIRECTORY_PATH + post.getMagId() + "/");
        webview.loadDataWithBaseURL("http://www.gqindia.com/", formattedHtml, "text/html", "utf-8", null);
    }

    /**
     * Only non-premium posts get ads. With more than one image, the banner container is visible
     * and the rectangle container hidden; with one or zero, it is the other way round. Both ads
     * are loaded in either case.
     */
    private void setupAdsInDetails(List<ImagesModel> arr) {
        if (!post.isPremium()) {
            if (arr.size() > 1) {
                setupBannerAdd();
                setupBigRectangleAdd();

                relAdBanner.setVisibility(View.VISIBLE);
                relAdRectangle.setVisibility(View.GONE);
            } else {
                relAdBanner.setVisibility(View.GONE);
                relAdRectangle.setVisibility(View.VISIBLE);

                setupBigRectangleAdd();
                setupBannerAdd();
            }
        }
    }

    /**
     * Fills arrImages from the post. With no images, it falls back to the featured image, or to
     * the index image when there is no featured one. The slideshow button is visible only when
     * there are at least two images.
     */
    private void setupDiaporamaBtn(List<String> arrImages, List<ImagesModel> arr) {
        if (arr.size() == 0) {
            if (post.getFeaturedImage() != null) {
                arrImages.add(post.getFeaturedImage());
            } else {
                arrImages.add(post.getIndexImage());
            }
            btnDiaporama.setVisibility(View.GONE);
        } else {
            if (arr.size() > 1) {
                btnDiaporama.setVisibility(View.VISIBLE);
            } else {
                btnDiaporama.setVisibility(View.GONE);
            }
            for (int i = 0; i < arr.size(); i++) {
                arrImages.add(arr.get(i).getImgUrl());
            }
        }
        // Enlarges the touch area of the share and back buttons by 40 so small icons are easier to
        // hit.
        ViewUtils.increaseHitRectBy(40, btnShare);
        ViewUtils.increaseHitRectBy(40, btnBack);

        // Keeps the play and slideshow icons drawn above the image pager.
        playVideoBtn.bringToFront();
        btnDiaporama.bringToFront();

    }

    /**
     * The play button appears only when the post has a video URL and is flagged as a video.
     * Tapping it starts VideoActivity with that URL, and a toast is shown if that fails.
     */
    private void setupVideoPlayButtons() {
        if (post.getVideoUrl() != null) {
            if (post.isVideo()) {
                playVideoBtn.setVisibility(View.VISIBLE);
                playVideoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent i = new Intent(getActivity(), VideoActivity.class);
                            i.putExtra("videoUrl", post.getVideoUrl());
                            startActivity(i);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), R.string.err_couldnt_play_video, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                playVideoBtn.setVisibility(View.GONE);
            }
        } else {
            playVideoBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a new medium-rectangle ad view to the rectangle container and starts loading it. Each
     * call adds another view, so it is meant to run once per fill.
     */
    public void setupBigRectangleAdd() {
        PublisherAdView mAdViewBig = new PublisherAdView(getActivity());
        mAdViewBig.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        mAdViewBig.setAdUnitId(getString(R.string.ad_unit_id_rectangle));
        PublisherAdRequest adRequestBig = new PublisherAdRequest.Builder().build();

        RelativeLayout.LayoutParams mAdViewLPBig = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts 8 dp to pixels; for example, a density of 2.0 gives a 16 px top margin.
        int topMarginBig = (int) (8 * getResources().getDisplayMetrics().density);
        mAdViewLPBig.topMargin = topMarginBig;
        mAdViewLPBig.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mAdViewBig.setLayoutParams(mAdViewLPBig);

        relAdRectangle.addView(mAdViewBig);
        mAdViewBig.loadAd(adRequestBig);
    }

    /**
     * Same as setupBigRectangleAdd, but with the banner size and ad unit, placed in the banner
     * container.
     */
    public void setupBannerAdd() {
        PublisherAdView mAdViewBanner = new PublisherAdView(getActivity());
        mAdViewBanner.setAdSizes(AdSize.BANNER);
        mAdViewBanner.setAdUnitId(getString(R.string.ad_unit_id_banner));
        PublisherAdRequest adRequestBanner = new PublisherAdRequest.Builder().build();

        RelativeLayout.LayoutParams mAdViewLPBanner = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int topMarginBanner = (int) (8 * getResources().getDisplayMetrics().density);
        mAdViewLPBanner.topMargin = topMarginBanner;
        mAdViewLPBanner.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mAdViewBanner.setLayoutParams(mAdViewLPBanner);

        relAdBanner.addView(mAdViewBanner);
        mAdViewBanner.loadAd(adRequestBanner);
    }

    /**
     * The premium and standard header blocks always have opposite visibility.
     */
    private void showHidePremiumPostTitles(Post post) {
        if (post.isPremium()) {
            premiumHideLinear.setVisibility(View.GONE);
            premiumShowLinear.setVisibility(View.VISIBLE);
        } else {
            premiumHideLinear.setVisibility(View.VISIBLE);
            premiumShowLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the two CSS files for the post's magazine and configures the WebView to report its
     * content height and to route link taps.
     */
    private void setupWebView() {
        cssStrings = new ArrayList<>();
        cssStrings.add(DetailPostActivity.readCssFileFromSdCard("base_assets/css/awesome.css", post.getMagId()));
        cssStrings.add(DetailPostActivity.readCssFileFromSdCard("branding/style.css", post.getMagId()));

        webview.setVerticalScrollBarEnabled(false);
        webview.getSettings().setJavaScriptEnabled(true);
        // Exposes this fragment to page scripts under the name MyApp; only methods marked with the
        // JavascriptInterface annotation, here resize, can be called.
        webview.addJavascriptInterface(this, "MyApp");

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Once loading finishes, asks the page for the height of element x and passes it
                // to resize. Both HTML paths give the article that id.
                webview.loadUrl("javascript:MyApp.resize(document.getElementById('x').scrollHeight)");
                super.onPageFinished(view, url);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Gallery links open the native gallery, taking the fourth "/"-separated part of
                // the URL as the image index. Video and image links load inside this WebView. Any
                // other URL is handed to an external viewer.
                if (url.contains("gallery/")) {
                    int imageNumber = Integer.parseInt(url.split("/")[3]);
                    gotoGallery(imageNumber);
                } else if (url.contains(".mp4")) {
                    webview.loadUrl(url);
                } else if (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) {
                    webview.loadUrl(url);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
                // Returning true stops the WebView from navigating by itself, so only the explicit
                // loadUrl calls above change its page.
                return true;
            }

        });
    }

    /**
     * Removes the dialog if one exists and resets the flag so a later
     * showPremiumSubscriptionDialog can show it again. Errors are ignored.
     */
    public void dismissPremiumDialog() {
        try {
            if (premiumPostDialog != null)
                premiumPostDialog.dismiss();
            premiumPostDialog = null;
            premiumDialogShown = false;
        } catch (Exception e) {
        }
    }

    /**
     * Shows the subscription prompt for a premium post only when no prompt is up and the user has
     * no subscription, has not bought the magazine, and has not unlocked this post.
     */
    public void showPremiumSubscriptionDialog() {
        try {
            if (!premiumDialogShown && post.isPremium()) {
                MyApp app = (MyApp) getActivity().getApplication();
                if (!app.isUserSubscribed() && !app.isMagazineBought(post.getMagId()) && !app.getUnlockedPosts().contains(post.getIdString())) {
                    FragmentManager fm = getChildFragmentManager();
                    premiumPostDialog = new PremiumPostDialogFragment();
                    Bundle bundle = new Bundle();
                    // The dialog gets the fragment view's current size, so this must run after
                    // layout. If the view is missing, the exception is caught and printed.
                    bundle.putInt("width", getView().getWidth());
                    bundle.putInt("height", getView().getHeight());
                    bundle.putSerializable("post",post);
                    bundle.putBoolean("from_post",true);
                    premiumPostDialog.setArguments(bundle);

                    // On phones the fragment is shown as a dialog. Otherwise it is added as a
                    // child fragment into the premiumRoot container.
                    if(myApp.isPhone()) {
                        premiumPostDialog.show(fm, "fragment_premium");
                    }
                    else {
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.add(R.id.premiumRoot, premiumPostDialog);
                        ft.commit();
                    }

                    premiumDialogShown = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from page JavaScript with the content height in CSS pixels. The layout change is
     * posted to the UI thread, and it is skipped once the fragment is detached.
     */
    @JavascriptInterface
    public void resize(final float height) {
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (getActivity() != null) {
                        // Adds 20 CSS pixels, then converts to device pixels; for example, a
                        // height of 500 at density 2.0 gives a WebView 1040 px tall.
                        webview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((height + 20) * getResources().getDisplayMetrics().density)));
                        progressWebView.setVisibility(View.GONE);
                        webview.setVerticalScrollBarEnabled(false);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens BigGalleryPostsActivity at the given image index, passing the post as a parcelable
     * under "post".
     */
    public void gotoGallery(int imageIndex) {
        Intent intent = new Intent(getActivity(), BigGalleryPostsActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("position", imageIndex);
        bundle.putParcelable("post", post);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Page 0 shows the post's category as the caption. Any other page shows the title of the image
     * at the same index, and the caption stays unchanged when the index is outside the image list.
     */
    private void fillText(int pagerIndex, Post post) {
        if (pagerIndex == 0) {
            premiumImageDescription.setText(post.getCategory());
        } else {
            List<ImagesModel> images = post.getImages();
            if (images != null && pagerIndex < images.size()) {
                premiumImageDescription.setText(images.get(pagerIndex).getImgTitle());
            }
        }
    }

    /**
     * Receives clicks from the share and back buttons through the listeners set in the view
     * injector; other ids do nothing.
     */
    @OnClick({R.id.btnShare,
            R.id.btnBack})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare:
                share();
                break;
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the post's index image URL on the application first, so it is set before the tablet
     * share flow starts.
     */
    void share() {
        myApp.currentPostImageUrl = post.getIndexImage();
        ShareHelper shareHelper = new ShareHelper(getActivity(), getString(R.string.app_name), post.getLink(), post.getTitle());
        shareHelper.shareTablet();
    }
}
