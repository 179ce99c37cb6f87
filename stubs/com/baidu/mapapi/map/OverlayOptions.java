// Stand-in for the Baidu map SDK's OverlayOptions (base of the options passed to BaiduMap.addOverlay).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	int zIndex;

	abstract Overlay newOverlay();
}
