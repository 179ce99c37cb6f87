/*
 * Reads, sizes, writes and draws a versioned list of AreaOverlay segments. The bytes are a header
 * of three ints (length, version, count) followed by each segment's own bytes. read fills segments
 * from a buffer, size and write produce the same layout, and addToMap draws every segment on a
 * BaiduMap.
 */
package com.tortarix.navigation;

import com.baidu.mapapi.map.BaiduMap;

public class SegmentGroup
{
	public int version;
	public int count = 0;
	public AreaOverlay segments[] = null;

	public byte read(byte[] data, int offset)
	{
		int k = offset, size;
		size = NaviHelper.readInt(data, k);
		k += 4;
		version = NaviHelper.readInt(data, k);
		k += 4;
		count = NaviHelper.readInt(data, k);
		k += 4;
		segments = null;
		// A negative count, or a count larger than the bytes left, is rejected and leaves the
		// group empty.
		if (count < 0 || count > data.length - k)
		{
			count = 0;
			return 0;
		}
		if (count > 0)
		{
			segments = new AreaOverlay[count];
			for (int i = 0; i < count; i++)
			{
				segments[i] = new AreaOverlay();
				// AreaOverlay.read's result becomes the next offset, so it returns a position, not
				// a length.
				k = segments[i].read(data, k, version);
			}
		}
		return 0;
	}

	public int size()
	{
		int total = 12;
		// A trailing segment with fewer than three points is dropped by lowering count. write
		// calls size() first, so it omits that segment as well.
		if (count > 0 && segments[count - 1].pointCount < 3)
		{
			count--;
		}
		for (int i = 0; i < count; i++)
		{
			total += segments[i].byteSize();
		}
		return total;
	}

	public int write(byte[] data, int offset, int version)
	{
		int k = offset;
		NaviHelper.writeInt(data, k, size());
		k += 4;
		NaviHelper.writeInt(data, k, version);
		k += 4;
		NaviHelper.writeInt(data, k, count);
		k += 4;
		for (int i = 0; i < count; i++)
		{
			k = segments[i].write(data, k);
		}
		return k;
	}

	public void addToMap(BaiduMap map)
	{
		for (int i = 0; i < count; i++)
		{
			segments[i].draw(map);
		}
	}
}
