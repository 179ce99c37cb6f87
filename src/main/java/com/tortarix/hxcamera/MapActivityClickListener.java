/*
 * Click listener that calls closeScreen on its BDMapActivity whenever the view it is attached to
 * is clicked.
 */
package com.tortarix.hxcamera;

import android.view.View;

class MapActivityClickListener implements View.OnClickListener {
    final BDMapActivity activity;

    MapActivityClickListener(BDMapActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.closeScreen();
    }
}
