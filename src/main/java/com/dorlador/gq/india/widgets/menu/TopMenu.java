/*
 * A drop-down panel view that starts hidden and slides its container in and out through openClose.
 * On phones, it shows the cover of the first known issue. It then shows either a read link or the
 * not-subscribed block, depending on whether that issue is bought or the user is subscribed.
 * Purchases and subscriptions go through the host BaseActivity, with callbacks that switch those
 * views on success. The issues field holds the app's list taken at construction, or a fetched list
 * that replaces it, and the read and purchase paths end in itemClick, which toggles the panel and
 * posts an IssueEvent for issues.get(0).
 */
package com.dorlador.gq.india.widgets.menu;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.event.IssueEvent;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.utils.FontManager;
import com.dorlador.gq.india.utils.IPurchaseCallback;
import com.dorlador.gq.india.utils.IssuesComparer;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopMenu extends FrameLayout {

	public RelativeLayout relContainer;
	public ListView listView;
	public GridView gridView;
	/**
	 * Used for dialogs, toasts and casts to BaseActivity; the constructor requires it to be an
	 * Activity.
	 */
	public final Context context;
	public View overlay;
	public ImageView imgMagazineCover;
	public TextView txtReadMagazine, txtMagazineIssue, txtBuy, txtPreview;
	public LinearLayout linNotSubscribed;
	public MyApp app;
	/**
	 * The issue list read by clicks and purchases. It is the app's list at construction, and it is
	 * replaced by the fetched list when the phone setup has to request issues.
	 */
	List<Issue> issues;

	public TopMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.app = (MyApp) ((Activity) context).getApplication();
		issues = app.getIssues();
		initUi(context);
		// Starts hidden; openClose and isOpened both depend on the GONE state.
		this.setVisibility(View.GONE);
	}

	public boolean isOpened() {
		// INVISIBLE also counts as open; only GONE counts as closed.
		return getVisibility() != GONE;
	}

	private void initUi(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated straight into this FrameLayout, so the views found below are children of the
		// menu.
		View view = inflater.inflate(R.layout.view_top_menu, this);

		relContainer = (RelativeLayout) view.findViewById(R.id.relContainer);
		listView = (ListView) view.findViewById(R.id.listview);
		gridView = (GridView) view.findViewById(R.id.gridview);
		overlay = view.findViewById(R.id.overlay);

		// The cover, read, preview and buy views are looked up only on phones. On tablets they
		// stay null and no listeners are set on them.
		if (this.app.isPhone()) {
			txtMagazineIssue = (TextView) view.findViewById(R.id.txtMagazineIssue);
			imgMagazineCover = (ImageView) view.findViewById(R.id.imgMagazineCover);
			txtReadMagazine = (TextView) view.findViewById(R.id.txtReadMagazine);
			linNotSubscribed = (LinearLayout) view.findViewById(R.id.linNotSubscribed);
			txtPreview = (TextView) view.findViewById(R.id.txtPreview);
			txtBuy = (TextView) view.findViewById(R.id.txtBuy);

			txtMagazineIssue.setTypeface(FontManager.get().fontEffraBold);
			txtReadMagazine.setTypeface(FontManager.get().fontGQTabletGothicWideLight);
			// Swallow touches so they don't reach the views behind the menu
			relContainer.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			if (app.getIssues() != null && app.getIssues().size() > 0) {
				// Sorted by Issue's own ordering, after which index 0 supplies the cover. The
				// entitlement check reads index 0 of issues, the list taken in the constructor.
				Collections.sort(app.getIssues());
				Picasso.with(context).load(app.getIssues().get(0).getImage()).centerCrop().resizeDimen(R.dimen.menu_cover_image_width, R.dimen.menu_cover_image_height).into(imgMagazineCover);
				Boolean isBought = app.isMagazineBought(issues.get(0).getMagazineId());
				boolean isSubscribed = app.isUserSubscribed();
				// If the issue is neither bought nor subscribed, the not-subscribed block is shown
				// and the read link is hidden. Either entitlement does the reverse.
				if (!isBought && !isSubscribed) {
					linNotSubscribed.setVisibility(VISIBLE);
					txtReadMagazine.setVisibility(View.GONE);
				} else {
					linNotSubscribed.setVisibility(View.GONE);
					txtReadMagazine.setVisibility(VISIBLE);
				}
			} else {
				app.getMyApi().getIssues(new Callback<List<Issue>>() {
					@Override
					public void failure(RetrofitError arg0) {
					}

					@Override
					public void success(List<Issue> _issues, Response response) {
						for (int i = 0; i < _issues.size(); i++) {
							Issue issue = _issues.get(i);
							if (issue.getProductId().equalsIgnoreCase(""))
								issue.setProductId("free_sku");
						}
						// Reverse IssuesComparer order puts the issue to show at index 0. This
						// list replaces issues but is not stored on the app.
						Collections.sort(_issues, Collections.reverseOrder(new IssuesComparer()));
						issues = _issues;
						// An empty answer leaves no cover to show.
						if (_issues.isEmpty())
							return;
						Picasso.with(app).load(_issues.get(0).getImage()).centerCrop().resizeDimen(R.dimen.menu_cover_image_width, R.dimen.menu_cover_image_height)
								.into(imgMagazineCover);
						Boolean isBought = app.isMagazineBought(issues.get(0).getMagazineId());
						boolean isSubscribed = app.isUserSubscribed();
						if (!isBought && !isSubscribed) {
							linNotSubscribed.setVisibility(VISIBLE);
							txtReadMagazine.setVisibility(View.GONE);
						} else {
							linNotSubscribed.setVisibility(View.GONE);
							txtReadMagazine.setVisibility(VISIBLE);
						}
					}
				});
			}

			imgMagazineCover.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty list counts as not bought, so without issues only a subscription
					// opens the issue; otherwise the offers dialog appears.
					Boolean isBought = false;
					if (issues.size() > 0)
						isBought = app.isMagazineBought(issues.get(0).getMagazineId());
					boolean isSubscribed = app.isUserSubscribed();
					if (isSubscribed || isBought) {
						itemClick(1);
					} else
						showSubscriptionDialog();
				}
			});

			txtReadMagazine.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					itemClick(1);
				}
			});

			// Preview goes straight to itemClick, whatever the entitlement.
			txtPreview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					itemClick(1);
				}
			});

			txtBuy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Boolean isBought = false;
					if (issues.size() > 0)
						isBought = app.isMagazineBought(issues.get(0).getMagazineId());
					boolean isSubscribed = app.isUserSubscribed();
					if (isSubscribed || isBought) {
						itemClick(1);
					} else {
						// With no issues there is no product to buy, and the tap does nothing.
						if (issues.size() > 0)
							((BaseActivity) context).purchaseProduct(issues.get(0).getProductId(), new IPurchaseCallback() {

								@Override
								public void handlePurchaseSuccess() {
									// On success, the views switch to the read state before the
									// issue event is posted.
									linNotSubscribed.setVisibility(View.GONE);
									txtReadMagazine.setVisibility(VISIBLE);
									Toast.makeText(context, R.string.info_issue_bought, Toast.LENGTH_LONG).show();
									itemClick(1);
								}

								@Override
								public void handlePurchaseFailure() {
								}
							});
					}
				}
			});
		}

		// The layout provides a list or a grid; if both exist, the list wins. Either one passes
		// its row position to itemClick.
		if (listView != null) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					itemClick(position);
				}
			});
		} else if (gridView != null) {
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					itemClick(position);
				}
			});
		}

	}

	public void showSubscriptionDialog() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setTitle(app.getString(R.string.gq_magazine_offers));
		// The order of the rows sets the which values below: 0 is monthly, 1 is yearly, 2 is a
		// single issue.
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);
		arrayAdapter.add(app.getString(R.string.monthly_subscription));
		arrayAdapter.add(app.getString(R.string.yearly_subscription));
		arrayAdapter.add(app.getString(R.string.buy_issue));

		builderSingle.setNegativeButton(app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// Monthly is refused with a message if the user is already subscribed; the
					// yearly branch below goes straight to subscribeYearly.
					if (app.isUserSubscribed()) {
						Toast.makeText(context, R.string.info_already_subscribed, Toast.LENGTH_LONG).show();
					} else {
						((BaseActivity) context).subscribeMonthly(new IPurchaseCallback() {

							@Override
							public void handlePurchaseSuccess() {
								linNotSubscribed.setVisibility(View.GONE);
								txtReadMagazine.setVisibility(VISIBLE);
								Toast.makeText(context, R.string.info_success_subscription, Toast.LENGTH_LONG).show();
								// Recording the subscription on the app makes the later
								// entitlement checks in the click handlers pass.
								app.setUserSubscribed(true);
							}

							@Override
							public void handlePurchaseFailure() {

							}
						});
					}
				} else if (which == 1) {
					((BaseActivity) context).subscribeYearly(new IPurchaseCallback() {

						@Override
						public void handlePurchaseSuccess() {
							linNotSubscribed.setVisibility(View.GONE);
							txtReadMagazine.setVisibility(VISIBLE);
							Toast.makeText(context, R.string.info_success_subscription, Toast.LENGTH_LONG).show();
							app.setUserSubscribed(true);
						}

						@Override
						public void handlePurchaseFailure() {

						}
					});

				} else {
					// Any other row buys the first issue, the same as the buy link, and does
					// nothing when there are no issues.
					if (issues.size() > 0)
						((BaseActivity) context).purchaseProduct(issues.get(0).getProductId(), new IPurchaseCallback() {

							@Override
							public void handlePurchaseSuccess() {
								linNotSubscribed.setVisibility(View.GONE);
								txtReadMagazine.setVisibility(VISIBLE);
								Toast.makeText(context, R.string.info_issue_bought, Toast.LENGTH_LONG).show();
								itemClick(1);
							}

							@Override
							public void handlePurchaseFailure() {
							}
						});
				}
			}
		});
		builderSingle.show();
	}

	public void openClose() {
		if (app.isPhone()) {
			// Opening places the container one height above its spot and slides it down by that
			// height over 400 ms. setListener(null) clears the close listener, which the view's
			// animator would otherwise keep, and which would hide the menu at the end of this
			// opening slide.
			if (this.getVisibility() == GONE) {
				this.setVisibility(VISIBLE);
				relContainer.setY(-relContainer.getHeight());
				relContainer.animate().yBy(relContainer.getHeight()).setDuration(400).setListener(null);

				((BaseActivity) context).imgArrow.setVisibility(View.VISIBLE);

				if (overlay != null) {
					overlay.animate().alpha(1f).setDuration(400);
				}
			} else {

				// Hiding waits for the upward slide to end or be cancelled, so the panel stays
				// visible while it moves.
				relContainer.animate().yBy(-relContainer.getHeight()).setDuration(400).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						setVisibility(GONE);
						((BaseActivity) context).imgArrow.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						setVisibility(GONE);
						((BaseActivity) context).imgArrow.setVisibility(View.VISIBLE);
					}
				});

				if (overlay != null) {
					overlay.animate().alpha(0f).setDuration(400);
				}
			}
		}
	}

	/**
	 * The position is not used. Every call toggles the menu and, when issues are known, posts an
	 * IssueEvent for this menu's first issue with 0.
	 */
	public void itemClick(int position) {

		// Opens the menu when it is GONE and closes it otherwise; on tablets openClose does
		// nothing, so only the event is posted.
		openClose();

		if (issues.size() > 0)
			MyApp.bus.post(new IssueEvent(issues.get(0), 0));
	}

}
