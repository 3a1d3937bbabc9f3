/*
 * Sets up the app's services when the process starts and keeps the state that the screens share.
 * onCreate first gives DataManager the application context, then prepares fonts, the storage
 * directory, the ActiveAndroid models, Branch and Notificare, and loads the saved billings. After
 * that it starts two asynchronous requests, one for categories and one for the ad, which fill
 * their fields only if they succeed. Each Retrofit client is built on its first use. Purchase
 * state is read from two places: the in-memory billings list, which is per magazine, and
 * preference keys for the subscription, the entitlement dates and the unlocked posts.
 */
package com.dorlador.gq.india;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.dorlador.gq.india.api.Api;
import com.dorlador.gq.india.api.ApiEntitlements;
import com.dorlador.gq.india.api.ApiFeed;
import com.dorlador.gq.india.api.ApiPremiumPosts;
import com.dorlador.gq.india.api.EntitlementsRequestInterceptor;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.data.SharedPreferencesHelper;
import com.dorlador.gq.india.models.Ad;
import com.dorlador.gq.india.models.BillingModel;
import com.dorlador.gq.india.models.Category;
import com.dorlador.gq.india.models.ImagesModel;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.MagazineImages;
import com.dorlador.gq.india.models.NewsWrapper;
import com.dorlador.gq.india.models.Page;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.models.TopNewsWrapper;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.IssuesComparer;
import com.dorlador.gq.india.utils.ObserverableModel;
import com.dorlador.gq.india.utils.StorageUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.branch.referral.Branch;
import re.notifica.Notificare;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Application: starts the shared services, and holds the catalogue, purchase and navigation state
 * that the screens share.
 */
public class MyApp extends Application {
	private static final String TAG = "MyApp";

	/**
	 * ThreadEnforcer.ANY makes Otto skip its thread check, so events can be posted from any thread
	 * and subscribers run on the thread that posted.
	 */
	public static Bus bus = new Bus(ThreadEnforcer.ANY);
	public static NewsWrapper newsWrapper;

	public FontManager fontManager;
	public ObserverableModel observerablModel = new ObserverableModel();

	// Deep-link and navigation state; -1 means none.
	public int dlPostId = -1;
	/**
	 * Like dlPostId, -1 means no category came from a deep link.
	 */
	public int dlCategoryId = -1;
	/**
	 * dlMagazineId and dlMagazinePostId are null when no magazine deep link is pending.
	 */
	public String dlMagazineId;
	public String dlMagazinePostId;
	public boolean branchDeepLink;
	private boolean fromDeepLink;
	public int currentCategory;
	public int currentPostPosition = -1;
	public boolean startedFromFeatured;
	public int currentDetailPostPosition;
	public String currentPostImageUrl;

	private Api myApi;
	private ApiFeed myFeedApi;
	private ApiPremiumPosts apiPremium;
	private ApiEntitlements apiEntitlements;

	/**
	 * Starts empty rather than null, so getMagazinePosition and getProductsSkus work before
	 * setIssues is called.
	 */
	private List<Issue> issues = new ArrayList<Issue>();
	/**
	 * Stays null until the categories request succeeds or getNewsCategories reads the stored rows.
	 */
	private List<Category> newsCategories;
	private TopNewsWrapper topNews;
	/**
	 * getAd returns null until the ads request succeeds, and keeps returning null if that request
	 * fails.
	 */
	private Ad ad;
	private List<Page> pages;
	private List<MagazineImages> pageImages;
	private Page currentPage;
	private List<BillingModel> billings = new ArrayList<BillingModel>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run first, because loadBillings below and the category callback both go through
		// DataManager.
		DataManager.get().setContext(this);
		FontManager.get().initFonts(this);
		FontManager.get().initFontsGQ(this);
		fontManager = FontManager.get();
		StorageUtils.initStorageDirectory();
		// Registers Post and ImagesModel as the database's model classes.
		ActiveAndroid.initialize(this, Post.class, ImagesModel.class);
		Branch.getInstance();
		Notificare.shared().launch(this);

		// Loaded before any request starts, so isMagazineBought answers from saved purchases
		// straight away.
		billings = DataManager.get().loadBillings();

		// On Android, Retrofit 1 runs these callbacks on the main thread after onCreate has
		// returned.
		getMyFeedApi().getCategories(new Callback<List<Category>>() {
			@Override
			public void success(List<Category> categories, Response response) {
				DataManager.get().insertCategories(categories);
				// Reads the categories back from DataManager, so the field holds the stored list
				// and not the raw response.
				newsCategories = DataManager.get().loadCategories();
			}

			@Override
			public void failure(RetrofitError error) {
				// On failure newsCategories stays null, and getNewsCategories then falls back to
				// whatever categories are stored.
				Log.e(TAG, "categories: " + error.getMessage());
			}
		});
		getMyApi().getAds(new Callback<Ad>() {
			@Override
			public void success(Ad result, Response response) {
				ad = result;
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "ads: " + error.getMessage());
			}
		});
	}

	private SharedPreferences getPrefs() {
		return SharedPreferencesHelper.getPrefs(this);
	}

	/**
	 * Builds a RestAdapter whose base URL is a string resource. The json flag only decides whether
	 * requests pass through EntitlementsRequestInterceptor, and getApiEntitlements is the only
	 * caller that passes true.
	 */
	private <T> T create(int endpoint, Class<T> api, boolean json) {
		RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(getString(endpoint));
		if (json)
			builder.setRequestInterceptor(new EntitlementsRequestInterceptor());
		return builder.build().create(api);
	}

	public static Bus getBus() {
		return bus;
	}

	public DataManager getDataManger() {
		return DataManager.get();
	}

	/**
	 * Built on the first call and reused after that; the other three API getters follow the same
	 * pattern.
	 */
	public Api getMyApi() {
		if (myApi == null)
			myApi = create(R.string.api_endpoint, Api.class, false);
		return myApi;
	}

	public ApiFeed getMyFeedApi() {
		if (myFeedApi == null)
			myFeedApi = create(R.string.feed_endpoint, ApiFeed.class, false);
		return myFeedApi;
	}

	/**
	 * Returns the same instance as getMyFeedApi.
	 */
	public ApiFeed getApiFeed() {
		return getMyFeedApi();
	}

	public ApiPremiumPosts getApiPremium() {
		if (apiPremium == null)
			apiPremium = create(R.string.premium_endpoint, ApiPremiumPosts.class, false);
		return apiPremium;
	}

	public ApiEntitlements getApiEntitlements() {
		if (apiEntitlements == null)
			apiEntitlements = create(R.string.entitlements_endpoint, ApiEntitlements.class, true);
		return apiEntitlements;
	}

	public boolean isPhone() {
		// A smallest width of 600 to 719 dp counts as neither a phone nor a large tablet, so
		// isPhone and isLargeTablet are both false, for example at 600.
		return getResources().getConfiguration().smallestScreenWidthDp < 600;
	}

	public boolean isLargeTablet() {
		return getResources().getConfiguration().smallestScreenWidthDp >= 720;
	}

	public List<Issue> getIssues() {
		return issues;
	}

	public void setIssues(List<Issue> issues) {
		// Works on a copy, so the caller's list is neither reordered nor linked to later changes.
		// The order is the reverse of IssuesComparer's.
		this.issues = new ArrayList<Issue>(issues);
		Collections.sort(this.issues, Collections.reverseOrder(new IssuesComparer()));
	}

	public Issue getMagazineById(String magazineId) {
		int position = getMagazinePosition(magazineId);
		// Returns null when no issue has that id.
		return position < 0 ? null : issues.get(position);
	}

	public int getMagazinePosition(String magazineId) {
		for (int i = 0; i < issues.size(); i++) {
			// equals is called on the stored id, so every issue needs a non-null magazine id.
			if (issues.get(i).getMagazineId().equals(magazineId))
				return i;
		}
		return -1;
	}

	public List<Category> getNewsCategories() {
		// An empty result is treated like a missing one, so an empty table is read again on every
		// call.
		if (newsCategories == null || newsCategories.isEmpty())
			newsCategories = DataManager.get().loadCategories();
		return newsCategories;
	}

	public int getCategoryIndex(int categoryId) {
		List<Category> categories = getNewsCategories();
		for (int i = 0; i < categories.size(); i++) {
			// Category ids are strings and are compared with the decimal text of the int: 12
			// matches "12" but not "012".
			if (categories.get(i).getId().equals(String.valueOf(categoryId)))
				return i;
		}
		return -1;
	}

	public TopNewsWrapper getTopNews() {
		return topNews;
	}

	public void setTopNews(TopNewsWrapper topNews) {
		this.topNews = topNews;
	}

	public Ad getAd() {
		return ad;
	}

	public List<Page> getPages() {
		return pages;
	}

	public void setPages(List<Page> pages) {
		this.pages = pages;
	}

	public List<MagazineImages> getPageImages() {
		return pageImages;
	}

	public void setPageImages(List<MagazineImages> pageImages) {
		this.pageImages = pageImages;
	}

	public Page getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(Page currentPage) {
		this.currentPage = currentPage;
	}

	public boolean isUserSubscribed() {
		return getPrefs().getBoolean("user_subscribed", false);
	}

	public void setUserSubscribed(boolean userSubscribed) {
		SharedPreferencesHelper.putSharedPreferencesBoolean(this, "user_subscribed", userSubscribed);
	}

	/**
	 * Replaces the list. insertBilling then adds only to this in-memory list and leaves the stored
	 * billings unchanged.
	 */
	public void setBilings(List<BillingModel> billings) {
		this.billings = billings;
	}

	public void insertBilling(BillingModel billing) {
		billings.add(billing);
	}

	public boolean isMagazineBought(String magazineId) {
		for (BillingModel billing : billings) {
			if (billing.getMagazineId().equals(magazineId))
				return true;
		}
		return false;
	}

	/** The subscription SKUs the payment screens sell, then each issue's product. */
	public ArrayList<String> getProductsSkus() {
		ArrayList<String> skus = new ArrayList<String>();
		// The four fixed subscription SKUs come first, then each issue's product id in issue
		// order, skipping null and empty ids. For example, two issues with one product id between
		// them give five SKUs.
		Collections.addAll(skus, "subscription_monthly", "subscription_monthly2", "subscription_yearly", "subscription_annually");
		for (Issue issue : issues) {
			if (issue.getProductId() != null && !issue.getProductId().isEmpty())
				skus.add(issue.getProductId());
		}
		return skus;
	}

	public String getPriceYearly() {
		// The prices are stored as one JSON map by SharedPreferencesHelper.saveMap. A missing
		// annual price gives "".
		String price = SharedPreferencesHelper.loadMap(this, "product_prices_map").get("subscription_annually");
		return price == null ? "" : price;
	}

	public Set<String> getUnlockedPosts() {
		return getPrefs().getStringSet("unlocked_posts", new HashSet<String>());
	}

	public void saveToUnlockedPosts(Post post) {
		// The set returned by getStringSet must not be modified, so it is copied before the new id
		// is added.
		Set<String> unlocked = new HashSet<String>(getUnlockedPosts());
		unlocked.add(post.getIdString());
		getPrefs().edit().putStringSet("unlocked_posts", unlocked).apply();
	}

	/** The day a "yyyy-MM-dd..." value starts with, or null. */
	private static Date day(String value) {
		try {
			// Keeps only the first ten characters, so any time part is dropped and the result is
			// local midnight of that day. A null value, a value shorter than ten characters or a
			// value that does not parse throws, and each of these becomes null.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value.substring(0, 10));
		} catch (Exception e) {
			return null;
		}
	}

	private Date entitlementDate(String key) {
		// A missing key reads as "", which day() turns into null.
		return day(getPrefs().getString(key, ""));
	}

	/** A print subscriber's digital entitlement holds from its start date to its end date. */
	public boolean isDigitalEntitlementSuscribed() {
		Date start = entitlementDate("entitlements_start_date");
		Date end = entitlementDate("entitlements_end_date");
		Date now = new Date();
		// The start day counts from its midnight. The end day counts in full, because 24 hours are
		// added to its midnight before the comparison.
		return getPrefs().getBoolean("entitlements_subscribed", false) && start != null && end != null
				&& !now.before(start) && now.before(new Date(end.getTime() + 24L * 3600 * 1000));
	}

	/** Unlocks the issues that came out within the entitlement's dates. */
	public void unlockIssuesIfEntitled() {
		if (!getPrefs().getBoolean("entitlements_subscribed", false))
			return;
		Date start = entitlementDate("entitlements_start_date");
		Date end = entitlementDate("entitlements_end_date");
		if (start == null || end == null)
			return;
		// Goes over every stored magazine, not just the issues held in this.issues.
		for (Issue issue : DataManager.get().loadMagazines()) {
			Date date = day(issue.getDate());
			if (date == null)
				Log.e(TAG, "issue date: " + issue.getDate());
			else if (!date.before(start) && !date.after(end) && !isMagazineBought(issue.getMagazineId()))
				DataManager.get().insertBilling(issue);
		}
		// Reloads the list so that the billings just inserted count in isMagazineBought.
		setBilings(DataManager.get().loadBillings());
	}

	public boolean isShowEntitlements() {
		return getPrefs().getBoolean("show_entitlements", false);
	}

	public void setShowEntitlements(boolean show) {
		SharedPreferencesHelper.putSharedPreferencesBoolean(this, "show_entitlements", show);
	}

	public boolean isFromDeepLink() {
		// Kept only in memory, unlike the preference-backed flags, so it resets whenever the
		// process restarts.
		return fromDeepLink;
	}

	public void setFromDeepLink(boolean fromDeepLink) {
		this.fromDeepLink = fromDeepLink;
	}

	// No analytics library is in the app: each event goes to the log.
	public void sendScreenViewEvent(String screen) {
		Log.i(TAG, "screen view: " + screen);
	}

	public void sendNavigationEvent(String action) {
		Log.i(TAG, "navigation: " + action);
	}

	public void sendMCommerceEvent(String action) {
		Log.i(TAG, "m-commerce: " + action);
	}

	public void sendSharingNewsfeedEvent(String action) {
		Log.i(TAG, "sharing: " + action);
	}
}
