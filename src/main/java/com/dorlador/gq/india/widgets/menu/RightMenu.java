/*
 * Builds the side menu panel in one of two layouts, chosen by myapp.isPhone(). On phones, the menu
 * lists top-news posts after two fixed rows. The posts come from the app's cached copy or from the
 * feed API, and tapping one goes through gotoDetail to DetailPostActivity. On tablets, the panel
 * shows the cover and date of the first issue after a reverse IssuesComparer sort, a preview
 * button, and a category list whose taps go to the host NewsActivity. topNews is shared between
 * the fetch callback and the click handlers, so detail clicks rely on it being set first.
 */
package com.dorlador.gq.india.widgets.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.activity.DetailPostActivity;
import com.dorlador.gq.india.activity.DiscoverMagazineActivity;
import com.dorlador.gq.india.activity.tablet.NewsActivity;
import com.dorlador.gq.india.adapter.CategoryAdapter;
import com.dorlador.gq.india.adapter.RightMenuAdapter;
import com.dorlador.gq.india.event.IssueEvent;
import com.dorlador.gq.india.fragment.tablet.DetailsFrameFragment;
import com.dorlador.gq.india.models.Category;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.NewsWrapper;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.models.TopNewsWrapper;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.IssuesComparer;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RightMenu extends Fragment{
	
	CategoryAdapter categoryAdapter;
	List<Category> categories;
	/**
	 * Set either from the app cache or by the fetch callback. gotoDetail reads it without a null
	 * check, so post rows must only be tapped after it is set.
	 */
	TopNewsWrapper topNews;
	ListView listView;
	RightMenuAdapter adapter;
	DetailsFrameFragment detailsFrameFragment;
	RelativeLayout rootView,relContainer;
	MyApp myapp;
	Context cont;
	 @SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		    // The host must be a BaseActivity, because its myApp supplies the phone/tablet switch
		    // and the cached data read below.
		    myapp = ((BaseActivity)getActivity()).myApp;
	        View view = inflater.inflate(R.layout.fragment_menu_right, null);
	        rootView = (RelativeLayout)view.findViewById(R.id.rootView);
	        relContainer=(RelativeLayout)view.findViewById(R.id.relContainer);
	        listView=(ListView)view.findViewById(R.id.list);
	        adapter=new RightMenuAdapter(getActivity());
	        // Phone layout: row 0 opens the magazine screen, row 1 sends a subscription event, and
	        // the top-news posts follow.
	        if(myapp.isPhone()){
		        if(myapp.getTopNews()==null)
				{
					// The request is made only when the app has no cached copy. A failure is
					// ignored, which leaves topNews null and the adapter without top-news data.
					myapp.getApiFeed().getTop(new Callback<TopNewsWrapper>() {
						@Override
						public void failure(RetrofitError arg0) {
							
						}
						@Override
						public void success(TopNewsWrapper top_news, Response arg1) 
						{
							topNews=top_news;
							if(topNews!=null && topNews.getTop_contents()!=null && adapter!=null)
							{
								adapter.setData(topNews.getTop_contents());
							}
							// Caching on the app lets later menu views take the else branch and
							// skip the request.
							myapp.setTopNews(top_news);
								
						}
					});
				}
				else
				{
					topNews=myapp.getTopNews();
					adapter.setData(topNews.getTop_contents());
				}
		        listView.setAdapter(adapter);
		        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    @Override
				    public void onItemClick(AdapterView<?> parent, View view,
				                       int position, long id) {
				    	MyApp myApp = (MyApp) getActivity().getApplication();
						
						// Row offsets: on a phone, row n maps to top-news index n − 2, so tapping
						// row 5 opens post 3.
						if (myapp.isPhone() && position == 0) 
						{
							
							if (myApp.isPhone()) 
							{
								((BaseActivity) getActivity()).toggle();
							}
	
							Intent startNewActivity = new Intent(getActivity(), DiscoverMagazineActivity.class);
							startActivity(startNewActivity);
							
						} else if (myapp.isPhone() && position < 2 || !myapp.isPhone() && position < 1) 
						{
	
							((MyApp) getActivity().getApplication()).sendMCommerceEvent("Button/Subscription/Right side banner");
	
						} else 
						{
							// Subtracts the fixed rows that come before the posts: 2 on phones, 1
							// otherwise.
							if(myapp.isPhone())
								gotoDetail(position-2);
							else
								gotoDetail(position-1);
						}
	
				        
				    }
				});    
	        }
	        else
	        {
	        	// Tablet layout: the issue header is filled from the app's issue list if it has an
	        	// issue, otherwise from a fresh request.
	        	Issue issueFirst = null;

			     // Sorting newest first makes index 0 the issue whose cover and details are
			     // shown.
			     Collections.sort(myapp.getIssues(), Collections.reverseOrder(new IssuesComparer()));

				if (myapp.getIssues() != null && myapp.getIssues().size() > 0)
				{
					issueFirst = myapp.getIssues().get(0);
				}
	        	
	        	
				String issueNo = "";
				String strIssueDate = "";
				// Without an issue both strings stay empty, so the date is blank and the hidden
				// number shows only the degree sign.
				if (issueFirst != null) 
				{
					 issueNo = issueFirst.getMagazineId();
					 strIssueDate = issueFirst.getIssueDate();
				}
				
		   		listView = (ListView) view.findViewById(R.id.list);
				
				final ImageView imgCover = (ImageView)view.findViewById(R.id.img_cover);
				final TextView txtIssueNumber = (TextView) view.findViewById(R.id.txt_issue_number);
				final TextView txtIssueDate = (TextView) view.findViewById(R.id.txt_issue_date);
				final Button btnPreview = (Button) view.findViewById(R.id.btn_preview);
				final TextView txt_issue_subtitle = (TextView) view.findViewById(R.id.txt_issue_subtitle);
				
				txt_issue_subtitle.setTypeface(FontManager.get().fontLatoRegular);
				txtIssueNumber.setTypeface(FontManager.get().fontEffraBold);
				txtIssueDate.setTypeface(FontManager.get().fontEffraBold);
				btnPreview.setTypeface(FontManager.get().fontHydraOffcBold);
				txtIssueNumber.setVisibility(View.GONE);
				txtIssueNumber.setText(issueNo+"°");
				txtIssueDate.setText(strIssueDate);
				
				if(issueFirst != null)
				{
					Picasso.with(getActivity()).load(issueFirst.getImage()).into(imgCover);
				}
	
				
				if(issueFirst == null)
				{
					// Runs only when the app had no issue. The result is used only for display and
					// is not stored on the app, so the preview button below still reads the app's
					// list.
					myapp.getMyApi().getIssues(new Callback<List<Issue>>() {
				
						@Override
						public void failure(RetrofitError arg0) {
							
						}
						 public void success(List<Issue> issues, Response response)
				          {
				           
				            for (int i = 0; i < issues.size(); i++)
				            {
				              Issue iss = issues.get(i);
				              // An empty product id is replaced with "free_sku", so an issue
				              // without one still gets a product id.
				              if (iss.getProductId().equalsIgnoreCase(""))
				              {
				                iss.setProductId("free_sku");
				              }
				            }
				            
				            // This sort is ascending, so the last element is the same issue that
				            // the reverse sort above places at index 0.
				            Collections.sort(issues, new IssuesComparer());

				            if(issues != null && issues.size() > 0)
							{

				            	Issue iss = issues.get(issues.size()-1);
				            	txtIssueNumber.setText(iss.getMagazineId()+"°");
				            	txtIssueDate.setText(iss.getIssueDate());
				            	// The view's context, as the fragment may have left its activity by now.
				            	Picasso.with(imgCover.getContext()).load(iss.getImage()).into(imgCover);
							}
				           
				        }
					});
				}
				
				
				btnPreview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0)
					{
						((NewsActivity) getActivity()).dropDownClick(1);
						((NewsActivity) getActivity()).openRightMenuForTablet();
						// get(0) throws on an empty list. The catch stops that from crashing the
						// click, after the menu actions have already run.
						try
						{
							MyApp.bus.post(new IssueEvent(myapp.getIssues().get(0),0));
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				categoryAdapter = new CategoryAdapter(getActivity());
				categories=myapp.getNewsCategories();
				categoryAdapter.SetData(categories);
				listView.setAdapter(categoryAdapter);	
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				    @Override
				    public void onItemClick(AdapterView<?> parent, View view,
				                       int position, long id) {
				    	// Stores the tapped row as the adapter's active index and redraws the
				    	// rows. The same position is passed to NewsActivity as its drop-down
				    	// index.
				    	categoryAdapter.active = position;
				    	categoryAdapter.notifyDataSetChanged();
				    	((NewsActivity) getActivity()).dropDownClick(position);
				    	((NewsActivity)getActivity()).openRightMenuForTablet();
				        
				    }
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// Fixed row height of 44dp per category
				params.height = (categoryAdapter.getCount() * dpToPx(44));
				// Example: 10 categories at density 1.5 give 10 × 66 = 660 px, which sizes the
				// list to hold every row.
				listView.setLayoutParams(params);
				
				final TextView txtSubTitle1 = (TextView) view.findViewById(R.id.txt_title_sections);
				final TextView txtSubTitle2 = (TextView) view.findViewById(R.id.txt_title_opttions);
				
				txtSubTitle1.setTypeface(FontManager.get().fontEffraBold);
				txtSubTitle2.setTypeface(FontManager.get().fontEffraBold);
	        }
	        return view;
	 }
	
	public void setContext(Context cont)
	{
		this.cont = cont;
	}
	
	/**
	 * current indexes the top-news contents, which must already be loaded.
	 */
	void gotoDetail(int current) {
		// Tablets show the posts in a DetailsFrameFragment, while phones start DetailPostActivity.
		if(!((BaseActivity) getActivity()).myApp.isPhone())
		{
			openDetailsTablet(current,topNews.getTop_contents());
		}
		else
		{
			((BaseActivity) getActivity()).myApp.sendNavigationEvent("Button/top_read/" + current + "/"+topNews.getTop_contents().get(current).getTitle());
			Intent intent = new Intent(getActivity(), DetailPostActivity.class);
			Bundle bundle=new Bundle();
			NewsWrapper newsWrapper=new NewsWrapper();
			newsWrapper.setStandard_post(topNews.getTop_contents());
			
			// Each post's id is copied to its temp id before the list is bundled;
			// openDetailsTablet does the same.
			for (Post p : newsWrapper.getStandard_post())
			{
				p.setTempIdForParcable(p.getId());
			}
			bundle.putSerializable("posts", newsWrapper);
			// current is stored as a boxed Integer through putSerializable, and categoryId comes
			// from the selected post.
			bundle.putSerializable("current", current);
			bundle.putBoolean("from_popular", true);
			
			String categoryId = topNews.getTop_contents().get(current).getCategoryId();
			bundle.putString("categoryId", categoryId);
			intent.putExtras(bundle);
			startActivity(intent);
			
				// The menu is toggled after the activity starts, as in the phone row 0 case.
				MyApp myApp = (MyApp) getActivity().getApplication();
				if (myApp.isPhone()) {
					((BaseActivity) getActivity()).toggle();
				}
		}
	}
	
	public void openDetailsTablet(int currentPosition, List<Post> posts) {
		detailsFrameFragment = new DetailsFrameFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("currentPosition", currentPosition);
		for (Post p : posts)
		{
			p.setTempIdForParcable(p.getId());
		}
		NewsWrapper newsWrapper = new NewsWrapper();
		newsWrapper.setStandard_post(posts);
		bundle.putSerializable("posts", newsWrapper);
		detailsFrameFragment.setArguments(bundle);
		// Shown on the activity's support fragment manager under this tag.
		detailsFrameFragment.show(getActivity().getSupportFragmentManager(), "details_frame_fragment");
	}
	
	
	/**
	 * Converts using the display's density over the 160 dpi baseline. At density 2, 44 dp becomes
	 * 88 px.
	 */
	public int dpToPx(int dp) 
	{
	    DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
	    // Rounds to the nearest pixel: 44 dp at density 1.33 is 58.52, which becomes 59.
	    return Math.round(dp * displayMetrics.density);
	}

	
}
