/*
 * Navigation modes: none, vehicle, walker, tour and any.
 */
package com.tortarix.navigation;

public enum NavType
{
	NAVTYPENon,
	NAVTYPEVehicle,
	NAVTYPEWalker,
	NAVTYPETour,
	NAVTYPEAny,
}
