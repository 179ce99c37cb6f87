/*
 * Label text, style and bounds of one entry, copied by EntryList.
 */
package com.tortarix.navigation;

public class RouteEntry {
	String name;
	int color;
	int kind;
	byte fontSize;
	byte flags;
	String fontName;
	boolean active;
	boolean selected;
	Bounds bounds;
}
