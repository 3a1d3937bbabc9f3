/*
 * Robolectric tests of the rules MyApp keeps: mapping category ids to tab indexes, issues bought
 * through billing rows, unlocked posts and digital entitlement windows. restart() builds a second
 * MyApp on the same base context, so it reads the same database and preferences, which lets tests
 * check what survives a restart. issue() builds a minimal Issue, day() makes dates relative to
 * today, and entitle() writes the three preferences the entitlement checks read.
 */
package com.dorlador.gq.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.data.SharedPreferencesHelper;
import com.dorlador.gq.india.models.BillingModel;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.Post;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import host.AppHost;

/** The rules MyApp holds: category index, bought issues, unlocked posts, entitlement dates. */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	private static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	/** A new MyApp over the same storage, started as the app starts: what a restart sees. */
	private static MyApp restart() {
		MyApp fresh = new MyApp();
		// attachBaseContext is protected on ContextWrapper, so it is called by reflection before
		// onCreate, the order in which Android sets up an application.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, fresh, "attachBaseContext",
				ClassParameter.from(Context.class, app().getBaseContext()));
		fresh.onCreate();
		return fresh;
	}

	private static Issue issue(String id, String date) {
		Issue issue = new Issue();
		issue.setMagazineId(id);
		issue.setMagazineTitle("Issue " + id);
		issue.setIssueDate(date);
		issue.setDate(date);
		issue.setUpdated(date);
		// The image and folder are empty and the product id follows the pattern "magazine_issue_"
		// plus the id, so the issue has only what billing and sorting need.
		issue.setImage("");
		issue.setUrlFolder("");
		issue.setProductId("magazine_issue_" + id);
		return issue;
	}

	private static String day(int fromToday) {
		// The L suffix keeps the product in long: 30 days is 2,592,000,000 ms, above the int
		// maximum of 2,147,483,647.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
	}

	private static void entitle(boolean subscribed, String start, String end) {
		SharedPreferencesHelper.putSharedPreferencesBoolean(app(), "entitlements_subscribed", subscribed);
		SharedPreferencesHelper.putSharedPreferencesString(app(), "entitlements_start_date", start);
		SharedPreferencesHelper.putSharedPreferencesString(app(), "entitlements_end_date", end);
	}

	@Test
	public void categoryIndexFollowsTheTabsAndIsMinusOneForAnUnknownId() {
		MyApp app = app();
		// Waits up to fifty 100 ms passes until at least five categories have loaded, since MyApp
		// loads them at start.
		for (int i = 0; i < 50 && app.getNewsCategories().size() < 5; i++)
			AppHost.pass(Duration.ofMillis(100)); // the categories MyApp loads at start
		// Id 12 maps to tab 4 and id 2 to tab 2, while an unknown id and -1 both give -1.
		assertEquals(4, app.getCategoryIndex(12));
		assertEquals(2, app.getCategoryIndex(2));
		assertEquals(-1, app.getCategoryIndex(13));
		assertEquals(-1, app.getCategoryIndex(-1)); // no deep-linked category
	}

	@Test
	public void anIssueIsBoughtOnceItHasABillingRowAlsoAfterARestart() {
		assertFalse(app().isMagazineBought("41"));
		// The billing row goes in through DataManager, so only a MyApp started again on the same
		// storage can be shown to read it.
		DataManager.get().insertBilling(issue("41", "2017-05-01"));
		MyApp restarted = restart();
		assertTrue(restarted.isMagazineBought("41"));
		assertFalse(restarted.isMagazineBought("42"));
		BillingModel billing = new BillingModel();
		billing.setMagazineId("42");
		// A billing row added through the running app marks issue 42 as bought at once, without a
		// restart.
		restarted.insertBilling(billing);
		assertTrue(restarted.isMagazineBought("42"));
	}

	@Test
	public void billingRowsOfAVersionOneDatabaseSurviveItsUpgrade() {
		app().deleteDatabase("cn.db");
		File file = app().getDatabasePath("cn.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Builds a database by hand in the version-1 layout; restart() then opens it at the
		// current version, which must keep the old billing row.
		old.execSQL("create table billing ( magazineId text, date text , productId text)");
		old.execSQL("create table categories ( id text not null, name text not null)");
		old.execSQL("insert into billing values ('41', '01052017100000', 'magazine_issue_41')");
		old.setVersion(1);
		old.close();
		assertTrue(restart().isMagazineBought("41"));
	}

	@Test
	public void issuesAreNewestFirstWithAnUndatedOneLast() {
		List<Issue> issues = Arrays.asList(issue("41", "2017-05-01 00:00:00"), issue("40", null),
				issue("43", "2017-07-01 00:00:00"), issue("42", "2017-06-01 00:00:00"));
		List<Issue> sorted = new ArrayList<Issue>(issues);
		// Sorting by the Issue ordering puts the newest first and the undated issue last, here 43,
		// 42, 41 and then 40.
		Collections.sort(sorted); // as a reload of the issues sorts them
		// setIssues is given the unsorted list and must return it in that same sorted order.
		app().setIssues(issues);
		assertEquals(sorted, app().getIssues());
		List<String> ids = new ArrayList<String>();
		for (Issue issue : sorted)
			ids.add(issue.getMagazineId());
		assertEquals(Arrays.asList("43", "42", "41", "40"), ids);
	}

	@Test
	public void unlockedPostsSurviveARestart() {
		for (String id : new String[] { "42-1", "42-2" }) {
			Post post = new Post();
			post.setIdString(id);
			app().saveToUnlockedPosts(post);
		}
		// Both ids saved through the first app must come back from a restarted one.
		assertEquals(new java.util.HashSet<String>(Arrays.asList("42-1", "42-2")), restart().getUnlockedPosts());
	}

	@Test
	public void digitalEntitlementHoldsFromItsStartDateThroughItsEndDate() {
		MyApp app = app();
		// An end date of today still counts, so the window includes its last day.
		entitle(true, day(-30), day(0));
		assertTrue(app.isDigitalEntitlementSuscribed());
		// Ended yesterday or starting tomorrow fails, and so does a window that covers today with
		// the subscribed flag false.
		entitle(true, day(-30), day(-1));
		assertFalse(app.isDigitalEntitlementSuscribed());
		entitle(true, day(1), day(30));
		assertFalse(app.isDigitalEntitlementSuscribed());
		entitle(false, day(-30), day(30));
		assertFalse(app.isDigitalEntitlementSuscribed());
	}

	@Test
	public void entitlementUnlocksTheIssuesDatedWithinIt() {
		DataManager.get().insertMagazines(Arrays.asList(issue("41", "2017-05-01"), issue("42", "2017-06-01"),
				issue("43", "2017-07-01")), new ArrayList<Issue>());
		// Issues dated June 1 and July 1 fall inside the window, with the end date counting as
		// inside; May 1 falls before its start, so issue 41 stays locked.
		entitle(true, "2017-05-15", "2017-07-01");
		app().unlockIssuesIfEntitled();
		assertFalse(app().isMagazineBought("41"));
		assertTrue(app().isMagazineBought("42"));
		assertTrue(app().isMagazineBought("43"));
	}
}
