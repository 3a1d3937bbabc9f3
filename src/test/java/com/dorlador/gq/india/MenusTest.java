package com.dorlador.gq.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlador.gq.india.activity.AboutActivity;
import com.dorlador.gq.india.activity.DetailPostActivity;
import com.dorlador.gq.india.activity.DiscoverMagazineActivity;
import com.dorlador.gq.india.activity.HelpActivity;
import com.dorlador.gq.india.activity.NewsActivity;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.utils.Constants;
import com.dorlador.gq.india.utils.StorageUtils;
import com.dorlador.gq.india.widgets.RightMenuListButton;
import com.dorlador.gq.india.widgets.menu.TopMenu;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import host.AppHost;

/**
 * Jobs 5, 6, 11 and 19 on the phone: the left menu of issues, the magazine tab, the right menu and its
 * rows, the top drop-down, and deleting a downloaded issue, driven through NewsActivity's menus.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Before
	public void reset() {
		// The bus and the storage folder outlive each test's application.
		MyApp.bus = new Bus(ThreadEnforcer.ANY);
		StorageUtils.deleteDirectory(new File(Constants.CN_DIRECTORY_PATH + "41"));
		StorageUtils.deleteDirectory(new File(Constants.CN_DIRECTORY_PATH + "42"));
	}

	private NewsActivity start(String linkData) {
		Activity home = AppHost.home(false, null, linkData);
		AppHost.pass(Duration.ofSeconds(3));
		return (NewsActivity) home;
	}

	private static ListView list(Activity home, int menu) {
		return (ListView) home.findViewById(menu).findViewById(R.id.list);
	}

	private static View magazineTab(NewsActivity home) {
		for (Fragment f : home.getIndexListFragment().getChildFragmentManager().getFragments())
			if (f != null && f.getArguments().getInt("position") == 1)
				return f.getView();
		throw new AssertionError("no magazine tab");
	}

	private static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView)
			into.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), into);
		return into;
	}

	private static String started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Job 5: the server's issues are stored and listed, free and paid, each with its buttons. */
	@Test
	public void leftMenuListsTheIssuesWithTheirButtonsAndItsAdOpensDiscover() {
		NewsActivity home = start(null);
		assertEquals(2, DataManager.get().loadMagazines().size());

		ListView left = list(home, R.id.left_menu);
		List<String> free = texts(left.getChildAt(1), new ArrayList<String>());
		assertEquals("[The Style Issue, June 2017, READ, ]", free.toString());
		assertEquals(View.GONE, left.getChildAt(1).findViewById(R.id.btn2).getVisibility());
		// The paid issue's price comes from the billing inventory.
		assertEquals("[The Travel Issue, May 2017, PREVIEW, Rs. 200.00]",
				texts(left.getChildAt(2), new ArrayList<String>()).toString());

		left.performItemClick(left.getChildAt(0), 0, 0);
		assertEquals(DiscoverMagazineActivity.class.getName(), started(home));
	}

	/**
	 * Job 6: Read/Preview in the left menu switches to the magazine tab with that issue's premium posts;
	 * pulling to refresh there reloads them.
	 */
	@Test
	public void previewSwitchesToTheMagazineTabWithThatIssueAndRefreshReloadsIt() throws Exception {
		NewsActivity home = start(null);
		list(home, R.id.left_menu).getChildAt(2).findViewById(R.id.btn1).performClick();
		AppHost.pass(Duration.ofSeconds(2));

		assertEquals(1, home.getIndexListFragment().getCategory());
		List<String> texts = texts(magazineTab(home), new ArrayList<String>());
		assertTrue(texts.toString(), texts.contains("BY TRAIN TO THE HILLS"));
		assertTrue(texts.contains("HOUSEBOATS, OFF SEASON"));
		assertFalse(texts.contains("THE TAILOR OF BANDRA"));

		SwipeRefreshLayout swipe = (SwipeRefreshLayout) magazineTab(home).findViewById(R.id.swipeRefresh);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		AppHost.pass(Duration.ofSeconds(2));
		assertFalse(swipe.isRefreshing());
		assertTrue(texts(magazineTab(home), new ArrayList<String>()).contains("BY TRAIN TO THE HILLS"));
	}

	private static Set<Thread> timers(Set<Thread> earlier) {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-") && !earlier.contains(thread))
				timers.add(thread);
		return timers;
	}

	/** Lets time pass until the condition holds, for at most ten seconds of real time, the timers' clock. */
	/** The magazine tab's slider keeps one scrolling timer when drawn again, and none once closed. */
	@Test
	public void magazineSliderScrollsOnOneTimerAndStopsWhenClosed() {
		Set<Thread> earlier = timers(new HashSet<Thread>());
		NewsActivity home = start(null);
		list(home, R.id.left_menu).getChildAt(2).findViewById(R.id.btn1).performClick();
		AppHost.pass(Duration.ofSeconds(4));
		int before = timers(earlier).size();
		assertTrue(before > 0);
		ListView list = (ListView) magazineTab(home).findViewById(R.id.list);
		for (int i = 0; i < 3; i++)
			list.getAdapter().getView(0, list.getChildAt(0), list);
		// each bind's timer replaces the one before; without that all three would still run
		assertTrue(AppHost.waitFor(Duration.ofSeconds(10), () -> timers(earlier).size() < before + 3));

		home.finish();
		Set<Thread> ours = timers(earlier);
		assertTrue(AppHost.waitFor(Duration.ofSeconds(10), () -> ours.stream().noneMatch(Thread::isAlive)));
	}

	/** A deep link to a paid issue gates the magazine tab with that issue, not the first one. */
	@Test
	public void deepLinkedPaidIssueAsksToBuyIt() {
		start(null);
		NewsActivity home = start("magazine://open?%24deeplink_path=/magazine/41");
		assertEquals(1, home.getIndexListFragment().getCategory());
		ListView magazine = (ListView) magazineTab(home).findViewById(R.id.list);
		assertTrue(texts(magazine, new ArrayList<String>()).contains("BY TRAIN TO THE HILLS"));

		int last = magazine.getAdapter().getCount() - 1;
		magazine.performItemClick(null, last, last);
		AppHost.pass(Duration.ofSeconds(1));
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("fragment_premium"));
	}

	/** Job 11: a top post in the right menu opens its article. */
	@Test
	public void topPostOpensItsArticle() {
		NewsActivity home = start(null);
		ListView right = list(home, R.id.right_menu);
		right.performItemClick(right.getChildAt(2), 2, 2);
		Activity article = AppHost.follow(home);
		AppHost.pass(Duration.ofSeconds(2));

		assertEquals(DetailPostActivity.class, article.getClass());
		assertEquals("11", article.getIntent().getStringExtra("categoryId"));
		assertTrue(AppHost.visibleTexts(article).toString(),
				AppHost.visibleTexts(article).contains("The summer suit, rethought"));
	}

	/** Job 11: each right-menu row opens its screen, by the tag its layout gives it. */
	@Test
	public void rightMenuRowsOpenTheirScreens() {
		NewsActivity home = start(null);
		ViewGroup rows = (ViewGroup) list(home, R.id.right_menu).getChildAt(1);
		List<View> buttons = new ArrayList<View>();
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i) instanceof RightMenuListButton)
				buttons.add(rows.getChildAt(i));
		assertEquals(6, buttons.size());

		buttons.get(0).performClick(); // -1 subscribe
		assertEquals(home.getString(R.string.subscription_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		buttons.get(1).performClick(); // 0 Discover
		assertEquals(DiscoverMagazineActivity.class.getName(), started(home));

		buttons.get(2).performClick(); // 1 Entitlements
		AppHost.pass(Duration.ofSeconds(1));
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("fragment_entitlements"));
		Dialog entitlements = ShadowDialog.getLatestDialog();
		entitlements.dismiss();

		buttons.get(3).performClick(); // 2 Restore
		assertEquals("Restoring purchases...", ShadowToast.getTextOfLatestToast());
		AppHost.pass(Duration.ofSeconds(1));
		assertEquals(home.getString(R.string.message_purchase_restored), ShadowToast.getTextOfLatestToast());

		buttons.get(4).performClick(); // 4 About
		assertEquals(AboutActivity.class.getName(), started(home));
		buttons.get(5).performClick(); // 5 Help
		assertEquals(HelpActivity.class.getName(), started(home));
	}

	/** The top drop-down: a category row switches tab; the latest issue's Preview opens it on the magazine tab. */
	@Test
	@SuppressWarnings("unchecked")
	public void dropDownSwitchesTabAndPreviewsTheLatestIssue() throws Exception {
		NewsActivity home = start(null);
		// On a first start the drop-down fetches the issues itself; its cover and BUY are the newest's.
		Field issues = TopMenu.class.getDeclaredField("issues");
		issues.setAccessible(true);
		assertEquals("42", ((List<Issue>) issues.get(home.getIndexListFragment().category)).get(0).getMagazineId());
		list(home, R.id.left_menu).getChildAt(2).findViewById(R.id.btn1).performClick();
		AppHost.pass(Duration.ofSeconds(2));

		View logo = home.findViewById(R.id.topBarDropDownClickLinear);
		logo.performClick();
		ListView categories = home.getIndexListFragment().category.listView;
		categories.performItemClick(categories.getChildAt(3), 3, 3);
		AppHost.pass(Duration.ofSeconds(1));
		assertEquals(3, home.getIndexListFragment().getCategory());

		logo.performClick();
		home.getIndexListFragment().category.txtPreview.performClick();
		AppHost.pass(Duration.ofSeconds(2));
		assertEquals(1, home.getIndexListFragment().getCategory());
		List<String> texts = texts(magazineTab(home), new ArrayList<String>());
		assertTrue(texts.toString(), texts.contains("THE TAILOR OF BANDRA"));
		assertFalse(texts.contains("BY TRAIN TO THE HILLS"));
	}

	/** Job 19: Delete on a downloaded issue removes its folder and says so. */
	@Test
	public void deleteRemovesADownloadedIssueAndSaysSo() {
		File downloaded = new File(Constants.CN_DIRECTORY_PATH + "42/1");
		assertTrue(downloaded.mkdirs());
		NewsActivity home = start(null);
		home.findViewById(R.id.imageLeft).performClick();
		AppHost.pass(Duration.ofMillis(500));

		View delete = list(home, R.id.left_menu).getChildAt(1).findViewById(R.id.btn2);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertFalse(downloaded.exists());
		assertEquals(home.getString(R.string.afterDelete), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, delete.getVisibility());
	}
}
