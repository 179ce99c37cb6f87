/*
 * Groups a position with heading, speed, time and accuracy values.
 */
package com.tortarix.navigation;

public class Metric
{
	int x;
	int y;
	byte heading;
	float speed;
	int time;
	float accuracy;
}
