/*
 * Side-menu fragment that lists magazine issues below a banner row, with read, preview, buy and
 * delete buttons for each issue. onCreateView inflates the layout and registers with the shared
 * Otto bus. onActivityCreated then builds the adapter, wires item clicks, loads issues from MyApp
 * and seeds prices from saved preferences. Price events replace the product list that getPrice
 * scans, and purchase events invalidate the rows so bought state is read again. Opening an issue
 * goes through goToMagazines, which downloads its css.zip and posts an IssueEvent on success;
 * onDestroy unregisters from the bus.
 */
package com.dorlador.gq.india.widgets.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.activity.DiscoverMagazineActivity;
import com.dorlador.gq.india.activity.NewsActivity;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.data.SharedPreferencesHelper;
import com.dorlador.gq.india.event.IssueEvent;
import com.dorlador.gq.india.event.PricesReceivedEvent;
import com.dorlador.gq.india.event.PurchasesLoaded;
import com.dorlador.gq.india.models.Ad;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.Product;
import com.dorlador.gq.india.utils.Constants;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.IPurchaseCallback;
import com.dorlador.gq.india.utils.StorageUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.ixtania.base.widgets.ResizableImageView;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeftMenu extends Fragment {

	private ListView listView;
	private HListView hListView;
	/**
	 * Shared by listView and hListView; it is created in onActivityCreated, so it is null before
	 * that callback runs.
	 */
	public LeftMenuAdapter adapter;
	private MyApp myApp;
	private Bus bus;

	/**
	 * Assigned near the end of onActivityCreated; the click listeners read it only when a click
	 * arrives, which is after that assignment.
	 */
	private Context context;

	/**
	 * Cached prices keyed by product id, seeded from the saved "product_prices_map" preferences
	 * and replaced wholesale by each price event.
	 */
	private List<Product> products = new ArrayList<Product>();

	@Subscribe
	public void receivedPrices(PricesReceivedEvent event) {
		// A null event or a null product list leaves the cached prices untouched.
		if (event != null && event.getProducts() != null) {
			products.clear();
			products.addAll(event.getProducts());
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void receivePurchasesLoaded(PurchasesLoaded event) {
		if (event != null) {
			// Invalidating, rather than only notifying, makes every row rebuild, so getView reads
			// isMagazineBought again for each issue.
			adapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Searches products in order, ignoring case, and returns the first match's price. With no
	 * match it returns an empty string, which getView replaces with the buy label. Example: with
	 * ids "A1" and "b2", the query "B2" returns the second product's price.
	 */
	public String getPrice(String productId) {
		String price = "";
		Product product;
		int size = products.size();
		for (int i = 0; i < size; i++) {
			product = products.get(i);
			if (product.getProductId().equalsIgnoreCase(productId)) {
				price = product.getPrice();
				break;
			}
		}
		return price;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Create, or inflate the Fragment's UI, and return it.
		View v = inflater.inflate(R.layout.fragment_menu_left, null);
		listView = (ListView) v.findViewById(R.id.list);
		hListView = (HListView) v.findViewById(R.id.hListView1);
		// Registering here means bus callbacks can arrive as soon as the view exists; the matching
		// unregister is in onDestroy.
		bus = MyApp.bus;
		bus.register(this);
		return v;
	}

	/**
	 * Hands the list reference to the adapter, then redraws the rows.
	 */
	public void setData(List<Issue> issues) {
		adapter.setData(issues);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new LeftMenuAdapter(getActivity());
		listView.setAdapter(adapter);
		// hListView may be absent from the layout, so the horizontal list is wired only when it is
		// present.
		if (hListView != null) {
			hListView.setAdapter(adapter);
			hListView
					.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(
								it.sephiroth.android.library.widget.AdapterView<?> listview,
								View superview, int position, long l) {
							// Row 0 of the shared adapter is the banner, not an issue.
							if (position == 0)
								return;
							((BaseActivity) context).myApp
									.sendMCommerceEvent("Button/Preview/Cell/Left menu");
							goToMagazines(position - 1);
						}
					});
		}

		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 of the vertical list is the banner; tapping it closes the menu and opens
				// DiscoverMagazineActivity.
				if (position == 0) {
					((BaseActivity) getActivity()).toggle();
					Intent startNewActivity = new Intent(context,
							DiscoverMagazineActivity.class);
					startActivity(startNewActivity);
				} else {
					((BaseActivity) context).myApp
							.sendMCommerceEvent("Button/Preview/Cell/Left menu");
					// Subtracting one maps the adapter row to the issue index, so row 3 opens
					// issue 2.
					goToMagazines(position - 1);	
				}

			}
		});

		if (hListView != null) {
			hListView
					.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(
								it.sephiroth.android.library.widget.AdapterView<?> listview,
								View superview, int position, long l) {
							// Row 0 of the shared adapter is the banner, not an issue.
							if (position == 0)
								return;
							((BaseActivity) context).myApp
									.sendMCommerceEvent("Button/Preview/Cell/Left menu");
							goToMagazines(position - 1);	
						}
					});
		}

		// myApp and context are set only after the listeners are attached; the listener bodies run
		// only on a user click, after this point.
		myApp = (MyApp) getActivity().getApplication();
		context = getActivity();

		// load data
		List<Issue> issues = myApp.getIssues();
		if (issues != null) {
			setData(issues);
		}

		Map<String, String> savedPrices = SharedPreferencesHelper.loadMap(
				getActivity(), "product_prices_map");
		// Each saved entry becomes a Product with only its id and price set, which is all getPrice
		// reads.
		if (savedPrices != null) {
			for (String key : savedPrices.keySet()) {
				String value = savedPrices.get(key);
				Product product = new Product();
				product.setPrice(value);
				product.setProductId(key);
				products.add(product);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}

	/**
	 * position indexes myApp.getIssues() directly, so callers pass the adapter row minus one, and
	 * the app's list must be the one on screen.
	 */
	void goToMagazines(final int position) {
		// On any other activity the call does nothing.
		if (getActivity() instanceof NewsActivity) {

			((BaseActivity) getActivity()).toggle();
			((NewsActivity) getActivity()).openMagazine();

			MyApp myApp = (MyApp) getActivity().getApplication();
			final Issue issue = myApp.getIssues().get(position);
			// The menu closes and openMagazine runs at once. The IssueEvent carrying the issue and
			// position is posted only after the issue's css.zip download succeeds; a failed
			// download is only logged.
			DataManager.get().downlodPageZip(issue.getMagazineId(), issue.getUrlFolder()+"css.zip",
					new DataManager.DownloadCallback() {
						@Override
						public void handleSuccess() {
							Log.i("ADVERT", "handleSuccess");
							try {
								// Exceptions thrown while posting are caught and printed, so they
								// do not escape the download callback.
								bus.post(new IssueEvent(issue, position));
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void handleProgress(int progress) {
						}

						@Override
						public void handleFailure() {
							Log.i("ADVERT", "handleFailure");
						}
					});
		}
	}

	/**
	 * Adapter with two view types: row 0 is the ad banner and every later row is an issue, so
	 * getCount is the issue count plus one. Example: 3 issues give 4 rows, and row 2 shows
	 * Issues.get(1).
	 */
	public class LeftMenuAdapter extends ArrayAdapter<Issue> {
		private List<Issue> Issues;
		Context context;

		public LeftMenuAdapter(Context context) {
			super(context, 0);
			this.context = context;
			Issues = new ArrayList<Issue>();
		}

		public void setData(List<Issue> Issues) {
			// Keeps the caller's list itself, so later changes to that list appear after the next
			// notify.
			this.Issues = Issues;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 1 : 0;
		}

		@Override
		public int getCount() {
			return (Issues.size() + 1);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Type 0 is an issue row; type 1, only row 0, is the banner.
			if (getItemViewType(position) == 0) {
				if (convertView == null) {

					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.list_item_left_menu, null);
				}

				final ImageView imgCoverSmall = (ImageView) convertView
						.findViewById(R.id.imgCover);
				final TextView btnPreviewRead = (TextView) convertView
						.findViewById(R.id.btn1);
				final TextView btnPurchaseDelete = (TextView) convertView
						.findViewById(R.id.btn2);
				TextView titleCover = (TextView) convertView
						.findViewById(R.id.titleCover);
				TextView dateCover = (TextView) convertView
						.findViewById(R.id.dateCover);

				final MyApp myApp = (MyApp) ((Activity) context).getApplication();
				// Bought, subscribed and "free_sku" issues are all treated as readable, both in
				// the branch below and in the second button's click handler.
				final Boolean isBought = myApp.isMagazineBought(Issues
						.get(position - 1).getMagazineId());
				final boolean isSubscribed = myApp.isUserSubscribed();

				if (isBought || isSubscribed
						|| Issues.get(position - 1).getProductId()
								.equalsIgnoreCase("free_sku")) {

					btnPreviewRead
							.setBackgroundResource(R.drawable.button_red_border);
					btnPreviewRead.setText(R.string.button_read_issue);
					// The delete button appears only when a local directory named magazineId +
					// "/1" exists.
					if (StorageUtils.existsDirectory(Issues.get(position - 1)
							.getMagazineId()
							+ "/1")) {
						btnPurchaseDelete.setVisibility(View.VISIBLE);
						btnPurchaseDelete
								.setBackgroundResource(R.drawable.btn_delete);
						btnPurchaseDelete.setText("");
						btnPurchaseDelete
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// deleteDirectory reports whether it succeeded, and the
										// button hides only on success.
										boolean isDeleted = StorageUtils
												.deleteDirectory(Issues.get(
														position - 1)
														.getMagazineId());
										btnPurchaseDelete
												.setVisibility(isDeleted ? View.GONE
														: View.VISIBLE);
									}
								});
					} else {
						btnPurchaseDelete.setVisibility(View.GONE);
					}

				} else {
					// Unpurchased issues show the cached store price on the second button, or the
					// buy label when no price is known yet.
					String price = getPrice(Issues.get(position - 1)
							.getProductId());
					btnPreviewRead
							.setBackgroundResource(R.drawable.button_red_border);
					btnPreviewRead.setText(R.string.button_preview);
					btnPurchaseDelete.setVisibility(View.VISIBLE);
					btnPurchaseDelete
							.setBackgroundResource(R.drawable.button_red_border);

					if ("".equals(price)) {
						price = getResources()
								.getString(R.string.button_buy_issue);
					}
					btnPurchaseDelete.setText(price);
				}
				btnPreviewRead.setTextColor(context.getResources().getColor(
						R.color.button_red));
				btnPurchaseDelete.setTextColor(context.getResources().getColor(
						R.color.button_red));
				btnPreviewRead.setTypeface(FontManager.get().fontEffraBold);
				btnPurchaseDelete.setTypeface(FontManager.get().fontEffraBold);
				// Set after the branch, this is the listener in effect on the second button for
				// every row. It chooses between deleting and buying from the bought, subscribed
				// and free_sku values captured when the row was bound.
				btnPurchaseDelete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View p0) {
						if (isBought || isSubscribed
								|| Issues.get(position - 1).getProductId()
										.equalsIgnoreCase("free_sku")) {
							deleteMagazine(Issues.get(position - 1)
									.getMagazineId());
							btnPurchaseDelete.setVisibility(View.GONE);
							// Redraws the rows so the list reflects the removal, then closes the
							// side menu.
							notifyDataSetChanged();
							((BaseActivity) context).toggle();
						} else {
							((BaseActivity) context).myApp
									.sendMCommerceEvent("Button/Purchase/Left side menu");
							((BaseActivity) context).purchaseProduct(Issues
									.get(position - 1).getProductId(),
									new IPurchaseCallback() {

										@Override
										public void handlePurchaseSuccess() {
											// On success the row switches straight to its read
											// state, without waiting for the list to rebind.
											btnPreviewRead
													.setBackgroundResource(R.drawable.button_red_border);
											btnPreviewRead.setText(R.string.button_read_issue);
											btnPurchaseDelete.setBackgroundResource(R.drawable.btn_delete);
											btnPurchaseDelete.setText("");
											btnPurchaseDelete.setVisibility(View.GONE);

										}

										@Override
										public void handlePurchaseFailure() {

										}
									});
						}
					}
				});

				// All three branches send the same two analytics events and open the issue; for
				// subscribers the issue opens before the events are sent instead of after.
				btnPreviewRead.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isSubscribed) {
							goToMagazines(position - 1);
							((BaseActivity) context).myApp.sendNavigationEvent("Button/LireMAG/Left side menu");
							((BaseActivity) context).myApp.sendMCommerceEvent("Button/Preview/Left side menu");
						} else if (isBought) {
							((BaseActivity) context).myApp.sendNavigationEvent("Button/LireMAG/Left side menu");
							((BaseActivity) context).myApp.sendMCommerceEvent("Button/Preview/Left side menu");
							goToMagazines(position - 1);
						} else {
							((BaseActivity) context).myApp.sendNavigationEvent("Button/LireMAG/Left side menu");
							((BaseActivity) context).myApp.sendMCommerceEvent("Button/Preview/Left side menu");
							goToMagazines(position - 1);
						}
					}
				});
				
				// Tapping the cover behaves exactly like the read/preview button.
				imgCoverSmall.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (isSubscribed) {
							goToMagazines(position - 1);
							((BaseActivity) context).myApp.sendNavigationEvent("Button/LireMAG/Left side menu");
							((BaseActivity) context).myApp.sendMCommerceEvent("Button/Preview/Left side menu");
						} else if (isBought) {
							((BaseActivity) context).myApp.sendNavigationEvent("Button/LireMAG/Left side menu");
							((BaseActivity) context).myApp.sendMCommerceEvent("Button/Preview/Left side menu");
							goToMagazines(position - 1);
						} else {
							((BaseActivity) context).myApp.sendNavigationEvent("Button/LireMAG/Left side menu");
							((BaseActivity) context).myApp.sendMCommerceEvent("Button/Preview/Left side menu");
							goToMagazines(position - 1);
						}
					}
				});

				String degreeSymb = "\u00B0";

				String title = Issues.get(position - 1).getMagazineTitle();
				// Every Unicode replacement character in the title is shown as a degree sign
				// instead.
				title = title.replace("\ufffd", degreeSymb);
				titleCover.setText(title);
				dateCover.setText(Issues.get(position - 1).getIssueDate());
				titleCover.setTypeface(myApp.fontManager.fontGQTabletGothicWideLight);
				dateCover.setTypeface(myApp.fontManager.fontGQTabletGothicCondensedHeavy);

				// Picasso loads the cover asynchronously into the row's image view, which may be a
				// recycled one.
				Picasso.with(getActivity()).load(Issues.get(position - 1).getImage()).into(imgCoverSmall);
			} else {
				// The banner image is loaded only when the row is first inflated. A recycled
				// banner keeps the image it already has, and with no ad the image is left empty.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.row_top, null);
					ResizableImageView img = (ResizableImageView) convertView
							.findViewById(R.id.topBanner);

					Ad ad = ((BaseActivity) this.context).myApp.getAd();
					if (ad != null) {
						Picasso.with(this.context).load(ad.getLeftMenu())
								.into(img);
					}

				}
			}

			return convertView;
		}

	}

	public void deleteMagazine(final String magazineId) {
		// The folder is Constants.CN_DIRECTORY_PATH followed directly by the id; no separator is
		// added here.
		File path = new File(Constants.CN_DIRECTORY_PATH + magazineId);
		// The confirmation toast appears only when deletion reports success; a failure shows
		// nothing.
		if (StorageUtils.deleteDirectory(path)) {
			Toast.makeText(getActivity().getApplicationContext(),
					getResources().getString(R.string.afterDelete),
					Toast.LENGTH_LONG).show();
		}
	}

}
