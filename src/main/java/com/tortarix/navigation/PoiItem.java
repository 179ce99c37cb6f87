/*
 * Holds one point of interest: position, text fields, a '^'-separated list of '|'-separated
 * picture entries, sector, arc and sweep geometry, radii and prompt flag bits. It reads and writes
 * itself as a length-prefixed record whose layout depends on a version number. Bits 0x10, 0x20,
 * 0x40 and 0x80 in flags mark remark, detail, tip and address as prompts, and the same bits in
 * uploadedFlags record which were already handled. countFlags, getPrompt, findPrompt, applyFlag
 * and deleteFiles all rely on this pairing. draw places the marker on a Baidu map, plus its
 * geometry in edit mode or for kind 90.
 */
package com.tortarix.navigation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.tortarix.hxcamera.RecordInfo;
import com.tortarix.hxcamera.CameraHub;
import com.tortarix.vh.hxcamera.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PoiItem
{
	/**
	 * x is longitude and y is the negated latitude, both in 1e-5 degree units, as draw's
	 * conversion shows.
	 */
	public Point position = new Point();
	public int width ;//屏幕上的宽度
	public int height ;

	public String title = null;
	String city  = null;
	String address = null;
	/**
	 * Entries are separated by '^' and fields by '|'; field 1 names the image file and field 5
	 * holds the marker set by markRouteFlag.
	 */
	public String pictures = null;
	public String remark = null;
	String detail = null;
	String tip = null;
	/**
	 * Sector, arc and sweep angles are bytes in which 90 stands for pi radians; equal start and
	 * end values, or a zero radius, skip drawing.
	 */
	byte sectorStart = 0;
	byte sectorEnd = 0;
	short sectorRadius = 0;
	byte arcStart = 0;
	byte arcEnd = 0;
	short arcRadius = 0;
	byte sweepStart = 0;
	byte sweepEnd = 0;
	short sweepRadius = 0;
	int kind = 0;
	/**
	 * In draw, kind 90 uses innerRadius for a 36-vertex ring; other kinds use both radii for
	 * circles.
	 */
	short outerRadius = 1;
	short innerRadius = 10;
	byte flags = 0;
	String tag = null;
	/**
	 * Uses the same bit layout as flags; a set bit means that prompt was already handled and is
	 * skipped unless the caller asks to recheck or clear.
	 */
	public byte uploadedFlags = 0;//是否报过或操作过

	int stamp;
	long lastSeen;
	int serial = 0;

	public int countFlags(boolean recheck)
	{
		// Starts from CameraHub's count of pending picture entries, then adds one for each prompt
		// bit set in flags and still clear in uploadedFlags, or for each set bit when recheck is
		// true.
		int count = CameraHub.countPendingEntries(pictures, recheck);

		if ((flags & 0x10) != 0 && (recheck || (uploadedFlags & 0x10) == 0))
			count++;
		if ((flags & 0x20) != 0 && (recheck || (uploadedFlags & 0x20) == 0))
			count++;
		if ((flags & 0x40) != 0 && (recheck || (uploadedFlags & 0x40) == 0))
			count++;
		// flags is a byte, so bit 0x80 sign-extends and the 0xFFFFFF80 mask is nonzero exactly
		// when that bit is set.
		if ((flags & 0xFFFFFF80) != 0 && (recheck || (uploadedFlags & 0xFFFFFF80) == 0))
			count++;
		return count;
	}
	public int write(byte[] data, int off)
	{
		// The record starts with its own byteSize, and the method returns that length rather than
		// the end offset, so callers advance by it.
		int len = byteSize();
		NaviHelper.writeInt(data, off, len);
		off += 4;
		NaviHelper.writeInt(data, off, position.x);
		off += 4;
		NaviHelper.writeInt(data, off, position.y);
		off += 4;
		off += NaviHelper.writeGbkString(data, off, pictures);
		off += NaviHelper.writeGbkString(data, off, title);
		off += NaviHelper.writeGbkString(data, off, city);
		off += NaviHelper.writeGbkString(data, off, address);
		off += NaviHelper.writeGbkString(data, off, remark);
		off += NaviHelper.writeGbkString(data, off, detail);
		NaviHelper.writeInt(data, off, stamp);
		off += 4;
		data[off++] = sectorStart;
		data[off++] = sectorEnd;
		NaviHelper.writeShort(data, off, sectorRadius);
		off += 2;
		data[off++] = arcStart;
		data[off++] = arcEnd;
		NaviHelper.writeShort(data, off, arcRadius);
		off += 2;
		NaviHelper.writeInt(data, off, kind);
		off += 4;
		NaviHelper.writeShort(data, off, outerRadius);
		off += 2;
		NaviHelper.writeShort(data, off, innerRadius);
		off += 2;
		off += NaviHelper.writeGbkString(data, off, tip);
		data[off++] = sweepStart;
		data[off++] = sweepEnd;
		NaviHelper.writeShort(data, off, sweepRadius);
		off += 2;
		data[off++] = flags;
		off += NaviHelper.writeGbkString(data, off, tag);
		data[off++] = uploadedFlags;
		// serial is the final field, so off is not advanced after it.
		NaviHelper.writeInt(data, off, serial);
		return len;
	}

	public int read(byte[] data, int off, byte ver)
	{
		// The prefix counts the whole record and is returned, so callers can step to the next
		// record even when an older version carries fewer fields.
		int size = ver >= 6 ? NaviHelper.readInt(data, off) : NaviHelper.readShort(data, off);//4bytes from v6
		off += ver >= 6 ? 4 : 2;
		// coordinates are stored little-endian
		position.x = (data[off] & 0xff) + ((data[off + 1] & 0xff) << 8) + ((data[off + 2] & 0xff) << 16) + ((data[off + 3] & 0xff) << 24);
		off += 4;
		position.y = (data[off] & 0xff) + ((data[off + 1] & 0xff) << 8) + ((data[off + 2] & 0xff) << 16) + ((data[off + 3] & 0xff) << 24);
		off += 4;
		try
		{
			// Each string is null-terminated GBK: a counted length of 1 is stored as null, and off
			// always advances past the terminator.
			if (ver > 2)
			{
				short len = (short)NaviHelper.cStringLength(data, off);
				pictures = len > 1 ? new String(data, off, len - 1, "gbk") : null;
				off += len;
			}
			short strLen = (short)NaviHelper.cStringLength(data, off);
			title = strLen > 1 ? new String(data, off, strLen - 1, "gbk") : null;
			off += strLen;
			strLen = (short)NaviHelper.cStringLength(data, off);
			city = strLen > 1 ? new String(data, off, strLen - 1, "gbk") : null;
			off += strLen;
			strLen = (short)NaviHelper.cStringLength(data, off);
			address = strLen > 1 ? new String(data, off, strLen - 1, "gbk") : null;
			off += strLen;
			strLen = (short)NaviHelper.cStringLength(data, off);
			remark = strLen > 1 ? new String(data, off, strLen - 1, "gbk") : null;
			off += strLen;
			strLen = (short)NaviHelper.cStringLength(data, off);
			detail = strLen > 1 ? new String(data, off, strLen - 1, "gbk") : null;
			off += strLen;
			// Fields were added over versions: stamp after 4, kind and radii after 1, tip, sweep
			// and flags after 3, and tag, uploadedFlags and serial from 6; older records leave the
			// later fields with their previous values, except tag and uploadedFlags, which are
			// reset.
			if (ver > 4)
			{
				stamp = NaviHelper.readInt(data, off);
				off += 4;
			}
			sectorStart = data[off++];
			sectorEnd = data[off++];
			sectorRadius = NaviHelper.readShort(data, off);
			off += 2;
			arcStart = data[off++];
			arcEnd = data[off++];
			arcRadius = NaviHelper.readShort(data, off);
			off += 2;
			if (ver > 1)
			{
				kind = NaviHelper.readInt(data, off);
				off += 4;
				outerRadius = NaviHelper.readShort(data, off);
				off += 2;
				innerRadius = NaviHelper.readShort(data, off);
				off += 2;
			}
			if (ver > 3)
			{
				strLen = (short)NaviHelper.cStringLength(data, off);
				tip = strLen > 1 ? new String(data, off, strLen - 1, "gbk") : null;
				off += strLen;
				sweepStart = data[off++];
				sweepEnd = data[off++];
				sweepRadius = NaviHelper.readShort(data, off);
				off += 2;
				flags = data[off++];
			}
			tag = null;
			uploadedFlags = 0;
			if (ver >= 6)
			{
				strLen = (short)NaviHelper.cStringLength(data, off);
				tag = strLen > 1 ? new String(data, off, strLen - 1, "gbk") : null;
				off += strLen;
				uploadedFlags = data[off++];
				serial = NaviHelper.readInt(data, off);
				off += 4;
			}
		}
		catch (UnsupportedEncodingException e)
		{
		}
		// An encoding failure stops decoding early, but the size from the prefix is still
		// returned, so the caller's next offset is right.
		return size;
	}

	public RecordInfo getPrompt(byte fltrFlag, boolean clear)
	{
		RecordInfo prompt = null;
		// Builds a prompt only when fltrFlag's bit is set in flags and either clear is true or the
		// bit is still clear in uploadedFlags; indexes 14 to 17 pair with remark, detail, tip and
		// address.
		if ((flags & fltrFlag) != 0 && (clear || (uploadedFlags & fltrFlag) == 0))
		{
			prompt = new RecordInfo();
			switch (fltrFlag)
			{
				// This constant is (byte)0x80, i.e. -128, the byte value callers pass for the
				// address bit.
				case (byte)(0xFFFFFF80 & 0xFFFFFFFF):
					prompt.index = 17;
					prompt.name = address;
					break;
				case 0x10:
					prompt.index = 14;
					prompt.name = remark;
					break;
				case 0x20:
					prompt.index = 15;
					prompt.name = detail;
					break;
				case 0x40:
					prompt.index = 16;
					prompt.name = tip;
					break;
			}
		}
		return prompt;
	}

	public RecordInfo findPrompt(int from, short pos, boolean clear)
	{
		RecordInfo prompt = null;
		// Walks a fixed order of stages and returns the first prompt found: picture entries
		// through CameraHub.findNavItem with 3, then 4, then 5, then remark, detail, tip and
		// address. The argument from names the stage to resume at, and pos is used only by stages
		// 11 to 13; each later stage restarts at 0. Values 0 and 7 begin at stage 10, and any
		// unlisted value returns null.
		switch (from)
		{
			case 0:
			case 7:
				prompt = null;
				if (prompt == null)
					prompt = findPrompt(10, (short)0, clear);
				break;
			case 10:
				prompt = CameraHub.findNavItem(true, pictures, (short)0, 3, clear);
				if (prompt == null)
					prompt = findPrompt(11, (short)0, clear);
				break;
			case 11:
				// Stage 11 continues the search with 3 from pos, then starts the search with 4
				// from zero.
				prompt = CameraHub.findNavItem(true, pictures, pos, 3, clear);
				if (prompt == null)
				{
					prompt = CameraHub.findNavItem(true, pictures, (short)0, 4, clear);
					if (prompt == null)
						prompt = findPrompt(12, (short)0, clear);
				}
				break;
			case 12:
				prompt = CameraHub.findNavItem(true, pictures, pos, 4, clear);
				if (prompt == null)
				{
					prompt = CameraHub.findNavItem(true, pictures, (short)0, 5, clear);
					if (prompt == null)
					{
						prompt = findPrompt(13, (short)0, clear);
					}
				}
				break;
			case 13:
				prompt = CameraHub.findNavItem(true, pictures, pos, 5, clear);
				if (prompt == null)
				{
					prompt = getPrompt((byte)0x10, clear);
					if (prompt == null)
						prompt = findPrompt(14, (short)0, clear);
				}
				break;
			case 14:
				prompt = getPrompt((byte)0x20, clear);
				if (prompt == null)
					prompt = findPrompt(15, (short)0, clear);
				break;
			case 15:
				prompt = getPrompt((byte)0x40, clear);
				if (prompt == null)
					prompt = findPrompt(16, (short)0, clear);
				break;
			case 16:
				prompt = getPrompt((byte)(0xFFFFFF80 & 0xFFFFFFFF), clear);
				break;
		}
		return prompt;
	}


	public void resetSize()
	{
		width = 0;
		height = 0;
	}
	public void markRouteFlag(int entry, int flag)
	{
		// Rewrites picture entry number entry: flag 5 sets its sixth field to 1, and other flags
		// set that field index; for example "a|b|c|d|e" with flag 2 becomes "a|b|1|d|e|0". Entries
		// with fewer than five fields, or an index past the list, are left alone.
		if (entry >= 0)
		{
			String[] entries = NaviHelper.splitString(pictures, "^");
			String result = "0";
			if (entries != null && entries.length > entry)
			{
				String[] fields = NaviHelper.splitString(entries[entry], "|");
				if (fields.length > 5)
					result = fields[5];
				if (fields.length >= 5)
				{
					if (flag == 5)
						result = "1";
					else
						fields[flag] = "1";

					// The entry is rebuilt from exactly six fields, with the sixth defaulting to
					// "0" when absent.
					String line = fields[0]+"|"+fields[1]+"|"+fields[2]+"|"+fields[3]+"|"+fields[4]+"|"+result;
					String route = "";
					for (short i = 0; i < entries.length; ++i)
					{
						if (i != 0)
							route += "^";
						if (i == entry)
							route += line;
						else
							route += entries[i];
					}
					pictures = route;
				}
			}
		}
	}

	public void draw(Activity act, BaiduMap bdmap, RouteEntry sel, Rect rcScreen, String requestDir, int index, Handler handler, boolean selected , boolean edit, short entryIndex
 , double scaleX, double scaleY)
	{
		// Does nothing unless position lies inside rcScreen in the same stored units; otherwise it
		// adds the marker, records its scaled on-screen size, and draws circles and arcs.
		if (position.x <= rcScreen.right && position.x >= rcScreen.left
			&& position.y >= rcScreen.top && position.y <= rcScreen.bottom)
		{
			LatLng geoPt = CameraHub.convertGpsToMap(new LatLng(-position.y / 100000.0, position.x / 100000.0));
			String fileName = null;
			String[] entries = NaviHelper.splitString(pictures, "^");
			if (entries != null)
			{
				// An out-of-range entryIndex is clamped to the last picture entry, whose thumbnail
				// name is '_' plus field 1.
				if (entryIndex >= entries.length)
					entryIndex = (short)(entries.length - 1);
				String[] fields = NaviHelper.splitString(entries[entryIndex], "|");
				if (fields.length > 1)
				{
					fileName = "_" + fields[1];
				}
			}
			Bitmap icon = NaviHelper.addKeypointMarker(act, bdmap, 5,
				geoPt, title, requestDir, fileName, 10, kind, handler, true, kind != 90, index
				, entryIndex);
			if (icon != null)
			{
				width = (int)(icon.getWidth() * scaleX);
				height = (int)(icon.getHeight() * scaleY);
			}
			// Selected items add red (0xFF0000) to the circle and arc colors.
			int color = selected ? 255 << 16 : 0;
			if (innerRadius > 0 && (kind == 90 || edit))
			{
				List<LatLng> circlePoints = new ArrayList<LatLng>();
				// Longitude offsets are divided by cos(latitude) so the ring, stepping 10 degrees
				// per vertex, stays round; an innerRadius of 100 spans 0.001 degrees of latitude.
				double cosLat = Math.cos(geoPt.latitude / 180 * Math.PI);
				double circleAngle = 0;
				double angleStep = Math.PI * 2 / 36;
				if (kind == 90)
				{
					for (int i = 0; i < 36; i++)
					{
						LatLng point = new LatLng(geoPt.latitude + Math.sin(circleAngle) * innerRadius / 100000.0,
							geoPt.longitude + Math.cos(circleAngle) * innerRadius / 100000.0 / cosLat);
						circlePoints.add(point);
						circleAngle = circleAngle + angleStep;
					}
					bdmap.addOverlay(new PolygonOptions().points(circlePoints).stroke(new Stroke(5, 0xAA00FF00)).fillColor(0x80FFFF00));

					if (edit)
					{
						Drawable d = act.getResources().getDrawable(R.drawable.circle);
						Bitmap bitmapCircle = ((BitmapDrawable)d).getBitmap();
						if (bitmapCircle != null)
						{
							bitmapCircle = CameraHub.scaleBitmapTo(bitmapCircle, 24.0 * NaviHelper.getScale());
							BitmapDescriptor dot = BitmapDescriptorFactory.fromBitmap(bitmapCircle);
							// four draggable handles on the circle, a quarter turn apart
							double angle = 0;
							for (int i = 0; i < 4; i++)
							{
								LatLng handlePos = new LatLng(geoPt.latitude + Math.sin(angle) * innerRadius / 100000.0,
									geoPt.longitude + Math.cos(angle) * innerRadius / 100000.0 / cosLat);
								// Each handle's title is "p1:" followed by index.
								Marker marker = (Marker)(bdmap.addOverlay(new MarkerOptions()
									.draggable(edit)
									.position(handlePos)
									.icon(dot).title("p1:" + index)));
								marker.setAnchor(0.5f, 0.5f);
								angle += Math.PI / 2;
							}
						}
					}
				}
				else
				{
					bdmap.addOverlay(new CircleOptions().fillColor(0xff00ff00 | color)
						.center(geoPt).stroke(new Stroke(5, 0xAA000000))
						.radius(innerRadius));
				}
			}
			if (kind != 90 && edit)//不是圆形框或标注可为编辑状态
			{
				if (outerRadius > 0)
				{
					bdmap.addOverlay(new CircleOptions().fillColor(0xff0000ff | color)
						.center(geoPt).stroke(new Stroke(5, 0xAA000000))
						.radius(outerRadius));
				}
				List<LatLng> alreadyPts = new ArrayList<LatLng>();
				alreadyPts.add(geoPt);
				// Byte angles convert as value / 90 * pi, so 45 gives pi/2; each arc type adds its
				// own color bits to the selection red.
				if (arcStart != arcEnd && arcRadius > 0)
					NaviHelper.drawArc(bdmap, color | 0x8080, geoPt, arcRadius,
						(float)(arcStart / 90.0 * 3.1415926), (float)(arcEnd / 90.0 * 3.1415926));

				if (this.sectorStart != sectorEnd && sectorRadius > 0)
					NaviHelper.drawArc(bdmap, color | 0x8000, geoPt, sectorRadius,
						(float)(this.sectorStart / 90.0 * 3.1415926),
						(float)(sectorEnd / 90.0 * 3.1415926));

				if (sweepStart != sweepEnd && sweepRadius > 0)
					NaviHelper.drawArc(bdmap, color | 0x80, geoPt, sweepRadius,
						(float)(sweepStart / 90.0 * 3.1415926),
						(float)(sweepEnd / 90.0 * 3.1415926));
			}
		}
	}
	public void applyFlag(String upload, byte flag)
	{
		// Marks flag as handled only when upload matches, ignoring case, the field that flag
		// selects; an unknown flag or a null field changes nothing.
		String compare = "";
		switch (flag)
		{
			case 0x10:
				compare = this.remark;
				break;
			case 0x20:
				compare = this.detail;
				break;
			case 0x40:
				compare = this.tip;
				break;
			case (byte)0xFFFFFF80:
				compare = this.address;
				break;
		}
		if (compare != null && upload != null && compare.equalsIgnoreCase(upload))
			uploadedFlags |= flag;
	}

	public void deleteFiles()
	{
		// Deletes from NaviHelper.wavDir each flagged prompt field's file when its name is longer
		// than three characters. Then, for each picture entry with more than two fields, it
		// deletes the image named by field 1 and its '_'-prefixed thumbnail.
		if ((flags & (byte)(0xFFFFFF80 & 0xFFFFFFFF)) != 0 && address != null && address.length() > 3)
			NaviHelper.deleteFile(NaviHelper.wavDir, address);
		if ((flags & 0x10) != 0 && remark != null && remark.length() > 3)
			NaviHelper.deleteFile(NaviHelper.wavDir, remark);
		if ((flags & 0x20) != 0 && detail != null && detail.length() > 3)
			NaviHelper.deleteFile(NaviHelper.wavDir, detail);
		if ((flags & 0x40) != 0 && tip != null && tip.length() > 3)
			NaviHelper.deleteFile(NaviHelper.wavDir, tip);

		String[] entries = NaviHelper.splitString(pictures, "^");
		if (entries != null && entries.length > 0)
		{
			for (int i = 0; i < entries.length; i++)
			{
				String[] fields = NaviHelper.splitString(entries[i], "|");
				if (fields != null && fields.length > 2)
				{
					NaviHelper.deleteFile(NaviHelper.imagesDir, fields[1]);
					NaviHelper.deleteFile(NaviHelper.thumbDir, "_" + fields[1]);
				}
			}
		}
	}

	public int byteSize()
	{
		// fixed-size fields plus the null-terminated gbk strings
		int sz = 37;
		// The base 37 is the 4-byte length plus x, y, stamp and kind (20), three angle pairs with
		// their radii (12), two radius shorts (4) and the flags byte. Each string adds one
		// terminator byte, and the tag line also adds uploadedFlags (1) and serial (4).
		sz += NaviHelper.gbkLength(pictures) + 1;
		sz += NaviHelper.gbkLength(title) + 1;
		sz += NaviHelper.gbkLength(city) + 1;
		sz += NaviHelper.gbkLength(address) + 1;
		sz += NaviHelper.gbkLength(remark) + 1;
		sz += NaviHelper.gbkLength(detail) + 1;
		sz += NaviHelper.gbkLength(tip) + 1;
		sz += (NaviHelper.gbkLength(tag) + 1)
			+ 1 + 4;

		return sz;
	}
}
