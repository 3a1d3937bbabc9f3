/*
 * Helpers for issue assets and service state. downloadCssZip makes sure the magazine's directory
 * exists, then starts FileDownloadIntentService to fetch the issue's css.zip when that directory
 * is empty. isMyServiceRunning scans the running services for that service class by its fully
 * qualified name.
 */
package com.dorlador.gq.india.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorlador.gq.india.models.Issue;

public class Utils {

    private static final String TAG = "Utils";
	
	public static void downloadCssZip (Context c, Issue issue){
		
		if(!StorageUtils.existsDirectory(issue.getMagazineId())){	        	
        	StorageUtils.createDirectory(issue.getMagazineId());
        }

		// Any file already in the directory, zip or not, skips the download.
		if (!StorageUtils.existsZipCss(Constants.CN_DIRECTORY_PATH+ issue.getMagazineId()) && StorageUtils.isEmptyMagFolder(Constants.CN_DIRECTORY_PATH + issue.getMagazineId())){
			Log.e(TAG, "download css");
			Intent msgIntent = new Intent(c, FileDownloadIntentService.class);
            msgIntent.putExtra("HTTP_URL", issue.getUrlFolder() + "css.zip");
            msgIntent.putExtra("LOCAL_URL", Constants.CN_DIRECTORY_PATH + "/" + issue.getMagazineId() + "/css.zip");
            c.startService(msgIntent);
        }else{
            Log.e(TAG, "css exists");
        }
	}
	
	public static boolean isMyServiceRunning(Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        // The class is matched by this literal name, so moving or renaming the service means
	        // changing this string.
	        if ("com.dorlador.gq.india.utils.FileDownloadIntentService".equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

}
