/*
 * Only inflates the tutorial layout in onCreate; everything else is the platform Activity's
 * default behaviour.
 */
package com.veltefen.multilist;

import android.app.Activity;
import android.os.Bundle;

/*Explains how the app is used; back closes it.*/
public class Tutorial extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
	}
}
