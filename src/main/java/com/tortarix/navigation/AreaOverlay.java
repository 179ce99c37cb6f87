/*
 * Stores a map area as an outline polygon with one flag byte per point, an optional label path and
 * label text, and drawing styles. It writes itself to a byte buffer and reads itself back, and it
 * draws itself on a Baidu map. byteSize gives the room that write needs. write and read walk the
 * same field order and both return the offset just past the record. Coordinates are integers in
 * 1e-5 degree units, and y holds the negated latitude.
 */
package com.tortarix.navigation;

import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.tortarix.hxcamera.CameraHub;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class AreaOverlay
{
	Rect bounds = new Rect();
	public int pointCount;
	public Point[] outline = null;
	public String label = null;

	/**
	 * When labelPointCount is above 1, draw rotates the label along labelPath, from its first
	 * point to its last.
	 */
	public int labelPointCount;
	public Point[] labelPath = null;
	public int priority = 0;
	public int fillColor = -1;
	public int strokeColor = 0;
	public int strokeWidth = 2;
	/**
	 * Holds one byte per outline point: read allocates it together with outline, and write copies
	 * exactly pointCount bytes from it.
	 */
	byte[] pointFlags = null;

	public int byteSize()
	{
		// The base 25 covers six 4-byte integers (two counts, priority, two colors and the width)
		// plus one byte. For 3 outline points, no label path and a 4-byte label, the size is 25 +
		// 24 + 3 + 4 = 56.
		int len = 25;
		len += this.pointCount * 8;
		len += this.pointCount;
		len += NaviHelper.gbkLength(label);
		len += this.labelPointCount * 8;
		return len;
	}
	public int write(byte[] data, int off)
	{
		// Field order must match read exactly: outline count and points, flags, label-path count
		// and points, label, priority, fill, stroke color, stroke width.
		NaviHelper.writeInt(data, off, pointCount);
		off += 4;
		for(int i = 0; i < pointCount; i++)
		{
			NaviHelper.writeInt(data, off, outline[i].x);
			off += 4;
			NaviHelper.writeInt(data, off, outline[i].y);
			off += 4;
		}
		if (pointCount > 0)
		{
			NaviHelper.copyBytes(data, off, pointFlags, 0, pointCount);
			off += pointCount;
		}
		NaviHelper.writeInt(data, off, labelPointCount);
		off += 4;
		for(int i = 0; i < labelPointCount; i++)
		{
			NaviHelper.writeInt(data, off, labelPath[i].x);
			off += 4;
			NaviHelper.writeInt(data, off, labelPath[i].y);
			off += 4;
		}
		off += NaviHelper.writeGbkString(data, off, label);
		NaviHelper.writeInt(data, off, priority);
		off += 4;
		NaviHelper.writeInt(data, off, fillColor);
		off += 4;
		NaviHelper.writeInt(data, off, strokeColor);
		off += 4;
		NaviHelper.writeInt(data, off, strokeWidth);
		off += 4;
		return off;
	}
	public int read(byte[] data, int off, int ver)
	{
		pointCount = NaviHelper.readInt(data, off);
		off += 4;
		outline = null;
		pointFlags = null;
		if (pointCount > 0)
		{
			outline = new Point[pointCount];
			for(int i = 0; i < pointCount; i++)
			{
				outline[i] = new Point();
				outline[i].x = NaviHelper.readInt(data, off);
				off += 4;
				outline[i].y = NaviHelper.readInt(data, off);
				off += 4;
			}
			pointFlags = new byte[pointCount];
			NaviHelper.copyBytes(pointFlags, 0, data, off, pointCount);
			off += pointCount;
		}
		this.labelPointCount = NaviHelper.readInt(data, off);
		off += 4;
		labelPath = null;
		if (this.labelPointCount > 0)
		{
			labelPath = new Point[this.labelPointCount];
			for(int i = 0; i < labelPointCount; i++)
			{
				labelPath[i] = new Point();
				labelPath[i].x = NaviHelper.readInt(data, off);
				off += 4;
				labelPath[i].y = NaviHelper.readInt(data, off);
				off += 4;
			}
		}
		// The counted length includes the terminator, so 1 means an empty label, which is stored
		// as null, and len - 1 bytes are decoded as GBK; off still advances by the full len.
		short len = (short)NaviHelper.cStringLength(data, off);
		if (len > 1)
		{
			try
			{
				label = new String(data, off, len - 1, "gbk");
			}
			catch(UnsupportedEncodingException e)
			{
				label = null;
			}
		}
		else
			label = null;
		off += len;
		priority = NaviHelper.readInt(data, off);
		off += 4;
		fillColor = NaviHelper.readInt(data, off);
		off += 4;
		strokeColor = NaviHelper.readInt(data, off);
		off += 4;
		strokeWidth = NaviHelper.readInt(data, off);
		off += 4;
		return off;
	}

	void draw(BaiduMap bdmap)
	{
		List<LatLng> ring  = new ArrayList<LatLng>();
		// Fewer than three points cannot form a polygon, so nothing is drawn, not even the label.
		if (pointCount < 3) return;
		for (int i = 0; i < pointCount; i++)
		{
			// Longitude is x / 1e5 and latitude is -y / 1e5; for example x=11640000 and y=-3990000
			// give latitude 39.9 and longitude 116.4 before the map conversion.
			ring.add(CameraHub.convertGpsToMap(new LatLng(-outline[i].y / 1e5, outline[i].x / 1e5)));
		}
		// Both colors keep their RGB bits and take alpha 0x30, so the stored alpha is ignored and
		// areas stay mostly transparent.
		bdmap.addOverlay(new PolygonOptions().points(ring)
			.stroke(new Stroke(5, (strokeColor & 0x00FFFFFF) | 0x30000000))
			.fillColor((fillColor & 0x00FFFFFF) | 0x30000000));
		//add area name
		if (this.label != null)
		{
			int cx, cy;
			float angle = 0;
			// With no usable label path, the label sits at the centre of the outline's bounding
			// box; cx and cy first collect the maxima.
			if (this.labelPointCount <= 1)
			{
				cx = outline[0].x;
				cy = outline[0].y;
				int xmin = cx, ymin = cy;
				for (int i = 1; i < pointCount; i++)
				{
					if (xmin > outline[i].x) xmin = outline[i].x;
					if (cx < outline[i].x) cx = outline[i].x;
					if (ymin > outline[i].y) ymin = outline[i].y;
					if (cy < outline[i].y) cy = outline[i].y;
				}
				cx = (cx + xmin) / 2;
				// Negated so that cy is a latitude value, like the label-path branch below.
				cy = -(ymin + cy) / 2;
			}
			else
			{
				// Gives the rotation in degrees as atan2(dx, -dy) times 180/pi; a path from x=0 to
				// x=100 at equal y gives 90.
				angle = (float)(Math.atan2(labelPath[labelPointCount - 1].x - labelPath[0].x,
					labelPath[0].y - labelPath[labelPointCount - 1].y) * 57.29578);
				cx = labelPath[0].x;
				cy = -labelPath[0].y;
			}
			LatLng labelPos = CameraHub.convertGpsToMap(new LatLng(cy / 1e5, cx / 1e5));
			bdmap.addOverlay(new TextOptions().bgColor(0xAAFFFF00)
				.fontSize(24).fontColor(0xFFFF00FF)
				.text(this.label)
				.rotate(angle)
				.position(labelPos));
		}
	}
}
