/*
 * Two package-private int fields, width and color, with no methods.
 */
package com.tortarix.navigation;

/**
 * 线型：宽度和颜色
 */
public class Span
{
	int width, color;
}
