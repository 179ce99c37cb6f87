package com.tortarix.navigation;

public class ShortPair
{
	public short major;
	public short minor;
}
