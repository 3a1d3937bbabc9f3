/*
 * Feeds the right-hand menu list. On a phone, the rows are an ad banner, a row of buttons, then
 * the posts; on a tablet, the buttons row, then the posts. getItemViewType assigns each row its
 * type, and getView inflates and fills the matching layout, subtracting the header count to find
 * the post. setData swaps in a new post list and refreshes the list.
 */
package com.dorlador.gq.india.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.activity.BaseActivity;
import com.dorlador.gq.india.models.Ad;
import com.dorlador.gq.india.models.Post;
import com.dorlador.gq.india.utils.FontManager;
import com.squareup.picasso.Picasso;
import com.ixtania.base.widgets.ResizableImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class RightMenuAdapter extends BaseAdapter {

    private Context context;
    private List<Post> posts;
    private MyApp myApp;

    public RightMenuAdapter(Context context) {
        this.context = context;
        this.posts = new ArrayList<Post>();
        // The context must be an Activity whose Application is MyApp.
        myApp = (MyApp) ((Activity) context).getApplication();
    }

    @Override
    public int getCount() {
        // Adds the header rows: for example, 5 posts give 7 rows on a phone and 6 on a tablet.
        return myApp.isPhone() ? posts.size() + 2 : posts.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three types let ListView recycle ad, buttons and post rows separately, so getView can
        // trust convertView to match the type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (myApp.isPhone()) {
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;

            } else {
                return 2;
            }
        }
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int theType = getItemViewType(position);
        // The ad image is loaded only when the row is first inflated; a recycled ad row keeps its
        // existing image.
        if (theType == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.row_top, null);
                ResizableImageView img = (ResizableImageView) convertView.findViewById(R.id.topBanner);
                // Requires context to be a BaseActivity; when no ad is available, the banner stays
                // as inflated.
                Ad ad = ((BaseActivity) context).myApp.getAd();
                if (ad != null) {
                    Picasso.with(context).load(ad.getRightMenu()).into(img);
                    Log.i("GQ", "showing right menu ad");
                } else {
                    Log.i("GQ", "right menu ad == null");
                }
            }
        } else if (theType == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.right_menu_buttons, null);
            }
            TextView popularPosts = (TextView) convertView.findViewById(R.id.txtPopularPosts);
            if (popularPosts != null)
                popularPosts.setTypeface(FontManager.get().fontEffraBold);

        } else if (theType == 2) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.right_post_cell, null);
            }


            TextView num = (TextView) convertView.findViewById(R.id.num);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView date = (TextView) convertView.findViewById(R.id.date);
            num.setTypeface(FontManager.get().fontGQTabletGothicCondensedHeavy);
            title.setTypeface(FontManager.get().fontGQTabletGothicWideLight);
            date.setTypeface(FontManager.get().fontEffraBold);
            // The number shown starts at 1 on both devices: on a phone the first post sits at row
            // 2 and shows "1", on a tablet at row 1 and shows "1".
            if (myApp.isPhone())
                num.setText(String.valueOf(position - 1));
            else
                num.setText(String.valueOf(position));
            // Subtracting the header count maps the row to its post, so phone row 2 and tablet row
            // 1 both read post 0.
            title.setText(posts.get(position - (myApp.isPhone() ? 2 : 1)).getTitle());
            date.setText(posts.get(position - (!myApp.isPhone() ? 1 : 2)).getCategory());
        }
        return convertView;
    }

    /**
     * Keeps the given list itself, so later changes by the caller appear on the next refresh.
     */
    public void setData(List<Post> posts) {
        this.posts = posts;
        notifyDataSetChanged();
    }

}
