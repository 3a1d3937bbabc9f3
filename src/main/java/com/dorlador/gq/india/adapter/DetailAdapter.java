/*
 * Shows one post from array, picked by currentIndex, as a single detail_cell holding header texts,
 * an image pager, a play button and a WebView with the article body. Each getView rebinds through
 * initUi, which stores the cell's views in public fields, registers this adapter as the page's
 * JavaScript object "MyApp" and then calls fillView. When a page finishes loading, injected script
 * reports the height of element "x" to resize, which sizes the WebView to fit. The context must be
 * a DetailPostActivity, because fillView, resize and gallery links cast it and call back into it.
 * setData has to run before display, and an empty list leaves every view untouched.
 */
package com.dorlador.gq.india.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.DetailPostActivity;
import com.dorlador.gq.india.models.ImagesModel;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.widgets.pager.ImageScrollLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "DefaultLocale", "SetJavaScriptEnabled", "InflateParams" })
public class DetailAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public List<Post> array;
	public Context context;
	// Passed on to the image pager each time fillView runs.
	public int categoryId = 0;
	// Index into array of the post on screen; fillView reads array.get(currentIndex), so it must
	// stay in range while array is non-empty.
	public int currentIndex; 
	public WebView webView;
	public TextView date;
	public ImageView play;
	public TextView title;
	public TextView category;
	public TextView author;
	public TextView par;
	public ImageView btnDiaporama;
	public ImageScrollLoader imageScrollLoader;
	public Boolean finishedLoading=false;
	public TextView premiumPostDescription;
	public LinearLayout premiumHideLinear;
	public LinearLayout premiumShowLinear;
	public LinearLayout titleView;
	public RelativeLayout topBar;
	public int numberOfPosts;
	public ImageView imgNextInfo;

	public DetailAdapter(Context context) {
		this.context = context;
		this.array = new ArrayList<Post>();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setData(List<Post> array, int currentIndexAdapter, int category_id) {
		this.categoryId=category_id;
		this.array = array;
		this.currentIndex = currentIndexAdapter;
	}

	@Override
	public int getCount() {
		// The adapter always holds one cell; another post is shown by changing currentIndex and
		// refilling, not through positions.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// The view fields are overwritten on every call, so fillView and resize always act on the most
	// recently bound cell.
	@SuppressLint("NewApi")
	void initUi(View convertView, int position) {

		imageScrollLoader = ((ImageScrollLoader) convertView.findViewById(R.id.imageScrollLoader));
		webView = (WebView) convertView.findViewById(R.id.webview);
		date = (TextView) convertView.findViewById(R.id.date);
		title = (TextView) convertView.findViewById(R.id.title);
		category = (TextView) convertView.findViewById(R.id.category);
		author = (TextView) convertView.findViewById(R.id.author);
		par = (TextView) convertView.findViewById(R.id.par);
		btnDiaporama = (ImageView) convertView.findViewById(R.id.btnDiaporama);
		premiumPostDescription = (TextView) convertView.findViewById(R.id.premiumImageDescription);
		premiumHideLinear = (LinearLayout) convertView.findViewById(R.id.premiumHideLinear);
		premiumShowLinear = (LinearLayout) convertView.findViewById(R.id.premiumShowLinear);
		titleView = (LinearLayout) convertView.findViewById(R.id.titleView);
		par.setTypeface(FontManager.get().fontTabletGothicWideLight);
		title.setTypeface(FontManager.get().fontTabletGothicCondensedHeavy);
		date.setTypeface(FontManager.get().fontTabletGothicWideLight);
		category.setTypeface(FontManager.get().fontTabletGothicCondensedHeavy);
		author.setTypeface(FontManager.get().fontTabletGothicWideLight);
		premiumPostDescription.setTypeface(FontManager.get().fontTabletGothicWideLight);
		play = (ImageView) convertView.findViewById(R.id.play);

		// Exposes the @JavascriptInterface methods of this adapter, here resize, to page script
		// under the name used in the javascript: URL below.
		webView.addJavascriptInterface(this, "MyApp");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Both HTML paths in fillView give the article the id x, so this measures the
				// rendered body and hands its height to resize.
				webView.loadUrl("javascript:MyApp.resize(document.getElementById('x').scrollHeight)");
				super.onPageFinished(view, url);
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("gallery/")) {
					DetailPostActivity detailPost = ((DetailPostActivity) context);
					int imageNumber = Integer.parseInt(url.split("/")[3]);
					detailPost.gotoGallery(imageNumber);
				} else if (url.contains(".mp4") || url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png")) {
					webView.loadUrl(url);
				} else {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(i);
				}
				// Returning true stops the WebView from following the link itself, so only the
				// branches above decide where it goes.
				return true;
			}

		});

		fillView();
	}

	// Page 0 shows the post's category; a later page shows the title of the image at the same
	// index. With 3 images, page 2 shows images.get(2)'s title, while page 5 keeps whatever text
	// was there.
	private void fillText(int position, Post post) {
		if (position == 0) {
			premiumPostDescription.setText(post.getCategory());
		}else{
			List<ImagesModel> images = post.getImages();
			if(position < images.size()){
				premiumPostDescription.setText(images.get(position).getImgTitle());
			}
		}
	}

	public void fillView() {
		if (array.size() != 0) {
			ArrayList<String> arrImages = new ArrayList<String>();
			final Post post = array.get(currentIndex);

			String html = post.getDescription();
			String indexDescription = post.getIndexDescription();

			final List<ImagesModel> images = post.getImages();

			// Decides which of the two header blocks is visible before their texts are filled.
			showHidePremiumPostTitles(post);

			// Premium posts keep whatever date text the cell already had.
			if (!post.isPremium()) {
				String dateTxt = post.getDate().toUpperCase();
				date.setText(dateTxt);
			} 
			
			title.setText(post.getTitle().toUpperCase());
			if (post.getAuthor() != null) {
				author.setText(post.getAuthor());
			}
			String categoryString = post.getCategory();
			if (categoryString != null) {
				category.setText(categoryString.toUpperCase());
			}

			if (post.getVideoUrl() != null) {
				play.setVisibility(View.VISIBLE);
				play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							Intent i = new Intent(Intent.ACTION_VIEW);
							String link = post.getVideoUrl();
							if (!link.startsWith("http")) {
								link = "http://" + link;
							}
							i.setData(Uri.parse(link));

							context.startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
			} else {
				play.setVisibility(View.GONE);
			}

			// With no gallery images the pager gets one picture, the featured image or else the
			// index image, and the slideshow button hides; with images it shows only for two or
			// more.
			if (images.size() == 0) {
				if (post.getFeaturedImage() != null) {
					arrImages.add(post.getFeaturedImage());
				} else {
					arrImages.add(post.getIndexImage());
				}
				btnDiaporama.setVisibility(View.GONE);
			} else {
				btnDiaporama.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
				for (int i = 0; i < images.size(); i++) {
					arrImages.add(images.get(i).getImgUrl());
				}
			}
			// Clears the previous post's page before new markup is loaded.
			webView.loadUrl("about:blank");

			if (!post.isPremium()) {
				imageScrollLoader.setData(arrImages, 250, 1, categoryId);
				finishedLoading=false;
				// The two %s slots take the index description, then the body; %% yields a literal
				// percent in the CSS width.
				html = String
						.format("<html><head><style>@font-face { font-family: 'Lato-Regular'; src: url('file:///android_asset/Lato-Regular.ttf'); } @font-face { font-family: 'Lato-Italic'; src: url('file:///android_asset/Lato-Italic.ttf'); } "
								+ "@font-face { font-family: 'Lato-Regular'; src: url('file:///android_asset/Lato-Regular.ttf'); } @font-face { font-family: 'Lato-Semibold'; src: url('file:///android_asset/Lato-Semibold.ttf'); }"
								+ " strong{font-family: 'Lato-Semibold';} "
								+ " p {width: 100%% !important;word-wrap:break-word !important;} "
								+ " a {color:#ED1C23;text-decoration:none;}"
								+ "</style></head><body><article id=\"x\"><p style='font-family:\"Lato-Italic\"; font-size:17px'>%s</p><div style='font-family:\"Lato-Regular\" !important; font-size:17px'>%s</div></article></body></html>",
								indexDescription, html);

				webView.loadDataWithBaseURL("http://www.magazine.example/", html, "text/html", "UTF-8", "");

			} else {

				imageScrollLoader.setData(arrImages, 250, 1, categoryId);
				finishedLoading=false;
				// getHtmlURL holds full markup, not a URL; the replace adds id x so the resize
				// script finds the article, and changes nothing if that exact tag is absent.
				String htmlPremium = post.getHtmlURL().replace("<article class=\"article\">", "<article id=\"x\" class=\"article\">");
				webView.loadDataWithBaseURL("http://www.magazine.example/", htmlPremium, "text/html", "UTF-8", "");
			}

			((DetailPostActivity) context).fillNextPrevious(currentIndex);

			// Rebuilt on every fill so the listener captures the post now shown.
			imageScrollLoader.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					fillText(position, post);					
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
			
			if(post.isPremium()){
				// Posts the premium event one second later through a Handler on the calling
				// thread's looper.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						DetailPostActivity.PremiumPostAppearedEvent event = new DetailPostActivity.PremiumPostAppearedEvent();
						event.setPost(post);
						MyApp.bus.post(event); 
					}
				}, 1000);
			}
			
		}

	}

	// WebView calls this on its JavaScript bridge thread, so the layout change is posted to the UI
	// thread. The WebView spans the full screen width, and its CSS height plus 20 is scaled by
	// density: 500 at density 2.0 becomes 1040 pixels.
	@JavascriptInterface
	public void resize(final float height) {

		((DetailPostActivity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webView.setLayoutParams(new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels,
						(int) ((height + 20) * context.getResources().getDisplayMetrics().density)));
			}
		});
	}

	// Exactly one of the two blocks is visible: premiumShowLinear for premium posts,
	// premiumHideLinear for the rest.
	private void showHidePremiumPostTitles(Post post) {
		if (post.isPremium()) {
			premiumHideLinear.setVisibility(View.GONE);
			premiumShowLinear.setVisibility(View.VISIBLE);
		} else {
			premiumHideLinear.setVisibility(View.VISIBLE);
			premiumShowLinear.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view skips inflation, but initUi still runs every time to rebind it.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.detail_cell, null);
		}
		initUi(convertView, position);		
		return convertView;
	}

}
