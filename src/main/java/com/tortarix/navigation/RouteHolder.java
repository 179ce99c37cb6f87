/*
 * Holds a Baidu map Polyline together with a one-byte type value.
 */
package com.tortarix.navigation;

import com.baidu.mapapi.map.Polyline;

public class RouteHolder {
    public Polyline polyline;
    public byte type;
}
