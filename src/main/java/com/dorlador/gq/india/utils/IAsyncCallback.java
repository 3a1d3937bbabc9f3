/*
 * Hooks for an asynchronous job: one before start, one receiving its result.
 */
package com.dorlador.gq.india.utils;

public interface IAsyncCallback {

	 void onPreExecute() ;
	 void onPostExecute(String result);
	 
}
