/*
 * Builds the tablet side menu list. Position 0 is a banner row showing the app's left-menu ad, and
 * each later position shows one issue from the list given to setData. An issue row shows the
 * cover, title and date, plus two buttons whose labels depend on whether the issue is bought, the
 * user is subscribed, or its product id is "free_sku". Tapping the cover or the first button opens
 * the issue through the owning LeftMenuFragment, and the second button either deletes a download
 * or starts a purchase through the activity. The context must be a BaseActivity whose application
 * is a MyApp, since the code casts to both.
 */
package com.dorlador.gq.india.adapter.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.fragment.tablet.LeftMenuFragment;
import com.dorlador.gq.india.models.Ad;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.utils.IPurchaseCallback;
import com.dorlador.gq.india.utils.StorageUtils;
import com.squareup.picasso.Picasso;
import com.ixtania.base.widgets.ResizableImageView;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuAdapter extends ArrayAdapter<Issue> {

	Context context;
	LeftMenuFragment fragment;
	/**
	 * Index i holds the issue shown at adapter position i+1, because position 0 is the banner row.
	 */
	private List<Issue> Issues;


	public LeftMenuAdapter(Context context, LeftMenuFragment fragment) {
		super(context, 0);

		this.context = context;
		this.fragment = fragment;
		Issues = new ArrayList<Issue>();

	}

	/**
	 * Stores the given list itself rather than a copy and doesn't notify, so callers must call
	 * notifyDataSetChanged afterwards; removals in the second button's handler also change the
	 * caller's list.
	 */
	public void setData(List<Issue> Issues) {
		this.Issues = Issues;
	}

	/**
	 * Every row reports itself disabled, so the list never delivers item clicks, and taps reach
	 * only the listeners on the cover image and the buttons.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is type 1, the top banner; every later position is type 0, an issue row.
		return position == 0 ? 1 : 0;
	}

	@Override
	public int getCount() {
		// The extra row is the banner, so an empty issue list still gives a count of 1.
		return Issues.size() + 1;
	}


	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int theType = getItemViewType(position);
		// Issue rows inflate a new layout every time instead of reusing convertView, so all views
		// and listeners below are bound to a fresh row.
		if (theType == 0) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.list_item_left_menu, null);

			ImageView imgCoverSmall = (ImageView) convertView
					.findViewById(R.id.imgCover);
			final TextView btnPreviewRead = (TextView) convertView
					.findViewById(R.id.btn1);
			final TextView btnPurchaseDelete = (TextView) convertView
					.findViewById(R.id.btn2);
			TextView titleCover = (TextView) convertView
					.findViewById(R.id.titleCover);
			TextView dateCover = (TextView) convertView
					.findViewById(R.id.dateCover);

			MyApp myApp = (MyApp) ((Activity) context).getApplication();

			// These three flags are read once, when the row is bound; the click listeners below
			// act on this snapshot, not on the state at the moment of the click.
			final Boolean isBought = myApp.isMagazineBought(Issues.get(
					position - 1).getMagazineId());

			final Boolean isDownloaded = StorageUtils
					.existsDirectory(Issues.get(position - 1).getMagazineId());

			final boolean isSubscribed = myApp.isUserSubscribed();

			// An issue is locked when it is not bought, the user is not subscribed, and its
			// product id differs from "free_sku" in any letter case; an unbought "FREE_SKU" issue
			// therefore takes the else branch and shows Read.
			if (!isBought && !isSubscribed
					&& !Issues.get(position - 1).getProductId()
							.equalsIgnoreCase("free_sku")) {
				btnPreviewRead.setBackgroundColor(context.getResources()
						.getColor(R.color.button_red));
				btnPreviewRead.setText(R.string.button_preview);
				btnPurchaseDelete.setVisibility(View.VISIBLE);
				btnPurchaseDelete.setBackgroundResource(R.color.white);
				// The label is the purchase string, a space, and the price the fragment returns
				// for this issue's product id.
				btnPurchaseDelete.setText(context.getResources().getString(
						R.string.button_purchase)
						+ " "
						+ fragment.getPrice(Issues.get(position - 1)
								.getProductId()));
				btnPurchaseDelete.setTextColor(context.getResources().getColor(
						R.color.black));
			} else {
				btnPreviewRead.setBackgroundColor(context.getResources()
						.getColor(R.color.button_red));
				btnPreviewRead.setText(R.string.button_read_issue);
				btnPurchaseDelete.setBackgroundColor(context.getResources()
						.getColor(R.color.white));

				// Unlocked issues offer Delete only when a downloaded directory exists for the
				// magazine id; otherwise the second button is hidden but keeps its space
				// (INVISIBLE).
				if (StorageUtils.existsDirectory(Issues.get(position - 1)
						.getMagazineId())) {
					btnPurchaseDelete.setVisibility(View.VISIBLE);
					btnPurchaseDelete.setText(R.string.button_delete_issue);
					btnPurchaseDelete.setTextColor(context.getResources()
							.getColor(R.color.black));

					btnPurchaseDelete.setOnClickListener(new View.OnClickListener() {
						

						@Override
						public void onClick(View v) {

							boolean isDeleted = StorageUtils
									.deleteDirectory(Issues.get(
											position - 1).getMagazineId());

							// The button hides only when the deletion succeeded, so after a failed
							// delete it stays available for another try.
							btnPurchaseDelete
									.setVisibility(isDeleted ? View.INVISIBLE
											: View.VISIBLE);
						}
					});
				} else {
					btnPurchaseDelete.setVisibility(View.INVISIBLE);
				}

			}

			// All three branches call goToMagazines and dismiss and send the same two events; they
			// differ only in whether navigation happens before or after the events.
			imgCoverSmall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					 if (isSubscribed) {
						fragment.goToMagazines(position - 1);
						fragment.dismiss();
						
						((BaseActivity) context).myApp
						.sendNavigationEvent("Button/LireMAG/Left side menu");
						
						((BaseActivity) context).myApp
						.sendMCommerceEvent("Button/Preview/Left side menu");
					} else if (isBought) {
						((BaseActivity) context).myApp
						.sendNavigationEvent("Button/LireMAG/Left side menu");
						
						((BaseActivity) context).myApp
						.sendMCommerceEvent("Button/Preview/Left side menu");
						
						fragment.goToMagazines(position - 1);
						fragment.dismiss();

					} else {
						((BaseActivity) context).myApp
						.sendNavigationEvent("Button/LireMAG/Left side menu");
						
						((BaseActivity) context).myApp
						.sendMCommerceEvent("Button/Preview/Left side menu");

						fragment.goToMagazines(position - 1);
						fragment.dismiss();
					}

				}
			});

			btnPurchaseDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Uses the same unlock test as the labels. For an unlocked issue, the fragment
					// deletes the magazine, the issue leaves the list, the list redraws with one
					// row fewer, and the activity's toggle runs. For a locked issue, a purchase
					// event is sent and the activity buys the issue's product id.
					if (isBought || isSubscribed
							|| Issues.get(position - 1).getProductId()
									.equalsIgnoreCase("free_sku")) {

						fragment.deleteMagazine(Issues.get(position - 1)
								.getMagazineId());

						// Removing the issue shifts every later issue up one position, and
						// notifyDataSetChanged rebinds the rows so their captured positions match
						// the list again.
						Issues.remove(position - 1);
						notifyDataSetChanged();

						((BaseActivity) context).toggle();

					} else {

						((BaseActivity) context).myApp
						.sendMCommerceEvent("Button/Purchase/Left side menu");

						((BaseActivity) context).purchaseProduct(Issues.get(
								position - 1).getProductId(),
								new IPurchaseCallback() {

									@Override
									public void handlePurchaseSuccess() {
									}

									@Override
									public void handlePurchaseFailure() {
									}
								});

					}

				}
			});
			// A tap here follows exactly the same paths as a tap on the cover image.
			btnPreviewRead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (isSubscribed) {
						fragment.goToMagazines(position - 1);
						fragment.dismiss();
						
						((BaseActivity) context).myApp
						.sendNavigationEvent("Button/LireMAG/Left side menu");
						
						((BaseActivity) context).myApp
						.sendMCommerceEvent("Button/Preview/Left side menu");
					} else if (isBought) {
						((BaseActivity) context).myApp
						.sendNavigationEvent("Button/LireMAG/Left side menu");
						
						((BaseActivity) context).myApp
						.sendMCommerceEvent("Button/Preview/Left side menu");
						
						fragment.goToMagazines(position - 1);
						fragment.dismiss();

					} else {
						((BaseActivity) context).myApp
						.sendNavigationEvent("Button/LireMAG/Left side menu");
						
						((BaseActivity) context).myApp
						.sendMCommerceEvent("Button/Preview/Left side menu");

						fragment.goToMagazines(position - 1);
						fragment.dismiss();
					}

				}
			});

			char degSymbol = 176;
			String degreeSymb = new String(new char[] { degSymbol });

			// Titles may contain the replacement character where a degree sign was meant
			String title = Issues.get(position - 1)
					.getMagazineTitle().replace("\ufffd", degreeSymb);

			
			titleCover.setText(title);
			dateCover.setText(Issues.get(position - 1)
					.getIssueDate());
			
			titleCover.setTypeface(myApp.fontManager.fontGQTabletGothicWideLight);
			dateCover.setTypeface(myApp.fontManager.fontGQTabletGothicCondensedHeavy);

			// Picasso loads the cover from the issue's image reference into the small cover view.
			Picasso.with(context).load(Issues.get(position - 1).getImage())
					.into(imgCoverSmall);

		} else {
			// The banner row is inflated, and its ad requested, only when no recycled view is
			// passed in, so a reused banner view keeps the image it already has.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row_top, null);				
				ResizableImageView img;
				img = (ResizableImageView) convertView
						.findViewById(R.id.topBanner);
				
				Ad ad = ((BaseActivity) context).myApp.getAd();
				// When the app has no ad, the banner image is left unloaded.
				if (ad != null) {
					Picasso.with(context).load(ad.getLeftMenu()).into(img);
				}
			}
		}
		return convertView;
	}
}
