package com.dorlador.gq.india.api;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dorlador.gq.india.utils.IAsyncCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a video address into a playable stream address off the main thread. A direct media file
 * is kept as it is; a video page (".../watch?v=ID") is asked for its streams at
 * "/get_video_info?video_id=ID" on the same host, and the first stream's url is taken. The
 * callback gets null when nothing playable is found.
 */
public class AsyncYoutubeVideoFetch extends AsyncTask<String, Void, String> {

	private static final String TAG = "AsyncYoutubeVideoFetch";
	private static final String[] MEDIA_EXTENSIONS = { ".mp4", ".3gp", ".m3u8", ".webm", ".mkv" };

	private IAsyncCallback callback;

	public AsyncYoutubeVideoFetch(IAsyncCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		callback.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		Uri uri = Uri.parse(url);
		String path = uri.getPath() != null ? uri.getPath().toLowerCase() : "";
		for (String extension : MEDIA_EXTENSIONS) {
			if (path.endsWith(extension)) {
				return url;
			}
		}

		String videoId = uri.getQueryParameter("v");
		if (videoId == null) {
			return null;
		}
		try {
			String infoUrl = uri.getScheme() + "://" + uri.getEncodedAuthority()
					+ "/get_video_info?video_id=" + Uri.encode(videoId);
			Map<String, String> info = parseForm(read(infoUrl));
			String streamMap = info.get("url_encoded_fmt_stream_map");
			if (streamMap == null) {
				return null;
			}
			// Comma-separated streams, each form-encoded; the first one is used.
			return parseForm(streamMap.split(",")[0]).get("url");
		} catch (IOException e) {
			Log.e(TAG, "Video info failed for " + url + ": " + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		callback.onPostExecute(result);
	}

	private static String read(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
			return builder.toString();
		} finally {
			connection.disconnect();
		}
	}

	private static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}
}
