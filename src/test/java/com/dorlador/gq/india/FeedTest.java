/*
 * Robolectric tests that drive the phone home screen against stub servers started once per class,
 * and check the feed the category pager shows. Each test launches the home through start(), which
 * polls until tab 0 lists posts. The helpers tab, posts and titles read that feed back by finding
 * the pager page for a position and reading its adapter's standard posts. chooseInDropDown and
 * loadMore drive the title-bar drop-down and the list's load-more row. Every test gets a new event
 * bus, and the offline tests stop the content server and start all servers again in a finally
 * block.
 */
package com.dorlador.gq.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlador.gq.india.activity.NewsActivity;
import com.dorlador.gq.india.adapter.NewsAdapter;
import com.dorlador.gq.india.fragment.CategoryFragment;
import com.dorlador.gq.india.fragment.IndexListFragment;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.news.AcademyPost;
import com.dorlador.gq.india.news.FeaturedPostCell;
import com.dorlador.gq.india.utils.IonTopCrop;
import com.dorlador.gq.india.utils.TopCropTransformation;
import com.ixtania.base.widgets.PagerIndicator;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Ion;
import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.AppHost;
import stubserver.ContentServer;

/**
 * Jobs 3 and 4 on the phone: the home feed in the category pager (CategoryFragment pages of
 * IndexListFragment), its paging, and the posts cached for a start without the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	/**
	 * Runs once for the class, so every test below talks to the same running stub servers.
	 */
	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Before
	public void freshBus() {
		// fragments of earlier tests stay registered on the old bus
		MyApp.bus = new Bus(ThreadEnforcer.ANY);
	}

	/** From the launcher to the phone home, once its home tab lists posts. */
	private static NewsActivity start() {
		NewsActivity home = (NewsActivity) AppHost.home(false, null, null);
		// Posts arrive asynchronously; titles() returns an empty list while tab 0 is still
		// missing, so polling it before the pager has built the tab is harmless.
		waitFor(() -> !titles(home, 0).isEmpty());
		AppHost.pass(Duration.ofSeconds(1)); // lets the list lay out its rows
		return home;
	}

	/**
	 * Passes up to 100 steps of 100 ms, at most ten seconds of simulated time, and returns
	 * silently on timeout, so the caller's next assertion is what reports the failure.
	 */
	private static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			AppHost.pass(Duration.ofMillis(100));
	}

	private static CategoryFragment tab(NewsActivity home, int position) {
		// Searches the pager's pages among the index fragment's child fragments by their
		// "position" argument and returns null when the pager has not built that page yet.
		for (Fragment f : home.getIndexListFragment().getChildFragmentManager().getFragments())
			if (f instanceof CategoryFragment && f.getArguments().getInt("position") == position)
				return (CategoryFragment) f;
		return null;
	}

	/** The posts the tab's list shows, in order. */
	private static List<Post> posts(NewsActivity home, int position) {
		CategoryFragment tab = tab(home, position);
		if (tab == null)
			return new ArrayList<Post>();
		// The list's adapter may be wrapped by a list-animations decorator, so it is unwrapped to
		// reach the NewsAdapter holding the posts.
		ListAdapter adapter = ((ListView) tab.getView().findViewById(R.id.list)).getAdapter();
		if (adapter instanceof BaseAdapterDecorator)
			adapter = ((BaseAdapterDecorator) adapter).getDecoratedBaseAdapter();
		return new ArrayList<Post>(((NewsAdapter) adapter).standardPosts);
	}

	private static List<String> titles(NewsActivity home, int position) {
		List<String> titles = new ArrayList<String>();
		for (Post post : posts(home, position))
			titles.add(post.getTitle());
		return titles;
	}

	/** Opens the drop-down from the title bar and taps its row; returns the row's label. */
	private static String chooseInDropDown(NewsActivity home, int row) {
		// The half-second pass lets the drop-down open before its list is read.
		home.findViewById(R.id.topBarDropDownClickLinear).performClick();
		AppHost.pass(Duration.ofMillis(500));
		ListView list = home.getIndexListFragment().category.listView;
		// The row label comes from a fresh getView with a null convertView, so it can be read even
		// if that row is not laid out.
		String label = ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.txtName)).getText().toString();
		list.performItemClick(null, row, row);
		return label;
	}

	/** Scrolls the tab's list to its end and taps the load-more row there. */
	private static void loadMore(NewsActivity home, int position) {
		ListView list = (ListView) tab(home, position).getView().findViewById(R.id.list);
		// Selecting the last row brings the load-more row into view; after the pass it is a
		// laid-out child that findViewById can reach.
		list.setSelection(list.getCount() - 1);
		AppHost.pass(Duration.ofMillis(300));
		list.findViewById(R.id.imageAfterLoading).performClick();
	}

	@Test
	public void homeTabShowsTheFirstPageOfServerPosts() {
		NewsActivity home = start();
		assertEquals(0, home.getIndexListFragment().pager.getCurrentItem());
		assertTrue(AppHost.visibleTexts(home).contains("The summer suit, rethought")); // featured
		List<String> titles = titles(home, 0);
		assertEquals("Linen shirts for the monsoon", titles.get(0));
		// The first page holds ten standard posts, so the tenth is listed and the eleventh only
		// arrives with the next page.
		assertTrue(titles.contains("Street photography in Kolkata")); // 10th standard post
		assertFalse(titles.contains("Sunglasses for every face")); // 11th: next page
		assertTrue(titles.contains("How to tie a bow tie")); // video
		assertTrue(titles.contains("The tailor of Bandra")); // premium
		// a tap on the featured slider's dots pages forward, and from the last back to the first
		View slider = ((ListView) tab(home, 0).getView().findViewById(R.id.list)).getChildAt(0);
		PagerIndicator dots = (PagerIndicator) slider.findViewById(R.id.pagerIndicator);
		ViewPager pager = (ViewPager) slider.findViewById(R.id.imageScrollLoader);
		// Four clicks visit pages 1, 2, 3 and then 0, so the fourth click shows the dots wrapping
		// from the last page back to the first.
		for (int page : new int[] { 1, 2, 3, 0 }) {
			dots.performClick();
			AppHost.pass(Duration.ofMillis(300));
			assertEquals(page, pager.getCurrentItem());
			assertEquals(page, dots.getCurrent());
		}
	}

	/** The academy cell takes a post without a title, and the slider a list without an issue. */
	@Test
	public void cellsTakeAPostWithoutATitleAndASliderWithoutAnIssue() {
		NewsActivity home = start();
		LayoutInflater inflater = LayoutInflater.from(home);
		Post untitled = new Post();
		AcademyPost academy = (AcademyPost) inflater.inflate(R.layout.main_academy_post, null).findViewById(R.id.academyCell);
		// A Post created with no fields set stands in for a post without a title; the cell must
		// show an empty title instead of failing.
		academy.setData(Arrays.asList(untitled));
		assertEquals("", ((TextView) academy.findViewById(R.id.title)).getText().toString());

		FeaturedPostCell slider = (FeaturedPostCell) inflater.inflate(R.layout.main_featured_cell, null).findViewById(R.id.featureCell);
		// A null issue and a two-post list must give the slider's pager exactly two pages.
		slider.setData(null, posts(home, 0).subList(0, 2));
		assertEquals(2, slider.imgScrollLoader.adapter.getCount());
	}

	@Test
	public void topCropsKeepASourceThatFitsAndCacheEachSizeApart() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// portrait, as wide as the crop's 50 dp and less high than its 100 dp
		int px = (int) (50 * app.getResources().getDisplayMetrics().density);
		// The int array is the pixel buffer, width times height: at density 1, px is 50 and the
		// bitmap is 50 by 75, so 3750 pixels.
		Bitmap fits = Bitmap.createBitmap(new int[px * px * 3 / 2], px, px * 3 / 2, Bitmap.Config.ARGB_8888);
		// A bitmap that is not recycled means the transformation handed back the source itself
		// instead of a new crop.
		assertFalse(new TopCropTransformation(app, 100, 50).transform(fits).isRecycled());

		// the feed's image pagers crop one image to the height of each cell
		String url = "http://127.0.0.1:" + AppHost.PORT + "/img/cover-42.png";
		int[] heights = new int[2];
		for (int i = 0; i < 2; i++) {
			// Each pass crops the same image URL, first at 50 and then at 100; if the cache
			// ignored the size, the second load would return the first bitmap with the same
			// height.
			Future<Bitmap> crop = Ion.with(app).load(url).withBitmap().transform(new IonTopCrop(app, 50 * (i + 1))).asBitmap();
			waitFor(() -> crop.isDone());
			heights[i] = crop.get().getHeight();
		}
		assertNotEquals(heights[0], heights[1]);
	}

	@Test
	public void pullToRefreshReloadsTheFirstPage() {
		NewsActivity home = start();
		List<String> first = titles(home, 0);
		// Loading a second page first makes the refresh observable: the list must shrink back to
		// exactly the first page.
		loadMore(home, 0);
		waitFor(() -> titles(home, 0).size() > first.size());
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab(home, 0).getView().findViewById(R.id.swipeRefresh);
		// what the layout calls once a pull's spinner settles (Robolectric does not play that animation)
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		waitFor(() -> titles(home, 0).equals(first));
		assertEquals(first, titles(home, 0));
		// The refresh must also stop the spinner once the first page is back.
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextSlice() {
		NewsActivity home = start();
		List<String> first = titles(home, 0);
		loadMore(home, 0);
		waitFor(() -> titles(home, 0).size() > first.size());
		List<String> all = titles(home, 0);
		// The appended page must leave the first page unchanged as the prefix of the list.
		assertEquals(first, all.subList(0, first.size()));
		List<String> next = all.subList(first.size(), all.size());
		assertTrue(next.contains("Sunglasses for every face")); // standard posts 11-20
		assertTrue(next.contains("The art of the long interview"));
		assertTrue(next.contains("Ironing a shirt properly")); // videos 11-12
		// Comparing the list's size with the size of its set of titles proves that the second page
		// repeats no title.
		assertEquals(all.size(), new HashSet<String>(all).size());
	}

	@Test
	public void dropDownSwitchesTabsAndEachTabShowsItsOwnPosts() {
		NewsActivity home = start();
		IndexListFragment index = home.getIndexListFragment();
		// Rows 4 and 3 are chosen in that order, to show switching between two category tabs and
		// not only away from the home tab.
		for (int row : new int[] { 4, 3 }) {
			String label = chooseInDropDown(home, row);
			waitFor(() -> !titles(home, row).isEmpty());
			// The drop-down row number doubles as the pager position, so both checks index by row.
			assertEquals(row, index.pager.getCurrentItem());
			assertEquals(label, home.txtLogo.getText().toString());
			// The category name at the same index in the app's category list is what every post on
			// that tab must carry.
			String name = home.myApp.getNewsCategories().get(row).getName();
			assertEquals(10, posts(home, row).size());
			for (Post post : posts(home, row))
				assertEquals(name, post.getCategory());
		}
	}

	@Test
	public void videoTabListsVideos() {
		NewsActivity home = start();
		// Row 2 of the drop-down is the video tab.
		assertEquals("VIDEOS", chooseInDropDown(home, 2));
		waitFor(() -> !titles(home, 2).isEmpty());
		List<Post> videos = posts(home, 2);
		// Twelve videos fill the first page of this tab, unlike the ten standard posts on the
		// other tabs.
		assertEquals(12, videos.size());
		assertEquals("Behind the June cover shoot", videos.get(0).getTitle());
		for (Post video : videos)
			assertTrue(video.isVideo());
	}

	@Test
	public void aStartWithTheServerStoppedShowsTheCachedPosts() {
		// The first online start fills the post cache that the second start, with the content
		// server stopped, must show.
		start();
		ContentServer.stop();
		try {
			NewsActivity home = start();
			assertTrue(AppHost.visibleTexts(home).contains("The summer suit, rethought"));
			List<String> titles = titles(home, 0);
			assertTrue(titles.containsAll(Arrays.asList("Linen shirts for the monsoon", "Street photography in Kolkata", "The tailor of Bandra")));
			// The cached sneakers post must keep both of its images, not only the text of the
			// post.
			Post sneakers = posts(home, 0).get(titles.indexOf("How to wear white sneakers"));
			assertEquals(2, sneakers.getImages().size());
		} finally {
			// Restarts the servers even when an assertion fails, so later tests still find them.
			AppHost.startServers();
		}
	}

	@Test
	public void loadMoreOnACategoryTabAppendsItsSecondSlice() {
		NewsActivity home = start();
		chooseInDropDown(home, 3);
		// Waits for the first slice of exactly ten posts, so the posts after index 10 belong only
		// to the second slice.
		waitFor(() -> titles(home, 3).size() == 10);
		loadMore(home, 3);
		waitFor(() -> titles(home, 3).size() > 10);
		List<String> titles = titles(home, 3);
		// The second slice of this category holds just these two posts, appended after the first
		// ten in order.
		assertEquals(Arrays.asList("Colours to wear this season", "Belts, briefly"), titles.subList(10, titles.size()));
	}

	@Test
	public void offlineACategoryTabShowsItsOwnCachedPage() {
		NewsActivity online = start();
		chooseInDropDown(online, 3);
		waitFor(() -> titles(online, 3).size() == 10);
		// The online titles of tab 3 are kept to compare with what the same tab shows offline,
		// proving each category has its own cache.
		List<String> style = titles(online, 3);
		ContentServer.stop();
		try {
			NewsActivity home = start();
			chooseInDropDown(home, 3);
			waitFor(() -> !titles(home, 3).isEmpty());
			assertEquals(style, titles(home, 3));
		} finally {
			AppHost.startServers();
		}
	}
}
