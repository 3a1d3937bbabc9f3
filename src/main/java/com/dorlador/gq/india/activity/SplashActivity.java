/*
 * Shows a splash screen for three seconds and then starts the phone or the tablet NewsActivity in
 * a cleared task. Meanwhile it reads a deep link path, either from the Branch session or from a
 * "link" intent extra. It stores the category, post and magazine ids from that path on MyApp for
 * later screens. Both parsers write the same MyApp fields, so whichever runs last decides the
 * stored values.
 */
package com.dorlador.gq.india.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.dorlador.gq.india.MyApp;
import com.dorlador.gq.india.R;
import com.dorlador.gq.india.utils.FontManager;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class SplashActivity extends Activity{
	
	private static final String TAG = "SplashActivity";
    
	MyApp app;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setContentView(R.layout.activity_splash);
        
   	    app = (MyApp) getApplication();	
        
        //set Fonts Here
      	((TextView) findViewById(R.id.copyright)).setTypeface(FontManager.get().fontLatoRegular);
      	
      	// Runs once after 3000 ms, whether or not the Branch session has finished.
      	new Handler().postDelayed(new Runnable() {
      	
      		@Override
      		public void run() {
      			if(app.isPhone()){
      				Intent i = new Intent(SplashActivity.this, NewsActivity.class);
      				// Clearing the task removes the splash, so back from the news screen cannot
      				// return here.
      				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      				startActivity(i);
      				finish();
      			} else {
      				Intent i = new Intent(SplashActivity.this, com.dorlador.gq.india.activity.tablet.NewsActivity.class);
      				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      				startActivity(i);
      				finish();
      			}
      	    }
      	    } ,3000); // 3000 = 3 sec


      	//Branch logic
      	Branch.getInstance();
   
      	// The intent's data URI is passed in so Branch can resolve the link that opened the app.
      	Branch.getInstance().initSession(new Branch.BranchUniversalReferralInitListener() {
              @Override
              public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
                  if (branchUniversalObject == null) {
                      Log.i(TAG, "BRANCH null");
                  } else {
                      Log.i(TAG,"$deeplink_path: "+linkProperties.getControlParams().get("$deeplink_path"));
                      // Set whenever Branch returns an object, even if the link then has no path
                      // or fails to parse.
                      app.branchDeepLink = true;

                      String linkPath = linkProperties.getControlParams().get("$deeplink_path");

                      Log.i(TAG, "BRANCH LINK IS CLICKED: "+linkPath);
                      if (linkPath == null)
                          return;

                      // Only paths of the form "/segment/id" are handled: "/home/12" splits into
                      // ["", "home", "12"]. Any other segment count is ignored. An unnamed segment
                      // and non-magazine ids go through Integer.parseInt.
                      String[] segments = linkPath.split("/");
                      if( segments.length == 3 ) {
                          try {
                              if (segments[1].equals("home"))
                                  app.dlCategoryId = 0;
                              else if (segments[1].equals("magazine"))
                                  app.dlCategoryId = 1;
                              else if (segments[1].equals("video")){
                                  app.dlCategoryId = 2;
                              } else
                                  app.dlCategoryId = Integer.parseInt(segments[1]) ;

                              if (segments[1].equals("magazine")) {
                                  app.dlMagazinePostId = segments[2];

                                  // For "/magazine/45-spring", dlMagazinePostId is "45-spring" and
                                  // dlMagazineId is "45", the part before the first dash.
                                  app.dlMagazineId = segments[2].split("-")[0];
                              } else {
                                  // For other categories the id must be numeric, or the catch
                                  // leaves dlPostId unchanged.
                                  app.dlPostId = Integer.parseInt(segments[2]);
                              }
                          } catch (NumberFormatException e) {
                              // Not numeric: the rest of the link is ignored.
                          }
                      }

                  }
              }
          }, this.getIntent().getData(), this);

      	
      	// Runs right away on the launching intent's extras.
      	parseIntent(this.getIntent());
      		
     }
	
	
	/**
	 * Left empty, so back does nothing while the splash shows.
	 */
	@Override
    public void onBackPressed() {
    }

    /**
     * Applies the same "/segment/id" rules to the "link" extra, such as one set by a notification.
     * An unnamed first segment that is not numeric throws before dlPostId is read, so only fields
     * set before the throw change.
     */
    private void parseIntent(Intent intent) {
        Log.i(TAG, "parseIntent");
        if (intent != null) {
            Log.i(TAG, "intent != null");
            Bundle intentBundle = intent.getExtras();

            if (intentBundle != null) {
                String linkPath = intentBundle.getString("link");
                if (linkPath != null) {
                    Log.i(TAG, "link != null");

                    String[] segments = linkPath.split("/");
                    if( segments.length == 3 ) {
                        try {
                            if (segments[1].equals("home"))
                                app.dlCategoryId = 0;
                            else if (segments[1].equals("magazine")) {

                                // Same split as the Branch path: "45-spring" gives dlMagazineId
                                // "45".
                                app.dlMagazineId = segments[2].split("-")[0];
                                app.dlCategoryId = 1;
                            }
                            else if (segments[1].equals("video")){
                                app.dlCategoryId = 2;
                            } else
                                app.dlCategoryId = Integer.parseInt(segments[1]) ;

                            if (segments[1].equals("magazine"))
                                app.dlMagazinePostId = segments[2];
                            else
                                app.dlPostId = Integer.parseInt(segments[2]);
                        } catch (NumberFormatException e) {
                            // Not numeric: the rest of the link is ignored.
                        }
                    }

                }
            }
        }
    }
}
