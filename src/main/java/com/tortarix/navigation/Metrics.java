/*
 * A plain public holder for row, column, layer and cell counts, plus a double scale.
 */
package com.tortarix.navigation;

public class Metrics
{
	public int rows;
	public int cols;
	public int layers;
	public int cells;
	public double scale;
}
