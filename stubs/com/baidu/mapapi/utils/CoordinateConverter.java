// Stand-in for the Baidu map SDK's CoordinateConverter: the stand-in map draws in GPS coordinates,
// so a converted point is the point itself.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
	public enum CoordType { GPS, COMMON }

	private LatLng point;

	/**
	 * The type is ignored; the SDK shifts into Baidu coordinates.
	 */
	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng p) {
		point = p;
		return this;
	}

	public LatLng convert() {
		return point;
	}
}
