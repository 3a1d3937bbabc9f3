/*
 * Runs the tablet home screen: it builds a toolbar, left and right drawer menus and an index list
 * fragment, warns when there is no connection, and loads an interstitial ad that shows itself once
 * loaded. The toolbar buttons toggle the menus through openLeftMenuForTablet and
 * openRightMenuForTablet, which first close the other menu or the top category dropdown and record
 * visibility in two boolean flags. Most actions cast newFragment to IndexListFragment and hand off
 * to it, so that field must hold one before menu, back or logo handling runs. Opening a post puts
 * the post list in a static MyApp field and starts a details or magazine screen.
 */
package com.dorlador.gq.india.activity.tablet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.activity.BigGalleryPostsActivity;
import com.dorlador.gq.india.activity.DiscoverMagazineActivity;
import com.dorlador.gq.india.fragment.IndexListFragment;
import com.dorlador.gq.india.fragment.tablet.DetailsFrameFragment;
import com.dorlador.gq.india.fragment.tablet.LeftMenuFragment;
import com.dorlador.gq.india.models.Category;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.NewsWrapper;
import com.dorlador.gq.india.models.PhotoData;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.widgets.menu.LeftMenu;
import com.dorlador.gq.india.widgets.menu.RightMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity {

	DetailsFrameFragment detailsFrameFragment;
	protected Fragment mFrag, mFragRight;
	
	private PublisherInterstitialAd interstitial;

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	boolean leftMenuAnimation;
	private LeftMenuFragment leftMenuFragment;
	private RelativeLayout menuLeft;
	private RelativeLayout menuRight;
	public Fragment newFragment;
	private RelativeLayout relContainer;
	private FrameLayout rootView;
	private Toolbar toolbar;
	private LinearLayout topBarClickLinear;
	/**
	 * These two flags are the activity's only record of which side menu is shown; the toggle
	 * methods below flip them, and onBackPressed, clickLogo and openMagazine read them to decide
	 * what to close.
	 */
	private boolean isLeftMenuVisible = false;
	private boolean isRightMenuVisible = false;

	public NewsActivity() {
		super(R.string.app_name);
	}

	public boolean isDetailsFragmentVisible() {
		return detailsFrameFragment != null && detailsFrameFragment.isVisible();
	}

	public boolean isDetailsFragmentShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_start);
		rootView = (FrameLayout) findViewById(R.id.homeListFrame);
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
		imgArrow.setVisibility(View.GONE);
		// The dialog appears only when getMerlinsBeard reports no connection; its OK handler is
		// empty because the button press already dismisses the dialog.
		if (!getMerlinsBeard().isConnected()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					NewsActivity.this);
			alertDialogBuilder
					.setMessage(getString(R.string.err_no_internet))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.setCancelable(true);
			alertDialog.show();
		}

		// reloadIssues runs on every press, even when imOnAbout is set and intentRight is started
		// instead of toggling the left menu; isLeftMenuOpening and imOnAbout are not declared in
		// this class.
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadIssues();
				isLeftMenuOpening = true;
				if (!imOnAbout)
					openLeftMenuForTablet();
				else
					startActivity(intentRight);

			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isLeftMenuOpening = false;
				openRightMenuForTablet();

			}
		});

		// On recreation the fragment manager restores the menu and list fragments itself. Adding
		// new ones here would stack duplicates, so they are looked up by container id.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();

			mFrag = new LeftMenu();
			transaction.replace(R.id.left_menu, mFrag);
			transaction.commit();

			mFragRight = new RightMenu();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.right_menu, mFragRight).commit();

		} else {
			mFrag = getSupportFragmentManager()
					.findFragmentById(R.id.left_menu);
			mFragRight = getSupportFragmentManager().findFragmentById(
					R.id.right_menu);
			// After recreation newFragment is taken back from homeListFrame, so the
			// IndexListFragment casts elsewhere still have a target; the new list fragment is
			// added only on a fresh start.
			newFragment = getSupportFragmentManager().findFragmentById(
					R.id.homeListFrame);
		}

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		toolbar.setContentInsetsAbsolute(0, 0);

		drawerLayout.setScrimColor(getResources().getColor(
				android.R.color.transparent));
		// Locked closed, the drawers cannot be opened by swiping; the side menus here come from
		// the button handlers, and toggle() only closes drawers.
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
				// The closed drawer's id picks which button gets its normal icon back: the left
				// menu resets btnLeft, any other drawer resets btnRight.
				if (drawerView.getId() == R.id.left_menu)
					btnLeft.setImageResource(R.drawable.btn_leftmenu);
				else
					btnRight.setImageResource(R.drawable.btn_rightmenu);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// shift the content along with the opening drawer
				float moveFactor = 0;
				// The content moves by the drawer's width times slideOffset. For example, a 300 px
				// wide left menu at offset 0.5 moves the container 150 px right, and the right
				// menu moves it the same amount to the left.
				if (drawerView.getId() == R.id.left_menu) {
					moveFactor = (menuLeft.getWidth() * slideOffset);
					relContainer.setTranslationX(moveFactor);
				} else {
					moveFactor = (menuRight.getWidth() * slideOffset);
					relContainer.setTranslationX(-moveFactor);
				}
			}
		};
		drawerLayout.setDrawerListener(drawerToggle);
		// The toolbar's own indicator is hidden because the custom btnLeft and btnRight buttons drive
		// the menus.
		drawerToggle.setDrawerIndicatorEnabled(false);
		drawerToggle.syncState();
		if (savedInstanceState == null) {
			newFragment = new IndexListFragment();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.add(R.id.homeListFrame, newFragment).commit();
		}
		
		interstitial = new PublisherInterstitialAd(this);

		interstitial.setAdUnitId(getString(R.string.ad_unit_id_interstitial));

		// A plain instance: the fragment manager refuses anonymous subclasses. Removing the menu
		// resets the button icon.
		leftMenuFragment = new LeftMenuFragment();
		// The top padding is the action bar height read during onCreate, before the first layout
		// pass, through getRootViewYPosition.
		leftMenuFragment.setPaddingTop((int) getRootViewYPosition());
		PublisherAdRequest adRequest= new PublisherAdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		
		// Once the ad has loaded, the listener calls displayInterstitial, so the ad shows on its
		// own with no user action.
		interstitial.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
		
	}

	public void displayInterstitial() {
	    // The isLoaded check means show is only called when an ad is ready.
	    if (interstitial.isLoaded()) {
	      interstitial.show();
	    }
	  }
	
	/**
	 * Picks the target screen. For a premium post opened from a Branch deep link, subscribers and
	 * buyers of the post's magazine get DetailsActivity, and everyone else gets
	 * DiscoverMagazineActivity; every other case gets DetailsActivity. posts.get(currentPosition)
	 * throws if the position is out of range.
	 */
	public void openDetailsActivityTablet(final int currentPosition, List<Post> posts, PhotoData photoData) {
		Log.i("NewsActivity","isFromDeepLink: "+myApp.branchDeepLink);
		Log.i("NewsActivity","myApp.isUserSubscribed(): "+myApp.isUserSubscribed());
		Log.i("NewsActivity","posts.get(current).isPremium(): "+posts.get(currentPosition).isPremium());
		Intent intent;
		if(myApp.branchDeepLink && posts.get(currentPosition).isPremium()){
			// Clearing the flag means only the first premium post opened after a deep link goes
			// through the subscription check.
			myApp.branchDeepLink=false;
			if (myApp.isUserSubscribed())
				intent = new Intent(this, DetailsActivity.class);
			else if (!myApp.isMagazineBought(posts.get(currentPosition).getMagId())) intent = new Intent(this, DiscoverMagazineActivity.class);
			else intent = new Intent(this, DetailsActivity.class);
		}else{
			intent = new Intent(this, DetailsActivity.class);
		}

		intent.putExtra("currentPosition", currentPosition);
		intent.putExtra("photoData", photoData);
		// The category extras are added only when the list fragment is an IndexListFragment; the
		// category id is looked up by index in the app's news category list.
		if (newFragment instanceof IndexListFragment) {
			intent.putExtra("category",
					((IndexListFragment) newFragment).getCurrentCategory());
			Category category = myApp.getNewsCategories()
					.get(((IndexListFragment) newFragment).getCategory());
			String categoryId = category.getId();

			intent.putExtra("categoryId", categoryId);
		}
		// The post list goes to the next screen through the static MyApp.newsWrapper, not through
		// the intent; a later call replaces it.
		NewsWrapper newsWrapper = new NewsWrapper();
		newsWrapper.setStandard_post(posts);
		MyApp.newsWrapper = newsWrapper;
		startActivity(intent);
	}

	@Override
	public int getLogo() {
		return R.drawable.action_bar_logo;
	}
	
	@Override
	public int getLogoActive() {
		return R.drawable.action_bar_logo;
	}

	/**
	 * This and clickOnVideoPager forward to the same openInfo call; the cast throws if newFragment
	 * is not an IndexListFragment.
	 */
	public void clickType(int position, int type) {
		((IndexListFragment) newFragment).openInfo(position, type);
	}

	public void clickOnVideoPager(int position, int type) {
		((IndexListFragment) newFragment).openInfo(position, type);
	}

	/**
	 * Each step has its own try block, so a failed setCategory does not stop the logo update. The
	 * navigation event is still sent, using get(position) with no range check.
	 */
	@Override
	public void dropDownClick(int position) {
		try {
			((IndexListFragment) newFragment).setCategory(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			setLogo(((IndexListFragment) newFragment).category.isOpened());
		} catch (Exception e) {
			e.printStackTrace();
		}

		myApp.sendNavigationEvent("Button/Menu principal/"
				+ myApp.getNewsCategories().get(position).getName());

	}

	/**
	 * Back closes things in order: the category dropdown, then the left menu, then the right menu.
	 * Only when none is open does the default back action run; the open methods act as toggles, so
	 * calling them here closes the visible menu.
	 */
	@Override
	public void onBackPressed() {

		if (((IndexListFragment) newFragment).category.isOpened())
			((IndexListFragment) newFragment).category.openClose();
		else if (isLeftMenuVisible) {
			openLeftMenuForTablet();
		} else if (isRightMenuVisible) {
			openRightMenuForTablet();
		} else {
			super.onBackPressed();
		}
	}
 /**
  * Selects category index 1, updates the logo for the dropdown state, and closes the left menu if
  * it is shown.
  */
 public void openMagazine()
 {
	 ((IndexListFragment) newFragment).setCategory(1);
	 setLogo(((IndexListFragment) newFragment).category.isOpened());
	 
	if(isLeftMenuVisible) 
	 openLeftMenuForTablet();
 }
	/**
	 * Closes both side menus first. The navigation event is sent only when the dropdown is about
	 * to open, because isOpened is checked before openClose toggles it.
	 */
	@Override
	public void clickLogo() {
		if (isLeftMenuVisible)
			openLeftMenuForTablet();
		if (isRightMenuVisible)
			closeRightMenuForTablet();
		
		if (!((IndexListFragment) newFragment).category.isOpened())
			myApp.sendNavigationEvent("Button/Home/Menu principal");
		((IndexListFragment) newFragment).category.openClose();
		setLogo(((IndexListFragment) newFragment).category.isOpened());

	}

	/**
	 * Returns false while there is no list fragment, so the menu methods can call it before one
	 * exists.
	 */
	public boolean isTopMenuOpened() {
		if (newFragment != null)
			return ((IndexListFragment) newFragment).category.isOpened();
		return false;
	}

	/**
	 * This works as a toggle: the list fragment decides and returns whether the right menu is now
	 * shown, and the button icon follows that result. The left menu is closed first; it does not
	 * call back here because isRightMenuVisible is still false at that point.
	 */
	@Override
	public void openRightMenuForTablet() {
		if (isLeftMenuVisible)
			openLeftMenuForTablet();
		if (isTopMenuOpened())
			clickLogo();
		if (newFragment != null) {
			isRightMenuVisible = ((IndexListFragment) newFragment)
					.openRightMenuForTablet();
			btnRight
					.setImageResource(isRightMenuVisible ? R.drawable.btn_rightmenu_active
							: R.drawable.btn_rightmenu);
		}
	}

	/**
	 * Does nothing unless the right menu is shown. It asks the fragment to close rather than
	 * toggle, and stores the state the fragment returns.
	 */
	public void closeRightMenuForTablet() {
		if (isRightMenuVisible) {
			if (isLeftMenuVisible)
				openLeftMenuForTablet();
			if (isTopMenuOpened())
				clickLogo();
			isRightMenuVisible = ((IndexListFragment) newFragment)
					.closeRightMenuForTablet();
			btnRight
					.setImageResource(isRightMenuVisible ? R.drawable.btn_rightmenu_active
							: R.drawable.btn_rightmenu);

		}
	}
	
	/**
	 * Toggles by adding or removing the same leftMenuFragment instance in rootView2. The right
	 * menu and the dropdown are closed first, so at most one of them stays open.
	 */
	@Override
	public void openLeftMenuForTablet() {
		if (!leftMenuAnimation) {

		if (isRightMenuVisible)
			openRightMenuForTablet();
		if (isTopMenuOpened())
			clickLogo();

		if (leftMenuFragment != null) {

			if (!isLeftMenuVisible) {

				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.add(R.id.rootView2, leftMenuFragment).commit();
				isLeftMenuVisible = true;
				btnLeft.setImageResource(R.drawable.btn_leftmenu_active);
			} else {
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();

				ft.remove(leftMenuFragment).commit();
				isLeftMenuVisible = false;
				leftMenuAnimation = false;
				btnLeft.setImageResource(R.drawable.btn_leftmenu);

			}

		}

	}
	}

	/**
	 * The position and the parcelable post travel in a Bundle attached to the intent.
	 */
	public void gotoGallery(int position, Post post) {
		Intent intent = new Intent(this, BigGalleryPostsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putParcelable("post", post);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Returns the action bar height in pixels and logs it.
	 */
	public float getRootViewYPosition() {
		Log.i("GQ", "actionbar height=" + getSupportActionBar().getHeight());
		return getSupportActionBar().getHeight();
	}

	public List<Post> videoPosts = new ArrayList<Post>();
	@Override
	public void refreshLeftMenu(List<Issue> issues) {
		try{
			((LeftMenu) mFrag).setData(issues);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Only closes drawers, left then right, and never opens one.
	 */
	@Override
	public void toggle() {
		if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
			drawerLayout.closeDrawer(Gravity.LEFT);
		}
		if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
			drawerLayout.closeDrawer(Gravity.RIGHT);
		}
	}
	
	
}
