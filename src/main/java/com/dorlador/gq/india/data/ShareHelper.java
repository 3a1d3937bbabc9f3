/*
 * Builds and shows share choices for a post. On phones, share() lists every activity that accepts
 * a plain-text send intent in a grid dialog. It launches the chosen activity with the subject and
 * body, then reports an analytics event for a few known app groups. On tablets, shareTablet() and
 * sharePhotoTablet() instead pack the same fields into a Bundle for ShareDialogFragment. The
 * context must be an Activity for share() and a FragmentActivity for the tablet methods, because
 * each casts it.
 */
package com.dorlador.gq.india.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.adapter.ShareIntentListAdapter;
import com.dorlador.gq.india.fragment.tablet.ShareDialogFragment;

import java.util.List;

public class ShareHelper {

    /**
     * Exact package names checked by isTwitterApp; a package counts only when it equals one entry.
     */
    private final String[] twitterApps = {
            "com.twitter.android",
            "com.twidroid",
            "com.handmark.tweetcaster",
            "com.thedeck.android" };

    private Context context;

    private String subject;
    private String body;
    private String postName;
    private String file;

    private boolean isPremium;

    public ShareHelper(Context context, String subject, String body, String postName) {
        this.context = context;
        this.subject = subject;
        // A store link is added on a new line to every body, and shareTablet uses that newline to
        // cut the link off again.
        this.body = body + "\nhttps://play.google.com/store/apps/details?id=com.dorlador.gq.india";
        this.postName = postName;
    }

    public void share() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // Flag 0 asks for every matching activity with no filtering; an empty result gives an
        // empty grid.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(sendIntent, 0);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_share, null);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
        dialog.setContentView(view);
        dialog.setTitle(R.string.share_with);

        GridView gridView = (GridView) view.findViewById(R.id.share_grid);
        // The cast requires an Activity context; the adapter holds the raw ResolveInfo array, so
        // getItem returns ResolveInfo objects that the click handler casts back.
        final ShareIntentListAdapter adapter = new ShareIntentListAdapter((Activity) context, R.layout.list_item_share, resInfo.toArray());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo info = (ResolveInfo) adapter.getItem(position);

                Intent intent = new Intent(Intent.ACTION_SEND);
                // setClassName makes the intent explicit, so the picked activity opens directly
                // instead of the system chooser.
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, body);

                ((Activity) context).startActivity(intent);

                // An empty string means no analytics event is sent. The checks run in order, so
                // any package whose name contains mail is reported as Email before the Twitter
                // list is consulted.
                String event = "";
                if(info.activityInfo.packageName.equals("com.facebook.katana")){
                    event = "Button/Sharing/Feed/Facebook/" + postName;
                }
                else if(info.activityInfo.packageName.equals("com.google.android.gm") || info.activityInfo.packageName.contains("mail")){
                    event = "Button/Sharing/Feed/Email/" + postName;
                }
                else if(isTwitterApp(info.activityInfo.packageName)){
                    event = "Button/Sharing/Feed/Twitter/" + postName;
                }

                    if( !event.isEmpty())
                    {
                        // The application object must be MyApp for this cast.
                        MyApp app = (MyApp) ((Activity) context).getApplication();
                        app.sendSharingNewsfeedEvent(event);
                    }
                }
        });

        dialog.show();
    }

    public void shareTablet() {
        FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();

        // Overwrites the field with the text before the first newline, so 'Read this\n<link>'
        // becomes 'Read this'. A body with its own line breaks keeps only its first line, and a
        // later share() call sends the trimmed text.
        body = body.split("\n")[0];

        Log.i("Link","body:" + body);
        Bundle extras = new Bundle();
        extras.putString("body", body);
        extras.putString("subject", subject);
        extras.putString("postname", postName);
        // The photo variant uses the same keys but passes file instead of body.
        extras.putBoolean("premium", isPremium);

        Log.i("DFGR", "body: " + body);

        shareDialogFragment.setArguments(extras);

        shareDialogFragment.show(fm, "fragment_details_share");
    }

    /**
     * Call setFile with the photo's local path before sharePhotoTablet.
     */
    public void sharePhotoTablet() {
        FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();

        Bundle extras = new Bundle();
        extras.putString("subject", subject);
        extras.putString("postname", postName);
        extras.putString("file", file);

        extras.putBoolean("premium", isPremium);

        shareDialogFragment.setArguments(extras);

        shareDialogFragment.show(fm, "fragment_details_share");
    }

    public boolean isTwitterApp(String packageName){
        // Linear scan over the four names; returns false for any package not listed.
        for(int i = 0; i < twitterApps.length; i++){
            if(packageName.equals(twitterApps[i])){
                return true;
            }
        }
        return false;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public void setPremium(boolean isPremium) {
        this.isPremium = isPremium;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
