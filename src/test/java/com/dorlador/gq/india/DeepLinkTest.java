package com.dorlador.gq.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dorlador.gq.india.activity.NewsActivity;
import com.dorlador.gq.india.activity.DetailPostActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import host.AppHost;

/** Job 2 on the phone: a deep link at start opens its tab, then its post; SplashActivity's link rules. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	/** Starts the phone app with the link and returns the article it opens, after checking the tab. */
	private static Activity startAt(String linkExtra, String linkData, int tab) {
		Activity home = AppHost.home(false, linkExtra, linkData);
		Activity article = null;
		// Polls up to 50 times at 100 ms until AppHost.follow yields the article the link opened.
		for (int i = 0; i < 50 && article == null; i++) {
			AppHost.pass(Duration.ofMillis(100));
			article = AppHost.follow(home);
		}
		// The pager index must match the link's tab: 0 for home, 1 for magazine, 2 for video and 3
		// for category 11 below.
		assertEquals(tab, ((NewsActivity) home).getIndexListFragment().pager.getCurrentItem());
		assertEquals(DetailPostActivity.class, article.getClass());
		AppHost.pass(Duration.ofMillis(500));
		return article;
	}

	private static String title(Activity article) {
		return ((TextView) article.findViewById(R.id.titlePost)).getText().toString();
	}

	private static MyApp splash(String linkExtra, String linkData) {
		AppHost.launch(linkExtra, linkData);
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void categoryLinkOpensThatTabThenThatPost() {
		assertEquals("How to wear white sneakers", title(startAt("/11/1104", null, 3)));
	}

	@Test
	public void homeBranchLinkOpensHomeThenThatPost() {
		assertEquals("Linen shirts for the monsoon", title(startAt(null, "magazine://open?$deeplink_path=/home/1103", 0)));
	}

	@Test
	public void videoLinkOpensTheVideoTabThenThatVideo() {
		assertEquals("Three ways to fold a pocket square", title(startAt("/video/2003", null, 2)));
	}

	/** A magazine link reads the issues an earlier start stored, then opens that premium post. */
	@Test
	public void magazineLinkOnALaterStartOpensThatPremiumPost() {
		// A first start with no link stores the issues that the magazine link then reads.
		AppHost.home(false, null, null);
		AppHost.pass(Duration.ofSeconds(3));
		assertEquals("A watchmaker in Jaipur", title(startAt("/magazine/42-3", null, 1)));
	}

	@Test
	public void magazineLinkKeepsPostIdAndSplitsMagazineIdAtDash() {
		MyApp app = splash("/magazine/42-1", null);
		// /magazine/42-1 sets category 1 and magazine id 42, and keeps 42-1 whole as the post id.
		assertEquals(1, app.dlCategoryId);
		assertEquals("42", app.dlMagazineId);
		assertEquals("42-1", app.dlMagazinePostId);
		// Cleared so the next assertion shows that the second link set it again.
		app.dlMagazineId = null;
		// The same kind of link as a URI with a percent-encoded path, which also marks the link as
		// a branch one.
		splash(null, "magazine://open?$deeplink_path=%2Fmagazine%2F41-2");
		assertEquals("41", app.dlMagazineId);
		assertEquals("41-2", app.dlMagazinePostId);
		assertTrue(app.branchDeepLink);
	}

	@Test
	public void namedAndSharedPathsMapToTheirTabsAndOtherSegmentCountsAreIgnored() {
		MyApp app = splash("/video/7", null);
		assertEquals(2, app.dlCategoryId);
		assertEquals(7, app.dlPostId);
		splash("/home/12", null);
		assertEquals(0, app.dlCategoryId);
		assertEquals(12, app.dlPostId);
		// A shared link, with $ encoded and feed/home/1101 as its path, maps to home post 1101.
		splash(null, "magazine://open?%24deeplink_path=feed%2Fhome%2F1101");
		assertEquals(0, app.dlCategoryId);
		assertEquals(1101, app.dlPostId);
		// Reset to -1 so the two following links are seen to leave both fields untouched.
		app.dlCategoryId = app.dlPostId = -1;
		// Three segments and one segment are both ignored.
		splash("/home/12/3", null);
		splash(null, "magazine://open?$deeplink_path=/12");
		assertEquals(-1, app.dlCategoryId);
		assertEquals(-1, app.dlPostId);
	}

	/** A link without a path, or with words where the ids go, is ignored at start and in NewsActivity. */
	@Test
	public void linksWithoutAPathOrWithWordsForIdsAreIgnored() {
		// No $deeplink_path, an unknown first segment, and a word as post id: none of these sets
		// dlPostId.
		MyApp app = splash(null, "magazine://open?~feature=sharing");
		splash(null, "magazine://open?$deeplink_path=/news/1101");
		splash("/11/linen-shirts", null);
		assertEquals(-1, app.dlPostId);
		AppHost.setScreen(false);
		Uri shared = Uri.parse("magazine://open?$deeplink_path=feed/home/1101");
		// NewsActivity is started directly with a shared-link URI, and afterwards the app must not
		// report that it came from a deep link.
		Robolectric.buildActivity(NewsActivity.class, new Intent(app, NewsActivity.class).setData(shared)).setup();
		AppHost.pass(Duration.ofMillis(500));
		assertFalse(app.isFromDeepLink());
	}
}
