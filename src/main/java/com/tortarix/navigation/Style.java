package com.tortarix.navigation;

public class Style
{
	public float scale;
	public int color;
	public float ratio;
	public byte alpha;//透明度
	public int width;
	public int height;
	public byte kind;
	public byte level;
	public byte layer;
	public byte priority;
	public long timeout;
	public byte mode;
	public boolean visible;
	public boolean enabled;
}
