/*
 * An enum with three operation constants; their declaration order sets their ordinals.
 */
package com.tortarix.navigation;

public enum OperationType
{
	OPERATION_NORMAL,
	OPERATION_GETGPS,
	OPERATION_GETDATA_FROM_NET
};
