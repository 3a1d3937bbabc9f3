package com.ixtania.base;

import android.app.Activity;
import android.content.Intent;

/**
 * Use for all Activities
 * 
 */
public class BaseActivity extends Activity {

	/**
	 * Open new Activity, unless it is the current one
	 */
	protected void openActivity(Class c) {

		// Compares exact classes, so a subclass of c still starts a new instance.
		if(this.getClass() != c){
			Intent startNewActivity = new Intent(this, c);
			startActivity(startNewActivity);
		}
	}
}
