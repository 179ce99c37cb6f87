/*
 * Models one route line whose vertices are an absolute startPoint, an absolute endPoint and
 * pointCount - 2 short deltas for the points between. readFrom decodes a record of a given format
 * version, and writeTo encodes the current state in the newest layout, sized by computeSize. draw
 * puts the line, optional draggable vertex markers and a per-character name label onto a BaiduMap.
 * Edits go through movePoint, which rewrites deltas and may insert vertices, then recomputes
 * length and bounds and drags nearby label records along. Names are resolved through nameTable,
 * and labels and overlays go into lists held by NaviHelper.
 */
package com.tortarix.navigation;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.tortarix.hxcamera.CameraHub;
import com.tortarix.vh.hxcamera.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BusLine {
	final int formatMajor = 1;
	final int formatMinor = 1;
	final int defaultCapacity = 10;

	/**
	 * Turns labelIndex into a name in draw and turns old-version name strings into indices in
	 * readFrom; it starts null, so it has to be assigned before either is used on such data.
	 */
	RouteGuide nameTable = null;
	
    public byte lineType;
    public Rect bounds = new Rect();
    /**
     * Records keep these distances at a resolution of 10 (see writeTo), so a value such as 37
     * reads back as 30.
     */
    public short endMinDistance = 10;
    public short startMinDistance = 10;
    public short endHintDistance = 0;
    public short startHintDistance = 0;
    /**
     * Padding added to every side of bounds by updateBounds; updateLength lowers it for short
     * lines.
     */
    public short scaleLevel = 10;
    
    public Point startPoint = new Point();
    public Point endPoint = new Point();
    /**
     * Counts every vertex including startPoint and endPoint; offsets holds pointCount - 2 entries.
     */
    public short pointCount = 0;
    /**
     * Kept in 3 bytes in a record and recomputed by updateLength whenever bounds are updated.
     */
    public int length = 0;  //线路长度
    
    public boolean highlighted = false;
    public boolean dashed = false;
    public boolean isLast = false;
    public boolean selected = false;

    /**
     * offsets[i] is the step from vertex i to vertex i + 1, so vertex k is startPoint plus the
     * first k steps; the step into endPoint is never stored.
     */
    public ShortPair[] offsets = null;

    /**
     * -1 means no name; draw labels the line only when this is 0 or more.
     */
    public short labelIndex = -1;  //端点名的索引号
    /**
     * Null or 5 bytes: a non-zero first byte marks a style, and styles built from version below 3
     * data hold a name index from nameTable in bytes 1 to 4.
     */
    byte[] startStyle = null;
    public byte speedLimit;
    byte[] endStyle = null;
    public byte startFollowFactor;
    public byte endFollowFactor;
    public byte turnTypes;
    /**
     * Label block: byte 0 is the record count n, then n records of 13 bytes whose first 8 are the
     * x and y ints read by findNearbyIndex and movePoints; total size n * 13 + 1.
     */
    public byte[] startLabels = null;
    byte[] endLabels = null;
    /**
     * Scratch cursor that draw reuses while summing offsets.
     */
    Point origin = new Point();
    public String name = null;
    String remark = null;
    byte mark = 1;
    byte extraFlag = 0;

    /**
     * Stop data sits in parallel arrays of length stopCount (subStopCount for the sub-stop set),
     * written and read as types, all A ranks, all B ranks, then names.
     */
    byte stopCount = 0;
    byte subStopCount = 0;
    byte[] stopTypes = null;
    byte[] subStopTypes = null;
    short[] stopRanksA = null;
    short[] subStopRanksA = null;
    short[] stopRanksB = null;
    short[] subStopRanksB = null;
    String[] stopNames = null;
    String[] subStopNames = null;
    
    public BusLine() {
	}
    
    /**
     * Places text along the line one character at a time in NaviHelper.entries, stepping along
     * longitude when the line spans more longitude than latitude and along latitude otherwise.
     * Returns false for null or empty text, text already in entries, or a span too short, and true
     * in every other case, even when an overlap made it drop the label.
     */
    private boolean drawLabel(BaiduMap map, String text, LatLng[] lngs, float charSize, int step) {
    	if (text == null) return false;

    	// One RouteEntry is reused for every character and for the closing whole-text entry, so
    	// name is set only around each add call.
    	RouteEntry route = new RouteEntry();
    	double lonSpan = Math.abs(lngs[pointCount - 1].longitude - lngs[0].longitude);
        double latSpan = Math.abs(lngs[pointCount - 1].latitude - lngs[0].latitude);
        route.bounds = new Bounds();
        route.fontSize = (byte) charSize;
        route.color = Color.BLACK;
        route.fontName = "宋体";
        route.kind = 0;

   	    int i, n = text.length();
   	    if (n == 0) return false;
   	    
   	    if (NaviHelper.entries.containsName(text)) return false;

   	    boolean isLabelled = false;
   	    
	    if (lonSpan >= latSpan) {
	    	if (lonSpan < charSize) return false;
	    	// Reverses lngs in place so longitudes rise from index 0; this changes the caller's
	    	// array, whose polyline was already built from a separate list.
	    	if (startPoint.x > endPoint.x) {
	    	    LatLng tmp;
				for (i = 0; i < pointCount / 2; i++) {
	    	      tmp = lngs[i];
	    	      lngs[i] = lngs[pointCount - 1 - i];
	    	      lngs[pointCount - 1 - i] = tmp;
	    	    }
	    	}
	    	// Gap between characters, capped at step; e.g. span 100, 4 characters, charSize 10,
	    	// step 3: w = (100 - 32) / 4 = 17, capped to 3, and the first character starts (100 -
	    	// 32 - 9) / 2 = 29.5 past lngs[0], which centres the run.
	    	int w = (int)((lonSpan - n * charSize * 0.8) / n);
	    	if (w > step) w = step;
	    	double d = lngs[0].longitude + (lonSpan - n * charSize * 0.8 - (n - 1) * w) / 2.0;
	    	boolean noOverlapping = true;
	    	int k = 1;
	        // k only moves forward across characters, which works because d only grows.
	        for (i = 0; i < n; i++) {
	    		boolean isEnd = false;
	        	for (; k < pointCount; k++) {
					if (lngs[k].longitude > d) {
						break;
					}					
				}
	        	// Walking past the last vertex means the text does not fit on the line.
	        	if (k >= pointCount) {
					isEnd = true;
				}
	        	else {
					// Latitude at longitude d, interpolated linearly on the segment from vertex k
					// - 1 to k.
					double dy = (lngs[k].latitude - lngs[k - 1].latitude) * (d - lngs[k - 1].longitude)
					          / (lngs[k].longitude - lngs[k - 1].longitude) + lngs[k - 1].latitude;
					// The box is offset by +4 on left and -4 on top, and is fontSize * 0.8 + 1
					// wide by fontSize + 1 high.
					route.bounds.left = (short)(d + 4);
					route.bounds.right = (short)(route.bounds.left + (route.fontSize * 0.8 + 1));
					route.bounds.top = (short)(dy - 4);
					route.bounds.bottom = (short)(route.bounds.top + (route.fontSize + 1));
					route.active = true;
					float margin = 0;
					// Only the first character is tested with an extra margin of 10 /
					// mapScaleRatio, so the label's start needs more clear space than the rest.
					if (i == 0) {
						margin = (float) (10.0 / NaviHelper.mapScaleRatio);
					}
					if (!NaviHelper.entries.intersects(route, margin)) {	// 判断有无重叠
			    	    route.name = text.substring(i, i + 1);
						NaviHelper.entries.add(route);
						route.name = null;
						isLabelled = true;
					}
					else {
						noOverlapping = false;
					}
	        	}
		        // On overlap or end of line the whole label is dropped; i is the number of
		        // characters this call has added so far, which is what shrink receives.
		        if (!noOverlapping || isEnd) {
		    	    isLabelled = false;
		    	    NaviHelper.entries.shrink(i);
		    	    break;
				}
			    // Advance by one character width, taken as 0.8 of its size, plus the gap.
			    d += charSize * 0.8 + w;
			}
	    }
	    else {
	    	// Vertically each character takes its full size rather than 0.8 of it, so the span
	    	// must cover n * charSize.
	    	if (latSpan < n * charSize) return false;	// 字符宽度不够
	    	if (lngs[0].latitude > lngs[pointCount - 1].latitude) {
	        	LatLng tmp;
	        	for (i = 0; i < pointCount / 2; i++) {
	        		tmp = lngs[i];
	        		lngs[i] = lngs[pointCount - 1 - i];
	        		lngs[pointCount - 1 - i] = tmp;
	        	}
	    	}
	    	// Same centring as the horizontal case, but the gap is cast to byte before it is
	    	// capped.
	    	byte w = (byte) ((latSpan - n * charSize) / n);
	    	if (w > step) w = (byte) step;
	    	double d = lngs[0].latitude + (latSpan - n * charSize - (n - 1) * w) / 2.0;
	    	boolean noOverlapping = true;
	    	int index = 1;
	    	for (i = 0; i < n; i++) {
	    		boolean isEnd = false;
	        	for (; index < pointCount; index++) {
	    			if (lngs[index].latitude > d) break;
	    		}
	        	if (index >= pointCount) {
	    			isEnd = true;
	    		}
	        	else {
		    		// Longitude at latitude d, interpolated linearly on the segment from vertex
		    		// index - 1 to index.
		    		double dx = (lngs[index].longitude - lngs[index - 1].longitude)
		    		         * (d - lngs[index - 1].latitude)
		    		         / (lngs[index].latitude - lngs[index - 1].latitude) + lngs[index - 1].longitude;
		    		route.bounds.left = (short)(dx + 4);
		    		route.bounds.right = (short)(route.bounds.left + (route.fontSize * 0.8 + 1));
		    		route.bounds.top = (short)(d - 4);
		    		route.bounds.bottom = (short)(route.bounds.top + (route.fontSize + 1));
		            route.active = true;  //可激活标签
		            float margin = 0;
		    		if (i == 0) {
		    			margin = (float) (10.0 / NaviHelper.mapScaleRatio);
					}
		    		if (!NaviHelper.entries.intersects(route, margin)) { // 判断有无重叠
		    		    route.name = text.substring(i, i + 1);
		    			NaviHelper.entries.add(route);
		    			route.name = null;
		    			isLabelled = true;
		    		}
		    		else {
		    			noOverlapping = false;
		    		}
	        	}
		    	if (!noOverlapping || isEnd) {
		    		isLabelled = false;
		    		NaviHelper.entries.shrink(i);
		    		break;
		    	}
	    		// Steps by the truncated fontSize rather than charSize.
	    		d += route.fontSize + w;
	    	}
	    }
	    
	    // Once every character fitted, one more inactive entry carries the full text, using the
	    // last character's bounds.
	    if (isLabelled) {
	    	route.name = text;
    	    route.active = false;  //整体不可激活
    	    NaviHelper.entries.add(route);
    	    route.name = null;
		}

        return true;
    }

    /**
     * Counts the bytes writeTo produces and must stay in step with it field by field; writeTo
     * stores this count as its first 4 bytes and returns it.
     */
    public int computeSize() {
	    // 35 covers the fixed fields: 4 length prefix, 1 flags, 2 pointCount, 2 scaleLevel, 16 for
	    // the two points, 3 length, 3 single-byte factors, 2 labelIndex, plus endFollowFactor and
	    // a one-byte empty start style.
	    int n = 35;
	    // A present start style takes 5 bytes in place of the 1 already counted.
	    if (startStyle != null && startStyle[0] != 0) n += 4;
	    if (endStyle != null) {
	    	if (endStyle[0] == 0) n++;
	    	else n += 5;
	    }
	    else n++;
	    // With compareDistance false findNearbyIndex only returns the block size n * 13 + 1; an
	    // absent block is one zero count byte.
	    if (startLabels != null) n += findNearbyIndex(startLabels, null, false, (short)0, null);
	    else n++;
	    if (endLabels != null) 	n += findNearbyIndex(endLabels, null, false, (short)0, null);
	    else n++;
	    // Four bytes per stored delta; a 2-point line stores none.
	    if (pointCount > 2) n += (pointCount - 2) * 4;
	    // The two packed distance shorts.
	    n += 4;
	    // Each string counts its GBK bytes plus one terminating byte.
	    n += NaviHelper.gbkLength(name) + 1;
	    n += NaviHelper.gbkLength(remark) + 1;
	    // The mark byte.
	    n++;
	    // Two count bytes, then per stop one type byte and two 2-byte ranks.
	    n += 2 + (stopCount + subStopCount) * 5;
	    int i, count;
	    for (i = 0, count = stopCount; i < count; i++) {
	    	n += NaviHelper.gbkLength(stopNames[i]) + 1;
	    }
	    for (i = 0, count = subStopCount; i < count; i++) {
	    	n += NaviHelper.gbkLength(subStopNames[i]) + 1;
	    }
    	
    	return n;
    }
    
    /**
     * Writes the layout that readFrom reads for version 9 and later; buf needs room for
     * computeSize() bytes from offset, and the return value is that size, not the end offset.
     */
    public int writeTo(byte[] buf, int offset) {
    	int entryLength = computeSize();
    	NaviHelper.writeInt(buf, offset, entryLength);
    	offset += 4;

    	buf[offset] = lineType;
    	// Flags share the byte with lineType, which readFrom masks to its low 5 bits.
    	if (highlighted) buf[offset] |= 0x20;
	    if (dashed) buf[offset] |= 0x40;
	    if (isLast)  buf[offset] |= 0x80;
	    offset++;
	    
    	NaviHelper.writeShort(buf, offset, pointCount);
    	offset += 2;
    	NaviHelper.writeShort(buf, offset, scaleLevel);
    	offset += 2;
    	NaviHelper.writeInt(buf, offset, startPoint.x);
    	offset += 4;
    	NaviHelper.writeInt(buf, offset, startPoint.y);
    	offset += 4;
    	NaviHelper.writeInt(buf, offset, endPoint.x);
    	offset += 4;
    	NaviHelper.writeInt(buf, offset, endPoint.y);
    	offset += 4;
    	// length is written as an int but only 3 bytes are kept: the cursor moves 3, so
    	// startFollowFactor overwrites the fourth, and readFrom reads the 3 bytes low byte first,
    	// so lengths must stay below 16777216.
    	NaviHelper.writeInt(buf, offset, length);
    	offset += 3;
    	
    	buf[offset++] = startFollowFactor;
    	buf[offset++] = speedLimit;
    	buf[offset++] = turnTypes;
    	
    	NaviHelper.writeShort(buf, offset, labelIndex);
    	offset += 2;
    	
    	short m;
    	if (startStyle != null && startStyle[0] != 0) {
    		// Only 5 bytes are copied; a style whose first byte is 0 is written as a single 0,
    		// like a null style.
    		System.arraycopy(startStyle, 0, buf, offset, 5);
    		offset += 5;
    	}
    	else buf[offset++] = 0;
    	if (startLabels != null) {
        	// m is the whole block size n * 13 + 1, count byte included.
        	m = findNearbyIndex(startLabels, null, false, (short)0, null);
        	System.arraycopy(startLabels, 0, buf, offset, m);
        	offset += m;
    	}
    	else buf[offset++] = 0;
    	
    	int i, count;
    	// A 2-point line writes no deltas, since count is then 0.
    	for (i = 0, count = pointCount - 2; i < count; i++) {
    		
    		NaviHelper.writeShort(buf, offset, offsets[i].dx);
    		offset += 2;
    		NaviHelper.writeShort(buf, offset, offsets[i].dy);
    		offset += 2;
    	}

    	buf[offset++] = endFollowFactor;
    	if (endStyle != null && endStyle[0] != 0) {
    		System.arraycopy(endStyle, 0, buf, offset, 5);
    		offset += 5;
    	}
    	else buf[offset++] = 0;
    	if (endLabels != null) {
        	m = findNearbyIndex(endLabels, null, false, (short)0, null);
        	System.arraycopy(endLabels, 0, buf, offset, m);
        	offset += m;
    	}
    	else buf[offset++] = 0;
    	
    	// Packs a min distance and a hint distance into one short as min / 10 * 1024 + hint / 10;
    	// e.g. endMinDistance 30, endHintDistance 50 gives 3 * 1024 + 5 = 3077, which readFrom
    	// turns back into 30 and 50.
    	NaviHelper.writeShort(buf, offset, (short)((endMinDistance & 0xFFFF) / 10 * 1024 + (endHintDistance & 0xFFFF) / 10 % 1024));
    	offset += 2;
    	// Start distances use the same packing; a min distance of 640 or more gives a quotient of
    	// 64 and no longer fits the 16 bits.
    	NaviHelper.writeShort(buf, offset, (short)((startMinDistance & 0xFFFF) / 10 * 1024 + (startHintDistance & 0xFFFF) / 10 % 1024));
    	offset += 2;
    	
    	offset += NaviHelper.writeGbkString(buf, offset, name);
    	offset += NaviHelper.writeGbkString(buf, offset, remark);
    	
    	buf[offset++] = mark;
    	buf[offset++] = stopCount;
    	if (stopCount > 0) {
			System.arraycopy(stopTypes, 0, buf, offset, stopCount);
			offset += stopCount;
			for (i = 0, count = stopCount; i < count; i++) {
				NaviHelper.writeShort(buf, offset, stopRanksA[i]);
				offset += 2;
			}
			for (i = 0, count = stopCount; i < count; i++) {
				NaviHelper.writeShort(buf, offset, stopRanksB[i]);
				offset += 2;
			}
			for (i = 0, count = stopCount; i < count; i++) {
				offset += NaviHelper.writeGbkString(buf, offset, stopNames[i]);
			}
		}
    	buf[offset++] = subStopCount;
    	if (subStopCount > 0) {
			System.arraycopy(subStopTypes, 0, buf, offset, subStopCount);
			offset += subStopCount;
			for (i = 0, count = subStopCount; i < count; i++) {
				NaviHelper.writeShort(buf, offset, subStopRanksA[i]);
				offset += 2;
			}
			for (i = 0, count = subStopCount; i < count; i++) {
				NaviHelper.writeShort(buf, offset, subStopRanksB[i]);
				offset += 2;
			}
			for (i = 0, count = subStopCount; i < count; i++) {
				offset += NaviHelper.writeGbkString(buf, offset, subStopNames[i]);
			}
		}

    	return entryLength;
    }

    /**
     * Decodes one record at offset, reading it by format version (fields appear or change layout
     * at versions 2, 3, 7, 8 and 9). Returns the length from the record header, which the caller
     * can use to step to the next record, not the count of bytes consumed here.
     */
    public int readFrom(byte[] buf, int offset, byte version) {
    	int i, n, total, count;
    	// From version 7 the length prefix is 4 bytes, before that 2.
    	if (version >= 7) {
			total = NaviHelper.readInt(buf, offset);
			offset += 4;
		}
		else {
			total = NaviHelper.readShort(buf, offset);
			offset += 2;
		}
    	this.lineType = (byte)(buf[offset] & 0x1F);
		this.highlighted = (buf[offset] & 0x20) == 0x20;
		this.dashed = (buf[offset] & 0x40) == 0x40;
		this.isLast = (buf[offset] & 0x80) == 0x80;
		offset++;
		
    	// Before version 3, pointCount and scaleLevel share one short: the top 3 bits s give
    	// scaleLevel (s + 1) * 5 and the low 13 bits give pointCount; e.g. 0x4005 gives scaleLevel
    	// 15 and pointCount 5.
    	if (version < 3) {
			short sz = NaviHelper.readShort(buf, offset);
			this.scaleLevel = (short)(((sz & 0xFFFF) >> 13) + 1);
			this.scaleLevel *= 5;
			this.pointCount = (short)(sz & 0x1FFF);
		}
		else {
			this.pointCount = NaviHelper.readShort(buf, offset);
	    	offset += 2;
	    	this.scaleLevel = NaviHelper.readShort(buf, offset);
		}
    	// Shared advance: it passes the single packed short in old versions and the scaleLevel
    	// short otherwise.
    	offset += 2;
    	this.startPoint.x = NaviHelper.readInt(buf, offset);
    	offset += 4;
    	this.startPoint.y = NaviHelper.readInt(buf, offset);
    	offset += 4;
    	this.endPoint.x = NaviHelper.readInt(buf, offset);
    	offset += 4;
    	this.endPoint.y = NaviHelper.readInt(buf, offset);
    	offset += 4;
    	// 3 bytes, low byte first; updateBounds at the end recomputes length from the points
    	// anyway.
    	this.length = ((int)buf[offset] & 0xFF)
    	            + (((int)buf[offset + 1] & 0xFF) << 8)
    	            + (((int)buf[offset + 2] & 0xFF) << 16);
		offset += 3;
		
		this.startFollowFactor = buf[offset++];
		this.speedLimit = buf[offset++];
		this.turnTypes = buf[offset++];

		//端点名的移植
		if (version >= 9) {
			// Versions 9 and later hold the name index directly; older ones hold the name as a
			// terminated GBK string.
			this.labelIndex = NaviHelper.readShort(buf, offset);
			offset += 2;
		}
		else {
			//取得端点名的字符串
			short uiNameLength = (short) NaviHelper.cStringLength(buf, offset);
			// The length counts the terminating byte, as the decode of length - 1 and the full
			// advance show, so only lengths above 1 carry text.
			if (uiNameLength > 1) {
				try {
					// Needs nameTable assigned; an unsupported encoding leaves labelIndex at -1.
					this.labelIndex = nameTable.indexOfPointName(new String(buf, offset, uiNameLength - 1, "gbk"));
				} catch (UnsupportedEncodingException e) {
					this.labelIndex = -1;
				}
			}
			else this.labelIndex = -1;
			offset += uiNameLength;
		}

		//端点样式
		this.startStyle = null;
		// Before version 3 the style is a name string, rebuilt as a 5-byte style: flag 1 plus the
		// index nameTable.addName returns.
		if (version < 3) {
			short uiNameLength = (short) NaviHelper.cStringLength(buf, offset);
			if (uiNameLength > 1) {
				String s = null;
				try {
					s = new String(buf, offset, uiNameLength - 1, "gbk");
				} catch (UnsupportedEncodingException e) {}
				int index = nameTable.addName(s);
			    this.startStyle = new byte[5];
			    this.startStyle[0] = 1;
			    NaviHelper.writeInt(this.startStyle, 1, index);
			}
			offset += uiNameLength;
		}
		else if (buf[offset] != 0) {
			// From version 3 a non-zero first byte means a 5-byte style; versions below 9 stored
			// 10 bytes here, so 5 more are skipped and bytes 3 and 4 are cleared.
			this.startStyle = new byte[5];
			NaviHelper.copyBytes(this.startStyle, 0, buf, offset, 5);
			offset += startStyle.length;
			if (version < 9) {
				this.startStyle[3] = this.startStyle[4] = 0;
				offset += 5;
			}
		}
		else offset++;

		//起点标记
		n = buf[offset];  //取标记数
		offset++;
		startLabels = null;
		if (n > 0) {
			// The rebuilt block keeps the count in byte 0 followed by 13-byte records.
			startLabels = new byte[n * 13 + 1];
			startLabels[0] = (byte) n;
			int index = 1;
			// Old records are 8 coordinate bytes and a name string; each becomes 8 coordinate
			// bytes, a flag byte of 1 and a 4-byte name index.
			if (version < 3) {
				while (n > 0) {
					n--;
					NaviHelper.copyBytes(startLabels, index, buf, offset, 8);
					index += 8;
					offset += 8;
					startLabels[index] = 1;
					index++;
					String s = null;
					short uiNameLength = (short) NaviHelper.cStringLength(buf, offset);
					try {
						s = new String(buf, offset, uiNameLength - 1, "gbk");
					} catch (UnsupportedEncodingException e) {}
					int lblIndex = nameTable.addName(s);
					NaviHelper.writeInt(startLabels, index, lblIndex);
					offset += uiNameLength;
					index += 4;
				}
			}
			else {
				NaviHelper.copyBytes(startLabels, index, buf, offset, n * 13);
				offset += n * 13;
				// For versions below 9 the last two bytes of each record (bytes 11 and 12 of it,
				// the tail of the name index slot) are zeroed, as is done to bytes 3 and 4 of the
				// styles.
				if (version < 9) {
					for (i = 0; i < n; i++) {
						startLabels[13 + i * 13] = startLabels[12 + i * 13] = 0;
					}
				}
			}
		}

    	// Deltas are 2 bytes each, low byte first, pointCount - 2 of them; offsets is left as it
    	// was when there are none.
    	if (pointCount > 2) {
    		offsets = new ShortPair[pointCount - 2];
	    	for (i = 0, count = pointCount - 2; i < count; i++) {
	    		offsets[i] = new ShortPair();
	    		offsets[i].dx = (short)(((int)buf[offset] & 0xFF) + (((int)buf[offset + 1] & 0xFF) << 8));
		    	offset += 2;
		    	offsets[i].dy = (short)(((int)buf[offset] & 0xFF) + (((int)buf[offset + 1] & 0xFF) << 8));
    	    	offset += 2;
	    	}
    	}
    	
    	// 文件版本2，增加了endStyle和endLabels
    	if (version > 1) {
    		// The end fields mirror the start fields in layout and in their version handling.
    		endFollowFactor = buf[offset++];

    		//端点样式
    		this.endStyle = null;
    		if (version < 3) {
    			short uiNameLength = (short) NaviHelper.cStringLength(buf, offset);
    			if (uiNameLength > 1) {
    				String s = null;
    				try {
						s = new String(buf, offset, uiNameLength - 1, "gbk");
					} catch (UnsupportedEncodingException e) {}
    				int lblIndex = nameTable.addName(s);
    			    this.endStyle = new byte[5];
    			    this.endStyle[0] = 1;
    			    NaviHelper.writeInt(this.endStyle, 1, lblIndex);
    			}
    			offset += uiNameLength;
    		}
    		else if (buf[offset] != 0) {
    			this.endStyle = new byte[5];
    			NaviHelper.copyBytes(this.endStyle, 0, buf, offset, 5);
    			offset += endStyle.length;
    			if (version < 9) {
					this.endStyle[3] = this.endStyle[4] = 0;
					offset += 5;
				}
    		}
    		else offset++;

    		//终点标记
    		endLabels = null;
    		n = buf[offset];  //取标记数
    		offset++;
    		if (n > 0) {
    			this.endLabels = new byte[n * 13 + 1];
    			this.endLabels[0] = (byte) n;
    			int index = 1;
    			if (version < 3) {
    				while (n > 0) {   //读取n个点标记
    					n--;
    					NaviHelper.copyBytes(endLabels, index, buf, offset, 8);
    					index += 8;
    					offset += 8;
        		    	this.endLabels[index] = 1;
        		    	index++;
        		    	String s = null;
    					short uiNameLength = (short) NaviHelper.cStringLength(buf, offset);
        		    	try {
    						s = new String(buf, offset, uiNameLength - 1, "gbk");
    					} catch (UnsupportedEncodingException e) {}
        		    	int lblIndex = nameTable.addName(s);  //标记名字符串
        		    	NaviHelper.writeInt(this.endLabels, index, lblIndex);
        		    	offset += uiNameLength;
        		    	index += 4;
					}
    			}
    			else {
    				NaviHelper.copyBytes(endLabels, index, buf, offset, n * 13);
    				offset += n * 13;
    				if (version < 9) {
						for (i = 0; i < n; i++) {
							endLabels[13 + i * 13] = endLabels[12 + i * 13] = 0;
						}
					}
    			}
    		}
    	}
    	
    	// Distances exist from version 3: plain min-distance shorts up to version 7, packed min
    	// and hint shorts from version 8; earlier versions leave these fields unchanged.
    	if (version >= 3) {
    		if (version >= 8) {
    			short sz = NaviHelper.readShort(buf, offset);
				offset += 2;
    			// The 0xFFFF mask reads the short as unsigned, so min distances up to 630 come
    			// back.
    			this.endMinDistance = (short)((0xFFFF & (int)sz) / 1024 * 10);
    			this.endHintDistance = (short)(((int)sz & 0xFFFF) % 1024 * 10);
    			sz = NaviHelper.readShort(buf, offset);
    			offset += 2;
    			this.startMinDistance = (short)((0xFFFF & (int)sz) / 1024 * 10);
    			this.startHintDistance = (short)(((int)sz & 0xFFFF) % 1024 * 10);
    		}
    		else {
    			this.endMinDistance = NaviHelper.readShort(buf, offset);
    			offset += 2;
    			this.startMinDistance = NaviHelper.readShort(buf, offset);
    			offset += 2;
    		}
    	}
    	
		// Versions before 7 carry no name, remark or mark, so these come out as null, null and 0.
		this.mark = 0;
		this.name = null;
		this.remark = null;
		if (version >= 7) {
			n = NaviHelper.cStringLength(buf, offset);
			this.name = NaviHelper.readGbkString(buf, offset, n);
			offset += n;
			n = NaviHelper.cStringLength(buf, offset);
			this.remark = NaviHelper.readGbkString(buf, offset, n);
			offset += n;
			this.mark = buf[offset++];
		}
		
		// Stop lists are read only from version 9, in the same order writeTo uses.
		if (version >= 9) {
			this.stopCount = buf[offset++];
			if (stopCount > 0) {
				stopTypes = new byte[stopCount];
				NaviHelper.copyBytes(stopTypes, 0, buf, offset, stopCount);
				offset += stopCount;
				stopRanksA = new short[stopCount];
				for (i = 0, count = stopCount; i < count; i++) {
					stopRanksA[i] = NaviHelper.readShort(buf, offset);
					offset += 2;
				}
				stopRanksB = new short[stopCount];
				for (i = 0, count = stopCount; i < count; i++) {
					stopRanksB[i] = NaviHelper.readShort(buf, offset);
					offset += 2;
				}
				stopNames = new String[stopCount];
				for (i = 0, count = stopCount; i < count; i++) {
					n = NaviHelper.cStringLength(buf, offset);
					stopNames[i] = NaviHelper.readGbkString(buf, offset, n);
					offset += n;
				}
			}
			this.subStopCount = buf[offset++];
			if (subStopCount > 0) {
				subStopTypes = new byte[subStopCount];
				System.arraycopy(buf, offset, subStopTypes, 0, subStopCount);
				offset += subStopCount;
				subStopRanksA = new short[subStopCount];
				for (i = 0, count = subStopCount; i < count; i++) {
					subStopRanksA[i] = NaviHelper.readShort(buf, offset);
					offset += 2;
				}
				subStopRanksB = new short[subStopCount];
				for (i = 0, count = subStopCount; i < count; i++) {
					subStopRanksB[i] = NaviHelper.readShort(buf, offset);
					offset += 2;
				}
				subStopNames = new String[subStopCount];
				for (i = 0, count = subStopCount; i < count; i++) {
					n = NaviHelper.cStringLength(buf, offset);
					subStopNames[i] = NaviHelper.readGbkString(buf, offset, n);
					offset += n;
				}
			}
		}
    	// Recomputes length and bounds from the decoded points, and may lower scaleLevel.
    	this.updateBounds();

    	return total;
    }
    
    public Point getPoint(short index) {
		return pointAt(offsets, pointCount, startPoint, endPoint, index);
	}
    
    /**
     * Builds vertex index by adding the first index deltas to ptStart; the last index returns
     * ptEnd directly because the step into it is not stored. E.g. with count 4, index 2 is ptStart
     * + d0 + d1 and index 3 is ptEnd. Each call sums from the start.
     */
    public Point pointAt(ShortPair[] pointOffsets, short count,
   		             Point ptStart, Point ptEnd, short index) {
    	Point point = new Point();
		if (index == count - 1) {
			point.x = ptEnd.x;
			point.y = ptEnd.y;
		}
		else {
			point.x = ptStart.x;
			point.y = ptStart.y;
			for (short i = 0; i < index; i++) {
				point.x += pointOffsets[i].dx;
				point.y += pointOffsets[i].dy;
			}
		}
		return point;
    }
    
    /**
     * With compareDistance false it only returns the byte size of a label block (n * 13 + 1, or 0
     * for a null block), and pt may be null. Otherwise it scans the 13-byte records for positions
     * closer than maxDistance to pt.
     */
    public short findNearbyIndex(byte[] buf, Point pt, boolean compareDistance,
			 short maxDistance, byte[] tableIndex) {
    	short n;
		int offset = 0, k, distance;
		Point p = new Point();
		if (buf != null) {
			n = buf[0];
			if (!compareDistance) { // 无需比较距离，直接统计字节数
				return (short)(n * 13 + 1);
			}

			// y holds the negated latitude times 100000 (as draw converts it), so this is the
			// cosine of the latitude; scaling x differences by it evens the two axes, e.g. at 30
			// degrees kx is about 0.866.
			double kx = Math.cos(pt.y / 18000000.0 * 3.1415926);  //转换为以米为单位

			// Both branches start at the first record; with tableIndex, its first element counts
			// the records passed.
			if (tableIndex != null) {
				tableIndex[0] = 0;
				offset = 1;
				k = n;
			}
			else {
				k = n;
				offset = 1;
			}
			
			while (k > 0) {
				k -= 1;
				if (compareDistance) {
					p.x = NaviHelper.readInt(buf, offset);
					p.y = NaviHelper.readInt(buf, offset + 4);
					distance = (int) Math.sqrt((double)(p.x - pt.x) * (p.x - pt.x) * kx * kx
                                      + (double)(p.y - pt.y) * (p.y - pt.y));
					// Without tableIndex every match overwrites pt, so pt ends on the last record
					// in range and the scan returns n * 13 + 1.
					if (distance < maxDistance) {
						pt.x = p.x;
						pt.y = p.y;
						// With tableIndex set, stops at the first label closer than maxDistance
						// and returns its byte offset; tableIndex[0] then holds the record number.
						// pt is overwritten with the label position.
						if (tableIndex != null) return (short)offset;
					}
				}
				offset += 13;
				if (tableIndex != null) tableIndex[0]++;
			}
		}
		return (short)offset;
    }

    /**
     * After vertex index moved from oldPos to (newX, newY), moves the label records along each
     * segment touching it: only the next vertex's segment for the start point, only the previous
     * one for the end point, both for a middle point.
     */
    public void refreshNeighbors(int index, Point oldPos, int newX, int newY) {
    	if (index == 0) {
    		transformAll(getPoint((short)(index + 1)), oldPos, newX, newY);
    	}
    	else {
    		transformAll(getPoint((short)(index - 1)), oldPos, newX, newY);
    		if (index < pointCount - 1)
    			transformAll(getPoint((short)(index + 1)), oldPos, newX, newY);
    	}
    }

    /**
     * Applies the same move to the start and end label blocks.
     */
    public void transformAll(Point neighbor, Point oldPos, int newX, int newY) {
    	movePoints(startLabels, neighbor, oldPos, newX, newY);
    	movePoints(endLabels, neighbor, oldPos, newX, newY);
    }

	/**
	 * Adds the line to map as a half-transparent polyline, in edit mode a draggable marker per
	 * vertex, then the name label; nothing is drawn with fewer than 2 points.
	 */
	public void draw(short lineIndex, Activity context, boolean selected, BaiduMap map, boolean editState) {
    	int index;
    	if (pointCount < 2) return;

    	LatLng[] lngs = new LatLng[pointCount];
    	RouteHolder route = new RouteHolder();
    	route.type = (byte) (lineType & 0x1F);
    	// Base style by line type and current scale; edit mode then replaces its colour.
    	Span style = NaviHelper.getLineStyle(route.type, NaviHelper.mapScaleRatio);

    	// In edit mode the colour marks what the line has: green for styles, blue for turnTypes,
    	// red for highlighted or when nothing is set; a selected line is always grey.
    	if (editState) {
    		style.color = 0;
    		if (startStyle != null && startStyle[0] != 0) {
    			style.color = 0xFF008F00;
    		}
    		if (endStyle != null && endStyle[0] != 0) {
    			style.color |= 0xFF007F00;
    		}
    	    if (turnTypes != 0) {
    	    	style.color |= 0xFF0000FF;
    	    }
    	    if (style.color == 0) style.color = 0xFFFF0000;
    	    if (highlighted) {
    	    	style.color |= 0xFFFF0000;
    	    }
    	    if (selected) {  //观察是否被刷选中
    	    	style.color = 0xFF808080;
    	    }
    	}
    	
    	// Whatever colour was picked, alpha is forced to 0x80.
    	style.color = style.color & 0x00FFFFFF | 0x80000000;

    	List<LatLng> points = new ArrayList<LatLng>();
		// origin walks the deltas; stored x is longitude and y the negated latitude, both times
		// 100000 (e.g. x 11630000, y -3990000 give 116.3, 39.9), and each point goes through
		// CameraHub.convertGpsToMap before use.
		origin.x = startPoint.x;
		origin.y = startPoint.y;
		lngs[0] = new LatLng(-(double)startPoint.y / 100000,
							  (double)(startPoint.x) / 100000);
		lngs[0] = CameraHub.convertGpsToMap(lngs[0]);
		
		points.add(lngs[0]);
		for (index = 0; index < pointCount - 2; index++) {
			origin.x += offsets[index].dx;
			origin.y += offsets[index].dy;
			lngs[index + 1] = new LatLng(-(double)origin.y / 100000,
										   (double)(origin.x) / 100000);
			lngs[index + 1] = CameraHub.convertGpsToMap(lngs[index + 1]);
	    
    		points.add(lngs[index + 1]);
    	}
		lngs[pointCount - 1] = new LatLng(-(double)endPoint.y / 100000,
										    (double)(endPoint.x) / 100000);
		lngs[pointCount - 1] = CameraHub.convertGpsToMap(lngs[pointCount - 1]);
		points.add(lngs[pointCount - 1]);
		
		// The overlay is also kept in NaviHelper.routeOverlays with its type.
		route.polyline = (Polyline)map.addOverlay(new PolylineOptions().width(style.width).color(style.color)
			.points(points).zIndex(6));
		NaviHelper.routeOverlays.add(route);
		
		String pointName = null;
		if (labelIndex >= 0) {
			// Needs nameTable assigned whenever labelIndex is 0 or more.
			pointName = nameTable.getPointNameAt(labelIndex);  //端点名
		}
		
		if (editState && pointCount >= 2) {
			Resources res = context.getResources();
			BitmapDrawable bitmapDrawable = ((BitmapDrawable) res.getDrawable(R.drawable.circle));
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null) {
				double scale = NaviHelper.getScale();
				// One descriptor, scaled by 24 times the map scale, serves every marker.
				BitmapDescriptor bm = BitmapDescriptorFactory.fromBitmap(CameraHub.scaleBitmapTo(bitmap, scale * 24));

				for (short i = 0; i < pointCount; i++) {
					Marker marker = (Marker)map.addOverlay(new MarkerOptions().draggable(editState)
						 .position(lngs[i]).icon(bm).title("r:" + lineIndex + ":" + i));
					marker.setAnchor(0.5f, 0.5f);
				}
			}
	    
			if ((byte)(turnTypes & 0xF) != 0) {
			}
			byte n = (byte)((turnTypes & 0xF0) >> 4);
    	}
    	
		if (pointCount >= 2 && pointName != null) {  //绘制注记
			double scale = NaviHelper.getScale();
			// Characters sized 12 times the map scale, gaps capped at 3 times it; drawLabel may
			// reverse lngs, which the polyline no longer needs.
			drawLabel(map, pointName, lngs, (float) (12 * scale), (int) (3 * scale));
		}
		
		return;
    }

	/**
	 * 移动线上的点时，将标注点的坐标也做相应变换
	 * @param buf 标注点数据块
	 * @param neighbor 被移动点的相邻点
	 * @param oldPos 被移动点移动前的位置
	 * @param newX 被移动点的新横坐标
	 * @param newY 被移动点的新纵坐标
	 */
	public void movePoints(byte[] buf, Point neighbor, Point oldPos, int newX, int newY) {
		int k, index;
		if (buf == null) return;

		double distance = NaviHelper.distanceBetween(neighbor, oldPos);
		// Segments shorter than 1 are skipped, which also keeps the division below away from zero.
		if (distance < 1) return;

		k = buf[0];
		index = 1;
		while (k > 0) {
			k--;
			Point p = new Point();
			p.x = NaviHelper.readInt(buf, index);
			p.y = NaviHelper.readInt(buf, index + 4);
			// A label for which NaviHelper.projectPoint reports a positive width keeps its
			// distance from neighbor as a share of the old segment; e.g. 30 from neighbor on an
			// old segment of 100 lands 30% of the way to the new point.
			if (NaviHelper.projectPoint(p.x, p.y, neighbor.x, neighbor.y, oldPos.x, oldPos.y).width > 0) {
				double dist = (int) NaviHelper.distanceBetween(neighbor, p);
				p.x = (int)(neighbor.x + (newX - neighbor.x) * dist / distance);
				p.y = (int)(neighbor.y + (newY - neighbor.y) * dist / distance);
				NaviHelper.writeInt(buf, index, p.x);
				NaviHelper.writeInt(buf, index + 4, p.y);
			}
			index += 13;
		}
	}
	
	/**
	 * 移动指定的点到指定的位置
	 * @param index 要移动点的索引
	 * @param x 点的新的坐标
	 * @param y 点的新的坐标
	 * @return 移动是否成功
	 */
	public boolean movePoint(short index, int x, int y) {
		int deltaX, deltaY, stepX, stepY, i, n;
		ShortPair[] oldOffsets;

		// The old position drives the delta arithmetic and the label move afterwards.
		Point ptOld = pointAt(offsets, pointCount, startPoint, endPoint, index);

		// Moving the start point changes offsets[0] by the opposite amount so vertex 1 stays where
		// it was.
		if (index == 0) {  //移动起点
			if (pointCount > 2) {  //有中间点参与计算
				deltaX = offsets[0].dx + startPoint.x - x;
				deltaY = offsets[0].dy + startPoint.y - y;
				// A delta that no longer fits a short is split into n steps, inserting n - 1 new
				// vertices; n rounds |delta| / 32767 up on the larger axis. E.g. deltaX 70000,
				// deltaY 100: n = 3, steps of 23333 and 33, last step 23334 and 34, and pointCount
				// grows by 2.
				if (Math.abs(deltaX) > 32767 || Math.abs(deltaY) > 32767) {
					n = (Math.abs(deltaX) + 32766) / 32767;
					int m = (Math.abs(deltaY) + 32766) / 32767;
					if (m > n) n = m;
					stepX = deltaX / n;
					stepY = deltaY / n;
					oldOffsets = offsets;
					offsets = new ShortPair[pointCount - 2 + n - 1];
					for (i = 0; i < n - 1; i++) {
						offsets[i] = new ShortPair();
						offsets[i].dx = (short)stepX;
						offsets[i].dy = (short)stepY;
					}
					offsets[n-1] = new ShortPair();
					// The last piece takes the remainder of the integer division, so the pieces
					// sum to the delta exactly.
					offsets[n - 1].dx = (short)(deltaX - stepX * (n - 1));
					offsets[n - 1].dy = (short)(deltaY - stepY * (n - 1));
					// Old deltas after the replaced offsets[0] shift up by n - 1.
					for (i = 1; i < pointCount - 2; i++) {
						offsets[n - 1 + i] = new ShortPair();
						offsets[n - 1 + i].dx = oldOffsets[i].dx;
						offsets[n - 1 + i].dy = oldOffsets[i].dy;
					}
					pointCount += n - 1;
				}
				else {
					offsets[0].dx = (short)deltaX;
					offsets[0].dy = (short)deltaY;
				}
			}
			startPoint.x = x;
			startPoint.y = y;
		}
		else if (index == pointCount - 1) {  //移动终点
			// The step into the end point is not stored, so only endPoint changes.
			endPoint.x = x;
			endPoint.y = y;
		}
		else {	//移动中间点
			// The outgoing delta is stored only when the next vertex is not the end point; it
			// shrinks by the move so the next vertex stays put.
			if (index < pointCount - 2) {
				deltaX = offsets[index].dx - (x - ptOld.x);
				deltaY = offsets[index].dy - (y - ptOld.y);
				if (Math.abs(deltaX) > 32767 || Math.abs(deltaY) > 32767) {
					n = (Math.abs(deltaX) + 32766) / 32767;
					int m = (Math.abs(deltaY) + 32766) / 32767;
					if (m > n) n = m;
					stepX = deltaX / n;
					stepY = deltaY / n;
					oldOffsets = offsets;
					offsets = new ShortPair[pointCount - 2 + n - 1];
					for (i = 0; i < index; i++) {
						offsets[i] = new ShortPair();
						offsets[i].dx = oldOffsets[i].dx;
						offsets[i].dy = oldOffsets[i].dy;
					}
					for (i = 0; i < n - 1; i++) {
						offsets[index + i] = new ShortPair();
						offsets[index + i].dx = (short)stepX;
						offsets[index + i].dy = (short)stepY;
					}
					offsets[index + n - 1] = new ShortPair();
					offsets[index + n - 1].dx = (short)(deltaX - stepX * (n - 1));
					offsets[index + n - 1].dy = (short)(deltaY - stepY * (n - 1));
					for (i = index + 1; i < pointCount - 2; i++) {
						offsets[n - 1 + i] = new ShortPair();
						offsets[n - 1 + i].dx = oldOffsets[i].dx;
						offsets[n - 1 + i].dy = oldOffsets[i].dy;
					}
					pointCount += n - 1;
				}
				else {
					offsets[index].dx = (short)deltaX;
					offsets[index].dy = (short)deltaY;
				}
			}
			// The incoming delta grows by the move; it sits at index - 1, which the split above
			// leaves in place.
			deltaX = offsets[index - 1].dx + (x - ptOld.x);
			deltaY = offsets[index - 1].dy + (y - ptOld.y);
			if (Math.abs(deltaX) > 32767 || Math.abs(deltaY) > 32767) {
				n = (Math.abs(deltaX) + 32766) / 32767;
				int m = (Math.abs(deltaY) + 32766) / 32767;
				if (m > n) n = m;
				stepX = deltaX / n;
				stepY = deltaY / n;
				oldOffsets = offsets;
				offsets = new ShortPair[pointCount - 2 + n - 1];
				for (i = 0; i < index - 1; i++) {
					offsets[i] = new ShortPair();
					offsets[i].dx = oldOffsets[i].dx;
					offsets[i].dy = oldOffsets[i].dy;
				}
				for (i = 0; i < n - 1; i++) {
					offsets[index - 1 + i] = new ShortPair();
					offsets[index - 1 + i].dx = (short)stepX;
					offsets[index - 1 + i].dy = (short)stepY;
				}
				offsets[index + n - 2] = new ShortPair();
				offsets[index + n - 2].dx = (short)(deltaX - stepX * (n - 1));
				offsets[index + n - 2].dy = (short)(deltaY - stepY * (n - 1));
				for (i = index; i < pointCount - 2; i++) {
					offsets[n - 1 + i] = new ShortPair();
					offsets[n - 1 + i].dx = oldOffsets[i].dx;
					offsets[n - 1 + i].dy = oldOffsets[i].dy;
				}
				pointCount += n - 1;
			}
			else {
				offsets[index - 1].dx = (short)deltaX;
				offsets[index - 1].dy = (short)deltaY;
			}
		}
		// Recompute length, scaleLevel and bounds, then move labels that lay along the vertex's
		// segments.
		this.updateBounds();
		refreshNeighbors(index, ptOld, x, y);

		return true;
	}

	/**
	 * 根据相对位置索引计算出点的绝对位置
	 * @param index 点的相对位置索引
	 */
	Point locatePoint(short index) {
		return pointAt(offsets, pointCount, startPoint, endPoint, index);
	}

	/**
	 * 更新线长，根据线长更新最小比例尺
	 */
	public void updateLength() {
		short i = 0;
		// Lines with fewer than 2 points get length 0 and keep scaleLevel.
		if (pointCount >= 2) {
			int deltaX, deltaY;
			double d, kx;

			d = 0;
			// kx is taken at the start point's latitude only and applied to every segment's x
			// difference.
			kx = Math.cos(startPoint.y / 18000000.0 * 3.1415926);
			int prevX = startPoint.x;
			int prevY = startPoint.y;
			for (i = 0; i < pointCount - 2; i++) {
				deltaX = offsets[i].dx;
				prevX += deltaX;
				deltaY = offsets[i].dy;
				prevY += deltaY;
				d += Math.sqrt(deltaX * kx * kx * deltaX + (double)deltaY * deltaY);
		    }
			d += Math.sqrt((double)(endPoint.x-prevX)*(endPoint.x-prevX) * kx * kx
					     + (double)(endPoint.y-prevY)*(endPoint.y-prevY));
			d *= 1.1117624;

			length = (int)d;

			// scaleLevel is capped at length / 5, e.g. length 30 with scaleLevel 10 gives 6, so a
			// short line gets less padding in updateBounds.
			if (length < scaleLevel * 5) {
				scaleLevel = (short)(length / 5);
			}
	    }
    	else length = 0;
    }

	/**
	 * 更新边界盒范围
	 */
	public void updateBounds() {
		int bx, by, i;

		// updateLength runs first because it may lower scaleLevel, which pads the box below.
		updateLength();
		bounds.right = bounds.left = startPoint.x;
		bounds.bottom = bounds.top = startPoint.y;
		if (bounds.left > endPoint.x) { bounds.left = endPoint.x; }
		if (bounds.right < endPoint.x) { bounds.right = endPoint.x; }
		if (bounds.top > endPoint.y) { bounds.top = endPoint.y; }
		if (bounds.bottom < endPoint.y) { bounds.bottom = endPoint.y; }
		bx = startPoint.x;
		by = startPoint.y;  //初始化边界盒
		// Walks the deltas to visit every middle vertex.
		for (i = 0; i < pointCount - 2; i++) {  //循环边界盒线条
			bx += offsets[i].dx;
			by += offsets[i].dy;
			if (bounds.left > bx) bounds.left = bx;
			if (bounds.right < bx) bounds.right = bx;  //扩大矩形
			if (bounds.top > by) bounds.top = by;
			if (bounds.bottom < by) bounds.bottom = by;
		}
		// E.g. vertices spanning x 100 to 200 with scaleLevel 10 give left 90 and right 210.
		bounds.left -= scaleLevel;
		bounds.right += scaleLevel;	    //边界盒放大一个显示范围
		bounds.top -= scaleLevel;
		bounds.bottom += scaleLevel;	//边界盒放大一个显示范围
	}
}
