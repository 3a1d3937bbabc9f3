package com.ixtania.base;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * Use for all FragmentActivity
 * 
 */
public class BaseFragmentActivity extends FragmentActivity {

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
