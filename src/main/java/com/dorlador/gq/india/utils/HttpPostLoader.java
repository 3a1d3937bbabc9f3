/*
 * Runs one prepared Apache HttpClient request on a background thread and reports the outcome
 * through a LoadCallback on the UI thread. execute takes two arguments: params[0] is an HttpPost
 * or HttpGet, and params[1] is the string "POST" to cast it as a post, while any other value casts
 * it as a get. On status 200 the body is returned; on any other status its code is returned as
 * text; a caught exception yields null.
 */
package com.dorlador.gq.india.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpPostLoader extends AsyncTask<Object, Void, String>{
	
	private LoadCallback mLoadCallback;
	
	/**
	 * Kept as a field and only appended to; since an AsyncTask instance can execute once, it
	 * starts empty for the single request.
	 */
	StringBuilder builder = new StringBuilder(); 
	
	public interface LoadCallback {
        public void handleSuccess(String string);
        public void handleFailure();
    }
	
	public HttpPostLoader (LoadCallback callback) {
		mLoadCallback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Object... params) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			
			HttpResponse response;
			
			if (((String)params[1]).equals("POST")){
				response = httpclient.execute((HttpPost)params[0]);
			}else{
				response = httpclient.execute((HttpGet)params[0]);
			}

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				// readLine drops line terminators, so a body of several lines arrives joined with
				// nothing between them.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				return builder.toString();
			} else {
				// For example, a 404 response returns "404", which onPostExecute passes to
				// handleSuccess, so callers must tell codes apart from bodies.
				return String.valueOf(statusCode);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the connection and its response stream, after a read or a failure.
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (result != null)
			mLoadCallback.handleSuccess(result);
		else
			mLoadCallback.handleFailure();
	}

}
