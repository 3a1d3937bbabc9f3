/*
 * Stores a FileCache record through DataManager on a background thread, then reports success to
 * the DownloadCallback on the UI thread.
 */
package com.dorlador.gq.india.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.data.FileCache;

public class SaveUnZipFile extends AsyncTask<Void, Integer, Long>{
	
	private static final String TAG = "SaveUnZipFile";
	private DataManager.DownloadCallback mDownloadCallback;

	private FileCache fileCache;

	public SaveUnZipFile(FileCache fileCache, DataManager.DownloadCallback downloadCallback) {

		Log.e(TAG, "SaveUnZipFile");
		this.fileCache = fileCache;
		mDownloadCallback = downloadCallback;
	}

	@Override
	protected Long doInBackground(Void... params) {
		Log.e(TAG, "doInBackground");
		return DataManager.get().insertFileCache(fileCache);
	}

	@Override
	protected void onPostExecute(Long result) {
		// The Long from insertFileCache is not checked; handleSuccess runs for any value, null
		// included.
		mDownloadCallback.handleSuccess();
	}

}
