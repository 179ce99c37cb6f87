package com.tortarix.hxcamera;

/**
 * A route status: columnScale 0 means nothing to report (for a proximity check: inside a stop),
 * columnType is the event or place code and columnName its text.
 */
public class ColumnInfo {
	public int columnScale;
	public int columnType;
	public String columnName;
}
