/*
 * Shows the magazine issues in a frameless, transparent side-menu dialog. A vertical list and, in
 * layouts that include it, a horizontal list share one adapter. onCreateView registers on the
 * shared Otto bus (undone in onDestroy) and fades in the background. onActivityCreated then
 * creates the adapter, wires the item clicks, loads issues from the application object, and seeds
 * prices from a saved map. Choosing an issue opens the magazine screen on either news activity,
 * starts a download of the issue's css.zip, and posts an IssueEvent. Price events append products,
 * which are read back by id through getPrice.
 */
package com.dorlador.gq.india.fragment.tablet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.activity.NewsActivity;
import com.dorlador.gq.india.adapter.tablet.LeftMenuAdapter;
import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.data.SharedPreferencesHelper;
import com.dorlador.gq.india.event.IssueEvent;
import com.dorlador.gq.india.event.PricesReceivedEvent;
import com.dorlador.gq.india.models.Issue;
import com.dorlador.gq.india.models.Product;
import com.dorlador.gq.india.utils.Constants;
import com.dorlador.gq.india.utils.StorageUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LeftMenuFragment extends DialogFragment {

    private ListView listView;
    private HListView hListView;
    public LeftMenuAdapter adapter;
    /**
     * Built from the saved price map and from PricesReceivedEvent. Entries are only ever appended,
     * so the same product id can appear more than once.
     */
    List<Product> products = new ArrayList<Product>();
    private View rootView;
    private View background;
    /**
     * A value of -1 means no padding was requested before the view existed. setPaddingTop stores a
     * value here only while rootView is null.
     */
    private int paddingTop = -1;
    Bus bus;
    /**
     * Set in onActivityCreated. The click handlers cast it to BaseActivity to send events through
     * its myApp.
     */
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_Transparent);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_left, container, false);
        rootView = view;
        background = view.findViewById(R.id.background);
        listView = (ListView) view.findViewById(R.id.list);
        hListView = (HListView) view.findViewById(R.id.hListView1);

        bus = MyApp.bus;
        // Paired with the unregister in onDestroy, so price events keep arriving until the
        // fragment itself is destroyed.
        bus.register(this);

        // Must come after background is found, because the fade is attached to that view.
        showOpeningAnimation();

        // Applies a top padding that setPaddingTop received before this view existed. Zero or
        // negative values are skipped.
        if (paddingTop > 0) {
            view.setPadding(0, paddingTop, 0, 0);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDismiss(DialogInterface dialog){
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        bus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message means the dialog sends no message when it is dismissed as
        // the view goes away.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One adapter instance backs the vertical list and, when present, the horizontal one.
        adapter = new LeftMenuAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        if (hListView != null) {
            hListView.setAdapter(adapter);
            hListView.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ((BaseActivity) context).myApp.sendMCommerceEvent("Button/Preview/Cell/Left menu");
                    goToMagazines(i);
                }
            });
        }
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Row 0 of the vertical list toggles the menu and logs a subscription event. Every
                // other row maps to issue position - 1, so row 3 opens issue 2. The horizontal
                // list has no such row and passes its index unchanged.
                if (position == 0) {
                    ((BaseActivity) getActivity()).toggle();
                    ((BaseActivity) context).myApp.sendMCommerceEvent("Button/Subscription/left side banner");
                }else{
                    ((BaseActivity) context).myApp.sendMCommerceEvent("Button/Preview/Cell/Left menu");
                    goToMagazines(position - 1);
                }
            }
        });
        if(hListView!=null){
            hListView.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ((BaseActivity) context).myApp.sendMCommerceEvent("Button/Preview/Cell/Left menu");
                    goToMagazines(i);
                }
            });
        }


        MyApp myApp = (MyApp) getActivity().getApplication();
        context = getActivity();
        // getIssues may return null. In that case the adapter receives no data here.
        List<Issue> issueList = myApp.getIssues();
        if (issueList != null) {
            setData(issueList);
        }


        // Each saved entry maps a product id to its price and becomes a Product. A null map adds
        // nothing.
        Map<String, String> mapPrices = SharedPreferencesHelper.loadMap(getActivity(), "product_prices_map");
        if (mapPrices != null) {
            Set<String> keys = mapPrices.keySet();
            for (String key : keys) {
                String val = mapPrices.get(key);
                Product product = new Product();
                product.setPrice(val);
                product.setProductId(key);
                products.add(product);
            }
        }
    }

    /**
     * Pads the view immediately when it exists. Otherwise the value is kept for onCreateView,
     * which ignores values of 0 or less.
     */
    public void setPaddingTop(int paddingTop) {
        if (rootView != null) {
            rootView.setPadding(0, paddingTop, 0, 0);
        } else {
            this.paddingTop = paddingTop;
        }
    }

    private void setData(List<Issue> issues) {
        adapter.setData(issues);
        adapter.notifyDataSetChanged();
    }

    public void deleteMagazine(String magazineId) {
        // The magazine id is appended directly to the directory constant; no separator is added
        // here.
        File file = new File(Constants.CN_DIRECTORY_PATH + magazineId);
        // The toast appears only when the deletion reports success.
        if (StorageUtils.deleteDirectory(file)) {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.afterDelete), Toast.LENGTH_LONG).show();
        }
    }

    public void goToMagazines(int position) {
        // Only the two NewsActivity classes are handled. From any other activity, choosing an
        // issue does nothing.
        if (getActivity() instanceof NewsActivity ||
                getActivity() instanceof com.dorlador.gq.india.activity.tablet.NewsActivity) {
            if (getActivity() instanceof NewsActivity) {
                ((BaseActivity) getActivity()).toggle();
                ((NewsActivity) getActivity()).openMagazine();
            } else if (getActivity() instanceof com.dorlador.gq.india.activity.tablet.NewsActivity) {
                ((com.dorlador.gq.india.activity.tablet.NewsActivity) getActivity()).openMagazine();
            }
            MyApp myApp = (MyApp) getActivity().getApplication();
            // position indexes the application's issue list directly, so it must be within that
            // list's bounds.
            Issue mIssue = myApp.getIssues().get(position);

            // Requests the issue's css.zip from its folder URL under its magazine id. The
            // callbacks ignore the outcome, so the event below is posted without waiting.
            DataManager.get().downlodPageZip(mIssue.getMagazineId(), mIssue.getUrlFolder() + "css.zip", new DataManager.DownloadCallback() {
                @Override
                public void handleSuccess() {

                }

                @Override
                public void handleFailure() {

                }

                @Override
                public void handleProgress(int progress) {

                }
            });

            try {
                Bus bus = MyApp.bus;
                // Subscribers receive the issue and its list position. Any exception thrown while
                // posting is printed and otherwise ignored.
                IssueEvent issueEvent = new IssueEvent(mIssue, position);
                bus.post(issueEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Subscribe
    public void receivedPrices(PricesReceivedEvent pricesReceivedEvent) {
        // Null events and events without products are ignored. Otherwise the products are appended
        // and the adapter redraws, so rows can show their prices.
        if (pricesReceivedEvent != null && pricesReceivedEvent.getProducts() != null) {
            List<Product> products = pricesReceivedEvent.getProducts();
            this.products.addAll(products);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scans every product and compares ids ignoring case. With duplicate ids the last match wins,
     * and an unknown id returns an empty string.
     */
    public String getPrice(String productId) {
        String productPrice = "";
        int size = products.size();
        for (int i = 0; i < size; i++) {
            Product p = products.get(i);
            String sProductId = p.getProductId();
            if (sProductId.equalsIgnoreCase(productId)) {
                productPrice = p.getPrice();
            }
        }
        return productPrice;
    }

    /**
     * Fades the background from transparent to opaque over 700 ms and keeps the final state, then
     * returns the animation to the caller.
     */
    public AlphaAnimation showOpeningAnimation() {
        final AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(700);
        anim.setFillAfter(true);
        background.setAnimation(anim);
        return anim;
    }

    /**
     * The closing fade runs on the whole root view rather than the background. It is skipped when
     * no view exists yet, but the animation is still returned.
     */
    public AlphaAnimation showClosingAnimation() {
        final AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(700);
        anim.setFillAfter(true);
        if (rootView != null) {
            rootView.setAnimation(anim);
        }
        return anim;
    }
}
