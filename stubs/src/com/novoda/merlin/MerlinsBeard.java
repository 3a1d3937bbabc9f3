/*
 * Small working replacement for Novoda's Merlin (not served): only the members the app calls.
 * isConnected reads the ConnectivityManager's active network.
 */
package com.novoda.merlin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MerlinsBeard {

	private final ConnectivityManager connectivityManager;

	private MerlinsBeard(ConnectivityManager connectivityManager) {
		this.connectivityManager = connectivityManager;
	}

	public static MerlinsBeard from(Context context) {
		return new MerlinsBeard((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	public boolean isConnected() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
