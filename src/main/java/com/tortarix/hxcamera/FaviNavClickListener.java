/*
 * Click handler that, on every click, hides the parent FaviNavActivity's search key first and then
 * its soft keyboard.
 */
package com.tortarix.hxcamera;

import android.view.View;

class FaviNavClickListener implements View.OnClickListener {
	final  FaviNavActivity activity;
	FaviNavClickListener(FaviNavActivity parent) {
		super();
		this.activity=parent;
	}
    @Override
    public void onClick(View v) {
    	activity.setSearchKeyVisible(false);
        activity.hideSoftInput();    	
    }
}
