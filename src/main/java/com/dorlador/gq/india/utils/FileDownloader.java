package com.dorlador.gq.india.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.dorlador.gq.india.data.DataManager;
import com.dorlador.gq.india.data.FileCache;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one zip to a local path, reporting progress in percent, then hands it to SaveUnZipFile
 * to unpack. A failed download goes to handleFailure.
 */
public class FileDownloader extends AsyncTask<Void, Integer, Long> {

	private static final String TAG = "FileDownloader";

	private String mHttpUrl;
	private String mLocalUrl;
	private DataManager.DownloadCallback mDownloadCallback;

	public FileDownloader(String httpUrl, String localUrl, DataManager.DownloadCallback downloadCallback) {
		mHttpUrl = httpUrl;
		mLocalUrl = localUrl;
		mDownloadCallback = downloadCallback;
	}

	@Override
	protected Long doInBackground(Void... params) {
		try {
			return download(mHttpUrl, mLocalUrl, this);
		} catch (IOException e) {
			Log.e(TAG, "Download failed " + mHttpUrl + ": " + e.getMessage());
			return -1L;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		mDownloadCallback.handleProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Long size) {
		if (size < 0) {
			mDownloadCallback.handleFailure();
		} else {
			new SaveUnZipFile(new FileCache(0, mHttpUrl, mLocalUrl, size, null), mDownloadCallback).execute();
		}
	}

	/**
	 * Writes the body of httpUrl to localUrl and returns its size. A task, when given, gets the
	 * progress in percent (only when the server sends a length).
	 */
	static long download(String httpUrl, String localUrl, FileDownloader task) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(httpUrl).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			int length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(localUrl);
			try {
				byte[] buffer = new byte[8192];
				long total = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					total += count;
					if (task != null && length > 0) {
						task.publishProgress((int) (total * 100 / length));
					}
				}
				return total;
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

}
