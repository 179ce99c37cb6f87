package com.tortarix.navigation;

/**
 * Remembers the route id of the segment the last fix was matched to.
 */
public class SegmentTracker {
	/**
	 * Holds -1 until the first enter; enter stores any id unchecked.
	 */
	public static int current = -1;

	static void enter(int id) {
		current = id;
	}
}
