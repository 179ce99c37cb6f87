/*
 * Groups position, heading, speed, time and accuracy with kind, level, layer, priority, receive
 * time, mode and two state flags.
 */
package com.tortarix.navigation;

public class Style
{
	public float speed;
	public int time;
	public float accuracy;
	public byte heading;
	public int x;
	public int y;
	public byte kind;
	public byte level;
	public byte layer;
	public byte priority;
	public long receiveTime;
	public byte mode;
	public boolean visible;
	public boolean enabled;
}
