package com.tortarix.hxcamera;

/**
 * One row of a WebItemAdapter list.
 */
public class WebItem {
	String content;
	boolean isImage;
	/**
	 * When isImage is set, it wins over centered in WebItemAdapter.bindView.
	 */
	boolean centered;
	/**
	 * Set once a download has been started, so each image is fetched at most once.
	 */
	boolean downloadRequested = false;
}
