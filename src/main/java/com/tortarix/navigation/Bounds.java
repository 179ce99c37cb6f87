/*
 * Holds the four float edges of a rectangle: left, top, right and bottom.
 */
package com.tortarix.navigation;

/**
 * 边框类
 */
public class Bounds
{
	float left, top, right, bottom;
}
