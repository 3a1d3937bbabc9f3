/*
 * Builds a tablet news list where each row is a template of one to four cards, and each card is a
 * slot numbered across the whole list. setData trims the video posts and calls
 * recalculateAdPostsPositions, which places the ad slots and the video-pager slot; getCount then
 * turns the post count plus those extra slots into rows. getView picks a row template, and
 * setupTemplate sizes its cards from the column count and gives each a slot through
 * calculatePostId. setupItem maps that slot through getPostType to a featured, video, magazine, ad
 * or standard cell, and finds the post with getIndexOfStandardPost. Card taps reach onClick
 * through the slot stored as the card's tag; setData must run before any card is drawn, since it
 * creates the ad list that getPostType reads.
 */
package com.dorlador.gq.india.adapter.tablet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.VideoActivity;
import com.dorlador.gq.india.activity.tablet.NewsActivity;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.fragment.BuyMagazineDialogFragment;
import com.dorlador.gq.india.fragment.tablet.CategoryFragment;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.NewsWrapper;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.news.FeaturedPostCell;
import com.dorlador.gq.india.news.VideoPost;
import com.dorlador.gq.india.news.VideosPagerCell;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.IPurchaseCallback;
import com.dorlador.gq.india.utils.IonTopCrop;
import com.dorlador.gq.india.utils.StorageUtils;
import com.felipecsl.asymmetricgridview.library.Utils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;
import com.ixtania.base.utils.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself so every card shares one listener, which tells cards apart by
 * the slot stored in their tag.
 */
public class PostsAdapter extends BaseAdapter implements OnClickListener {
	/**
	 * Row view types. BaseAdapter needs every getItemViewType result to be below getViewTypeCount,
	 * so NUMBER_VIEWS must stay one above the largest TEMPLATE value.
	 */
	private static final int NUMBER_VIEWS = 5;
	private static final int TEMPLATE_1 = 0;
	private static final int TEMPLATE_2 = 1;
	private static final int TEMPLATE_3 = 2;
	private static final int TEMPLATE_4 = 3;
	private static final int TEMPLATE_LOAD_MORE = 4;

	/**
	 * Kinds of card content, chosen per slot by getPostType and then switched on in setupItem.
	 */
	public static final int TYPE_CELL_FEATURED_POST = 0;
	public static final int TYPE_CELL_STANDARD_POST = 1;
	public static final int TYPE_CELL_VIDEO_POSTS_PAGER = 2;
	public static final int TYPE_CELL_MAGAZINE_FEATURED = 3;
	public static final int TYPE_CELL_VIDEO_POST = 4;
	public static final int TYPE_CELL_MAGAZINE_PDF = 5;
	public static final int TYPE_CELL_AD = 7;

	private Context context;
	private NewsWrapper news;
	/**
	 * Category 0 slot for the video pager. recalculateAdPostsPositions sets it to the slot of row
	 * 3, the second full-width row in that category.
	 */
	private int positionVideoPost;
	/**
	 * At most three video posts, rebuilt by each setData call and shown by the pager cell.
	 */
	private List<Post> videoPosts;
	/**
	 * Extra slots that getCount reserves beyond the standard posts: a base of 3, or 1 when
	 * listType is 2, plus one per ad slot.
	 */
	public int additionalRows = 1;
	private List<Post> standardPosts;
	private CategoryFragment fragment;
	private MyApp myApp;
	private LayoutInflater inflater;
	/**
	 * Read once here and passed to recalculateAdPostsPositions by setData; the sizing methods
	 * re-read the live configuration instead.
	 */
	private int orientation;
	private int deviceWidth;
	/**
	 * Switches the row patterns and the slot-0 content. Categories 0, 1 and 2 have their own
	 * rules; any other value takes the default branches.
	 */
	private int category;
	/**
	 * Last non-null featured list that getPostType saw. It is restored into news when a later
	 * wrapper has none.
	 */
	private List<Post> featuredPosts;
	private int listType;
	/**
	 * Ad slots in ascending order. The list is null until setData runs.
	 */
	private List<Integer> adsPositions;
	/**
	 * Index into myApp.getIssues() for the magazine cells.
	 */
	private int issuePosition;

	/**
	 * Starts with an empty post list and an empty wrapper. Before setData, getCount gives 1 in
	 * category 0, and that single row is the load-more row.
	 */
	public PostsAdapter(Context context, CategoryFragment fragment, List<Post> posts) {
		this.context = context;
		this.fragment = fragment;
		this.standardPosts = new ArrayList<Post>();
		news = new NewsWrapper();
		myApp = (MyApp) context.getApplicationContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		orientation = context.getResources().getConfiguration().orientation;
		deviceWidth = UIUtils.getDeviceWidth(context);
	}

	public List<Post> getVideoPosts() {
		return this.videoPosts;
	}

	/**
	 * The list is kept by reference, so removing video posts below also changes the caller's list.
	 */
	public void setData(List<Post> posts, NewsWrapper news, int listType, int currentCategory, int issuePosition) {
		this.standardPosts = posts;
		this.news = news;
		this.listType = listType;
		this.category = currentCategory;
		this.issuePosition = issuePosition;

		this.videoPosts = new ArrayList<>();

		// Walks backwards so remove(i) never shifts an item not yet visited; as a result
		// videoPosts ends up in reverse list order. Type 4 posts stay in the standard list only
		// for category 2.
		for (int i = this.standardPosts.size() - 1; i >= 0; i--) {
			if (this.standardPosts.get(i).getType() == 4) {
				this.videoPosts.add(this.standardPosts.get(i));

				if (category != 2) {
					this.standardPosts.remove(i);
				}
			}
		}

		// Keeps the first three entries collected, which are the last three videos of the list.
		// Example: videos at indices 1, 4, 6 and 9 give [9, 6, 4, 1], trimmed to [9, 6, 4].
		if (this.videoPosts.size() > 3) {
			for (int i = videoPosts.size() - 1; i > 2; i--) {
				videoPosts.remove(i);
			}
		}

		// Must come after the list edits, because ad placement counts the standard posts that
		// remain.
		recalculateAdPostsPositions(orientation);
	}

	@Override
	public int getCount() {
		// tempCount is the slot count less one. Example: category 0, landscape on a small tablet,
		// 20 posts and additionalRows 7 give 26. Rows of 1, 3, 3, 1, 3, 3, 3, 3, 3 and 3 cards use
		// it up at index 10, so count is 11.
		int tempCount = standardPosts.size() + additionalRows - 1;
		int index = 0;
		int count = 0;

		// Category 0's tempCount counts every slot, so it stops as soon as the count reaches zero.
		// The others leave slot 0 out of it, so they keep going while it is zero, for one slot more.
		if (category == 0) {
			while (tempCount > 0) {
				tempCount -= getNumberOfPostsInTemplate(getItemViewType(index));
				index++;
			}
		} else {
			while (tempCount >= 0) {
				tempCount -= getNumberOfPostsInTemplate(getItemViewType(index));
				index++;
			}
		}

		// One row after the posts, which getView renders as load-more, or as TEMPLATE_1 for
		// category 1.
		count = index + 1;

		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return NUMBER_VIEWS;
	}

	@Override
	public int getItemViewType(int position) {
		// Every branch yields TEMPLATE_1 only at the positions it names and TEMPLATE_2 everywhere
		// else. Category 0 has full-width rows 0 and 3; every other category has only row 0.
		int viewType = TEMPLATE_2;

		if (category == 0) {
			if (position == 0 || position == 3) {
				viewType = TEMPLATE_1;
			} else if ((position > 3 && (position % 4 == 1)) || (position > 3 && (position % 4 == 3))) {
				viewType = TEMPLATE_2;
			}
		} else if (category == 1) {
			if (position == 0) {
				viewType = TEMPLATE_1;
			} else {
				viewType = TEMPLATE_2;
			}
		} else if (category == 2) {
			if (position == 0) {
				viewType = TEMPLATE_1;
			}
		} else {
			if (position == 0) {
				viewType = TEMPLATE_1;
			} else if ((position % 2 == 1) || ((position % 4) == 0)) {
				viewType = TEMPLATE_2;
			}
		}

		return viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call, so the fill methods always start from a freshly
		// inflated layout.
		View view = convertView;
		// Re-read on each call so that card sizes follow rotation.
		deviceWidth = UIUtils.getDeviceWidth(context);
		int templateType = getItemViewType(position);

		if (position == getCount() - 1) {
			// In category 1 the final full-width card is wider than tall and sits at a slot above
			// 0, so setupItem renders it as the magazine PDF cell.
			if (category == 1) {
				templateType = TEMPLATE_1;
			} else {
				templateType = TEMPLATE_LOAD_MORE;
			}
		}

		if (templateType == TEMPLATE_LOAD_MORE) {
			view = setupTemplateLoadMore(position);
		} else {
			view = setupTemplate(templateType, position);
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// The tag is the card's slot set in setupTemplate; ad slots open nothing. The details list
		// puts featured posts first, so the slot's standard-post index is shifted by their count,
		// and taps outside the list are ignored.
		int position = (Integer) (v.getTag());
		if (getPostType(position) != TYPE_CELL_AD) {
			int index = getIndexOfStandardPost(position);
			List<Post> detailPosts = new ArrayList<Post>();

			if (news.getFeatured_post() != null) {
				detailPosts.addAll(news.getFeatured_post());
			}

			detailPosts.addAll(standardPosts);

			if (news.getFeatured_post() != null) {
				if (index + news.getFeatured_post().size() < detailPosts.size()) {
					((NewsActivity) context).openDetailsActivityTablet(index
							+ news.getFeatured_post().size(), detailPosts, null);
				}
			} else {
				if (index >= 0 && index < detailPosts.size()) {
					((NewsActivity) context).openDetailsActivityTablet(index, detailPosts, null);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private View setupTemplate(int templateType, int position) {
		// Inflated with no parent, so the root's layout params from XML are not applied; card
		// sizes are set explicitly below.
		View view = inflater.inflate(getTemplateLayoutId(templateType), null);

		// Column width. Example: a 1200 px device in landscape on a small tablet has 3 columns of
		// 400 px.
		int width = deviceWidth / getNumberOfColumns();
		int cardCount = getNumberOfPostsInTemplate(templateType);

		// Single-card rows (TEMPLATE_1) span the device width. Their height is half that width in
		// portrait and a third in landscape, e.g. 1200 by 600 px in portrait.
		if (cardCount == 1) {
			RelativeLayout relPost = (RelativeLayout) view.findViewById(getCardViewId(0));

			if (relPost != null) {
				int postId = calculatePostId(position, 0);
				int orientation = context.getResources().getConfiguration().orientation;
				int cardWidth = deviceWidth;
				int cardHeight = deviceWidth / (orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3);
				relPost.addView(setupItem(postId, null, relPost, cardWidth, cardHeight));

				ViewGroup.LayoutParams layoutParams = relPost.getLayoutParams();
				layoutParams.width = cardWidth;
				layoutParams.height = cardHeight;

				relPost.setTag(postId);
				relPost.setOnClickListener(this);
				relPost.requestLayout();
			}
		} else {
			for (int i = 0; i < cardCount; i++) {
				RelativeLayout relPost = (RelativeLayout) view.findViewById(getCardViewId(i));

				if (relPost != null) {
					int weight = 1;

					try {
						// The layout marks double-width cards with the tag "2". It must be read
						// before setTag(postId) below replaces it. A card with no tag
						// throws, and the card keeps weight 1.
						if (relPost.getTag().equals("2")) {
							weight = 2;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Slot for this card: the total cards in earlier rows plus this card's column.
					int postId = calculatePostId(position, i);
					int cardWidth;
					int cardHeight;

					// Example: with 400 px columns a double card is 800 px plus 2 dp wide and 400
					// px tall; single cards are 400 px square.
					if (weight > 1) {
						cardWidth = (width * weight) + Utils.dpToPx(context, 2.0F);
						cardHeight = width;
					} else {
						cardWidth = width;
						cardHeight = width;
					}

					// Must stay before setTag below, because the standard cell in setupItem reads
					// this same "2" layout tag from its parent to choose the large layout.
					relPost.addView(setupItem(postId, null, relPost, cardWidth, cardHeight));

					ViewGroup.LayoutParams layoutParams = relPost.getLayoutParams();
					layoutParams.width = cardWidth;
					layoutParams.height = cardHeight;
					// From here on the tag is the slot that onClick reads back.
					relPost.setTag(postId);
					relPost.setOnClickListener(this);
					relPost.requestLayout();
				}
			}
		}

		return view;
	}

	private View setupTemplateLoadMore(int position) {
		View view = inflater.inflate(R.layout.list_item_news_template_load_more, null);
		TextView txtLoadMore = (TextView) view.findViewById(R.id.txt_load_more);

		final ImageView imgLoadMore = (ImageView) view.findViewById(R.id.imageAfterLoading);
		final ProgressBar pbLoading = (ProgressBar) view.findViewById(R.id.progressBar10);

		txtLoadMore.setTypeface(FontManager.get().fontLatoRegular);
		// A tap swaps the arrow image for the spinner, then sets the fragment's loadMore flag
		// before calling loadData(null).
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				imgLoadMore.setVisibility(View.GONE);
				pbLoading.setVisibility(View.VISIBLE);
				fragment.loadMore = true;
				fragment.loadData(null);
			}
		});

		return view;
	}

	public View setupItem(final int position, View view, ViewGroup parent, int width, int height) {
		// position here is a slot, not a row.
		int postType = getPostType(position);

		// Ads need a cell at least as tall as it is wide. An ad slot that lands in a wider card,
		// such as a full-width or double card, shows a standard post instead.
		if (postType == TYPE_CELL_AD) {
			if (width > height) {
				postType = TYPE_CELL_STANDARD_POST;
			}
		}

		if (category == 1) {
			if (width > height) {
				if (position > 0) {
					postType = TYPE_CELL_MAGAZINE_PDF;
				}
			}
		}

		switch (postType) {
			case TYPE_CELL_FEATURED_POST:
				if (view == null) {
					view = inflater.inflate(R.layout.main_featured_cell, null);
				}

				FeaturedPostCell featuredPostCell = (FeaturedPostCell) view.findViewById(R.id.featureCell);

				// Category 1 shows the current issue together with at most the first three posts
				// of the wrapper's standard list. The posts are copied first, so trimming leaves
				// the wrapper's list intact.
				if (category == 1) {
					// get first 3 standard posts
					List<Post> posts = news.getStandard_post();
					List<Post> postsList = new ArrayList<Post>();

					for (int i = 0; i < posts.size(); i++) {
						postsList.add(posts.get(i));
					}

					for (int i = postsList.size() - 1; i > 2; i--) {
						postsList.remove(i);
					}

					featuredPostCell.setData(myApp.getIssues().get(issuePosition), postsList);
				} else {
					featuredPostCell.setData(news.getFeatured_post());
				}
				break;
			case TYPE_CELL_STANDARD_POST:
				boolean isNormalCell = true;

				// The parent card's layout tag "2" selects the large layout. A card with no tag
				// throws here, the exception is caught, and the card stays normal.
				try {
					if (!parent.getTag().equals("2")) {
						isNormalCell = true;
					} else {
						isNormalCell = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				view = inflater.inflate(isNormalCell ? R.layout.standard_post_cell : R.layout.standard_post_cell_large,
					null);

				if (isNormalCell) {
					fillStandardPost(view, position, width, height);
				} else {
					fillLargeStandardPost(view, position, width, height);
				}
				break;
			case TYPE_CELL_VIDEO_POSTS_PAGER:
				view = inflater.inflate(R.layout.cell_video_posts, null);
				VideosPagerCell videosPagerCell = (VideosPagerCell) view.findViewById(R.id.videosPagerCell);
				// Shares the at most three videos gathered by setData.
				videosPagerCell.setData(videoPosts);
				break;
			case TYPE_CELL_MAGAZINE_FEATURED:
				if (view == null) {
					view = inflater.inflate(R.layout.featured_post_magazine, null);
				}

				fillMagazineFeaturedPost(view, position);
				break;
			case TYPE_CELL_VIDEO_POST:
				if (view == null) {
					view = inflater.inflate(R.layout.main_video_post, null);
				}

				VideoPost videoCell = (VideoPost) view.findViewById(R.id.videoCell);
				videoCell.setData(news.getVideo_posts());
				break;
			case TYPE_CELL_MAGAZINE_PDF:
				// Any exception while filling is printed and swallowed, so the cell may come back
				// only partly filled.
				try {
					if (view == null) {
						view = inflater.inflate(R.layout.post_magazine_pdf, null);
					}

					fillMagazinePost(view, position);

					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							fragment.openIssue();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TYPE_CELL_AD:
				// setupTemplate always passes null, so every ad cell builds its own ad view and
				// sends a fresh request.
				if (view == null) {
					view = inflater.inflate(R.layout.fragment_ad, null);
					PublisherAdView mAdView = new PublisherAdView(context);
					mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
					mAdView.setAdUnitId(context.getString(R.string.ad_unit_id_rectangle));
					PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
					RelativeLayout relAd = (RelativeLayout) view.findViewById(R.id.relAd);

					LinearLayout.LayoutParams relParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
					int marginLeftRight = 0;
					int marginTopBottom = 0;

					// Negative margins pull the ad container past the cell's edges, further on
					// large tablets.
					if (myApp.isLargeTablet()) {
						marginLeftRight = UIUtils.dpToPx(-35, context);
						marginTopBottom = UIUtils.dpToPx(-60, context);
					} else {
						marginLeftRight = UIUtils.dpToPx(-15, context);
						marginTopBottom = UIUtils.dpToPx(-35, context);
					}

					relParams.setMargins(marginLeftRight, marginTopBottom, marginLeftRight, marginTopBottom);
					relAd.setLayoutParams(relParams);

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					mAdView.setLayoutParams(params);

					relAd.addView(mAdView);
					// The request is sent as soon as the ad view is added, before setupItem
					// returns the cell.
					mAdView.loadAd(adRequest);
				}
				break;
			default:
				break;
		}

		return view;
	}

	@SuppressLint("NewApi")
	public int getNumberOfColumns() {
		int columns = 3;

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (!myApp.isLargeTablet()) {
				columns = 2;
			}
		} else {
			if (myApp.isLargeTablet()) {
				columns = 4;
			}
		}

		return columns;
	}

	/**
	 * Reads the live orientation, so counts change after rotation. TEMPLATE_LOAD_MORE and any
	 * unknown type give 0.
	 */
	public int getNumberOfPostsInTemplate(int templateType) {
		int posts = 0;
		int orientation = context.getResources().getConfiguration().orientation;

		switch (templateType) {
			case TEMPLATE_1:
				posts = 1;
				break;
			case TEMPLATE_2:
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (!myApp.isLargeTablet()) {
						posts = 2;
					} else {
						posts = 3;
					}
				} else {
					if (!myApp.isLargeTablet()) {
						posts = 3;
					} else {
						posts = 4;
					}
				}
				break;
			case TEMPLATE_3:
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (!myApp.isLargeTablet()) {
						posts = 1;
					} else {
						posts = 2;
					}
				} else {
					if (!myApp.isLargeTablet()) {
						posts = 2;
					} else {
						posts = 3;
					}
				}
				break;
			case TEMPLATE_4:
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					posts = 2;
				} else {
					if (!myApp.isLargeTablet()) {
						posts = 2;
					} else {
						posts = 3;
					}
				}
				break;
		}

		return posts;
	}

	public int getTemplateLayoutId(int templateType) {
		int templateLayoutId = R.layout.list_item_news_template_load_more;

		switch (templateType) {
			case TEMPLATE_1:
				templateLayoutId = R.layout.list_item_news_template_1;
				break;
			case TEMPLATE_2:
				templateLayoutId = R.layout.list_item_news_template_2;
				break;
			case TEMPLATE_3:
				templateLayoutId = R.layout.list_item_news_template_3;
				break;
			case TEMPLATE_4:
				templateLayoutId = R.layout.list_item_news_template_4;
				break;
		}

		return templateLayoutId;
	}

	public int getCardViewId(int position) {
		int cardId = R.id.post_1;

		// Any index of 3 or above maps to post_4.
		switch (position) {
			case 0:
				cardId = R.id.post_1;
				break;
			case 1:
				cardId = R.id.post_2;
				break;
			case 2:
				cardId = R.id.post_3;
				break;
			default:
				cardId = R.id.post_4;
				break;
		}

		return cardId;
	}

	/**
	 * Finds the row that holds a slot and the slot's place in that row, then reports whether the
	 * card is narrow enough to carry an ad.
	 */
	private boolean isSmallCell(int position) {
		boolean result = true;

		int index = 0;
		int tempCount = position + 1;

		// Leaves index at the slot's row and tempCount at its 1-based column. Example: with rows
		// of 1, 3, 3, 1 and 3 cards, slot 10 starts at 11, drops to 10, 7, 4 and then 3, and stops
		// in row 4, column 3.
		while (tempCount > 0) {
			int currentItemPostsCount = getNumberOfPostsInTemplate(getItemViewType(index));

			if (currentItemPostsCount < tempCount) {
				tempCount -= currentItemPostsCount;
				index++;
			} else {
				break;
			}
		}

		int templateType = getItemViewType(index);

		int orientation = context.getResources().getConfiguration().orientation;

		// TEMPLATE_1 is full width, so it gives false. TEMPLATE_2 has no case and stays true. The
		// TEMPLATE_3 and TEMPLATE_4 cases pick out their wide card by its column.
		switch (templateType) {
			case TEMPLATE_1:
				result = false;
				break;
			case TEMPLATE_3:
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (!myApp.isLargeTablet()) {
						result = false;
					} else {
						if (tempCount == 0) {
							result = false;
						}
					}
				} else {
					if (!myApp.isLargeTablet()) {
						if (tempCount == 0) {
							result = false;
						}
					} else {
						if (tempCount == 1) {
							result = false;
						}
					}
				}
				break;
			case TEMPLATE_4:
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (!myApp.isLargeTablet()) {
					} else {
						if (tempCount == 1) {
							result = false;
						}
					}
				} else {
					if (!myApp.isLargeTablet()) {
						if (tempCount == 1) {
							result = false;
						}
					} else {
						if (tempCount == 2) {
							result = false;
						}
					}
				}
				break;
		}

		return result;
	}

	private int getPostType(int position) {

		// Keeps a copy of the featured list so that a later wrapper without one still yields the
		// featured cell at slot 0.
		if (news.getFeatured_post() != null) {
			featuredPosts = news.getFeatured_post();
		} else if (featuredPosts != null) {
			news.setFeatured_post(featuredPosts);
		}

		// The category checks run before the featured and ad checks, so a magazine or pager slot
		// is never treated as an ad. In category 0, ads start at slot 10, past every pager slot.
		if (position == 0 && category == 1) {
			return TYPE_CELL_MAGAZINE_FEATURED;
		}

		if (position == positionVideoPost && category == 0) {
			return TYPE_CELL_VIDEO_POSTS_PAGER;
		}

		if (position == 0 && category == 2) {
			return TYPE_CELL_VIDEO_POSTS_PAGER;
		}

		if (position == 0 && category != 2 && news.getFeatured_post() != null) {
			return TYPE_CELL_FEATURED_POST;
		}

		// Needs adsPositions, which only exists after setData has run.
		if (adsPositions.contains(position)) {
			return TYPE_CELL_AD;
		}

		return TYPE_CELL_STANDARD_POST;
	}

	public int getIndexOfStandardPost(int postId) {
		int index = 0;

		// Slot 0 is taken by the magazine cell in category 1, by the pager in category 2, or by
		// the featured cell, so it is not a standard post in those cases.
		if (category == 1 || category == 2 || news.getFeatured_post() != null) {
			index++;
		}

		// Each ad slot before postId also takes away one standard index.
		int adsCount = adsPositions.size();

		if (listType != 2) {
			for (int i = 0; i < adsCount; i++) {
				int adPosition = adsPositions.get(i);

				if (postId > adPosition) {
					index++;
				}
			}

			// Unless listType is 2, the video-pager slot is subtracted once postId passes
			// positionVideoPost, in category 0, the only one with the pager there.
			if (category == 0 && postId > positionVideoPost) {
				index++;
			}
		} else {
			for (int i = 0; i < adsCount; i++) {
				int adPosition = adsPositions.get(i);

				if (postId > adPosition) {
					index++;
				}
			}
		}

		// Example: category 0 with a featured post, pager at 7 and ads at 10 and 14. Slot 12
		// subtracts 1 + 1 + 1 and gives standard index 9.
		index = postId - index;

		return index;
	}

	public int calculatePostId(int item, int column) {
		int postId = 0;

		// Example: in landscape on a small tablet in category 0, row 2, column 1 is 1 + 3 + 1,
		// which is slot 5.
		for (int i = 0; i < item; i++) {
			postId += getNumberOfPostsInTemplate(getItemViewType(i));
		}

		return postId + column;
	}

	private void fillStandardPost(View view, int position, int cellWidth, int cellHeight) {
		int index = getIndexOfStandardPost(position);

		// Slots that map past the list leave the freshly inflated cell unfilled.
		if (index <= (standardPosts.size() - 1)) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			view.setLayoutParams(params);

			final Post post = standardPosts.get(index);
			LinearLayout mainLin = (LinearLayout) view.findViewById(R.id.standardPostMainLinear);
			LinearLayout separator = (LinearLayout) view.findViewById(R.id.postTextSeparator);
			ImageView img = (ImageView) view.findViewById(R.id.indexImage);
			ImageView premiumPostImage = (ImageView) view.findViewById(R.id.premiumPostIcon);
			ImageView sponsoredPostImage = (ImageView) view.findViewById(R.id.sponsoredPostIcon);
			ImageView videoPostImage = (ImageView) view.findViewById(R.id.videoPostIcon);

			// This local TextView shadows the int field category for the rest of the method.
			TextView category = (TextView) view.findViewById(R.id.category);
			TextView title = (TextView) view.findViewById(R.id.title);

			TextView text = (TextView) view.findViewById(R.id.text);

			// Only one badge is shown, in this order: premium, sponsored, exclusive, then video.
			if (post.isPremium()) {
				videoPostImage.setVisibility(View.GONE);
				premiumPostImage.setVisibility(View.VISIBLE);
				sponsoredPostImage.setVisibility(View.GONE);
			} else if (post.getPostType() != null && post.getPostType().equalsIgnoreCase("sponsored")) {
				videoPostImage.setVisibility(View.GONE);
				premiumPostImage.setVisibility(View.GONE);
				sponsoredPostImage.setVisibility(View.VISIBLE);

				sponsoredPostImage.setImageResource(myApp.isPhone() ? R.drawable.icn_sponsored : R.drawable.icn_tablet_sponsored);
			} else if (post.getPostType() != null && post.getPostType().equalsIgnoreCase("exclusive")) {
				videoPostImage.setVisibility(View.GONE);
				premiumPostImage.setVisibility(View.GONE);
				sponsoredPostImage.setVisibility(View.VISIBLE);

				sponsoredPostImage.setImageResource(myApp.isPhone() ? R.drawable.icn_app_exclusive : R.drawable.icn_tablet_app_exclusive);
			} else if (post.isVideo()) {
				videoPostImage.setVisibility(View.VISIBLE);
				premiumPostImage.setVisibility(View.GONE);
				sponsoredPostImage.setVisibility(View.GONE);
			} else {
				videoPostImage.setVisibility(View.GONE);
				premiumPostImage.setVisibility(View.GONE);
				sponsoredPostImage.setVisibility(View.GONE);
			}

			if (post.isVideo()) {
				mainLin.setBackgroundColor(Color.parseColor("#1A1A1A"));
				title.setTextColor(Color.parseColor("#FFFFFF"));
				separator.setVisibility(View.GONE);
			} else {
				mainLin.setBackgroundColor(Color.parseColor("#FFFFFF"));
				title.setTextColor(Color.parseColor("#000000"));
				separator.setVisibility(View.VISIBLE);
			}

			// Lifts the play icon above its siblings so it is drawn over the image; tapping it
			// opens VideoActivity with the post's video URL.
			videoPostImage.bringToFront();

			videoPostImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(context, VideoActivity.class);
					i.putExtra("videoUrl", post.getVideoUrl());

					context.startActivity(i);
				}
			});

			title.setText(post.getTitle().toUpperCase());
			title.setTypeface(FontManager.get().fontEffraBold);

			String categoryString = post.getCategory();

			if (categoryString != null) {
				category.setText(categoryString.toUpperCase());
			}

			category.setTypeface(FontManager.get().fontGQTabletGothicWideLight);

			if (text != null) {
				text.setText(post.getDescription());
			}

			try {
				String imagePath = post.getIndexImage();

				// Premium images go through the top-crop loader with sizes converted from px to
				// dp; all other images use the pixel sizes directly.
				if (post.isPremium()) {
					int resizedWidth = UIUtils.pxToDp(cellWidth, context);
					int resizedHeight = UIUtils.pxToDp(cellHeight, context);
					StorageUtils.getImageFromCacheOrDownloadTopCrop(context, img, imagePath, R.drawable.cell_post,
						resizedWidth, resizedHeight);
				} else {
					StorageUtils.getImageFromCacheOrDownload(context, img, imagePath, R.drawable.cell_post, cellWidth,
						cellHeight);
				}
			} catch (NullPointerException exception) {
				img.setImageResource(R.drawable.cell_post);
			}
		}
	}

	private void fillLargeStandardPost(View view, int position, int cellWidth, int cellHeight) {
		int index = this.getIndexOfStandardPost(position);
		if (index <= (this.standardPosts.size() - 1)) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			view.setLayoutParams(params);

			final Post post = this.standardPosts.get(index);
			LinearLayout mainLin = (LinearLayout) view.findViewById(R.id.standardPostMainLinear);
			LinearLayout separator = (LinearLayout) view.findViewById(R.id.postTextSeparator);
			ImageView img = (ImageView) view.findViewById(R.id.indexImage);
			ImageView premiumPostImage = (ImageView) view.findViewById(R.id.premiumPostIcon);
			ImageView sponsoredPostImage = (ImageView) view.findViewById(R.id.sponsoredPostIcon);
			ImageView videoPostImage = (ImageView) view.findViewById(R.id.videoPostIcon);

			TextView category = (TextView) view.findViewById(R.id.category);
			TextView title = (TextView) view.findViewById(R.id.title);

			TextView text = (TextView) view.findViewById(R.id.text);

			title.setTypeface(FontManager.get().fontEffraBold);
			category.setTypeface(FontManager.get().fontEffraBold);

			// Unlike the normal cell, a null category becomes empty text, and the description's
			// HTML is stripped to plain text.
			category.setText(post.getCategory() != null ? post.getCategory().toUpperCase() : "");
			title.setText(post.getTitle().toUpperCase());
			if (text != null) {
				text.setTypeface(FontManager.get().fontLatoRegular);

				if (post.getDescription() != null) {
					text.setText(Html.fromHtml(post.getDescription()).toString());
				} else {
					text.setText("");
				}
			}

			if (post.isPremium()) {
				videoPostImage.setVisibility(View.GONE);
				premiumPostImage.setVisibility(View.VISIBLE);
				sponsoredPostImage.setVisibility(View.GONE);
			} else if (post.getPostType() != null && post.getPostType().equalsIgnoreCase("sponsored")) {

				videoPostImage.setVisibility(View.GONE);
				premiumPostImage.setVisibility(View.GONE);
				sponsoredPostImage.setVisibility(View.VISIBLE);

				sponsoredPostImage.setImageResource(myApp.isPhone() ? R.drawable.icn_sponsored : R.drawable.icn_tablet_sponsored);

			} else if (post.getPostType() != null && post.getPostType().equalsIgnoreCase("exclusive")) {

				videoPostImage.setVisibility(View.GONE);
				premiumPostImage.setVisibility(View.GONE);
				sponsoredPostImage.setVisibility(View.VISIBLE);

				sponsoredPostImage.setImageResource(myApp.isPhone() ? R.drawable.icn_app_exclusive : R.drawable.icn_tablet_app_exclusive);

			} else if (post.isVideo()) {
				videoPostImage.setVisibility(View.VISIBLE);
				premiumPostImage.setVisibility(View.GONE);
				sponsoredPostImage.setVisibility(View.GONE);
			} else {
				videoPostImage.setVisibility(View.GONE);
				premiumPostImage.setVisibility(View.GONE);
				sponsoredPostImage.setVisibility(View.GONE);
			}

			// Only video posts are recoloured. Other posts keep the inflated layout's colours,
			// which is enough because each cell is newly inflated.
			if (post.isVideo()) {
				mainLin.setBackgroundColor(Color.parseColor("#1A1A1A"));
				title.setTextColor(Color.parseColor("#FFFFFF"));
				separator.setVisibility(View.GONE);
			}

			try {
				String imagePath = post.getIndexImage();

				if (post.isPremium()) {
					int resizedWidth = UIUtils.pxToDp(cellWidth, context);
					int resizedHeight = UIUtils.pxToDp(cellHeight, context);
					StorageUtils.getImageFromCacheOrDownloadTopCrop(context, img, imagePath, R.drawable.cell_post,
						resizedWidth, resizedHeight);
				} else {
					StorageUtils.getImageFromCacheOrDownload(context, img, imagePath, R.drawable.cell_post, cellWidth,
						cellHeight);
				}
			} catch (NullPointerException exception) {
				img.setImageResource(R.drawable.cell_post);
			}
		}
	}

	private void fillMagazinePost(final View view, int position) {
		// Uses the same issuePosition as the featured magazine cell.
		final Issue issue = myApp.getIssues().get(issuePosition);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);

		final ImageView imgBackground = (ImageView) view.findViewById(R.id.img_background);
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
		TextView txtDescription = (TextView) view.findViewById(R.id.txt_description);
		Button btnReadNow = (Button) view.findViewById(R.id.btn_read_now);

		txtTitle.setTypeface(FontManager.get().fontEffraBold);
		txtDescription.setTypeface(FontManager.get().fontLatoLight);
		btnReadNow.setTypeface(FontManager.get().fontHydraOffcBold);

		// the crop needs the measured cell height, so load after layout
		view.post(new Runnable() {

			@Override
			public void run() {
				int height = view.getHeight();
				IonTopCrop topCrop = new IonTopCrop(context, height);
				Ion.with(imgBackground).transform(topCrop).load(issue.getImage());
			}
		});

		txtTitle.setText("GQ " + issue.getIssueDate());
		btnReadNow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Boolean isBought = false;
				if (myApp.getIssues() != null)
					isBought = myApp.isMagazineBought(myApp.getIssues().get(issuePosition)
						.getMagazineId());

				boolean isSubscribed = myApp.isUserSubscribed();

				// Opens the issue directly when it is bought, when the user is subscribed, or when
				// its product id is "free_sku"; otherwise it shows the purchase dialog.
				if (isBought || isSubscribed
					|| myApp.getIssues().get(issuePosition).getProductId().equalsIgnoreCase("free_sku")) {
					fragment.openIssue();
				} else {
					// This local variable shadows the fragment field, which is why the show call
					// reaches the field through PostsAdapter.this.
					BuyMagazineDialogFragment fragment = new BuyMagazineDialogFragment();
					Bundle args = new Bundle();
					// The dialog receives the last post of the standard list.
					args.putSerializable("post", (Serializable) standardPosts.get(standardPosts.size() - 1));
					args.putBoolean("from_post", true);
					fragment.setArguments(args);
					fragment.show(PostsAdapter.this.fragment.getFragmentManager(), "fragment_premium");
				}
			}
		});
	}

	public void fillMagazineFeaturedPost(final View view, int position) {
		// Does nothing when issuePosition is outside the issue list, so the cell keeps its
		// inflated layout.
		if (issuePosition < myApp.getIssues().size()) {
			final Issue issue = myApp.getIssues().get(issuePosition);

			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);

			final ImageView imgBackground = (ImageView) view.findViewById(R.id.img_background);
			ImageView imgCover = (ImageView) view.findViewById(R.id.img_cover);
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			TextView txtDescription = (TextView) view.findViewById(R.id.txt_description);
			Button btnPurchase = (Button) view.findViewById(R.id.btn_purchase);

			txtTitle.setTypeface(FontManager.get().fontEffraBold);
			txtDescription.setTypeface(FontManager.get().fontLatoLight);
			btnPurchase.setTypeface(FontManager.get().fontHydraOffcBold);

			txtTitle.setText(issue.getMagazineTitle());
			btnPurchase.setText(context.getResources().getString(R.string.button_purchase));

			// The background is top-cropped to the measured cell height after layout; the cover is
			// loaded into its own view through Picasso.
			view.post(new Runnable() {

				@Override
				public void run() {
					int height = view.getHeight();
					IonTopCrop topCrop = new IonTopCrop(context, height);
					Ion.with(imgBackground).transform(topCrop).load(issue.getImage());
				}
			});

			Picasso.with(context).load(issue.getImage()).into(imgCover);

			imgBackground.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});

			// An issue already bought hides the purchase button, but the cover still reacts to
			// taps.
			if (myApp.isMagazineBought(issue.getMagazineId())) {
				btnPurchase.setVisibility(View.GONE);
			}

			// Shared by the button and the cover. It re-checks bought and subscribed state at tap
			// time, because either may have changed since the cell was built.
			OnClickListener clickListener = new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					final List<Issue> allIssues = myApp.getIssues();
					final String magazineId = allIssues.get(issuePosition).getProductId();

					if (myApp.isMagazineBought(issue.getMagazineId())) {
						Toast.makeText(context, R.string.issue_already_bought, Toast.LENGTH_LONG).show();
					} else if (myApp.isUserSubscribed()) {
						Toast.makeText(context, R.string.message_already_subscribed, Toast.LENGTH_LONG).show();
					} else {
						((NewsActivity) context).purchaseProduct(magazineId, new IPurchaseCallback() {

							@Override
							public void handlePurchaseSuccess() {
								Issue billedIssue = null;

								// Takes the first issue whose magazine id equals the id passed to
								// purchaseProduct. It then records the billing and reloads all
								// billings into myApp, so later isMagazineBought checks see the
								// purchase.
								for (Issue currentIssue : allIssues) {
									if (currentIssue.getMagazineId().equals(magazineId)) {
										billedIssue = currentIssue;
										break;
									}
								}

								DataManager.get().insertBilling(billedIssue);
								myApp.setBilings(DataManager.get().loadBillings());
							}

							@Override
							public void handlePurchaseFailure() {
							}
						});
					}
				}
			};

			btnPurchase.setOnClickListener(clickListener);
			imgCover.setOnClickListener(clickListener);
		}
	}

	public void recalculateAdPostsPositions(int orientation) {
		// The pager sits on row 3, whose slot is 1 + 2 × columns: 5 or 7 in portrait and 7 or 9 in
		// landscape, the larger number on large tablets.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (myApp.isLargeTablet()) {
				positionVideoPost = 7;
			} else {
				positionVideoPost = 5;
			}
		} else {
			if (myApp.isLargeTablet()) {
				positionVideoPost = 9;
			} else {
				positionVideoPost = 7;
			}
		}

		adsPositions = new ArrayList<Integer>();
		additionalRows = 3;

		if (listType == 2) {
			additionalRows = 1;
		}

		// Slots available before ads are placed. It grows by one for each ad, because each ad
		// pushes the posts after it one slot later.
		int postCount = standardPosts.size() + additionalRows - 1;
		int startId = 4;

		// Category 0 starts ads at slot 10, past its pager and its two full-width rows.
		if (category == 0) {
			startId = 10;
		}

		// Steps 4 slots, or 5 while the ad count modulo 3 is 2, and only small cells take an ad.
		// Example: 20 posts, category 0, landscape on a small tablet: ads land at 10, 14, 19 and
		// 23, postCount grows from 22 to 26, and the loop stops at 27.
		for (int i = startId; i < postCount; i += (adsPositions.size() % 3 == 2) ? 5 : 4) {
			if (isSmallCell(i)) {
				adsPositions.add(i);
				postCount = postCount + 1;
			}
		}

		// getCount then reserves one extra slot for each ad; in the example above additionalRows
		// becomes 3 + 4 = 7.
		additionalRows += adsPositions.size();
	}
}
