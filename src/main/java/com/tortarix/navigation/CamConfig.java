package com.tortarix.navigation;

/**
 * Index values handed to downloadAsync by requests that are not about a map item.
 */
public class CamConfig {
	/**
	 * All are 0, the index used when no map item applies.
	 */
	public static final int limit = 0;
	public static final int downloadServer = 0;
	public static final int defaultPicIndex = 0;
	public static final int downloadFlags = 0;
	public static final int imageOption = 0;
}
