package com.tortarix.hxcamera;

import android.widget.TextView;

/**
 * Caches a row's two TextViews and the list position it currently shows.
 */
class WebItemHolder {
    final WebItemAdapter adapter;
    TextView descView;
    TextView iconView;
    int position;

    WebItemHolder(WebItemAdapter adapter) {
        this.adapter = adapter;
    }
}
