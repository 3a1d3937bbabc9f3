/*
 * Displays an issue's pages in a ViewPager, with a top bar and a bottom bar that holds a
 * horizontal thumbnail strip, both sliding over the pager. onCreate reads the issue id, builds the
 * UI and registers on the app's observable model. open() loads pages only once the issue's
 * thumbnails directory exists; AsyncLoadReader then preloads thumbnails and measures the page size
 * off the UI thread, and onPostExecute builds the pager adapter and the bars. If the directory is
 * missing at start, update() later supplies the pages and posts open() to the main thread. The two
 * animation flags block bar toggles while a slide runs.
 */
package com.dorlador.gq.india.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.TwoWayView;
import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.adapter.PageAdapter;
import com.dorlador.gq.india.adapter.PreviewAdapter;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.data.ShareHelper;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.Page;
import com.dorlador.gq.india.utils.PasswordIncorrectException;
import com.dorlador.gq.india.utils.PdfUtils;
import com.dorlador.gq.india.utils.StorageUtils;
import com.dorlador.gq.india.utils.ThumbnailsCache;
import com.ixtania.base.utils.UIUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("InflateParams")
public class ReaderActivity extends PaymentNoSlidingActivity implements Observer{
	public static final String TAG = "ReaderActivity";

	private PageAdapter mAdapter;
	private ViewPager  mPager;
	/**
	 * Shared with both adapters and with MyApp; filled by open() from DataManager, or earlier by
	 * update() when pages arrive through the model.
	 */
	private List<Page> mPages;

	private View       mTabbars;
	
	private TwoWayView mPreview;
	private PreviewAdapter  mPreviewAdapter;
	
	private RelativeLayout mRelTopBar;
	private RelativeLayout mRelBottomBar;
	private RelativeLayout mRelBottomBarThumbs;
	private ImageButton openThumbnails;
	
	private ProgressBar progressLoadImage;

	/**
	 * Set true by makeTabbars because the bars start on screen; show and hide flip it.
	 */
	private boolean    mTabbarsVisible;
	
	public MyApp myApp;
	Handler mainHandler;
	
	Fragment globalFragment;
	private String magazineId;
	
	//Main layout, shown after activity is loaded
	private RelativeLayout rootView;
		
	
	
	int dp30;
	
	/**
	 * True when the bottom bar is slid fully up to show thumbnails, false when only a dp30 strip
	 * of it shows; onPostExecute sets it false once it collapses the bar.
	 */
	Boolean thumbnailsOpened = true;
	/**
	 * Set by open() once pages are loaded, so update() and its posted runnable do not open the
	 * reader twice.
	 */
	Boolean isOpened = false;
	int numberOfPages;
	
	/**
	 * animateBar clears both this flag and animateThumbnailsFinished for any bar, so a thumbnail
	 * toggle also blocks show and hide until its animation ends, and the reverse.
	 */
	Boolean animateFinished = true;
	Boolean animateThumbnailsFinished = true;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// update() does not run open() itself but posts it through this handler, so open() and the
		// views it touches are handled on the UI thread.
		mainHandler = new Handler(getMainLooper());
		magazineId = getIntent().getStringExtra("magazineId");
		
		myApp = (MyApp) getApplication();
		
		initUI();
		// Registered after initUI, because update() relies on magazineId and mainHandler being
		// set.
		myApp.observerablModel.addObserver(this);
	}
	
	public void showHideTabbars(){
		// Taps are ignored while any bar animation is still running.
		if(animateFinished){
			if (!mTabbarsVisible){
				showTabbars();
			} else {
				hideTabbars();
			}
		}
	}
	
	private void initUI(){
		
		// Height of the bottom bar strip left visible when the thumbnails are collapsed.
		dp30 = UIUtils.dpToPx(30, this);
        
        setContentView(R.layout.activity_htmlreader);
		
		progressLoadImage = (ProgressBar) findViewById(R.id.progress_load_image);
		// Stays visible until AsyncLoadReader finishes, whether it succeeds or fails.
		progressLoadImage.setVisibility(View.VISIBLE);
		
        
        rootView = (RelativeLayout) findViewById(R.id.rootView);
		
		mPager = (ViewPager) findViewById(R.id.pdfPager);
		previewPager = (TextView) findViewById(R.id.previewPager);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				setCurrentlyViewedPreview();
				if(previewPager != null){
				    // Counter is 1-based: position 2 of 12 pages shows "3/12".
				    previewPager.setText(String.format("%d/%d", position + 1, numberOfPages));
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			public void onPageScrollStateChanged(int arg0) {}

		});
		
		
		open();
	}
	
	void open(){
		String thumbnails = "thumbnails";
		// Without the thumbnails directory nothing loads here; the reader waits for update() to
		// call open() again.
		if(StorageUtils.existsDirectory(magazineId+"/"+thumbnails)){
			// Pages already supplied by update() are reused instead of reloaded.
			if(mPages == null || mPages.size() == 0){
				mPages = DataManager.get().loadPages(magazineId);
			}
			numberOfPages = mPages.size();
			// Must come before the task starts, because loadThumbnails reads the pages back
			// through myApp.getPages().
			myApp.setPages(mPages);
			 isOpened = true;
			 new AsyncLoadReader().execute();
		}
	}
	
	/**
	 * Inflates both bars, wires the thumbnail toggle, share and back buttons, and builds the
	 * thumbnail strip. The page size is passed on to PreviewAdapter.
	 */
	private View makeTabbars(final PointF pageSize){
		mTabbarsVisible = true;
		mTabbars = getLayoutInflater().inflate(R.layout.tabbars, null);
		mRelTopBar = (RelativeLayout) mTabbars.findViewById(R.id.relTopBar);
		mRelBottomBar = (RelativeLayout) mTabbars.findViewById(R.id.relBottomBar);
		openThumbnails = (ImageButton) mRelBottomBar.findViewById(R.id.openThumnails);
		openThumbnails.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (animateThumbnailsFinished){
					// Collapsing moves the bar down by its height minus dp30; opening moves it up
					// by the same amount. Example: with a 200 px bar and dp30 of 90 px, collapse
					// moves it +110 and open moves it -110. The button turns 45 degrees each way.
					int animateValue = mRelBottomBar.getHeight() - dp30;
					if (!thumbnailsOpened){
						animateValue = -mRelBottomBar.getHeight() + dp30;
						thumbnailsOpened = true;
						openThumbnails.animate().rotationBy(45);
					} else {
						thumbnailsOpened = false;
						openThumbnails.animate().rotationBy(-45);
					}
					animateBar(mRelBottomBar, animateValue);
				}
			}
		});
		mRelBottomBarThumbs = (RelativeLayout) mTabbars.findViewById(R.id.relBottomBarThumbs);
		
		mPreview = new TwoWayView(this);
		mPreview.setOrientation(TwoWayView.Orientation.HORIZONTAL);
		mPreviewAdapter = new PreviewAdapter(this, mPages, pageSize);
		mPreview.setAdapter(mPreviewAdapter);
		mPreview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotoPage(position);
			}
		});

		ImageButton btnShare = (ImageButton) mTabbars.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Issue currentMag = null;

				try {
					// The last issue whose id matches wins. If none matches, nothing happens; any
					// exception while looking it up or sharing shows a generic error toast.
					for(Issue iss : myApp.getIssues()){
						if(iss.getMagazineId().equals(magazineId))
							currentMag = iss;
					}

					if(currentMag != null){
						ShareHelper share = new ShareHelper(ReaderActivity.this, getString(R.string.app_name), "",  currentMag.getMagazineTitle());
						if(myApp.isPhone())
							share.share();
						else
							share.shareTablet();
					}
				} catch (Exception e) {
					Toast.makeText(ReaderActivity.this, R.string.error_generic, Toast.LENGTH_SHORT).show();
				}
				
			}     
		});
		
		ImageButton btnBack = (ImageButton) mTabbars.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mRelBottomBarThumbs.addView(mPreview);

		return mTabbars;
	}
	
	public void gotoPage(int position) {
		mPager.setCurrentItem(position);
	}

	/**
	 * Moves the view relative to where it is by yBy over 300 ms and makes it visible as the move
	 * starts; the flags are reset only in onAnimationEnd.
	 */
	private void animateBar(final View v, int yBy) {
		animateThumbnailsFinished = false;
		animateFinished = false;
		v.animate().yBy(yBy).setDuration(300).setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				animateFinished = true;
				animateThumbnailsFinished = true;
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

		});
	}

	private void showTabbars() {
		if (!mTabbarsVisible) {
			mTabbarsVisible = true;
			// Hiding left the bottom bar fully off screen, so moving it up by dp30 brings back
			// only the collapsed strip; that is why thumbnailsOpened becomes false and the
			// button's rotation resets to 0.
			animateBar(mRelTopBar, mRelTopBar.getHeight());
			setCurrentlyViewedPreview();
			animateBar(mRelBottomBar, -dp30);
			thumbnailsOpened = false;
			openThumbnails.animate().rotation(0);
		}
	}

	private void hideTabbars() {
		if (mTabbarsVisible) {
			mTabbarsVisible = false;
			animateBar(mRelTopBar, -mRelTopBar.getHeight());

			// The bar goes fully off screen either way: down by its full height when thumbnails
			// are open, or by the dp30 strip that shows when they are collapsed.
			int animateValue = mRelBottomBar.getHeight();
			if(!thumbnailsOpened){
				animateValue = dp30;
			}
			animateBar(mRelBottomBar, animateValue);

		}
	}

	/**
	 * Marks the pager's current page in the thumbnail adapter and scrolls the strip to it.
	 */
	private void setCurrentlyViewedPreview() {
		int i = mPager.getCurrentItem();
		mPreviewAdapter.setCurrentlyViewing(i);
		centerPreviewAtPosition(i);
	}

	/**
	 * Uses the first child's measured width as the width of every item and offsets the item by
	 * half the strip width minus half that width: a 1080 px strip with 200 px items gives 440. It
	 * does nothing until the strip has laid out a child with a non-zero width.
	 */
	public void centerPreviewAtPosition(int position) {
		if (mPreview.getChildCount() > 0) {
			View child = mPreview.getChildAt(0);
			int childWidth = child.getMeasuredWidth();

			if (childWidth > 0) {
				mPreview.setSelectionFromOffset(position, mPreview.getWidth() / 2 - childWidth / 2);
			}
		}
	}

	/**
	 * Starts the gallery with request code 1 and keeps the fragment for onActivityResult.
	 */
	public void openGallery(int initPosition, Boolean from360, Fragment fr) {
		globalFragment = fr;
		Intent galleryIntent = new Intent(this, BigGalleryActivity.class);
		galleryIntent.putExtra("position", initPosition);
		galleryIntent.putExtra("from360", from360);
		startActivityForResult(galleryIntent, 1);
	}
	
	TextView previewPager;
	

  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		super.onActivityResult(requestCode, resultCode, data);
  		
  		if(data != null && globalFragment == null){
  		}
  		
  	}
  	
  	
  	
  	/**
  	 * Called from doInBackground; it reads the pages through myApp, so open() must have stored
  	 * them first.
  	 */
  	private void loadThumbnails(){
  		
  		ThumbnailsCache.get().setContext(this);
  		ThumbnailsCache.get().init(myApp.getPages());
  		
  	}
  	
  	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deregistering stops the model from calling into a destroyed activity; a failure while
		// clearing the cache is only printed.
		myApp.observerablModel.deleteObserver(this);
		try {
			ThumbnailsCache.get().clearCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

  	
  	
  	
	 @Override
		public void update(Observable observable, Object data) {
			
			// The payload must be an Object[] of an Integer position, a String issue id and a
			// List<Page>; any other shape throws a ClassCastException here.
			final Object[] objArr = (Object[]) data;
			int position = (Integer) objArr[0];
			final String magazineId = (String) objArr[1];	
			final List<Page> pages = (List<Page>) objArr[2];
			
			// Only positions above 3 from this reader's issue are acted on.
			if (position > 3 && magazineId.equals(this.magazineId)){
				// Pages are adopted only before the reader opens; each one is numbered from 1 and
				// tagged with this issue id.
				if (!isOpened && pages != null){
					mPages = pages;
					for(int i=0; i<mPages.size(); i++){
						Page page = mPages.get(i);
						page.setPosition(i + 1);
						page.setMagazineId(magazineId);
					}
				}
				
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Checked again on the UI thread, because several updates can queue
						// runnables before the first one opens the reader.
						if (!isOpened) {
							open();
						}
					}
				});
				
			}
			
		}
  	

	private class AsyncLoadReader extends AsyncTask<Void, Void, PointF> {

		@Override
		protected PointF doInBackground(Void... params) {
			PointF pageSize = null;

			try {
				// preload thumbnails
				loadThumbnails();
				// The size of the first page of the first PDF is used for every page. Any
				// exception leaves it null, and then onPostExecute builds nothing and shows an
				// error in place of the progress bar.
				pageSize = PdfUtils.getPdfCore(mPages.get(0).getPdfPath(), mPages.get(0).getPassword()).getPageSize(0);

			} catch (PasswordIncorrectException e) {

			} catch (Exception e) {

			}

			return pageSize;
		}

		@Override
		protected void onPostExecute(PointF pageSize) {
			if (pageSize != null) {
				progressLoadImage.setVisibility(View.GONE);
				
				mAdapter = new PageAdapter(getSupportFragmentManager(), mPages, pageSize);
				mPager.setAdapter(mAdapter);
				// Keeps five pages on each side of the current one alive in the pager.
				mPager.setOffscreenPageLimit(5);
				
				rootView.addView(makeTabbars(pageSize));
				
				// Hidden while it is repositioned, so its full-height starting position is not
				// seen.
				mRelBottomBar.setVisibility(View.INVISIBLE);
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The 10 ms delay gives the bar a layout height; it is then pushed down by
						// its height minus dp30, leaving the collapsed strip. Example: a 200 px
						// bar with dp30 of 90 px moves down 110 px.
						mRelBottomBar.setY(mRelBottomBar.getY() + mRelBottomBar.getHeight() - dp30);
						thumbnailsOpened = false;
						mRelBottomBar.setVisibility(View.VISIBLE);
					}
				}, 10);
				
				
			} else {
				progressLoadImage.setVisibility(View.GONE);
				Toast.makeText(ReaderActivity.this, R.string.error_generic, Toast.LENGTH_SHORT).show();
			}
		}

	}

}
