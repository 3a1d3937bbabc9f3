/*
 * Drives the phone and tablet homes under Robolectric through AppHost and checks the tutorial and
 * About screens opened from the right-hand menu, the no-network warning, the ad banner in the
 * feed, and the session log entries around the home's start and pause. Each test launches the
 * splash, lets simulated time pass until the home is up, then opens menu rows with row, which asks
 * the home to open a row and starts whatever activity it requested. Intents the app starts are
 * read back from the Robolectric shadow, so each check must come right after the click that
 * produced its intent.
 */
package com.dorlador.gq.india;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorlador.gq.india.activity.AboutActivity;
import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.activity.HelpActivity;
import com.dorlador.gq.india.activity.NewsActivity;
import com.dorlador.gq.india.data.DataManager;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;

/** Jobs 21 (tutorial), 22 (About), 25 (ads), 26 (push) and the warning of job 4. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@BeforeClass
	public static void servers() {
		// Runs before any test of the class, so the app's requests reach the content server on
		// AppHost.PORT.
		AppHost.startServers();
	}

	private static BaseActivity start(boolean tablet) {
		// AppHost.home sets the screen qualifiers, launches the splash, lets four seconds pass and
		// starts the activity the splash asked for; the two extra seconds let the home load its
		// posts.
		BaseActivity home = (BaseActivity) AppHost.home(tablet, null, null);
		AppHost.pass(Duration.ofSeconds(2));
		return home;
	}

	/** Opens a right-menu row and starts the activity it asks for. */
	private static Activity row(BaseActivity home, int position) {
		home.openFromRightMenu(position);
		// Half a second of looper time lets the row's request be recorded before follow starts it;
		// follow returns null if nothing was asked for.
		AppHost.pass(Duration.ofMillis(500));
		return AppHost.follow(home);
	}

	private static Intent started(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the next
		// started intent or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertMailChooser(Intent chooser, String to) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent is wrapped in the chooser under EXTRA_INTENT, and its EXTRA_EMAIL must
		// hold exactly the one given address.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { to }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	/**
	 * Depth-first walk that adds the view itself and each descendant of the given type, parents
	 * before children; it returns the list it was given so callers can pass a fresh one inline.
	 */
	private static <T> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), type, found);
		return found;
	}

	private static ListView feed(Activity home) {
		// Takes the first shown list in the pager with more than five rows as the feed, so an
		// off-screen page or a short list is skipped; null until posts have arrived.
		for (ListView list : find(home.findViewById(R.id.pager), ListView.class, new ArrayList<ListView>()))
			if (list.isShown() && list.getCount() > 5)
				return list;
		return null;
	}

	@Test
	public void tutorialStepsThroughItsSevenPartsAndIsRemembered() {
		// Right-menu position 5 opens the tutorial, and opening it stores "shown" under the
		// tutorial key.
		Activity help = row(start(false), 5);
		assertEquals(HelpActivity.class, help.getClass());
		assertEquals("shown", DataManager.get().getValueFromSharedPrefs("tutorial"));
		int[] tooltips = { R.id.feed_tooltip_1, R.id.feed_tooltip_2, R.id.feed_tooltip_3, R.id.feed_tooltip_4,
				R.id.feed_tooltip_5, R.id.feed_tooltip_6, R.id.feed_tooltip_7 };
		// In each of the seven parts exactly one tooltip is visible, the one at the part's index
		// (part 2 shows only feed_tooltip_3); each content click advances one part, and the
		// seventh finishes the activity.
		for (int part = 0; part < 7; part++) {
			for (int i = 0; i < 7; i++)
				assertEquals(i == part, help.findViewById(tooltips[i]).getVisibility() == View.VISIBLE);
			assertFalse(help.isFinishing());
			help.findViewById(R.id.content).performClick();
		}
		assertTrue(help.isFinishing());
	}

	/** Recreated (as on rotation), the phone home still turns its feed back to the first tab for the tutorial. */
	@Test
	public void tutorialFromARecreatedHomeTurnsTheFeedBackToTheFirstTab() {
		// This first tutorial visit is only setup; the HelpActivity it opens is left as it is.
		row(start(false), 5);
		// A subscriber: no entitlements dialog is restored with the home.
		((MyApp) RuntimeEnvironment.getApplication()).setUserSubscribed(true);
		// recreate destroys the home and rebuilds it from its saved state, as a rotation would.
		NewsActivity home = Robolectric.buildActivity(NewsActivity.class).setup().recreate().get();
		AppHost.pass(Duration.ofSeconds(2));
		// Moving the pager to tab 2 gives the second tutorial open a change to undo.
		home.getIndexListFragment().pager.setCurrentItem(2);
		row(home, 5);
		assertEquals(0, home.getIndexListFragment().pager.getCurrentItem());
	}

	@Test
	public void phoneAboutRowsStartTheirIntentsAndCloseCloses() {
		// Row 4 opens About; each tap is followed at once by started, because the intents are
		// consumed in order.
		Activity about = row(start(false), 4);
		assertEquals(AboutActivity.class, about.getClass());
		about.findViewById(R.id.contactUs).performClick();
		assertMailChooser(started(about), about.getString(R.string.contact_mail));
		View root = about.getWindow().getDecorView();
		// These rows are found by tag in the whole window rather than by id.
		root.findViewWithTag("devcontact").performClick();
		assertMailChooser(started(about), about.getString(R.string.admin_mail));
		root.findViewWithTag("ixtania").performClick();
		Intent site = started(about);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(about.getString(R.string.website_ixtania), site.getDataString());
		// Only Close is expected to finish About; the three earlier taps leave it open.
		assertFalse(about.isFinishing());
		root.findViewWithTag("close").performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void tabletAboutContactStartsTheMailChooserAndCloseCloses() {
		Activity about = row(start(true), 4);
		// Under tablet qualifiers the same row opens the tablet AboutActivity, whose buttons are
		// found by id.
		assertEquals(com.dorlador.gq.india.activity.tablet.AboutActivity.class, about.getClass());
		about.findViewById(R.id.btn_contact_us).performClick();
		assertMailChooser(started(about), about.getString(R.string.contact_mail));
		about.findViewById(R.id.btn_close).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void homeWithoutANetworkShowsTheWarning() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info before launch makes the app see no connection while it
		// starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		start(false);
		// The latest alert dialog must be showing and carry err_no_internet as its message.
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_no_internet),
				shadowOf(warning).getMessage().toString());
	}

	@Test
	public void adsLoadWithoutFillingAndPushLogsTheSession() {
		BaseActivity home = start(false);
		// Starting the home must already have logged logStartSession under this tag.
		assertTrue(ShadowLog.getLogsForTag("Notificare").stream().anyMatch(l -> l.msg.equals("logStartSession")));

		// The feed's ad row (row 5 for a user without a subscription) holds a banner; the
		// interstitial never fills, so nothing is started.
		for (int i = 0; i < 300 && feed(home) == null; i++)
			AppHost.pass(Duration.ofMillis(100));
		// The loop above allows up to 300 steps of 100 ms for the feed to appear.
		ListView feed = feed(home);
		// Selecting row 5 brings the ad row into view so its banner view is built.
		feed.setSelection(5);
		AppHost.pass(Duration.ofSeconds(1));
		assertFalse(find(feed, PublisherAdView.class, new ArrayList<PublisherAdView>()).isEmpty());
		assertNull(started(home));

		// Pausing the home through the instrumentation must log logEndSession under the same tag.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		assertTrue(ShadowLog.getLogsForTag("Notificare").stream().anyMatch(l -> l.msg.equals("logEndSession")));
	}
}
