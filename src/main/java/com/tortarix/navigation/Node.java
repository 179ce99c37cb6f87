/*
 * A node with a byte level, which starts at the largest byte value, and a label, which starts as
 * null.
 */
package com.tortarix.navigation;

/**
 * 分级显示用节点
 */
public class Node
{
	byte level;
	String label;

	public Node()
	{
		level = 127;
		label = null;
	}
};
