/*
 * Caches one inflated row's views: four image cells with their overlays and a label, plus the list
 * row index that bindHolder turns into the first item index.
 */
package com.tortarix.hxcamera;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ThumbleViewHolder {
	ImageView image1;
	ImageView image2;
	ImageView image3;
    ImageView image4;
    int row;
    TextView label;
    View overlay1;
    View overlay2;
    View overlay3;
    View overlay4;
    View labelOverlay;
	final ThumbleAdapter adapter;

	ThumbleViewHolder(ThumbleAdapter adapter) {
	       this.adapter = adapter;
	}

}
