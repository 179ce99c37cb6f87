// Stand-in for the Baidu map SDK's MapPoi (no POIs are shown, so none is ever passed).
package com.baidu.mapapi.map;

public final class MapPoi {
}
