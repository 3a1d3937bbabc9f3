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

/**
 * Shows the splash for three seconds, then opens the phone or tablet news screen. Meanwhile it
 * stores any deep link from Branch or from the "link" extra in MyApp fields.
 */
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
      	
      	// Same application object as the field, made final for use in the inner classes.
      	final MyApp app = (MyApp) getApplication();
      	
      	new Handler().postDelayed(new Runnable() {
      	
      		@Override
      		public void run() {
      			if(app.isPhone()){
      				Intent i = new Intent(SplashActivity.this, NewsActivity.class);
      				// NEW_TASK with CLEAR_TASK makes the news screen the task root, so Back cannot
      				// return to the splash.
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
   
      	// Session is started with the launching intent's data so Branch can resolve the link that
      	// opened the app.
      	Branch.getInstance().initSession(new Branch.BranchUniversalReferralInitListener() {
              @Override
              public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
                  if (branchUniversalObject == null) {
                      Log.i(TAG, "BRANCH null");
                  } else {
                      Log.i(TAG,"$deeplink_path: "+(String) linkProperties.getControlParams().get("$deeplink_path"));
                      app.branchDeepLink = true;

                      String doc = (String) linkProperties.getControlParams().get("$deeplink_path");

                      Log.i(TAG, "BRANCH LINK IS CLICKED: "+doc);
                      if (doc == null)
                          return;

                      // Only paths of the form "/segment/id" are handled: "/home/12" splits into
                      // ["", "home", "12"]. Any other segment count is ignored. An unnamed segment
                      // and non-magazine ids go through Integer.parseInt.
                      String[] quantity = doc.split("/");
                      if( quantity.length == 3 ) {
                          try {
                              if (quantity[1].equals("home"))
                                  app.dlCategoryId = 0;
                              else if (quantity[1].equals("magazine"))
                                  app.dlCategoryId = 1;
                              else if (quantity[1].equals("video")){
                                  app.dlCategoryId = 2;
                              } else
                                  app.dlCategoryId = Integer.parseInt(quantity[1]) ;

                              // "/magazine/42-title" keeps "42-title" as the post id and the part
                              // before the first "-", "42", as the magazine id.
                              if (quantity[1].equals("magazine")) {
                                  app.dlMagazinePostId = quantity[2];

                                  String[] mquantity = quantity[2].split("-");
                                  String idmagazine = mquantity[0];
                                  app.dlMagazineId = idmagazine;
                              } else {
                                  app.dlPostId = Integer.parseInt(quantity[2]);
                              }
                          } catch (NumberFormatException e) {
                              // Not numeric: the rest of the link is ignored.
                          }
                      }

                  }
              }
          }, this.getIntent().getData(), this);

      	
      	parseIntent(this.getIntent());
      		
     }
	
	
	/**
	 * Back is ignored so the splash cannot be left before the timed switch.
	 */
	@Override
    public void onBackPressed() {
    }

    /**
     * Applies the same path mapping as the Branch callback to the "link" extra.
     */
    private void parseIntent(Intent intent) {
        Log.i(TAG, "parseIntent");
        if (intent != null) {
            Log.i(TAG, "intent != null");
            intent.getAction();
            intent.getData();
            Bundle intentBundle = intent.getExtras();

            if (intentBundle != null) {
                String doc = intentBundle.getString("link");
                if (doc != null) {
                    Log.i(TAG, "link != null");

                    String[] quantity = doc.split("/");
                    if( quantity.length == 3 ) {
                        try {
                            if (quantity[1].equals("home"))
                                app.dlCategoryId = 0;
                            else if (quantity[1].equals("magazine")) {

                                String[] mquantity = quantity[2].split("-");
                                String idmagazine = mquantity[0];
                                app.dlMagazineId = idmagazine;
                                app.dlCategoryId = 1;
                            }
                            else if (quantity[1].equals("video")){
                                app.dlCategoryId = 2;
                            } else
                                app.dlCategoryId = Integer.parseInt(quantity[1]) ;

                            if (quantity[1].equals("magazine"))
                                app.dlMagazinePostId = quantity[2];
                            else
                                app.dlPostId = Integer.parseInt(quantity[2]);
                        } catch (NumberFormatException e) {
                            // Not numeric: the rest of the link is ignored.
                        }
                    }

                }
            }
        }
    }
}
