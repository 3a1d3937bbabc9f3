/*
 * Reads the share text, file and premium flag from the arguments in onCreate. onCreateView asks
 * the package manager for every activity that accepts a text/plain send and shows them in a grid.
 * Tapping a cell sends an explicit intent to that activity, logs a sharing event through MyApp and
 * closes the dialog.
 */
package com.dorlador.gq.india.fragment.tablet;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.adapter.ShareIntentListAdapter;

import java.io.File;
import java.util.List;

/**
 * Share dialog: a grid of the apps that take a plain-text send. Picking one sends the post name
 * and body (and the "file" argument, when given, as a stream) straight to that app.
 */
public class ShareDialogFragment extends DialogFragment {

    /**
     * Defaults to "" when absent. subject, postName and file may be null.
     */
    private String body;
    private String subject;
    private String postName;
    private String file;
    private boolean premium;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments, or getArguments() is null here.
        body = getArguments().getString("body", "");
        subject = getArguments().getString("subject");
        postName = getArguments().getString("postname");
        // A file path on the device; null means only text is shared.
        file = getArguments().getString("file");
        // Only chooses the "Premium" or "Feed" segment of the logged event.
        premium = getArguments().getBoolean("premium");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        // getDialog() is non-null only when the fragment is shown as a dialog, not when it is
        // embedded as a plain fragment.
        getDialog().setTitle(R.string.share_with);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Flags 0 list every activity that accepts the send. The query's results become the grid's
        // cells.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(sendIntent, 0);

        GridView gridView = (GridView) view.findViewById(R.id.share_grid);
        // toArray() gives the Object[] that ArrayAdapter<Object> expects.
        final ShareIntentListAdapter adapter = new ShareIntentListAdapter(getActivity(), R.layout.list_item_share, resInfo.toArray());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResolveInfo info = (ResolveInfo) adapter.getItem(position);
                send(info);
                // Closes the dialog right after the target app is started.
                dismiss();
            }
        });
        return view;
    }

    void send(ResolveInfo info) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Setting the class name targets the exact activity that was tapped, so no system chooser
        // appears.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // e.g. "Post title\nhttps://link"; an issue shared from the reader has no body.
        intent.putExtra(Intent.EXTRA_TEXT, (postName + "\n" + body).trim());
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
        }
        startActivity(intent);

        MyApp app = (MyApp) getActivity().getApplication();
        // For example, a feed share with a given app logs "Button/Sharing/Feed/" followed by that
        // app's package name, "/" and the post name.
        app.sendSharingNewsfeedEvent("Button/Sharing/" + (premium ? "Premium" : "Feed") + "/"
                + info.activityInfo.packageName + "/" + postName);
    }

}
