/*
 * A count plus an array of SelectionInfo; it starts at zero with a null array.
 */
package com.tortarix.navigation;

public class SelectionList
{
	public int count = 0;
	public SelectionInfo[] items = null;
}
