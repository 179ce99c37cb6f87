package com.tortarix.navigation;

public class Metric
{
	int offsetX;
	int offsetY;
	byte tier;
	float weight;
	int count;
	float decay;
}
