package com.tortarix.navigation;

public class RouteEntry {
	String name;
	int index;
	int kind;
	byte type;
	byte flags;
	String text;
	boolean active;
	boolean selected;
	Bounds bounds;
}
