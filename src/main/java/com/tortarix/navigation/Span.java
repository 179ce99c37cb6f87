package com.tortarix.navigation;

/**
 * 范围/跨距类
 */
public class Span
{
	int width, color;
}
