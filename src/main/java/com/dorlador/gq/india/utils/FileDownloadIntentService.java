package com.dorlador.gq.india.utils;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.data.FileCache;

import java.io.IOException;

/**
 * Downloads the file named by the HTTP_URL extra to LOCAL_URL and unpacks it, on the service's
 * worker thread. Nothing is reported back; Utils.isMyServiceRunning tells whether it still runs.
 */
public class FileDownloadIntentService extends IntentService {

	private static final String TAG = "FileDownloadService";

	public FileDownloadIntentService() {
		super("FileDownloadIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String httpUrl = intent.getStringExtra("HTTP_URL");
		String localUrl = intent.getStringExtra("LOCAL_URL");
		try {
			long size = FileDownloader.download(httpUrl, localUrl, null);
			DataManager.get().insertFileCache(new FileCache(0, httpUrl, localUrl, size, null));
		} catch (IOException e) {
			Log.e(TAG, "Download failed " + httpUrl + ": " + e.getMessage());
		}
	}

}
