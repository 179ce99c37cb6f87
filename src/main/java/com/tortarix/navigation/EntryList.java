/*
 * Keeps a growable array of RouteEntry copies and answers two questions: whether a new entry's
 * padded bounds overlap any active stored entry, and whether a name is already stored. add copies
 * fields into slot objects, which stay allocated after shrink, so later adds reuse them.
 */
package com.tortarix.navigation;

public class EntryList
{
	public short size = 0;
	public short capacity = 0;//最大
	public RouteEntry[] items = null;
	/**
	 * Drops the last remove entries only when that many exist; otherwise size is left unchanged.
	 */
	public void shrink(int remove)
	{
		if (size >= remove)
		{
			size -= remove;
		}
	}
	public void add(RouteEntry entry)
	{
		// When the array is full, capacity grows by 100 and the existing references move to the
		// new array.
		if (size >= capacity)
		{
			RouteEntry[] oldItems = items;

			capacity += 100;
			items = new RouteEntry[capacity];

			for (short i = 0; i < size; i++)
			{
				items[i] = new RouteEntry();
				items[i] = oldItems[i];
			}
		}
		if (items[size] == null)
			items[size] = new RouteEntry();
		items[size].kind = entry.kind;
		items[size].selected = entry.selected;
		if (items[size].bounds == null)
			items[size].bounds = new Bounds();
		items[size].bounds.bottom = entry.bounds.bottom;
		items[size].active = entry.active;
		items[size].bounds.left = entry.bounds.left;
		items[size].flags = entry.flags;
		// entry.name and entry.bounds must be non-null, because both are read here without a
		// check.
		items[size].name = new String(entry.name);
		items[size].bounds.right = entry.bounds.right;
		items[size].color = entry.color;
		items[size].fontSize = entry.fontSize;
		items[size].bounds.top = entry.bounds.top;
		size++;
	}
	public boolean intersects(RouteEntry entry, float delta)
	{
		short index = 0;
		boolean found = false;
		while (index < size)
		{
			// Tests for overlap with entry widened by delta on every side: a stored box spanning
			// left 0 to right 10 and an entry starting at left 12 overlap only when delta exceeds
			// 2.
			if (items[index].active && !((entry.bounds.left - delta >= items[index].bounds.right)
				|| (items[index].bounds.left >= entry.bounds.right + delta)
				|| (entry.bounds.top - delta >= items[index].bounds.bottom)
				|| (items[index].bounds.top >= entry.bounds.bottom + delta)))
			{
				found = true;
				break;
			}
			index++;
		}
		return found;
	}
	public boolean containsName(String name)
	{
		boolean found = false;
		if (items != null && size <= capacity)
		{
			for (short i = 0; i < size; i++)
			{
				if (items[i].name != null && items[i].name.equals(name))
				{
					found = true;
					break;
				}
			}
		}
		return found;
	}
}
