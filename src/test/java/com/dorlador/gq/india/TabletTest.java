/*
 * Exercises the tablet home against the local content server: the post grid, the left issue panel
 * and right category panel, each category tab's grid and the grid adapter, a deep link, and the
 * article pager with its paywall, share dialog and stored premium HTML. Most tests call start,
 * which launches the splash under tablet qualifiers and waits with until for a known title on
 * screen and two loaded issues. until polls with AppHost.pass, which advances the main looper in
 * 100 ms steps while the app's network threads run in real time, so each check of late content
 * follows a bounded wait. A new bus is installed before each test because MyApp.bus is static.
 */
package com.dorlador.gq.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.dorlador.gq.india.activity.tablet.DetailsActivity;
import com.dorlador.gq.india.activity.tablet.NewsActivity;
import com.dorlador.gq.india.adapter.tablet.NewsAdapter;
import com.dorlador.gq.india.fragment.IndexListFragment;
import com.dorlador.gq.india.fragment.tablet.CategoryFragment;
import com.dorlador.gq.india.fragment.tablet.DetailsFragment;
import com.dorlador.gq.india.fragment.tablet.PremiumPostDialogFragment;
import com.dorlador.gq.india.fragment.tablet.ShareDialogFragment;
import com.dorlador.gq.india.models.NewsWrapper;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.utils.Constants;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.AppHost;

/** Jobs 23 and 24, and the tablet side of jobs 5, 6 and 10. */
@RunWith(RobolectricTestRunner.class)
public class TabletTest {

	@BeforeClass
	public static void servers() {
		// Runs before any test of the class so every launch can reach the content server.
		AppHost.startServers();
	}

	/** Lets time pass until the app's network results make the condition true (bounded). */
	private static void until(BooleanSupplier condition) {
		// At most 300 steps of 100 ms, thirty seconds of looper time; the assert after the loop
		// fails the test if the condition never became true.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			AppHost.pass(Duration.ofMillis(100));
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Installing a new bus drops every registration, so only the current test's fragments receive
	 * events.
	 */
	@Before
	public void freshBus() {
		// Fragments of earlier tests stay registered on the static bus.
		MyApp.bus = new Bus(ThreadEnforcer.ANY);
	}

	private static NewsActivity start() {
		// The cast holds because tablet qualifiers make the splash open the tablet NewsActivity.
		NewsActivity home = (NewsActivity) AppHost.home(true, null, null);
		// The home counts as loaded only when both hold: the title is shown and myApp has two
		// issues.
		until(() -> AppHost.withText(home.getWindow().getDecorView(), "THE BOOKS WE READ THIS MONTH") != null
				&& home.myApp.getIssues().size() == 2);
		return home;
	}

	/** Taps the clickable view (or its nearest clickable parent) that shows the text. */
	private static void tap(View root, String text) {
		View view = AppHost.withText(root, text);
		// Climbs parents from the text view until one has an OnClickListener, and that view is the
		// one clicked.
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
		AppHost.pass(Duration.ofSeconds(1));
	}

	/** Taps the row's button after checking its label. */
	private static void press(View row, int id, String label) {
		// Only the start of the label is compared, so text after the expected word still passes.
		assertTrue(text(row, id).startsWith(label));
		row.findViewById(id).performClick();
		AppHost.pass(Duration.ofSeconds(1));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The issue rows of the left panel in rootView2 (row 0 is the ad banner). */
	private static ListView leftPanel(NewsActivity home) {
		// Clicking imageLeft fills rootView2 with the left panel; the second of looper time lets
		// it lay out before the list is read.
		home.findViewById(R.id.imageLeft).performClick();
		AppHost.pass(Duration.ofSeconds(1));
		return (ListView) home.findViewById(R.id.rootView2).findViewById(R.id.list);
	}

	@Test
	public void homeShowsThePostGridTheIssuesAndTheLatestCoverWithTheCategories() {
		NewsActivity home = start();
		assertNotNull(AppHost.withText(home.getWindow().getDecorView(), "LINEN SHIRTS FOR THE MONSOON"));
		// Each card of the grid's rows carries its layout tag, so building them prints no exception.
		ListView grid = (ListView) home.findViewById(R.id.swipeRefresh).findViewById(R.id.list);
		// System.err is captured while rows 1 and 2 are built and restored before the assert, so
		// an exception printed during building shows up in err.
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err));
		for (int row = 1; row < 3; row++)
			grid.getAdapter().getView(row, null, grid);
		System.setErr(stderr);
		assertFalse(err.toString(), err.toString().contains("Exception"));

		ListView left = leftPanel(home);
		// Three rows: the ad banner at 0 and one row for each of the two issues start waited for.
		assertEquals(3, left.getCount());
		assertEquals("The Style Issue", text(left.getChildAt(1), R.id.titleCover));
		assertEquals("The Travel Issue", text(left.getChildAt(2), R.id.titleCover));
		assertEquals("PREVIEW", text(left.getChildAt(2), R.id.btn1));

		// Opening the right panel empties rootView2, so the left panel is closed.
		home.findViewById(R.id.imageRight).performClick();
		AppHost.pass(Duration.ofSeconds(1));
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.rootView2)).getChildCount());
		View right = home.findViewById(R.id.layout_menu_right);
		assertTrue(right.isShown());
		assertEquals("June 2017", text(right, R.id.txt_issue_date));
		ListView categories = (ListView) right.findViewById(R.id.list);
		// Clicking item 4 picks the fifth category; its name then shows in capitals as the top
		// bar's logo and the right panel hides.
		categories.performItemClick(categories.getChildAt(4), 4, 4);
		AppHost.pass(Duration.ofSeconds(1));
		assertEquals("CULTURE", text(home.findViewById(R.id.top_bar), R.id.txtLogo));
		assertFalse(home.findViewById(R.id.layout_menu_right).isShown());

		// The logo's action closes an open right panel too, and it hides.
		home.findViewById(R.id.imageRight).performClick();
		AppHost.pass(Duration.ofSeconds(1));
		assertTrue(home.findViewById(R.id.layout_menu_right).isShown());
		home.clickLogo();
		AppHost.pass(Duration.ofSeconds(1));
		assertFalse(home.findViewById(R.id.layout_menu_right).isShown());
	}

	/** A link to a premium post the issue lacks still shows the magazine tab, and is spent. */
	@Test
	public void aLinkToAMissingPremiumPostIsSpentOnTheMagazineTab() {
		start();
		NewsActivity home = (NewsActivity) AppHost.home(true, "/magazine/42-9", null);
		// dlCategoryId returns to -1 once the link is handled; until fails the test if that never
		// happens within its bound.
		until(() -> home.myApp.dlCategoryId == -1);
		assertEquals("MAGAZINE", text(home.findViewById(R.id.top_bar), R.id.txtLogo));
	}

	/** A later start builds the right panel from the stored issues, and still shows the newest. */
	@Test
	public void aLaterStartShowsTheNewestStoredIssue() {
		// The first start stores the issues, so the second builds its right panel from storage.
		start();
		NewsActivity home = start();
		home.findViewById(R.id.imageRight).performClick();
		AppHost.pass(Duration.ofSeconds(1));
		assertEquals("June 2017", text(home.findViewById(R.id.layout_menu_right), R.id.txt_issue_date));
	}

	@Test
	public void leftPanelButtonsPreviewBuyAndDelete() {
		// The folder named 42 exists before the home starts and is the one the DELETE press must
		// remove.
		File folder = new File(Constants.CN_DIRECTORY_PATH + "42");
		folder.mkdirs();
		NewsActivity home = start();
		// PREVIEW on the second issue closes the left panel and switches the home to the magazine
		// tab, whose posts are then waited for.
		press(leftPanel(home).getChildAt(2), R.id.btn1, "PREVIEW");
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.rootView2)).getChildCount());
		assertEquals("MAGAZINE", text(home.findViewById(R.id.top_bar), R.id.txtLogo));
		until(() -> AppHost.withText(home.getWindow().getDecorView(), "The Travel Issue") != null);

		// The panel is reopened because the preview closed it; left then serves both presses.
		ListView left = leftPanel(home);
		press(left.getChildAt(2), R.id.btn2, "BUY");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(AppHost.visibleTexts(home).stream().anyMatch(t -> t.contains("The purchase failed")));

		// A downloaded free issue can be deleted.
		press(left.getChildAt(1), R.id.btn2, "DELETE");
		assertEquals(home.getString(R.string.afterDelete), ShadowToast.getTextOfLatestToast());
		assertFalse(folder.exists());
	}

	/** The grid of the category tab at the given position, once it has rows. */
	private static ListView grid(NewsActivity home, int position) {
		// The list stands in for a variable the lambda can assign, since locals it uses must be
		// effectively final; the newest match goes to index 0 because the lambda may run many
		// times.
		List<ListView> grid = new ArrayList<ListView>();
		until(() -> {
			// Searches the child fragments of the home's IndexListFragment for the
			// CategoryFragment whose position argument matches; its grid counts as ready once the
			// adapter has more than two rows.
			for (Fragment f : ((IndexListFragment) home.newFragment).getChildFragmentManager().getFragments())
				if (f instanceof CategoryFragment && f.getArguments().getInt("position") == position)
					grid.add(0, (ListView) f.getView().findViewById(R.id.list));
			return !grid.isEmpty() && grid.get(0).getAdapter().getCount() > 2;
		});
		return grid.get(0);
	}

	/** In a category tab a tap on an ad card opens nothing; a tap on a card that shows a post opens an article. */
	@Test
	public void gridCardsOpenTheirArticleAndAdCardsNothing() {
		NewsActivity home = start();
		((IndexListFragment) home.newFragment).setCategory(3);
		ListView grid = grid(home, 3);
		int ads = 0;
		// The last row is left out, being the load-more row.
		for (int row = 0; row < grid.getAdapter().getCount() - 1; row++) {
			View view = grid.getAdapter().getView(row, null, grid);
			for (int id : new int[] { R.id.post_1, R.id.post_2, R.id.post_3, R.id.post_4 }) {
				// A row holds up to four card slots; a card is an ad if it contains relAd, and a
				// missing card or one with an empty title is skipped.
				View card = view.findViewById(id);
				TextView title = card == null ? null : (TextView) card.findViewById(R.id.title);
				boolean ad = card != null && card.findViewById(R.id.relAd) != null;
				if (!ad && (title == null || title.length() == 0))
					continue;
				ads += ad ? 1 : 0;
				// Each click is checked at once because the started intent is consumed: an ad card
				// must start nothing and a post card must start something, and the message names
				// the row and title.
				card.performClick();
				assertEquals("row " + row + (ad ? " ad" : " " + title.getText()), ad,
						shadowOf(home).getNextStartedActivity() == null);
			}
		}
		// At least one ad card must have been found, so the ad branch was tested.
		assertTrue(ads > 0);
	}

	/** Each tab's grid shows each of its posts once (Videos from its first), then load more. */
	@Test
	public void categoryGridsShowEveryPostOnceThenLoadMore() {
		NewsActivity home = start();
		// Each pair is a tab position and the count of posts its rows must show, as tab 0 with 13.
		for (int[] tab : new int[][] { { 0, 13 }, { 3, 10 }, { 2, 10 } }) {
			((IndexListFragment) home.newFragment).setCategory(tab[0]);
			ListView grid = grid(home, tab[0]);
			int last = grid.getAdapter().getCount() - 1;
			// The last row must be the load-more row.
			assertNotNull(grid.getAdapter().getView(last, null, grid).findViewById(R.id.txt_load_more));
			List<String> titles = new ArrayList<String>();
			for (int row = 1; row < last; row++) { // row 0 is the featured or video cell
				View view = grid.getAdapter().getView(row, null, grid);
				for (int id : new int[] { R.id.post_1, R.id.post_2, R.id.post_3, R.id.post_4 }) {
					TextView title = view.findViewById(id) == null ? null : (TextView) view.findViewById(id).findViewById(R.id.title);
					if (title != null && title.length() > 0)
						titles.add(title.getText().toString());
				}
			}
			// Equal set size and list size mean no title repeats: 13 titles with one duplicate
			// would form a set of 12 and fail the first assert.
			assertEquals(titles.toString(), tab[1], new HashSet<String>(titles).size());
			assertEquals(titles.toString(), tab[1], titles.size());
		}
	}

	/** The grid adapter's rows: the featured row, each post once, load more; and in category 2 from row 0. */
	@Test
	public void gridAdapterShowsEachPostInItsRow() {
		NewsActivity home = start();
		List<Post> posts = new ArrayList<Post>();
		// The first post becomes the featured post and the other six the list.
		for (String name : new String[] { "Featured", "One", "Two", "Three", "Four", "Five", "Six" }) {
			Post post = new Post();
			post.setTitle(name);
			posts.add(post);
		}
		NewsWrapper news = new NewsWrapper();
		news.setFeatured_post(posts.subList(0, 1));
		AsymmetricGridView grid = new AsymmetricGridView(home);
		NewsAdapter adapter = new NewsAdapter(home, null, grid);
		// With 1, 0, 0 as the last arguments, the standard-post cells must show the six titles in
		// order.
		adapter.SetData(posts.subList(1, 7), news, 1, 0, 0);
		List<String> shown = new ArrayList<String>();
		for (int row = 0; row < adapter.getCount(); row++)
			if (adapter.getItemViewType(row) == NewsAdapter.typeCellStandardPost)
				shown.add(text(adapter.getView(row, null, grid), R.id.title));
		// The titles come back in capitals, so the adapter changes their case when building cells.
		assertEquals(Arrays.asList("ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX"), shown);
		assertEquals(NewsAdapter.typeCellLoadMore, adapter.getItemViewType(adapter.getCount() - 1));
		// the wrapper builds each row by the grid's own type
		assertEquals("ONE", text(adapter.new NewsAdapterWrapper(home, grid, posts).getView(1, null, grid), R.id.title));

		// Called again with 2, 2, 0, the first list post sits in row 0, not behind a featured row.
		adapter.SetData(posts.subList(1, 7), news, 2, 2, 0);
		assertEquals("ONE", text(adapter.getView(0, null, grid), R.id.title));
	}

	private static DetailsActivity openArticle(NewsActivity home, String title) {
		tap(home.getWindow().getDecorView(), title);
		// tap clicks the card showing the title, and follow starts the DetailsActivity it asked
		// for.
		DetailsActivity details = (DetailsActivity) AppHost.follow(home);
		AppHost.pass(Duration.ofSeconds(2));
		return details;
	}

	private static DetailsFragment page(DetailsActivity details) {
		ViewPager pager = (ViewPager) details.findViewById(R.id.detailsFragmentPager);
		// Asks the pager's adapter for the fragment at the current item.
		return (DetailsFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	private static boolean paywall(DetailsFragment page) {
		List<Fragment> children = page.getChildFragmentManager().getFragments();
		// The paywall is a PremiumPostDialogFragment child of the page, counted only while it is
		// added.
		return children != null && children.stream().anyMatch(f -> f instanceof PremiumPostDialogFragment && f.isAdded());
	}

	@Test
	public void tappingAPostOpensThePagedArticleAndSwipingReachesThePaywall() {
		DetailsActivity details = openArticle(start(), "LINEN SHIRTS FOR THE MONSOON");
		// The page keeps the post's own case, while the grid card showed it in capitals.
		assertEquals("Linen shirts for the monsoon", page(details).getPost().getTitle());
		assertFalse(paywall(page(details)));

		ViewPager pager = (ViewPager) details.findViewById(R.id.detailsFragmentPager);
		// The next page holds the premium post; its paywall appears only after the until wait.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		AppHost.pass(Duration.ofSeconds(1));
		assertEquals("The tailor of Bandra", page(details).getPost().getTitle());
		assertTrue(page(details).getPost().isPremium());
		until(() -> paywall(page(details)));
		assertTrue(AppHost.visibleTexts(details).contains("BUY THE ISSUE"));
	}

	@Test
	public void shareOpensTheShareDialogForTheShownPost() {
		NewsActivity home = start();
		DetailsActivity details = openArticle(home, "THE BOOKS WE READ THIS MONTH");
		details.findViewById(R.id.btnShare).performClick();
		AppHost.pass(Duration.ofSeconds(1));
		ShareDialogFragment share = (ShareDialogFragment) details.getSupportFragmentManager()
				.findFragmentByTag("fragment_details_share");
		assertTrue(share.getDialog().isShowing());
		assertEquals("The books we read this month", share.getArguments().getString("postname"));
		assertTrue(share.getArguments().getString("body").startsWith("magazine://open"));

		// A premium post's id, "<issue>-<n>", files its link under the magazine.
		DetailsActivity premium = openArticle(home, "THE TAILOR OF BANDRA");
		premium.findViewById(R.id.btnShare).performClick();
		AppHost.pass(Duration.ofSeconds(1));
		String body = ((ShareDialogFragment) premium.getSupportFragmentManager().findFragmentByTag("fragment_details_share"))
				.getArguments().getString("body");
		// The link inside the body is URL-encoded, so the path feed/magazine/42-1 appears as
		// feed%2Fmagazine%2F42-1; url=null must not appear.
		assertTrue(body, body.contains("feed%2Fmagazine%2F42-1") && !body.contains("url=null"));
	}

	/** A stored premium article's css placeholder is filled with its issue's folder. */
	@Test
	public void aPremiumArticleGetsItsIssueCssPath() {
		start();
		// Edits the stored post with idString 42-1 so its HTML carries the {css_path} placeholder.
		Post stored = new Select().from(Post.class).where("idString = ?", "42-1").executeSingle();
		stored.setHtmlURL("<html><head><link href=\"{css_path}branding/style.css\"></head><body><article>A</article></body></html>");
		stored.save();
		DetailsActivity details = openArticle(start(), "THE TAILOR OF BANDRA");
		WebView web = (WebView) page(details).getView().findViewById(R.id.webview);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("href=\"file://" + Constants.CN_DIRECTORY_PATH + "42/branding/style.css\""));
	}

	/** Recreated (as on rotation), the home still finds its post list: back leaves it. */
	@Test
	public void aRecreatedHomeStillGoesBack() {
		// Qualifiers are set directly because this home is built without the splash.
		AppHost.setScreen(true);
		NewsActivity home = Robolectric.buildActivity(NewsActivity.class).setup().recreate().get();
		AppHost.pass(Duration.ofSeconds(2));
		// Back on the recreated home must finish it.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
