/*
 * One grid entry; rowType 0 marks an image cell, and any other value a label row.
 */
package com.tortarix.hxcamera;

public class ThumbleItem {
	String fileName;
	int poiIndex;
	boolean selected = false;
	boolean loadQueued = false;
	int rowType = 0;
	int pngIndex;
}
