package com.tortarix.hxcamera;

public class WebItem {
	String fileName;
	boolean imageReady;
	boolean textOnly;
	boolean downloadRequested = false;
}
