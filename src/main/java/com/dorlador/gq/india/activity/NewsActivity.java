/*
 * Runs the main news screen. It inflates the layout and sets up a toolbar whose two buttons open a
 * left and a right side menu held in a locked drawer. It adds the list fragment to homeListFrame
 * and loads an interstitial ad that is shown as soon as it loads. Menu buttons, logo taps,
 * drop-down picks and back presses are all routed to the IndexListFragment found in homeListFrame.
 * A URI in the launching intent is parsed shortly after creation to select a category and a post
 * id.
 */
package com.dorlador.gq.india.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlador.gq.india.R;
import com.dorlador.gq.india.fragment.IndexListFragment;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.utils.ViewUtils;
import com.dorlador.gq.india.widgets.menu.LeftMenu;
import com.dorlador.gq.india.widgets.menu.RightMenu;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.List;

public class NewsActivity extends BaseActivity {

	private Toolbar toolbar;
	private RelativeLayout menuLeft, menuRight, relContainer;
	private ActionBarDrawerToggle drawerToggle;
	private DrawerLayout drawerLayout;
	/**
	 * The left and right menu fragments; they are created on first start and looked up from the
	 * fragment manager after recreation.
	 */
	protected Fragment mFrag, mFragRight;
	/**
	 * Holds the list fragment, but most code looks it up again through getIndexListFragment
	 * instead of reading this field.
	 */
	IndexListFragment newFragment;
	private PublisherInterstitialAd interstitial;
	private LinearLayout topBarClickLinear;

	public NewsActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_start);
		relContainer = (RelativeLayout) findViewById(R.id.container);
		toolbar = (Toolbar) findViewById(R.id.top_bar);
		menuLeft = (RelativeLayout) findViewById(R.id.left_menu);
		menuRight = (RelativeLayout) findViewById(R.id.right_menu);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		btnLeft = (ImageButton) findViewById(R.id.imageLeft);
		btnRight = (ImageButton) findViewById(R.id.imageRight);
		txtLogo = (TextView) findViewById(R.id.txtLogo);
		logo = (ImageView) findViewById(R.id.imgLogo);
		imgArrow = (ImageView) findViewById(R.id.action_bar_arrow);
		topBarClickLinear = (LinearLayout) findViewById(R.id.topBarDropDownClickLinear);
		setTopBarViews();
		// When a connection is reported, nothing happens here; otherwise a cancelable dialog
		// appears whose OK button only dismisses it, and creation carries on either way.
		if (getMerlinsBeard().isConnected()) {
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder
					.setMessage(getString(R.string.err_no_internet))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.setCancelable(true);
			alertDialog.show();
		}

		// The layout may not contain this view, so the click wiring is skipped when it is absent.
		if (topBarClickLinear != null) {
			topBarClickLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					clickLogo();
				}
			});
		}

		if (savedInstanceState == null) {
			// parseIntent sets this flag on a parsed deep link; seeing it on a fresh start clears
			// it and finishes at once, and the return skips all toolbar, drawer, list and ad
			// setup.
			if (myApp.isFromDeepLink()) {
				myApp.setFromDeepLink(false);
				finish();
				return;
			} else {

				// get the left and right menu
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				mFrag = new LeftMenu();
				transaction.replace(R.id.left_menu, mFrag);
				transaction.commit();

				mFragRight = new RightMenu();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.right_menu, mFragRight).commit();
			}

		} else {
			// After recreation the menus and the list are restored by the fragment manager, so the
			// existing instances are looked up rather than replaced.
			mFrag = getSupportFragmentManager().findFragmentById(
					R.id.left_menu);
			mFragRight = getSupportFragmentManager().findFragmentById(
					R.id.right_menu);
			newFragment = getIndexListFragment();
		}

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		toolbar.setContentInsetsAbsolute(0, 0);

		// A transparent scrim leaves the content undimmed while it slides; locking the drawers
		// closed stops swipe gestures, so only the openDrawer and closeDrawer calls in this class
		// move them.
		drawerLayout.setScrimColor(getResources().getColor(
				android.R.color.transparent));
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.openDrawer, R.string.closeDrawer) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);

				// Any drawer that is not the left menu is treated as the right one, and its button
				// icon goes back to its inactive image.
				if (drawerView.getId() == R.id.left_menu) {
					btnLeft.setImageResource(R.drawable.btn_leftmenu);
				} else {
					btnRight.setImageResource(R.drawable.btn_rightmenu);
				}
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The container moves with the drawer instead of being covered by it: a 300 px
				// left menu at offset 0.5 shifts the content 150 px right, and the right menu
				// shifts it left by the same rule.
				if (drawerView.getId() == R.id.left_menu) {
					float moveFactor = (menuLeft.getWidth() * slideOffset);
					relContainer.setTranslationX(moveFactor);
				} else {
					float moveFactor = (menuRight.getWidth() * slideOffset);
					relContainer.setTranslationX(-moveFactor);
				}
			}
		};

		drawerLayout.setDrawerListener(drawerToggle);
		// btnLeft and btnRight act as the drawer toggles, so the default indicator is hidden.
		drawerToggle.setDrawerIndicatorEnabled(false);
		drawerToggle.syncState();

		if (savedInstanceState == null) {
			newFragment = new IndexListFragment();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(R.id.homeListFrame, newFragment).commit();
		}
		// The ad loads in the background, and the listener shows it as soon as loading finishes.
		interstitial = new PublisherInterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.ad_unit_id_interstitial));
		// Create ad request.

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();

			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An open category panel is closed first and the arrow reset. If no list fragment
				// is attached, the exception is printed and the menu still toggles.
				try {
					if (getIndexListFragment().category.isOpened()) {
						getIndexListFragment().category.openClose();
						imgArrow.setRotation(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Records which side the last menu button asked for.
				isLeftMenuOpening = false;
				// On a phone the right drawer toggles and its icon follows the new state; the
				// navigation event is sent only when the menu opens.
				if (myApp.isPhone()) {
					if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						drawerLayout.closeDrawer(Gravity.RIGHT);
						btnRight.setImageResource(R.drawable.btn_rightmenu);
					} else {
						drawerLayout.openDrawer(Gravity.RIGHT);
						btnRight.setImageResource(R.drawable.btn_rightmenu_active);
						myApp.sendNavigationEvent("Button/Feed/Right side menu");
					}
				} else {
					openRightMenuForTablet();
				}

			}
		});
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (getIndexListFragment().category.isOpened()) {
						getIndexListFragment().category.openClose();
						imgArrow.setRotation(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				isLeftMenuOpening = true;
				if (myApp.isPhone()) {
					((LeftMenu) mFrag).adapter.notifyDataSetChanged();
					if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
						drawerLayout.closeDrawer(Gravity.LEFT);
						btnLeft.setImageResource(R.drawable.btn_leftmenu);
					} else {
						drawerLayout.openDrawer(Gravity.LEFT);
						btnLeft.setImageResource(R.drawable.btn_leftmenu_active);
						myApp.sendNavigationEvent("Button/Feed/Acces Magazine menu");
					}
				} else {
					// On a tablet the list fragment opens the menu, unless imOnAbout is set, in
					// which case intentRight is started instead.
					if (!imOnAbout) {
						openLeftMenuForTablet();
					} else {
						startActivity(intentRight);
					}
				}

			}
		});

		FacebookSdk.sdkInitialize(getApplicationContext());

		// Fragment commits run later, so parsing is put off by 240 ms. This gives
		// getIndexListFragment time to find the list added above.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				parseIntent(getIntent());
			}
		}, 240);

	}

	public void displayInterstitial() {
		// Does nothing if the ad has not finished loading.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Getter of Logo image in ActionBar
	 * 
	 * @return Logo Drawable identifier
	 */
	@Override
	public int getLogo() {
		return R.drawable.action_bar_logo;
	}

	@Override
	public int getLogoActive() {
		return R.drawable.action_bar_logo;
	}

	public void clickType(int position, int type) {
		// Unlike the three-argument overload, this one prints and swallows any failure, including
		// a missing list fragment.
		try {
			getIndexListFragment().openInfo(position, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clickType(int position, int type, Post post) {
		getIndexListFragment().openInfo(position, type, post);
	}

	public void openVideo(int position) {
		getIndexListFragment().openVideo(position);
	}

	@Override
	public void dropDownClick(int index) {
		// The logo is updated to match the panel state. The analytics event is sent only when
		// index is inside the category list, so the get call stays in range.
		getIndexListFragment().setCategory(index);
		setLogo(getIndexListFragment().category.isOpened());
		if (myApp.getNewsCategories().size() > index)
			myApp.sendNavigationEvent("Button/Menu principal/"
					+ myApp.getNewsCategories().get(index).getName());
	}

	@Override
	public void onBackPressed() {

		// Order of handling: an open category panel is closed first. If entitlements are shown,
		// the back press goes to that fragment and the flag is cleared without leaving. Only
		// otherwise does the default back action run, and it is also the fallback when the lookup
		// throws.
		try {
			if (getIndexListFragment().category.isOpened()) {
				getIndexListFragment().category.openClose();
			} else {
				if (isEntitlementsShown) {
					if (entitlementsFragment != null)
						entitlementsFragment.onBackPressed();
					isEntitlementsShown = false;
				} else
					super.onBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			super.onBackPressed();
		}

	}

	public void openMagazine() {

		try {
			// Selects the category at index 1 and updates the logo to the panel's state; failures
			// are only printed.
			getIndexListFragment().setCategory(1);
			setLogo(getIndexListFragment().category.isOpened());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clickLogo() {
		if (getIndexListFragment() != null) {
			// The event is sent only when the panel is about to open.
			if (!getIndexListFragment().category.isOpened()){
				myApp.sendNavigationEvent("Button/Home/Menu principal");
			}
			getIndexListFragment().category.openClose();
			setLogo(getIndexListFragment().category.isOpened());
		}
		// The arrow is set 500 ms later from the panel state at that moment: 180 degrees when
		// open, 0 when closed.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				try {
					imgArrow
							.setRotation(getIndexListFragment().category
									.isOpened() ? 180 : 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 500);

	}

	@Override
	public void openRightMenuForTablet() {
		getIndexListFragment().openRightMenuForTablet();
	}

	@Override
	public void openLeftMenuForTablet() {
		getIndexListFragment().openLeftMenuForTablet();
	}

	public void parseIntent(Intent intent) {
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				// The flag is set before parsing. If the category id has no index, neither the
				// category nor postId changes, but the flag stays set.
				myApp.setShowEntitlements(false);
				Log.i("DEEPLINK_NewsActivity", "intent data = "
						+ data.toString());

				// the last two path segments are the category id and the post id
				String[] tokens = data.toString().split("/");
				myApp.setFromDeepLink(true);
				int cat;
				// For a URI ending in .../12/345, cat is 12 and the post id is 345. A segment that
				// is not a number ends the parsing and clears the flag.
				try {
					cat = Integer.parseInt(tokens[tokens.length - 2]);
					int catIndex = myApp.getCategoryIndex(cat);
					if (catIndex >= 0) {
						getIndexListFragment().setCategory(catIndex);
						postId = Integer.parseInt(tokens[tokens.length - 1]);
					}
				} catch (NumberFormatException e) {
					myApp.setFromDeepLink(false);
				}
			}

		}
	}

	@Override
	public void refreshLeftMenu(List<Issue> listIssues) {

		// Failures, such as mFrag not being a LeftMenu, are printed and the issues are dropped.
		try {
			((LeftMenu) mFrag).setData(listIssues);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void toggle() {
		// Only closes the drawers and never opens one; onDrawerClosed then resets each closed
		// drawer's button icon.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawer(Gravity.LEFT);
		}
		if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.closeDrawer(Gravity.RIGHT);

		}
	}

	/**
	 * Sets the max width of the top bar title once the layout is measured,
	 * so it fits between the side buttons and the logo.
	 */
	private void setTopBarViews() {
		final View view = this.getWindow().getDecorView().getRootView();
		ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
		// The listener removes itself on its first call, so the width is computed once, after the
		// first layout. The two remove methods cover API levels from 16 up and below 16.
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {
							if (Build.VERSION.SDK_INT >= 16) {
								view.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							} else {
								view.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							}
							// The title width is the screen width minus both side buttons, the
							// logo and three dp margins. For example, with a width of 1080,
							// buttons of 144 each, and dp conversions giving 120, 24 and 63 with a
							// 200-wide logo, the result is 1080 - 144 - 144 - 120 - 287 = 385.
							int maxTextWidth = ViewUtils.getWidth(NewsActivity.this)
									- view.findViewById(R.id.imageLeft)
											.getWidth()
									- view.findViewById(R.id.imageRight)
											.getWidth()
									- ViewUtils.dpToPxPrecise(40,
											NewsActivity.this);
							maxTextWidth -= (view.findViewById(R.id.imgLogo)
									.getWidth()
									+ ViewUtils.dpToPxPrecise(8,
											NewsActivity.this) + ViewUtils
									.dpToPxPrecise(21, NewsActivity.this));
							txtLogo.setMaxWidth(maxTextWidth);
						}
					});
		}
	}

	/**
	 * Returns null when nothing is in homeListFrame, for example before the add above has
	 * committed. Many callers catch the exception that follows.
	 */
	public IndexListFragment getIndexListFragment() {
		return (IndexListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.homeListFrame);
	}
}
