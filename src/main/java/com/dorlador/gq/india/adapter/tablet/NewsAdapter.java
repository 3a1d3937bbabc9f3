/*
 * Feeds a news grid of mixed cells: the posts given to SetData, an optional featured cell at the
 * top, a medium-rectangle ad cell every fifth row, and a closing load-more cell or, in category 1,
 * a magazine cell. SetData stores the posts, the news wrapper, the category, the list type and the
 * issue index, then works out the ad positions and the count of extra rows. getCount and
 * getItemViewType derive each row's type from that stored state, and getIndexOfStandardPost maps a
 * post row back to its index in the post list. The view builders then inflate or reuse one layout
 * per type and fill it. The inner NewsAdapterWrapper renders rows from the same outer state
 * through an ArrayAdapter.
 */
package com.dorlador.gq.india.adapter.tablet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.VideoActivity;
import com.dorlador.gq.india.fragment.tablet.CategoryFragment;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.NewsWrapper;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.news.AcademyPost;
import com.dorlador.gq.india.news.FeaturedPostCell;
import com.dorlador.gq.india.news.SexActuCell;
import com.dorlador.gq.india.news.VideoPost;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.StorageUtils;
import com.felipecsl.asymmetricgridview.library.AsymmetricGridViewAdapterContract;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridViewAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixtania.base.widgets.ResizableImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * DefaultLocale covers the toUpperCase calls made without a locale, and InflateParams covers the
 * inflate calls that pass a null parent.
 */
@SuppressLint({ "DefaultLocale", "InflateParams" })
public class NewsAdapter extends AsymmetricGridViewAdapter<Post> implements AsymmetricGridViewAdapterContract {
	// Taken from the context's layout inflater service in the constructor; every cell layout is
	// inflated through it with no parent view.
	private LayoutInflater mInflater;

	// A grid position that getItemViewType always treats as an ad row and that
	// getIndexOfStandardPost always counts as a non-post row.
	static int staticPositionAd = 2000;
	public static final int typeCellAd = 3;

	static int staticPositionTwitterPost = 2;
	// View type ids returned by getItemViewType and switched on by the view builders; every id
	// from 0 to 7 stays below the 9 that getViewTypeCount reports, as the adapter contract needs.
	public static final int typeCellFeaturedPost = 0;
	
	public static final int typeCellStandardPost = 1;
	
	static int staticPositionAcademiePost = 3;
	public static final int typeCellStyleAcademiePost = 2;
	
	static int staticPositionVideoPost = 6;
	public static final int typeCellVideoPost = 4;
	
	static int staticPositionSexactuPost = 10;
	public static final int typeCellSexactu = 5;

	// Used on the last row of a non-empty list outside categories 1 and 2.
	public static final int typeCellLoadMore = 6;
	// Used on the last row in category 1 only.
	public static final int typeCellMagazine = 7;

	// Rows shown beyond standardPosts. SetData resets this to a base of 1 or 2 and then adds one
	// row per ad.
	public int additionalRows = 1;

	int positionAd;
	// SetData sets these three to 2000, the same value as staticPositionAd; getItemViewType and
	// getIndexOfStandardPost compare positions against them.
	int positionSexactuPost;
	int positionVideoPost;
	int positionAcademiePost;
	// Category id from SetData: 1 and 2 suppress the featured row and the load-more cell, and 1
	// adds the magazine cell. The load-more click uses it as an index into the app's news
	// categories.
	int category;
	// A listType of 2 changes the base row count in SetData and the offset rules in
	// getIndexOfStandardPost.
	int listType;
	CategoryFragment fragment;
	// This is the same list object passed to SetData. Until SetData runs it is the constructor's
	// empty list, so getCount gives 0 + 1 = 1.
	List<Post> standardPosts;
	// Ad row positions in ascending order; SetData replaces the whole list on each call, so
	// positions from an earlier list never linger.
	List<Integer> adsPositions = new ArrayList<Integer>();
	NewsWrapper news;
	Context context;
	// Index into MyApp.getIssues() that picks the issue shown in the magazine cell.
	int issuePosition;

	/**
	 * 
	 * @param context
	 *            - context
	 * @param fragment
	 *            - owning category fragment
	 * @param gridView
	 *            - grid view
	 */
	public NewsAdapter(Context context,CategoryFragment fragment, AsymmetricGridView gridView) {
		// The superclass gets its own empty list; the rows actually shown come from standardPosts
		// and the counts SetData computes.
		super(context, gridView, new ArrayList<Post>());
		this.context = context;
		this.fragment = fragment;
		this.standardPosts = new ArrayList<Post>();
		this.news = new NewsWrapper();
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	// Call this whenever the list changes. Each derived value below is recomputed from the new
	// arguments, so a call with a shorter list also shrinks the ad list. The posts go to
	// appendItems before standardPosts takes the same list.
	public void SetData(List<Post> array, NewsWrapper news,int listType, int currentCategory,int issuePosition) {
		appendItems(array);
		this.issuePosition = issuePosition;
		// standardPosts holds the caller's list itself, so later changes to that list change
		// getCount without the ad layout being worked out again.
		standardPosts = array;
		this.category = currentCategory;
		this.news = news;
		this.listType = listType;
		// Both branches park the academy, video and sexactu cells at 2000. Only the base row count
		// differs between them: outside list type 2 it is the featured row, if any, and load more.
		if(listType == 2){
			positionVideoPost = 2000;
			positionSexactuPost = 2000;
			positionAcademiePost = 2000;
			additionalRows = 1;
		}else{
			positionVideoPost = 2000;
			positionSexactuPost = 2000;
			positionAcademiePost = 2000;
			additionalRows = news.getFeatured_post() != null ? 2 : 1;
		}
		adsPositions = new ArrayList<Integer>();
		// an ad cell every fifth row; each ad pushes the end of the list one row further
		for (int i=4,allNewsNumber = standardPosts.size()+additionalRows-1;i<allNewsNumber; i+=5,allNewsNumber++) {
			adsPositions.add(i);
		}
		// Example: 10 posts and a featured post with listType != 2 start at additionalRows 2, so the ad
		// loop ends at 13. Ads land at 4 and 9, and getCount() is 10 + 4 = 14. With listType == 2, the
		// count is 10 + 3 = 13.
		additionalRows+=adsPositions.size();
	}

	@Override
	public int getCount() {
		// Post rows plus everything SetData counted in additionalRows: the featured row when it is
		// counted, the closing row and one row per ad.
		return standardPosts.size() + additionalRows;
	}

	// Rows are filled from standardPosts by position and never through getItem, which always
	// returns null; getItemId likewise always returns 0.
	@Override
	public Post getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Nine view types, one more than the eight ids, 0 to 7, that getItemViewType can return.
		return 9;
	}

	@Override
	public int getItemViewType(int i) {

		
		// Index of the last row; the load-more and magazine cells both sit there.
		int allNewsNumber = standardPosts.size()+additionalRows-1;
		
		// The featured cell can only take row 0, and only outside categories 1 and 2.
		if (i == 0&&category!=1&&category!=2&&news.getFeatured_post()!=null) {
			return typeCellFeaturedPost;
		}
		// Ads are checked before the closing row and the special cells, so an ad position wins any
		// tie; SetData never places an ad on the last row.
		if (i == staticPositionAd || adsPositions.contains(i)) {
			return typeCellAd;
		}
		// With an empty list the last row is not load more and falls through to the later checks.
		if(i == allNewsNumber && category!=1 && category!=2)
			if(standardPosts.size() > 0)
				return typeCellLoadMore;
		if (i == positionAcademiePost) {
			return typeCellStyleAcademiePost;
		}
		if (i == positionSexactuPost) {
			return typeCellSexactu;
		}
		if (i == positionVideoPost) {
			return typeCellVideoPost;
		}
		// Category 1 reaches this check because the load-more test above excludes it.
		if (category == 1&&i == allNewsNumber) {
			return typeCellMagazine;
		}
		// Every other row renders as a standard post, found through getIndexOfStandardPost.
		return typeCellStandardPost;
	}

	// Maps a grid position to an index in standardPosts by counting the non-post rows before it.
	// Example: a featured post is present, ads sit at 4 and 9, and listType != 2. Position 5 then
	// gives offset 2 and index 3, and position 10 gives offset 3 and index 7.
	public int getIndexOfStandardPost(int i) {
		int offset = 0;
		
		// Category 1 never shows the featured row, so it adds no offset here.
		if (category != 1&&news.getFeatured_post()!=null) {
			offset++;
		}
		
		// Category 2 shows no featured row, so none is counted even when a featured post exists.
		if (category == 2) {
			offset = 0;
		}
		
		int adsCount = adsPositions.size();
		
		
		// Only this branch counts the academy, video and sexactu rows. With listType == 2, those
		// cells are never subtracted.
		if(listType != 2){
			// Each ad before i moves the post index down by one; an ad at i or after it adds
			// nothing.
			for (int ix = 0; ix < adsCount; ix++) {
				if (i > adsPositions.get(ix))
					offset++;
			}

			if (i > positionAcademiePost) {
				offset++;
			}
			if (i > positionVideoPost) {
				offset++;
			}
			
			if (i > positionSexactuPost) {
				offset++;
			}
			
			// This matches the separate ad test on staticPositionAd in getItemViewType.
			if (i > staticPositionAd) {
				offset++;
			}

		}else{
			for (int ix = 0; ix < adsCount; ix++) {
				if (i > adsPositions.get(ix))
					offset++;
			}
			if (i > staticPositionAd) {
				offset++;
			}
		}
		return i - offset;
	}

	private void fillStandardPost(View cellView, int index) {
		final MyApp app = ((MyApp)context.getApplicationContext());
		final int postIndex = getIndexOfStandardPost(index);
		// The position is mapped to a post index first; a position that maps past the end of the
		// list leaves the cell's views untouched.
		if (postIndex <= standardPosts.size() - 1) {
			final Post post = standardPosts.get(postIndex);
			LinearLayout mainLin = (LinearLayout) cellView.findViewById(R.id.standardPostMainLinear);
			
			LinearLayout separator = (LinearLayout) cellView.findViewById(R.id.postTextSeparator);
			
			TextView category = (TextView) cellView.findViewById(R.id.category);
			TextView title = (TextView) cellView.findViewById(R.id.title);
			
			ImageView img = (ImageView) cellView.findViewById(R.id.indexImage);
			ImageView premiumPostImage = (ImageView) cellView.findViewById(R.id.premiumPostIcon);
			
			ImageView sponsoredPostImage = (ImageView) cellView.findViewById(R.id.sponsoredPostIcon);
			
			ImageView videoPostImage = (ImageView) cellView.findViewById(R.id.videoPostIcon);
			
			// Badges go in this order: premium, then sponsored, then exclusive, then video. At
			// most one badge is shown, and the type strings are matched ignoring case.
			if (post.isPremium()) {
				videoPostImage.setVisibility(View.GONE);
				premiumPostImage.setVisibility(View.VISIBLE);
				sponsoredPostImage.setVisibility(View.GONE);
			} else if (post.getPostType() != null && post.getPostType().equalsIgnoreCase("sponsored")) {
				videoPostImage.setVisibility(View.GONE);
				premiumPostImage.setVisibility(View.GONE);
				sponsoredPostImage.setVisibility(View.VISIBLE);
				// Sponsored and exclusive posts share the sponsoredPostIcon view and differ only
				// in the drawable, which app.isPhone() picks.
				sponsoredPostImage.setImageResource((app.isPhone() ? R.drawable.icn_sponsored : R.drawable.icn_tablet_sponsored));
			} else if (post.getPostType() != null && post.getPostType().equalsIgnoreCase("exclusive")) {
				videoPostImage.setVisibility(View.GONE);
				premiumPostImage.setVisibility(View.GONE);
				sponsoredPostImage.setVisibility(View.VISIBLE);
				sponsoredPostImage.setImageResource((app.isPhone() ? R.drawable.icn_app_exclusive : R.drawable.icn_tablet_app_exclusive));
			} else if (post.isVideo()){
				videoPostImage.setVisibility(View.VISIBLE);
				premiumPostImage.setVisibility(View.GONE);
				sponsoredPostImage.setVisibility(View.GONE);
			} else {
				videoPostImage.setVisibility(View.GONE);
				premiumPostImage.setVisibility(View.GONE);
				sponsoredPostImage.setVisibility(View.GONE);
			}
			
			// Video posts get a dark background, a white title and no separator. Every other post
			// is reset to white and black, which a recycled video cell needs.
			if(post.isVideo()){
				mainLin.setBackgroundColor(Color.parseColor("#1A1A1A"));
				title.setTextColor(Color.parseColor("#FFFFFF"));
				separator.setVisibility(View.GONE);
			}else{
				mainLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
				title.setTextColor(Color.parseColor("#000000"));
				separator.setVisibility(View.VISIBLE);
			}

			// The video icon is raised above its sibling views so it can take taps; the listener
			// is set on every bind, even when the icon is hidden.
			videoPostImage.bringToFront();
			videoPostImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click uses the post captured for this bind, and its video URL travels in
					// the videoUrl extra.
					Intent i = new Intent(context, VideoActivity.class);
					i.putExtra("videoUrl", post.getVideoUrl());
					context.startActivity(i);
				}
			});

			// getTitle must not return null here, since toUpperCase is called on it directly.
			title.setText(post.getTitle().toUpperCase());
			title.setTypeface(FontManager.get().fontEffraBold);

			String categoryString = post.getCategory();
			// A null category leaves the text view unchanged.
			if (categoryString != null) {
				category.setText(categoryString.toUpperCase());
			}
			category.setTypeface(FontManager.get().fontGQTabletGothicWideLight);
			String imagePath = post.getIndexImage();
			try {
				// cell_post is the placeholder drawable. A NullPointerException from the load is
				// caught and dropped, so the rest of the cell still binds.
				StorageUtils.getImageFromCacheOrDownload(context, img, imagePath, R.drawable.cell_post);
			} catch (NullPointerException e) {
			}
		}
	}

	// The grid's per-cell builder: each type reuses convertView when one is given, except load
	// more, which is inflated fresh every time. getView and NewsAdapterWrapper.getView hold the
	// same switch, so a change to one cell type must be made in all three.
	@Override
	public View getActualView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case typeCellFeaturedPost:
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.main_featured_cell,null);
			}
    		FeaturedPostCell cell = (FeaturedPostCell) convertView.findViewById(R.id.featureCell);
    		// The featured, academy, video and sexactu cells take their content straight from the
    		// NewsWrapper set by SetData.
    		cell.setData(news.getFeatured_post());
    		
			break;
		case typeCellStandardPost:
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.standard_post_cell, null);
			}
			fillStandardPost(convertView, position);
			break;
		case typeCellStyleAcademiePost:
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.main_academy_post, null);
			}
			AcademyPost cellAcademy = (AcademyPost) convertView.findViewById(R.id.academyCell);
			cellAcademy.setData(news.getStyle_academie_post());
			break;
		case typeCellAd:
	        // The ad view is built only when a new layout is inflated, so a recycled ad cell keeps
	        // its loaded ad and sends no second request.
	        if(convertView == null) {

	        	convertView = mInflater.inflate(R.layout.fragment_ad, null);


	            PublisherAdView mAdView = new PublisherAdView(context);
	            mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
	            mAdView.setAdUnitId(context.getString(R.string.ad_unit_id_rectangle));

	            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

	            RelativeLayout relAd = (RelativeLayout) convertView.findViewById(R.id.relAd);

	            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	            int marginDp = 8;
	            float scale = context.getResources().getDisplayMetrics().density;
	            // 8 dp becomes pixels by screen density, for example 16 px at density 2.0. The
	            // cast truncates, so at density 1.33 the value 10.64 becomes 10.
	            int marginPixels = (int) (marginDp * scale);
	            params.topMargin = marginPixels;
	            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	            mAdView.setLayoutParams(params);

	            relAd.addView(mAdView);
	            // The request is sent only after the ad view has been added to its layout.
	            mAdView.loadAd(adRequest);

	        }
	        break;
		case typeCellVideoPost:
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.main_video_post, null);
			}
    		VideoPost cellVideo = (VideoPost) convertView.findViewById(R.id.videoCell);
    		cellVideo.setData(news.getVideo_posts());
			break;
		case typeCellSexactu:
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.main_sexactu, null);
			}
    		SexActuCell cellSexactu = (SexActuCell) convertView.findViewById(R.id.sexactuCell);
    		cellSexactu.setData(news.getSexactu_posts());
			break;		
		case typeCellLoadMore:
			// convertView is ignored here, so each bind gets a new load-more cell whose listener
			// captures the current category.
			convertView = mInflater.inflate(R.layout.cell_load_more,null);
			final View progressView = convertView.findViewById(R.id.progressBar10);
			View loadMoreButton = convertView.findViewById(R.id.imageAfterLoading);
			loadMoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click hides the button and shows the progress view, then sends a
					// navigation event named after the category. category is used as an index into
					// getNewsCategories().
					v.setVisibility(View.INVISIBLE);
					progressView.setVisibility(View.VISIBLE);
					fragment.myApp.sendNavigationEvent("Button/"+fragment.myApp.getNewsCategories().get(category).getName()+"/Load more");
				}
			});
			break;
		case typeCellMagazine:
			// The magazine content is filled on every bind, so a recycled magazine cell shows the
			// current issue.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.magazine_post_cell, null);
			}
			fillMagazinePost(convertView, position);
			break;
		default:
			break;
		}
		return convertView;
	}
	
	private void fillMagazinePost(View cellView, int position){
		MyApp myApp = ((MyApp)context.getApplicationContext()); 
		// issuePosition must be a valid index into MyApp.getIssues(). The Post built here only
		// carries the title and the image into the cell.
		Issue issue = myApp.getIssues().get(issuePosition);
		Post post = new Post();

		// char 176 is the degree sign, which replaces each U+FFFD replacement character in the
		// magazine title.
		char[] symbol = {176};
		String degreeSymb = new String(symbol);

		// The issue date and the cleaned magazine title are joined by one space; the result is
		// uppercased below.
		String titleStr = String.format("%s %s", issue.getIssueDate(), issue.getMagazineTitle().replace("\ufffd", degreeSymb));

		post.setTitle(titleStr);
		post.setIndexImage(issue.getImage());

		TextView category = (TextView) cellView.findViewById(R.id.category);
		TextView title = (TextView) cellView.findViewById(R.id.title);
		title.setText(post.getTitle().toUpperCase());
		title.setTypeface(FontManager.get().fontGQBatonExtraBold);
		// Only the category's typeface is set here, not its text.
		category.setTypeface(FontManager.get().fontGQBatonLigth);
		
		String imagePath = post.getIndexImage();
		
		ResizableImageView img = (ResizableImageView) cellView.findViewById(R.id.indexImage);
		// No placeholder drawable is passed, unlike in the standard post cell.
		StorageUtils.getImageFromCacheOrDownload(context, img, imagePath, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case typeCellFeaturedPost:
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.main_featured_cell,null);
			}
    		FeaturedPostCell cell = (FeaturedPostCell) convertView.findViewById(R.id.featureCell);
    		cell.setData(news.getFeatured_post());
    		
			break;
		case typeCellStandardPost:
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.standard_post_cell, null);
			}
			fillStandardPost(convertView, position);
			break;
		case typeCellStyleAcademiePost:
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.main_academy_post, null);
			}
			AcademyPost cellAcademy = (AcademyPost) convertView.findViewById(R.id.academyCell);
			cellAcademy.setData(news.getStyle_academie_post());
			break;
		case typeCellAd:
	        if(convertView == null) {

	        	convertView = mInflater.inflate(R.layout.fragment_ad, null);


	            PublisherAdView mAdView = new PublisherAdView(context);
	            mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
	            mAdView.setAdUnitId(context.getString(R.string.ad_unit_id_rectangle));

	            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

	            RelativeLayout relAd = (RelativeLayout) convertView.findViewById(R.id.relAd);

	            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	            int marginDp = 8;
	            float scale = context.getResources().getDisplayMetrics().density;
	            int marginPixels = (int) (marginDp * scale);
	            params.topMargin = marginPixels;
	            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	            mAdView.setLayoutParams(params);

	            relAd.addView(mAdView);
	            mAdView.loadAd(adRequest);

	        }
	        break;
		case typeCellVideoPost:
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.main_video_post, null);
			}
    		VideoPost cellVideo = (VideoPost) convertView.findViewById(R.id.videoCell);
    		cellVideo.setData(news.getVideo_posts());
			break;
		case typeCellSexactu:
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.main_sexactu, null);
			}
    		SexActuCell cellSexactu = (SexActuCell) convertView.findViewById(R.id.sexactuCell);
    		cellSexactu.setData(news.getSexactu_posts());
			break;		
		case typeCellLoadMore:
			convertView = mInflater.inflate(R.layout.cell_load_more,null);
			final View progressView = convertView.findViewById(R.id.progressBar10);
			View loadMoreButton = convertView.findViewById(R.id.imageAfterLoading);
			loadMoreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setVisibility(View.INVISIBLE);
					progressView.setVisibility(View.VISIBLE);
					fragment.myApp.sendNavigationEvent("Button/"+fragment.myApp.getNewsCategories().get(category).getName()+"/Load more");
				}
			});
			break;
		case typeCellMagazine:
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.magazine_post_cell, null);
			}
			fillMagazinePost(convertView, position);
			break;
		default:
			break;
		}
		return convertView;
	}

	// An ArrayAdapter over its own item list that renders rows from the outer adapter's state. The
	// view types, posts, news wrapper and inflater all come from NewsAdapter, so each position is
	// typed by the outer adapter and not by these items.
	public class NewsAdapterWrapper extends ArrayAdapter<Post> implements WrapperListAdapter {

		private final AsymmetricGridViewAdapter<Post> wrappedAdapter;

		public NewsAdapterWrapper(Context context, AsymmetricGridView listView, List<Post> items) {
			super(context, 0, items);
			// The inner grid adapter's getActualView sends every cell back to this wrapper's
			// getView.
			wrappedAdapter = new AsymmetricGridViewAdapter<Post>(context, listView, items) {
				@Override
				public View getActualView(int position, View convertView, ViewGroup parent) {
					return NewsAdapterWrapper.this.getView(position, convertView, parent);
				}
			};
		}
		@Override
		public ListAdapter getWrappedAdapter() {

			return wrappedAdapter;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row types come from the enclosing adapter, so these positions match only the layout
			// that its last SetData call computed.
			switch (NewsAdapter.this.getItemViewType(position)) {
			case typeCellFeaturedPost:
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.main_featured_cell,null);
				}
	    		FeaturedPostCell cell = (FeaturedPostCell) convertView.findViewById(R.id.featureCell);
	    		cell.setData(news.getFeatured_post());
	    		
				break;
			case typeCellStandardPost:
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.standard_post_cell, null);
				}
				// fillStandardPost maps the position through the outer adapter's ad positions and
				// posts.
				fillStandardPost(convertView, position);
				break;
			case typeCellStyleAcademiePost:
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.main_academy_post, null);
				}
				AcademyPost cellAcademy = (AcademyPost) convertView.findViewById(R.id.academyCell);
				cellAcademy.setData(news.getStyle_academie_post());
				break;
			case typeCellAd:
		        if(convertView == null) {

		        	convertView = mInflater.inflate(R.layout.fragment_ad, null);


		            PublisherAdView mAdView = new PublisherAdView(context);
		            mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
		            mAdView.setAdUnitId(context.getString(R.string.ad_unit_id_rectangle));

		            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

		            RelativeLayout relAd = (RelativeLayout) convertView.findViewById(R.id.relAd);

		            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		            int marginDp = 8;
		            float scale = context.getResources().getDisplayMetrics().density;
		            int marginPixels = (int) (marginDp * scale);
		            params.topMargin = marginPixels;
		            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		            mAdView.setLayoutParams(params);

		            relAd.addView(mAdView);
		            mAdView.loadAd(adRequest);

		        }
		        break;
			case typeCellVideoPost:
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.main_video_post, null);
				}
	    		VideoPost cellVideo = (VideoPost) convertView.findViewById(R.id.videoCell);
	    		cellVideo.setData(news.getVideo_posts());
				break;
			case typeCellSexactu:
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.main_sexactu, null);
				}
	    		SexActuCell cellSexactu = (SexActuCell) convertView.findViewById(R.id.sexactuCell);
	    		cellSexactu.setData(news.getSexactu_posts());
				break;		
			case typeCellLoadMore:
				convertView = mInflater.inflate(R.layout.cell_load_more,null);
				final View progressView = convertView.findViewById(R.id.progressBar10);
				View loadMoreButton = convertView.findViewById(R.id.imageAfterLoading);
				loadMoreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setVisibility(View.INVISIBLE);
						progressView.setVisibility(View.VISIBLE);
						fragment.myApp.sendNavigationEvent("Button/"+fragment.myApp.getNewsCategories().get(category).getName()+"/Load more");
					}
				});
				break;
			case typeCellMagazine:
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.magazine_post_cell, null);
				}
				fillMagazinePost(convertView, position);
				break;
			default:
				break;
			}
			return convertView;
		}
	}

}
