package com.tortarix.hxcamera;

/**
 * The "follow a friend" session of the map's page 2.
 */
public class SharedState {
	/**
	 * Static fields: one session per process, shared by every screen.
	 */
	public static boolean paused;
	public static boolean agreed;
	public static byte followState;
	public static NavItem target;
	public static String text;
}
