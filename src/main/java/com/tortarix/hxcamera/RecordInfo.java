package com.tortarix.hxcamera;

/**
 * A position in an album: the record (kind), the picture inside it (flag), the upload step or
 * type code (index) and the file name that goes with it.
 */
public class RecordInfo {
	public short kind;
	public short flag;
	public int index;
	public String name;
}
