/*
 * A public pair of short dx and dy values with no behaviour.
 */
package com.tortarix.navigation;

public class ShortPair
{
	public short dx;
	public short dy;
}
