package com.tortarix.hxcamera;

/**
 * The "follow a friend" session of the map's page 2.
 */
public class SharedState {
	public static boolean paused;
	public static boolean initialized;
	public static byte state;
	public static NavItem settings;
	public static String text;
}
