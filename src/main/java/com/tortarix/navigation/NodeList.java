/*
 * A fixed array of ten Node slots with a size counter that starts at zero.
 */
package com.tortarix.navigation;

/**
 * 节点数组所用结构体
 */
public class NodeList
{
	final int capacity;
	Node[] items;
	int size;

	public NodeList()
	{
		capacity = 10;
		items = new Node[capacity];
		size = 0;
	}
}
