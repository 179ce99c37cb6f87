package com.tortarix.hxcamera;

/**
 * A route status: level 0 means nothing to report (for a proximity check: inside a stop),
 * code is the event or place code and text its wording.
 */
public class ColumnInfo {
	/**
	 * Starts at 0, so a fresh instance reports nothing.
	 */
	public int level;
	public int code;
	public String text;
}
