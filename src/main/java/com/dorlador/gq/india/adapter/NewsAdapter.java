/*
 * Builds the rows of a news list for a CategoryFragment, mixing standard posts with a featured
 * header, inserted ad rows, a trailing load-more or magazine row and special cells. SetData must
 * run before the list is drawn: it stores the posts and wrapper and computes additionalRows and
 * adsPositions. getCount, getItemViewType and getIndexOfStandardPost then read those to map each
 * row to a cell type and a post index. getView inflates or reuses a layout per type and binds data
 * through fillStandardPost and fillMagazinePost. Category 1 turns the header into an issue cell
 * and the last row into a magazine cell.
 */
package com.dorlador.gq.india.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.VideoActivity;
import com.dorlador.gq.india.fragment.CategoryFragment;
import com.dorlador.gq.india.models.Category;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.NewsWrapper;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.news.AcademyPost;
import com.dorlador.gq.india.news.FeaturedPostCell;
import com.dorlador.gq.india.news.SexActuCell;
import com.dorlador.gq.india.news.VideoPost;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.StorageUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixtania.base.widgets.ResizableImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"DefaultLocale", "InflateParams"})
public class NewsAdapter extends BaseAdapter {
	Context context;
	public int featuredPosts;
	// Number of list rows that are not standard posts (header, trailing row, ads); getCount adds
	// it to the post count.
	public int additionalRows = 0;
	public List<Post> standardPosts;
	NewsWrapper news;
	int category, issuePosition;
	private LayoutInflater mInflater;		
	public static final int TYPE_CELL_FEATURED_POST = 0;
	public static final int TYPE_CELL_STANDARD_POST = 1;
	public static final int TYPE_CELL_STYLE_ACADEMIE_POST = 2;
	public static final int TYPE_CELL_AD = 3;
	public static final int TYPE_CELL_VIDEO_POST = 4;
	public static final int TYPE_CELL_SEXACTU = 5;
	public static final int TYPE_CELL_LOAD_MORE = 6;
	public static final int TYPE_CELL_MAGAZINE = 7;
	public static final int TYPE_CELL_TWITTER = 8;
	
	
	// Row index checked for an extra ad row; at 2000 it only matters for lists longer than that.
	static int staticPositionAd = 2000;
	static int staticPositionTwitterPost = 2;
	static int staticPositionAcademiePost = 3;
	static int staticPositionVideoPost = 6;
	static int staticPositionSexactuPost = 10;
	
	// Row indexes of the special cells; SetData sets each to 2000, so the academy, video and
	// sexactu cells appear only in lists past row 2000.
	int positionAd;
	int positionVideoPost;
	int positionAcademiePost;
	int positionSexactuPost;
	
	int listType;
	// Rows that show an ad, filled by SetData in ascending order.
	List<Integer> adsPositions = new ArrayList<Integer>();
	
	CategoryFragment fragment;
	
	public NewsAdapter(Context c, CategoryFragment _fragment){
		context = c;
		fragment = _fragment;
		standardPosts = new ArrayList<Post>();
		news = new NewsWrapper();
		// mInflater stays null without a context, and getView needs it for every inflate.
		if (c != null)
			mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	// Recomputes the row layout, so call it again whenever the posts, category or subscription
	// state change and then refresh the list.
	public void SetData(MyApp _app, List<Post> array, NewsWrapper _news, int listType, int cat, int issuePosition){
		this.issuePosition = issuePosition;
		standardPosts = array;
		category = cat;
		news = _news;
		this.listType = listType;
		// List type 2 reserves one extra row (the trailing row); other types reserve two, the
		// featured header and the trailing row.
		if (listType == 2) {
			positionVideoPost = 2000;
			positionSexactuPost = 2000;
			positionAcademiePost = 2000;
			additionalRows = 1;
			featuredPosts = 1;
		}
		else {
			positionVideoPost = 2000;
			positionSexactuPost = 2000;
			positionAcademiePost = 2000;
			additionalRows = 2;
			featuredPosts = 3;
		}
		
		// Category 1 gets one more row, used by the magazine cell at the end.
		if (category == 1 ) additionalRows++;			

		adsPositions = new ArrayList<Integer>();
		// Index of the last row before ads are added.
		int allNewsNumber = standardPosts.size() +
				additionalRows - 1;
		
		// Example: 12 posts, list type 0, category 0 gives allNewsNumber 13; ads go to rows 5 and
		// 10 (limit grows to 15), so additionalRows becomes 4 and getCount returns 16.
		if (!_app.isUserSubscribed()) {
			// every inserted ad adds one row to the list
			for (int i = 5; i < allNewsNumber; i+=5, allNewsNumber++ ) 
				adsPositions.add(i);
		}
		additionalRows += adsPositions.size();		
	}
	
	@Override
	public int getCount() {
		return standardPosts.size() + additionalRows;
	}
	
	@Override
	public Post getItem(int position) {
		// Indexes standardPosts directly with the row number, without the row-to-post conversion
		// done by getIndexOfStandardPost.
		return standardPosts.get(position);
	}
	@Override
	public long getItemId(int position) {				
		// Adds additionalRows and one per five rows to the row number.
		return position + additionalRows + position/5;
	}
	@Override
	public int getViewTypeCount() {
		// Nine types, matching the constants 0 to 8 that getItemViewType can return.
		return TYPE_CELL_TWITTER + 1;
	}
	
	// Last non-null featured list seen; restored into news when the wrapper lacks one, so the
	// header keeps its type.
	private List<Post> featuredPostsList;
	
	@Override
    public int getItemViewType(int position) {
		// Index of the last row, where the load-more or magazine cell goes.
		int allNewsNumber = standardPosts.size() + additionalRows - 1;
			
		if (news != null && news.getFeatured_post() != null)
			featuredPostsList = news.getFeatured_post(); else
		if (featuredPostsList != null)
			news.setFeatured_post(featuredPostsList);
		
		// Checks run in this order, so row 0 stays a header even if it were listed as an ad, and
		// ads win over the trailing row.
		if ((position == 0 && category != 1 && category != 2 && news.getFeatured_post() != null) ||
        	(position == 0 && category == 1))
				return TYPE_CELL_FEATURED_POST;
		else if (position == staticPositionAd)
			return TYPE_CELL_AD;
		else if (adsPositions.contains(position))
				return TYPE_CELL_AD;
		else if (position == allNewsNumber && !(category == 1) && standardPosts.size() > 0)
			return TYPE_CELL_LOAD_MORE;
		else if (position == positionAcademiePost)
			 return TYPE_CELL_STYLE_ACADEMIE_POST;
		else  if (position == positionSexactuPost)
			return TYPE_CELL_SEXACTU;
		else if (position == positionVideoPost)
			return TYPE_CELL_VIDEO_POST;
		else
			if (category == 1 && position == allNewsNumber)
				return TYPE_CELL_MAGAZINE;
			else
				return TYPE_CELL_STANDARD_POST;
	}
	
	// Maps a post index back to a row by stepping forward until the row's post index reaches it;
	// with a header and ads at 5 and 10, post 3 gives row 4.
	public int getIndexOfPost(int position){
		int temp = position;
		while (position > getIndexOfStandardPost(temp)) {
			temp++;
		}
		return temp;
	}
	
	// Converts a list row into an index in standardPosts by subtracting every non-standard row
	// before it. offset starts at 1 when row 0 holds a featured cell. With ads at 5 and 10 and a
	// featured cell, row 6 gives 6 - 2 = 4.
	public int getIndexOfStandardPost(int position){
        // Row 0 is a header, and so subtracted, unless category 2 or no featured post; category 1
        // always has one.
        int offset = (category == 2 || news.getFeatured_post() == null ? 0 : 1);
        if (category == 1) offset = 1;
        int adsSize = adsPositions.size();
        // Only non-type-2 lists also skip the academy, video and sexactu rows.
        if (listType != 2) {
    		for (int i = 0; i < adsSize; i ++)
    			if (position > adsPositions.get(i)) offset++;
    		if ( position > positionAcademiePost) offset++;
    		if ( position > positionVideoPost) offset++;
    		if ( position > positionSexactuPost) offset++;
    		if ( position > staticPositionAd) offset++;
        }
        else {
    		for (int i = 0; i < adsSize; i ++)
    			if (position > adsPositions.get(i)) offset++;
   			if ( position > staticPositionAd) offset++;
        }
		return position - offset;
	}
	
	private void fillStandardPost(MyApp _app, View v, int idx) {
		
		idx = getIndexOfStandardPost(idx);
		// Rows that map outside standardPosts are left showing the freshly inflated layout.
		if (idx > standardPosts.size() - 1 || idx < 0) return;
	    final Post post = standardPosts.get(idx);
	    LinearLayout mainLin = (LinearLayout)v.findViewById(R.id.standardPostMainLinear);
	    LinearLayout separator = (LinearLayout)v.findViewById(R.id.postTextSeparator);
	    
	    TextView category = (TextView) v.findViewById(R.id.category);
	    TextView title = (TextView) v.findViewById(R.id.title);
	    ResizableImageView img = (ResizableImageView) v.findViewById(R.id.indexImage);
	    ImageView premiumPostImage = (ImageView) v.findViewById(R.id.premiumPostIcon);
	    ImageView sponsoredPostImage = (ImageView) v.findViewById(R.id.sponsoredPostIcon);
	    ImageView videoPostImage = (ImageView) v.findViewById(R.id.videoPostIcon);
	    
	    // Badge precedence: premium, then sponsored, then exclusive, then video; at most one badge
	    // is visible.
	    if (post.isPremium()) {
	    	videoPostImage.setVisibility(View.GONE);
	    	premiumPostImage.setVisibility(View.VISIBLE);
	    	sponsoredPostImage.setVisibility(View.GONE);
	    } else
	    	
	    if (post.getPostType() != null && post.getPostType().equalsIgnoreCase("sponsored")) {
	    	videoPostImage.setVisibility(View.GONE);
	    	premiumPostImage.setVisibility(View.GONE);
	    	sponsoredPostImage.setVisibility(View.VISIBLE);
	    	// Phone and tablet use different badge drawables.
	    	sponsoredPostImage.setImageResource(_app.isPhone() ? R.drawable.icn_sponsored : R.drawable.icn_tablet_sponsored);
	    } else
	    	
		if (post.getPostType() != null && post.getPostType().equalsIgnoreCase("exclusive")) {
			videoPostImage.setVisibility(View.GONE);
	    	premiumPostImage.setVisibility(View.GONE);
	    	sponsoredPostImage.setVisibility(View.VISIBLE);
	    	sponsoredPostImage.setImageResource(_app.isPhone() ? R.drawable.icn_app_exclusive : R.drawable.icn_tablet_app_exclusive);
		} else
	    	
		if (post.isVideo()) {
			videoPostImage.setVisibility(View.VISIBLE);
			premiumPostImage.setVisibility(View.GONE);
    		sponsoredPostImage.setVisibility(View.GONE);
    	} else {
    		videoPostImage.setVisibility(View.GONE);
    		premiumPostImage.setVisibility(View.GONE);
    		sponsoredPostImage.setVisibility(View.GONE);
    	}
	    
	    // Video posts get a dark background with white title and no separator; others get the
	    // reverse.
	    if (post.isVideo()) {
	    	mainLin.setBackgroundColor(Color.parseColor("#1A1A1A"));
	    	title.setTextColor(Color.parseColor("#FFFFFF"));
	    	separator.setVisibility(View.GONE);
	    }
	    else {
	    	mainLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
	    	title.setTextColor(Color.parseColor("#000000"));
	    	separator.setVisibility(View.VISIBLE);
	    }
	    
	    // Keeps the play icon above the image so it can receive the click that opens VideoActivity
	    // with the post's video URL.
	    videoPostImage.bringToFront();
	    videoPostImage.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, VideoActivity.class);
				i.putExtra("videoUrl", post.getVideoUrl());
				context.startActivity(i);
			}
		});
	    
	    title.setText(post.getTitle().toUpperCase());
	    title.setTypeface(FontManager.get().fontEffraBold);
	    String categoryString = post.getCategory(); 
	    // A null category keeps whatever text the layout already has.
	    if (categoryString != null) 
	    	category.setText(categoryString.toUpperCase());
	    category.setTypeface(FontManager.get().fontGQTabletGothicCondensedHeavy);
		String imagePath = post.getIndexImage();
		
		// A NullPointerException from the image load is swallowed, leaving the text filled in.
		try{
			StorageUtils.getImageFromCacheOrDownload(context, img, imagePath, R.drawable.cell_spinner);
		} catch (NullPointerException e) {
			
		}
	}
	
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		  
	      int type = getItemViewType(position);
	      switch (type) {
	      case TYPE_CELL_FEATURED_POST:
	    	  // Recycled header views are reused; the data is rebound every time.
	    	  if (convertView == null)
	          	convertView = mInflater.inflate(R.layout.main_featured_cell, null);	          	      
	          
	          FeaturedPostCell cell = (FeaturedPostCell)convertView.findViewById(R.id.featureCell);
	          if (category == 1) {
 	        	  // Category 1 shows the issue at issuePosition with at most the first three
 	        	  // standard posts; a copy is trimmed from the end so the wrapper's list stays
 	        	  // intact.
 	        	  List<Post> origPosts = news.getStandard_post();	        	  
	        	  List<Post> posts = new ArrayList<Post>();
	        	  for (int i = 0; i < origPosts.size(); i++)
	        		  posts.add(origPosts.get(i));
	        	  for (int i = posts.size() - 1; i > 2; i--) 
	        		  posts.remove(i);
	        	  MyApp  app = (MyApp) ((Activity)context).getApplication();
	        	  cell.setData(app.getIssues().get(issuePosition), posts);
	          }
	          else
	        	  cell.setData(news.getFeatured_post());	        	  
	          break;
	      case TYPE_CELL_STANDARD_POST:
	          // Standard rows always inflate a fresh view rather than reusing convertView.
	          convertView = mInflater.inflate(R.layout.standard_post_cell, null);
	          fillStandardPost((MyApp)convertView.getContext().getApplicationContext(), convertView, position);
	          break;
	      
	      case TYPE_CELL_STYLE_ACADEMIE_POST:
	    	  if (convertView == null)
		          	convertView = mInflater.inflate(R.layout.main_academy_post, null);	
	    	  
	    	  AcademyPost cellAcademy = (AcademyPost)convertView.findViewById(R.id.academyCell);
	    	  cellAcademy.setData(news.getStyle_academie_post());
	    	  break;
	    	  
	      case TYPE_CELL_SEXACTU:
	    	  if (convertView == null)
		          	convertView = mInflater.inflate(R.layout.main_sexactu, null);	
	    	  
	    	  SexActuCell cellSexactu = (SexActuCell)convertView.findViewById(R.id.sexactuCell);
	    	  cellSexactu.setData(news.getSexactu_posts());
	          
	          break;
	      
	      case TYPE_CELL_VIDEO_POST:
	    	  if (convertView == null)
		          	convertView = mInflater.inflate(R.layout.main_video_post, null);	
	    	  
	    	  VideoPost cellVideo = (VideoPost)convertView.findViewById(R.id.videoCell);
	    	  cellVideo.setData(news.getVideo_posts());
	          
	          break;	      
	          
	      case TYPE_CELL_AD:
    		    // The ad view is only built and loaded on first inflate; a recycled convertView
    		    // keeps its already loaded ad.
    		    if (convertView == null) {
    		      convertView = mInflater.inflate(R.layout.fragment_ad, null);
    		      PublisherAdView mAdView = new PublisherAdView(context);
    		      mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
    		      mAdView.setAdUnitId(context.getString(R.string.ad_unit_id_rectangle));
    		      PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
    		      
    		      RelativeLayout relAd = (RelativeLayout)convertView.findViewById(R.id.relAd);
    		      
    		      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		      final float d = context.getResources().getDisplayMetrics().density;
    		      // 8 dp converted to pixels; at density 2.0 this is 16 px above and below.
    		      int margin = (int) (8 * d);
    		      params.topMargin = margin;
    		      params.bottomMargin = margin;
    		      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		      
    		      mAdView.setLayoutParams(params);
    		      relAd.addView(mAdView);
  		      
    		      mAdView.loadAd(adRequest);
    		    }
    		    break;
	     
	      case TYPE_CELL_LOAD_MORE:
    		    // Inflated fresh each time, so the button and spinner start in their layout
    		    // states.
    		    convertView = mInflater.inflate(R.layout.cell_load_more, null);
    		    
    		    final View progressView = convertView.findViewById(R.id.progressBar10);
    		    final View imageAfterLoading = convertView.findViewById(R.id.imageAfterLoading);
    		    imageAfterLoading.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					// Hides the button and shows the spinner before asking the fragment to
    					// load more.
    					v.setVisibility(View.INVISIBLE);
    					progressView.setVisibility(View.VISIBLE);
    					
    					fragment.onItemClicked();
    					
    					// The event names the category looked up by the category index in the
    					// app's news categories.
    					fragment.myApp.sendNavigationEvent("Button/"+fragment.myApp.getNewsCategories().get(category).getName()+"/Load more");
    				}
    			});
    		    
    		    break;
	      case TYPE_CELL_MAGAZINE:
    		  // Filled only on first inflate; a recycled magazine view keeps its earlier content.
    		  if (convertView == null) {
    			  convertView = mInflater.inflate(R.layout.magazine_post_cell, null);
    			  fillMagazinePost(convertView, position);
    		  }
    		  break;		  

	      }
	      
		  return convertView;
	  }
	  
	  // Builds a temporary Post from the issue at issuePosition to supply the title and image.
	  private void fillMagazinePost(final View v, int idx) {
		  MyApp _app = (MyApp)context.getApplicationContext();
		  Issue issue = _app.getIssues().get(issuePosition);
		  Post magazinePost = new Post();
		  char[] symb = new char[1];
		  // Character 176 is the degree sign; it replaces U+FFFD replacement characters in the
		  // magazine title.
		  symb[0] = 176;
		  String degreeSymb = new String(symb);
		  // Title is the issue date, a space, then the cleaned magazine title.
		  String title = String.format("%s %s", issue.getIssueDate(), issue.getMagazineTitle().replace("\uFFFD", degreeSymb));
		  magazinePost.setTitle(title);
		  magazinePost.setIndexImage(issue.getImage());
		  
		  TextView category = (TextView) v.findViewById(R.id.category);
		  TextView titleView = (TextView) v.findViewById(R.id.title);
		  titleView.setText(magazinePost.getTitle().toUpperCase());
		  titleView.setTypeface(FontManager.get().fontEffraBold);
		  // The category view only receives a typeface; its text comes from the layout.
		  category.setTypeface(FontManager.get().fontGQTabletGothicCondensedHeavy);
		  String imagePath = magazinePost.getIndexImage();
		  ResizableImageView img = (ResizableImageView) v.findViewById(R.id.indexImage);
		  // Passes null where fillStandardPost passes a spinner drawable.
		  StorageUtils.getImageFromCacheOrDownload(context, img, imagePath, null);
	  }
}
