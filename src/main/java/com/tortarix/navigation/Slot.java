/*
 * Holds two untyped values with a label, grid position, depth and outcome.
 */
package com.tortarix.navigation;

public class Slot {
	public Object first;
	public Object second;
	public String label;
	public int rowIndex;
	public int colIndex;
	public int depth;
	public boolean succeeded;
}
