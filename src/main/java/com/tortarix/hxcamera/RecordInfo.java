package com.tortarix.hxcamera;

/**
 * A position in an album: the record (poiIndex), the picture inside it (pngIndex), the upload step or
 * type code (index) and the file name that goes with it.
 */
public class RecordInfo {
	public short poiIndex;
	/**
	 * addStop sets -1 when the stop has no picture.
	 */
	public short pngIndex;
	public int index;
	public String name;
}
