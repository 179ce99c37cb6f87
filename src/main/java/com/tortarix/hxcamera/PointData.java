package com.tortarix.hxcamera;

/**
 * One point of the settings file: int x, int y, then a GBK name.
 */
class PointData {
	int x, y;
	String name;

	int parse(byte[] buf, int off, int remaining, short version) {
		x = CameraHub.readIntLE(buf, off);
		y = CameraHub.readIntLE(buf, off + 4);
		int len = CameraHub.cstringLength(buf, off + 8);
		name = CameraHub.readGbkString(buf, off + 8, len);
		// Returns the offset just past the counted name bytes; e.g. off 10, len 4 gives 22.
		return off + 8 + len;
	}
}
