/*
 * Package-private screen size, offsets, visibility, zoom and a byte mode.
 */
package com.tortarix.navigation;

public class Settings
{
	int width, height;				// 屏幕尺寸宽，高
	int offsetX, offsetY;
	boolean visible;
	int zoom;
	
	byte mode;
}
