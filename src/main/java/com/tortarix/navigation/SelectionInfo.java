/*
 * A selection record that starts in STNoSel, unselected, with distance set to 1e9.
 */
package com.tortarix.navigation;

public class SelectionInfo
{
	public SelectState state = SelectState.STNoSel;

	public double distance =+1e9;
	public int index, position;
	public boolean selected = false;
}
