/*
 * Robolectric tests drive the phone home through its left menu, magazine tab, right menu, Discover
 * screen and the premium-post paywall, checking buy attempts, subscriptions, restores, prices and
 * free-post counts. Each test starts with a fresh Otto bus, a reset PaidStandIn and a new home
 * activity, and waits until the app has loaded two issues. The helpers share the home field and
 * chosenIssue, which lets magazineTab switch issues only when the requested row changes. pay
 * installs a verifying IabHelper in a payment activity by reflection and replays that activity's
 * own inventory listener, so later checks see the SKU as owned.
 */
package com.dorlador.gq.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PaidStandIn;
import com.dorlador.gq.india.activity.DetailPostActivity;
import com.dorlador.gq.india.activity.DiscoverMagazineActivity;
import com.dorlador.gq.india.activity.NewsActivity;
import com.dorlador.gq.india.activity.ReaderActivity;
import com.dorlador.gq.india.adapter.NewsAdapter;
import com.dorlador.gq.india.iabutils.IabHelper;
import com.dorlador.gq.india.iabutils.IabResult;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import host.AppHost;

/**
 * Jobs 12 to 16: buying, subscribing, restoring, the premium paywall and Discover, from the phone
 * home. The billing stand-in answers unpaid; only the paid test switches it to paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

	// Left-menu rows (row 0 is the banner) and magazine-tab rows (row 0 is the issue cell).
	private static final int STYLE_ISSUE = 1, TRAVEL_ISSUE = 2;

	private NewsActivity home;
	/**
	 * Left-menu row that magazineTab last switched to. JUnit builds a new instance for each test,
	 * so every test starts at -1 and its first magazineTab call always clicks the menu.
	 */
	private int chosenIssue = -1;

	@BeforeClass
	public static void servers() {
		// Runs once for the class, before any test's start().
		AppHost.startServers();
	}

	@Before
	public void start() {
		// The bus outlives each test's application.
		MyApp.bus = new Bus(ThreadEnforcer.ANY);
		// PaidStandIn owns nothing after this, so buys end unpaid until pay makes it own a SKU.
		PaidStandIn.reset();
		home = (NewsActivity) AppHost.home(false, null, null);
		// The magazine-tab helpers index getIssues() by left-menu row minus one, so both issues
		// must be loaded first.
		waitFor(() -> ((MyApp) home.getApplication()).getIssues().size() == 2);
		AppHost.pass(Duration.ofSeconds(1));
	}

	@Test
	public void buyingAPaidIssueRunsBillingEndsUnpaidAndSaysSo() {
		// left menu
		home.findViewById(R.id.imageLeft).performClick();
		AppHost.pass(Duration.ofSeconds(1));
		// btn2 on an issue row is its price button; restoreToastsItsOutcomeAndTheMenuShowsPrices
		// reads "Rs. 200.00" from it.
		leftMenuRow(TRAVEL_ISSUE).findViewById(R.id.btn2).performClick();
		assertUnpaidAlert();
		// BuyMagazineDialogFragment, from the magazine tab's issue row of the unbought issue
		ListView magazine = magazineTab(TRAVEL_ISSUE);
		// The click targets the tab's last row. For an unbought issue this opens the buy dialog
		// tagged "fragment_premium".
		magazine.performItemClick(null, magazine.getCount() - 1, 0);
		AppHost.pass(Duration.ofSeconds(1));
		// This is a support-library DialogFragment on home, unlike the framework one that
		// paywall() finds on an article.
		android.support.v4.app.DialogFragment buy = (android.support.v4.app.DialogFragment) home
				.getSupportFragmentManager().findFragmentByTag("fragment_premium");
		buy.getView().findViewById(R.id.btn_buy_issue).performClick();
		assertUnpaidAlert();
		// Discover: its second offer ("monthly" button) is the single purchase of the second issue
		Activity discover = rightMenu("DISCOVER THE MAGAZINE");
		discover.findViewById(R.id.btn_subscribe_monthly).performClick();
		assertUnpaidAlert();
		// "41" is the travel issue's magazine id; paidIssueOpensAndThePaywallStaysAway buys it as
		// "magazine_issue_41".
		assertFalse(((MyApp) home.getApplication()).isMagazineBought("41"));
	}

	@Test
	public void buyingWhileSubscribedSaysAlreadySubscribed() throws Exception {
		Activity discover = rightMenu("DISCOVER THE MAGAZINE");
		// Paying on the Discover activity replaces its helper and runs its listener, so the
		// subscription is recorded where the next click reads it.
		pay(discover, "subscription_monthly2");
		assertTrue(((MyApp) home.getApplication()).isUserSubscribed());
		discover.findViewById(R.id.btn_buy_magazine).performClick();
		assertEquals(home.getString(R.string.message_already_subscribed), ShadowToast.getTextOfLatestToast());
		// Clearing the toast keeps the next assertion from passing on the message that was just
		// checked.
		ShadowToast.reset();
		rightMenu("SUBSCRIBE");
		assertEquals(home.getString(R.string.info_already_subscribed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void subscribeOffersMonthlyAndYearlyAndEachEndsUnpaid() {
		// Two rounds: the chooser shows Monthly on the positive button and Yearly on the negative
		// one, and each attempt ends in the unpaid alert.
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			rightMenu("SUBSCRIBE");
			AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(home.getString(R.string.subscription_title), shadowOf(chooser).getMessage().toString());
			assertEquals(which == AlertDialog.BUTTON_POSITIVE ? "Monthly" : "Yearly", chooser.getButton(which).getText());
			chooser.getButton(which).performClick();
			assertUnpaidAlert();
		}
		assertFalse(((MyApp) home.getApplication()).isUserSubscribed());
	}

	@Test
	public void restoreToastsItsOutcomeAndTheMenuShowsPrices() {
		home.findViewById(R.id.imageLeft).performClick();
		AppHost.pass(Duration.ofSeconds(1));
		assertEquals("Rs. 200.00", ((TextView) leftMenuRow(TRAVEL_ISSUE).findViewById(R.id.btn2)).getText().toString());
		home.findViewById(R.id.imageLeft).performClick();
		rightMenu("RESTORE PURCHASES");
		assertEquals(home.getString(R.string.message_purchase_restored), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void discoverShowsTheRecentCoversAndPrices() {
		DiscoverMagazineActivity discover = (DiscoverMagazineActivity) rightMenu("DISCOVER THE MAGAZINE");
		ImageView latest = (ImageView) discover.findViewById(R.id.img_cover_latest);
		ImageView previous = (ImageView) discover.findViewById(R.id.imgCover1);
		// Covers load over the network, so waitFor polls until both image views hold a drawable.
		waitFor(() -> latest.getDrawable() != null && previous.getDrawable() != null);
		String texts = AppHost.visibleTexts(discover).toString();
		assertTrue(texts, texts.contains("here Rs. 200.00 a month"));
		assertTrue(texts, texts.contains("Rs. 1,499.00 in the app"));
		int[] lines = {R.id.txt_commercial_top_subtitle, R.id.txt_subscribe_monthly, R.id.txt_subscribe_yearly};
		String[] oldPrices = {"₹ 150", "₹ 150", "₹ 1800"};
		// Each of the three price lines must carry exactly one strikethrough span. The struck
		// range must be the old price, for example "₹ 1800" on the yearly line.
		for (int i = 0; i < lines.length; i++) {
			Spanned line = (Spanned) ((TextView) discover.findViewById(lines[i])).getText();
			StrikethroughSpan[] struck = line.getSpans(0, line.length(), StrikethroughSpan.class);
			assertEquals(1, struck.length);
			assertEquals(oldPrices[i], line.subSequence(line.getSpanStart(struck[0]), line.getSpanEnd(struck[0])).toString());
		}
	}

	@Test
	public void paywallUnlocksTwoArticlesOfTheIssueThenSaysNoneLeftAndLeavingClosesTheArticle() {
		// The issue starts with two free premium posts. Row 1 shows "2" (3 - 1) and row 2 shows
		// "1"; each Read now spends one and closes the paywall while leaving the article open.
		for (int row = 1; row <= 2; row++) {
			DetailPostActivity article = openPremiumPost(STYLE_ISSUE, row);
			DialogFragment paywall = paywall(article);
			assertEquals(String.valueOf(3 - row), text(paywall, R.id.numberOfFreePostsTxtView));
			paywall.getDialog().findViewById(R.id.payWallReadNowButton).performClick();
			AppHost.pass(Duration.ofSeconds(1));
			assertNull(paywall(article));
			assertFalse(article.isFinishing());
		}
		// An article already unlocked opens without a paywall even when none are left.
		assertNull(paywall(openPremiumPost(STYLE_ISSUE, 1)));
		DetailPostActivity third = openPremiumPost(STYLE_ISSUE, 3);
		DialogFragment paywall = paywall(third);
		assertEquals("0", text(paywall, R.id.numberOfFreePostsTxtView));
		// At zero the Read now button is hidden, and tapping the count only toasts.
		assertFalse(paywall.getDialog().findViewById(R.id.payWallReadNowButton).isShown());
		paywall.getDialog().findViewById(R.id.numberOfFreePostsTxtView).performClick();
		assertEquals(home.getString(R.string.no_more_free_posts), ShadowToast.getTextOfLatestToast());
		paywall.getDialog().findViewById(R.id.buyMagazineButton).performClick();
		assertUnpaidAlert();
		assertFalse(third.isFinishing());
		// The failed buy left the article open; cancelling the paywall is what finishes it.
		paywall.getDialog().cancel();
		AppHost.pass(Duration.ofSeconds(1));
		assertTrue(third.isFinishing());
	}

	@Test
	public void paywallCountIsPerIssue() {
		// Sets the style issue ("42") to zero directly in shared preferences. The travel issue
		// keeps its own count of 2, showing that the counts are kept per issue.
		com.dorlador.gq.india.data.SharedPreferencesHelper.storePremiumPostsAvailableForMagazine(home, "42", 0);
		assertEquals("2", text(paywall(openPremiumPost(TRAVEL_ISSUE, 1)), R.id.numberOfFreePostsTxtView));
		assertEquals("0", text(paywall(openPremiumPost(STYLE_ISSUE, 1)), R.id.numberOfFreePostsTxtView));
	}

	@Test
	public void paidIssueOpensAndThePaywallStaysAway() throws Exception {
		pay(home, "magazine_issue_41");
		assertTrue(((MyApp) home.getApplication()).isMagazineBought("41"));
		assertNull(paywall(openPremiumPost(TRAVEL_ISSUE, 1)));
		ListView magazine = magazineTab(TRAVEL_ISSUE);
		magazine.performItemClick(null, magazine.getCount() - 1, 0);
		AppHost.pass(Duration.ofSeconds(1));
		assertEquals(ReaderActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		rightMenu("DISCOVER THE MAGAZINE").findViewById(R.id.btn_subscribe_monthly).performClick();
		assertEquals(home.getString(R.string.issue_already_bought), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sets the stand-in to own the SKU, signed with a key made here, gives the payment activity a
	 * helper that verifies with that key, and runs the activity's own inventory listener.
	 */
	private void pay(Activity payment, String sku) throws Exception {
		// PaidStandIn signs the purchase with a fresh RSA private key. The helper verifies it
		// against the matching public key, Base64-encoded on one line because of NO_WRAP.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		PaidStandIn.own(sku, keys.getPrivate());
		final IabHelper helper = new IabHelper(payment, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		// The activity's own mHelper is replaced so that verification uses the key made here.
		field(payment, "mHelper").set(payment, helper);
		final IabHelper.QueryInventoryFinishedListener inventory =
				(IabHelper.QueryInventoryFinishedListener) field(payment, "mGotInventoryListener").get(payment);
		// The inventory query runs only after setup finishes. Its result goes to the activity's
		// own mGotInventoryListener, which is how the app records the ownership.
		helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				helper.queryInventoryAsync(inventory, ((MyApp) home.getApplication()).getProductsSkus());
			}
		});
		// Gives the asynchronous setup, query and listener time to run.
		AppHost.pass(Duration.ofSeconds(1));
	}

	private static Field field(Object owner, String name) throws NoSuchFieldException {
		// getDeclaredField sees only a class's own fields, so the loop walks up through the
		// superclasses until one declares the name.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		// Reached only when no class in the chain declares the field.
		throw new NoSuchFieldException(name);
	}

	private void assertUnpaidAlert() {
		// Lets the billing failure post its alert before the latest dialog is read.
		AppHost.pass(Duration.ofMillis(500));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// Only the prefix is checked; text after the error string is not compared.
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Error: " + home.getString(R.string.error_purchasing)));
		alert.dismiss();
	}

	private View leftMenuRow(int row) {
		ListView list = (ListView) home.findViewById(R.id.left_menu).findViewById(R.id.list);
		// getChildAt counts laid-out children from the first visible one, so the row number equals
		// the child index only while the list is unscrolled.
		return list.getChildAt(row);
	}

	/** Chooses the issue in the left menu and returns the magazine tab's list of its premium posts. */
	private ListView magazineTab(int issueRow) {
		ListView magazine = null;
		// The fragment whose "position" argument is 1 is the magazine tab. Its list is fetched
		// even when no issue switch follows.
		for (android.support.v4.app.Fragment f : home.getIndexListFragment().getChildFragmentManager().getFragments()) {
			if (f.getArguments().getInt("position") == 1)
				magazine = (ListView) f.getView().findViewById(R.id.list);
		}
		if (issueRow != chosenIssue) {
			ListView list = (ListView) home.findViewById(R.id.left_menu).findViewById(R.id.list);
			// Row 0 is the banner, so row r maps to getIssues().get(r - 1); for example, row 2
			// gives the second issue.
			list.performItemClick(null, issueRow, issueRow);
			String issueId = ((MyApp) home.getApplication()).getIssues().get(issueRow - 1).getMagazineId();
			ListView tab = magazine;
			// The switch is done when the tab's NewsAdapter has posts and its first post carries
			// the chosen issue's magazine id.
			waitFor(() -> tab.getAdapter() instanceof NewsAdapter && !((NewsAdapter) tab.getAdapter()).standardPosts.isEmpty()
					&& issueId.equals(((NewsAdapter) tab.getAdapter()).standardPosts.get(0).getMagId()));
			chosenIssue = issueRow;
		}
		return magazine;
	}

	/** Lets looper time pass, in a bounded loop, until the app's network results make the condition true. */
	private static void waitFor(BooleanSupplier condition) {
		// At most 60 rounds of 500 ms, which is 30 seconds of looper time. The final assertion
		// then fails the test if the condition is still false.
		for (int i = 0; i < 60 && !condition.getAsBoolean(); i++)
			AppHost.pass(Duration.ofMillis(500));
		assertTrue(condition.getAsBoolean());
	}

	private DetailPostActivity openPremiumPost(int issueRow, int row) {
		// AppHost.follow starts the activity home asked for and returns it as the article.
		magazineTab(issueRow).performItemClick(null, row, row);
		AppHost.pass(Duration.ofSeconds(1));
		DetailPostActivity article = (DetailPostActivity) AppHost.follow(home);
		AppHost.pass(Duration.ofSeconds(1));
		return article;
	}

	private static DialogFragment paywall(Activity article) {
		// Returns null when the article shows no paywall, which several tests assert.
		return (DialogFragment) article.getFragmentManager().findFragmentByTag("fragment_premium");
	}

	private static String text(DialogFragment dialog, int id) {
		return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
	}

	/** Opens the right menu, taps the row with the text and returns the activity it started, if any. */
	private Activity rightMenu(String row) {
		home.findViewById(R.id.imageRight).performClick();
		AppHost.pass(Duration.ofSeconds(1));
		// find matches the row's whole text exactly and returns null when no TextView matches.
		View text = find(home.findViewById(R.id.right_menu), row);
		// The matching TextView can be an inner label, so the loop climbs to the nearest ancestor
		// that has a click listener.
		while (!text.hasOnClickListeners())
			text = (View) text.getParent();
		text.performClick();
		AppHost.pass(Duration.ofSeconds(1));
		Activity next = AppHost.follow(home);
		AppHost.pass(Duration.ofSeconds(1));
		return next;
	}

	private static View find(View view, String text) {
		// Depth-first search that returns the first match in child order.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
