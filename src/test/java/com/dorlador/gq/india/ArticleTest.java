/*
 * Robolectric tests that open articles from the home feed and check what the article screen shows
 * and does: its HTML, images and ads, the JS bridge that sizes its WebView, pulling to the next or
 * previous post, the gallery, media links, video and the share dialog. Each test reaches the
 * screen through helpers built on AppHost, which opens the home screen and follows the activity
 * each tap starts. Touches are built by hand as MotionEvents, and each step is followed by
 * AppHost.pass for a set duration.
 */
package com.dorlador.gq.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorlador.gq.india.activity.BigGalleryPostsActivity;
import com.dorlador.gq.india.activity.DetailPostActivity;
import com.dorlador.gq.india.activity.VideoActivity;
import com.dorlador.gq.india.models.ImagesModel;
import com.dorlador.gq.india.models.NewsWrapper;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.utils.Constants;

import com.activeandroid.query.Select;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

/** Jobs 7-10 on the phone: the article, its gallery, its video and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	/**
	 * Runs once for the class, before the first test, so every test finds the servers started.
	 */
	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	/**
	 * A WebView that is laid out again when its layout params change and takes the height they give it,
	 * as a real one does (Robolectric's only stores the params and measures 0).
	 */
	@Implements(WebView.class)
	public static class SizedWebView extends ShadowWebView {
		@RealObject
		WebView web;

		@Implementation
		protected void onMeasure(int width, int height) {
			// Width is the spec size whatever its mode, but height is the spec size only under
			// EXACTLY and 0 otherwise, so an AT_MOST 2000 spec gives 0 and only a fixed height
			// from the layout params shows. setMeasuredDimension is protected final on View, hence
			// the reflective call.
			ReflectionHelpers.callInstanceMethod(View.class, web, "setMeasuredDimension",
					ClassParameter.from(int.class, View.MeasureSpec.getSize(width)), ClassParameter.from(int.class,
							View.MeasureSpec.getMode(height) == View.MeasureSpec.EXACTLY ? View.MeasureSpec.getSize(height) : 0));
		}

		@Implementation
		protected void setLayoutParams(ViewGroup.LayoutParams params) {
			super.setLayoutParams(params);
			// Requests a layout so the next measure sees the height in the new params.
			web.requestLayout();
		}
	}

	private static Activity home() {
		// Opens the phone home with no link values, the same call DeepLinkTest makes with a link.
		Activity home = AppHost.home(false, null, null);
		AppHost.pass(Duration.ofSeconds(3));
		return home;
	}

	/** Taps the view that shows the text (its clickable parent, or its list row) and returns the screen it opens. */
	private static Activity tap(Activity from, String text) {
		View view = AppHost.withText(from.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		// Climbs from the text view until it reaches a view with a click listener or a list row,
		// which is a direct child of a ListView. A row is clicked through the list so the list's
		// item listener runs.
		while (!view.hasOnClickListeners() && !(view.getParent() instanceof ListView))
			view = (View) view.getParent();
		if (view.hasOnClickListeners())
			view.performClick();
		else {
			ListView list = (ListView) view.getParent();
			// The row's adapter position comes from getPositionForView, and the id passed is 0.
			list.performItemClick(view, list.getPositionForView(view), 0);
		}
		Activity next = AppHost.follow(from);
		AppHost.pass(Duration.ofSeconds(1));
		return next;
	}

	/** A vertical drag on the view, from y0 in steps of dy, with the finger lifted at the end. */
	private static void drag(View view, float y0, float dy, int steps) {
		// All events share the down time t and are 10 ms apart, with x fixed at 100. Example:
		// drag(scroll, 800, -40, 20) moves the finger from 800 to 0, an upward pull, and lifts at
		// t + 210.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= steps; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + i * dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 10, MotionEvent.ACTION_UP, 100, y0 + steps * dy, 0));
		AppHost.pass(Duration.ofSeconds(2));
	}

	private static String pageTitle(Activity article) {
		return ((TextView) article.findViewById(R.id.titlePost)).getText().toString();
	}

	@Test
	public void feedCellOpensArticleWithTextAndImages() {
		Activity article = tap(home(), "The summer suit, rethought");
		assertEquals(DetailPostActivity.class, article.getClass());
		List<String> texts = AppHost.visibleTexts(article);
		// The title, author name and date must all be among the visible texts, and a failure
		// message lists them.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("The summer suit, rethought", "Arjun Rao", "2017-06-14")));
		WebView web = (WebView) article.findViewById(R.id.webview);
		// The body reaches the WebView through loadDataWithBaseURL, and the shadow keeps the last
		// data passed.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Half-lined, unstructured and cool enough for June.</p>"));
		assertEquals(3, ((ViewPager) article.findViewById(R.id.imageScrollLoader)).getAdapter().getCount());
		assertEquals(1, ((ViewGroup) article.findViewById(R.id.relAdBanner)).getChildCount());
	}

	@Test
	public void premiumArticleTakesTheIssueCssFromTheStorageFolder() throws Exception {
		// The issue's stylesheet is written into the storage folder for issue 42 before the
		// article opens, so the loaded HTML can only contain it if the article reads that file.
		File css = new File(Constants.CN_DIRECTORY_PATH + "42/branding/style.css");
		// mkdirs creates the issue and branding folders when they are missing.
		css.getParentFile().mkdirs();
		Files.write(css.toPath(), "h1 { color: #123456; }".getBytes());
		Activity article = tap(home(), "THE TAILOR OF BANDRA");
		String html = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("h1 { color: #123456; }") && html.contains("<article id=\"x\"><h1>The tailor of Bandra</h1>"));

		// Its gallery loads each image at its original size.
		WebView web = (WebView) article.findViewById(R.id.webview);
		// The gallery link is fed straight to the WebViewClient, as a tap on it in the page would
		// do.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "magazine://gallery/1");
		Activity gallery = AppHost.follow(article);
		AppHost.pass(Duration.ofSeconds(2));
		// Only the fragment for position 1, the image the link names, is checked; once loaded, its
		// drawable has a real width.
		for (Fragment f : ((FragmentActivity) gallery).getSupportFragmentManager().getFragments())
			if (f.getArguments().getInt("position") == 1)
				assertTrue(((ImageView) f.getView().findViewById(R.id.image)).getDrawable().getIntrinsicWidth() > 0);
	}

	@Test
	public void jsBridgeSizesTheWebView() {
		Activity article = tap(home(), "The summer suit, rethought");
		WebView web = (WebView) article.findViewById(R.id.webview);
		((DetailPostActivity) shadowOf(web).getJavascriptInterface("MyApp")).resize(500);
		AppHost.pass(Duration.ofMillis(100));
		// The expected height is 520 dp in pixels, 20 more than the value passed: at density 2
		// that is 1040.
		assertEquals((int) (520 * article.getResources().getDisplayMetrics().density), web.getLayoutParams().height);
	}

	@Test
	@Config(shadows = SizedWebView.class)
	public void pullingPastBottomAndTopReachesNextAndPreviousPost() {
		// The SizedWebView shadow makes the WebView really take the height resize gives it, so the
		// scroll view has content to scroll.
		Activity article = tap(home(), "The summer suit, rethought");
		((DetailPostActivity) article).resize(3000);
		AppHost.pass(Duration.ofMillis(500));
		ScrollView scroll = (ScrollView) article.findViewById(R.id.list);
		// Scrolls to the bottom, since content height minus viewport height is the largest scroll
		// offset.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
		// An upward drag from 800 to 0 pulls past the bottom and should bring in the next post.
		drag(scroll, 800, -40, 20);
		assertEquals("Ten albums for a long drive", pageTitle(article));
		// A downward drag from 300 to 1100 pulls past the top of the new post and should bring
		// back the first.
		drag(scroll, 300, 40, 20);
		assertEquals("The summer suit, rethought", pageTitle(article));
		// Each post shown replaces the ad of the one before.
		assertEquals(1, ((ViewGroup) article.findViewById(R.id.relAdBanner)).getChildCount());
		assertEquals(1, ((ViewGroup) article.findViewById(R.id.relAd)).getChildCount());
	}

	@Test
	public void galleryLinkOpensPostGalleryAtImageNAndItSwipes() {
		Activity article = tap(home(), "The summer suit, rethought");
		WebView web = (WebView) article.findViewById(R.id.webview);
		// gallery/1 should open the post gallery at index 1.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "magazine://gallery/1");
		Activity gallery = AppHost.follow(article);
		assertEquals(BigGalleryPostsActivity.class, gallery.getClass());
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.bigGalleryPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// A left swipe: x goes from 700 to 100 in 60 px steps over about 120 ms, and the pager
		// should move one page forward.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 500, 0));
		for (int i = 1; i <= 10; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 700 - i * 60, 500, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 500, 0));
		AppHost.pass(Duration.ofSeconds(1));
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void aStoredPostRebuiltFromAParcelOpensItsGalleryOnItsImages() {
		// Saves a post and two images linked to it through ActiveAndroid, with the test server's
		// port in their URLs.
		Post post = new Post();
		post.setTitle("Two looks");
		post.save();
		for (String file : new String[] { "post-1.png", "post-2.png" }) {
			ImagesModel image = new ImagesModel();
			image.setPost(post);
			image.setImgUrl("http://127.0.0.1:" + AppHost.PORT + "/img/" + file);
			image.save();
		}
		Post stored = new Select().from(Post.class).executeSingle(); // its images not loaded yet
		Parcel parcel = Parcel.obtain();
		stored.writeToParcel(parcel, 0);
		// Rewinds the parcel so reading starts at the first byte written.
		parcel.setDataPosition(0);
		Post copy = Post.CREATOR.createFromParcel(parcel);
		assertEquals(stored, copy);
		// The cast picks the Parcelable overload of putExtra.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), BigGalleryPostsActivity.class).putExtra("post", (Parcelable) copy);
		Activity gallery = Robolectric.buildActivity(BigGalleryPostsActivity.class, open).setup().get();
		// The gallery must have as many pages as images saved for the post, which the activity has
		// to find from the rebuilt copy.
		assertEquals(2, ((ViewPager) gallery.findViewById(R.id.bigGalleryPager)).getAdapter().getCount());
	}

	@Test
	public void mediaLinksPlayInPlaceAndOtherLinksOpenOutside() {
		Activity article = tap(home(), "The summer suit, rethought");
		WebView web = (WebView) article.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A media URL is loaded in the same WebView rather than handed to another app.
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1/media/2001.mp4");
		assertEquals("http://127.0.0.1/media/2001.mp4", shadowOf(web).getLastLoadedUrl());
		// Any other URL starts an ACTION_VIEW intent for it.
		client.shouldOverrideUrlLoading(web, "http://example.com/page");
		Intent view = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/page", view.getDataString());
	}

	@Test
	public void playButtonPlaysTheStreamFromTheServer() {
		Activity article = tap(home(), "BEHIND THE JUNE COVER SHOOT");
		article.findViewById(R.id.play).performClick();
		Activity video = AppHost.follow(article);
		assertEquals(VideoActivity.class, video.getClass());
		VideoView view = (VideoView) video.findViewById(R.id.videoView);
		// Polls up to 50 times at 100 ms, about 5 seconds, until the VideoView has a path.
		for (int i = 0; i < 50 && shadowOf(view).getVideoPath() == null; i++)
			AppHost.pass(Duration.ofMillis(100));
		assertEquals("http://127.0.0.1:" + AppHost.PORT + "/media/2001.mp4", shadowOf(view).getVideoPath());
	}

	@Test
	public void shareOpensShareDialogWithLinkForThePost() {
		Activity article = tap(home(), "The summer suit, rethought");
		// Registers a fake mail app for plain-text ACTION_SEND so the share grid has an entry to
		// tap at position 0.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Send";
		mail.nonLocalizedLabel = "Mail";
		shadowOf(article.getPackageManager()).addResolveInfoForIntent(send, mail);
		article.findViewById(R.id.btnShare).performClick();
		AppHost.pass(Duration.ofMillis(500));
		DialogFragment dialog = (DialogFragment) ((FragmentActivity) article).getSupportFragmentManager().findFragmentByTag("fragment_details_share");
		assertTrue(dialog.getDialog().isShowing());
		GridView grid = (GridView) dialog.getView().findViewById(R.id.share_grid);
		// Tapping the first cell should start that app with the shared text.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		String text = shadowOf(article).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("The summer suit, rethought\nmagazine://open?"));
		// The link's $deeplink_path names the post as feed/home/1101.
		assertEquals("feed/home/1101", Uri.parse(text.split("\n")[1]).getQueryParameter("$deeplink_path"));
	}

	@Test
	public void imageCaptionFollowsThePagerImage() {
		// Opens home first, though its activity is not used afterwards.
		home();
		// Gson reads the single-quoted names and strings; the JSON holds one standard post with
		// two captioned images.
		NewsWrapper news = new Gson().fromJson("{'standard-post': [{'title': 'Two looks', 'Description': '<p>Two.</p>',"
				+ " 'images': [{'imgTitle': 'one', 'imgUrl': 'http://127.0.0.1/img/post-1.png'},"
				+ " {'imgTitle': 'two', 'imgUrl': 'http://127.0.0.1/img/post-2.png'}]}]}", NewsWrapper.class);
		// The article is started directly with the posts, flagged as from popular, in category 0.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailPostActivity.class)
				.putExtra("posts", news).putExtra("from_popular", true).putExtra("categoryId", "0");
		Activity article = Robolectric.buildActivity(DetailPostActivity.class, open).setup().get();
		AppHost.pass(Duration.ofMillis(500));
		((ViewPager) article.findViewById(R.id.imageScrollLoader)).setCurrentItem(1);
		assertEquals("two", ((TextView) article.findViewById(R.id.premiumImageDescription)).getText().toString());
	}
}
