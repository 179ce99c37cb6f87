package com.tortarix.navigation;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import com.baidu.mapapi.map.BaiduMap;
import com.tortarix.hxcamera.ColumnInfo;
import com.tortarix.hxcamera.RecordInfo;

/**
 * The stops of a route. Stop 0 is the start point; the others hold the pictures, each entry of
 * pictures being "title|image|voiceFlag~voice|up3|up4|up5".
 */
public class RouteManager {
	public int count = 0;
	public PoiItem[] stops = null;
	public RouteGuide destination = null;
	int place = -1; // place type the last fix was in, -1 on the way

	/**
	 * destination is kept.
	 */
	public void clear() {
		count = 0;
		stops = null;
		place = -1;
	}

	// record layout: short count, then count PoiItem records
	public int readFrom(byte[] data, int pos, byte ver) {
		int start = pos;
		// Stops are appended after existing ones, so clear() first to replace; returns bytes read,
		// e.g. two stops of 30 and 40 bytes give 72.
		int n = NaviHelper.readShort(data, pos);
		pos += 2;
		for (int i = 0; i < n; i++) {
			PoiItem stop = new PoiItem();
			pos += stop.read(data, pos, ver);
			insertAt(count, stop);
		}
		return pos - start;
	}

	public int writeTo(byte[] data, int pos) {
		// data needs size() bytes from pos; count is written as a short.
		NaviHelper.writeShort(data, pos, (short) count);
		int k = pos + 2;
		for (int i = 0; i < count; i++) {
			k += stops[i].write(data, k);
		}
		return k - pos;
	}

	public int size() {
		// 2 bytes for the leading count.
		int n = 2;
		for (int i = 0; i < count; i++) {
			n += stops[i].byteSize();
		}
		return n;
	}

	// a new picture's entry: no title, no voice, nothing uploaded
	static String newEntry(String file) {
		// e.g. "a.jpg" gives "|a.jpg|0~|0|0|0": empty title, the image, voice flag 0 with no file,
		// three upload fields at 0.
		return "|" + file + "|0~|0|0|0";
	}

	void insertAt(int index, PoiItem stop) {
		// Grows to count + 10 when full, e.g. 10 stops give room for 20.
		if (stops == null || count >= stops.length) {
			PoiItem[] old = stops;
			stops = new PoiItem[count + 10];
			if (old != null) {
				System.arraycopy(old, 0, stops, 0, count);
			}
		}
		// index must be 0..count; later stops shift up by one.
		System.arraycopy(stops, index, stops, index + 1, count - index);
		stops[index] = stop;
		count++;
	}

	void removeAt(int index) {
		// index must be below count; the freed last slot is nulled.
		count--;
		System.arraycopy(stops, index + 1, stops, index, count - index);
		stops[count] = null;
	}

	public void insertStop(PoiItem stop) {
		// The new stop becomes stop 0, the start point, and every other index moves up by one.
		insertAt(0, stop);
	}

	/**
	 * Adds a stop at (x,y) with its time stamp, flags, radius (when above 0), title, city and
	 * address (0x80 in flags: address is a voice file) and tag; sectorStart and sectorEnd bound
	 * the heading sector (heading/2) of radius sectorRadius; kind is its place kind; file is a
	 * picture, the stop's first entry. Returns the stop index (poiIndex) and
	 * the entry (pngIndex).
	 */
	public RecordInfo addStop(int x, int y, int stamp, byte flags, int radius, String title, String city, String address,
			byte sectorStart, byte sectorEnd, String tag, short kind, short sectorRadius, String file) {
		PoiItem stop = new PoiItem();
		stop.position = new Point(x, y);
		stop.stamp = stamp;
		stop.flags = flags;
		stop.kind = kind;
		// A radius of 0 or less keeps PoiItem's default inner radius.
		if (radius > 0) {
			stop.innerRadius = (short) radius;
		}
		stop.title = title;
		stop.city = city;
		stop.address = address;
		stop.tag = tag;
		stop.sectorStart = sectorStart;
		stop.sectorEnd = sectorEnd;
		stop.sectorRadius = sectorRadius;
		RecordInfo item = new RecordInfo();
		item.pngIndex = -1;
		if (file != null && file.length() > 0) {
			stop.pictures = newEntry(file);
			item.pngIndex = 0;
		}
		insertAt(count, stop);
		// Appended last, so its index is count - 1.
		item.poiIndex = (short) (count - 1);
		return item;
	}

	/**
	 * As addStop, but the first stop added also makes the start point, and a picture taken within
	 * the last stop's radius joins that stop.
	 */
	public RecordInfo addOrMergeStop(int x, int y, int stamp, byte flags, int radius, String title, String city, String address,
			byte sectorStart, byte sectorEnd, String tag, short kind, short sectorRadius, String file) {
		// On the first call the start point goes in first at the same position, so the picture
		// stop becomes stop 1.
		if (count == 0) {
			PoiItem start = new PoiItem();
			start.position = new Point(x, y);
			start.kind = 1;
			start.outerRadius = 0;
			start.innerRadius = 0;
			insertStop(start);
			if (destination != null) {
				// The same Point object, so moving stop 0 with setItemPosition moves the
				// destination's start too.
				destination.startPoint = start.position;
			}
		}
		PoiItem last = stops[count - 1];
		// count > 1 keeps pictures out of the start point; the new entry's index is the number of
		// entries before it, e.g. "a^b" gives 2.
		if (count > 1 && file != null && file.length() > 0 && last.pictures != null
				&& NaviHelper.distanceMeters(x, y, last.position.x, last.position.y) <= last.innerRadius) {
			RecordInfo item = new RecordInfo();
			item.poiIndex = (short) (count - 1);
			item.pngIndex = (short) NaviHelper.splitString(last.pictures, "^").length;
			last.pictures = last.pictures + "^" + newEntry(file);
			return item;
		}
		return addStop(x, y, stamp, flags, radius, title, city, address, sectorStart, sectorEnd, tag, kind, sectorRadius, file);
	}

	public void setItemPosition(short idx, int x, int y) {
		if (idx >= 0 && idx < count) {
			stops[idx].position.x = x;
			stops[idx].position.y = y;
		}
	}

	// replaces field of entry of stop, returns the old value
	String setEntryField(int stop, int entry, int field, String value) {
		if (stop < 0 || stop >= count) {
			return null;
		}
		String[] entries = NaviHelper.splitString(stops[stop].pictures, "^");
		if (entries == null || entry < 0 || entry >= entries.length) {
			return null;
		}
		String[] fields = NaviHelper.splitString(entries[entry], "|");
		if (fields.length <= field) {
			return null;
		}
		String old = fields[field];
		fields[field] = value;
		entries[entry] = NaviHelper.joinStrings(fields, "|");
		stops[stop].pictures = NaviHelper.joinStrings(entries, "^");
		return old;
	}

	public void setRoadLabel(short stop, short entry, String name, boolean hasVoice) {
		// Same as setVoiceFile with the old value dropped.
		setVoiceFile(stop, entry, name, hasVoice);
	}

	public String setVoiceFile(short stop, short entry, String name, boolean hasVoice) {
		// e.g. "a.wav" with a voice gives "1~a.wav".
		return setEntryField(stop, entry, 2, (hasVoice ? "1~" : "0~") + name);
	}

	static void deleteEntryFiles(String entry) {
		String[] fields = NaviHelper.splitString(entry, "|");
		// Needs title, image and voice fields; the thumbnail is the image name with a "_" prefix,
		// and the voice file goes only when its flag is "1".
		if (fields != null && fields.length > 2) {
			NaviHelper.deleteFile(NaviHelper.imagesDir, fields[1]);
			NaviHelper.deleteFile(NaviHelper.thumbDir, "_" + fields[1]);
			String[] voice = NaviHelper.splitString(fields[2], "~");
			if (voice.length > 1 && voice[0].equals("1")) {
				NaviHelper.deleteFile(NaviHelper.wavDir, voice[1]);
			}
		}
	}

	/**
	 * Drops picture pos.pngIndex of stop pos.poiIndex with its files; a stop left without pictures goes
	 * too. pos is moved back into range.
	 */
	public void remove(RecordInfo pos) {
		// An index out of range leaves the stop, its files and pos unchanged.
		if (pos.poiIndex < 0 || pos.poiIndex >= count) {
			return;
		}
		PoiItem stop = stops[pos.poiIndex];
		String[] entries = NaviHelper.splitString(stop.pictures, "^");
		if (entries == null || pos.pngIndex < 0 || pos.pngIndex >= entries.length) {
			return;
		}
		deleteEntryFiles(entries[pos.pngIndex]);
		if (entries.length > 1) {
			String[] rest = new String[entries.length - 1];
			for (int i = 0, j = 0; i < entries.length; i++) {
				if (i != pos.pngIndex) {
					rest[j++] = entries[i];
				}
			}
			stop.pictures = NaviHelper.joinStrings(rest, "^");
			// After removing the last entry pos moves to the new last, e.g. 3 entries, remove 2,
			// pngIndex 1.
			if (pos.pngIndex >= rest.length) {
				pos.pngIndex = (short) (rest.length - 1);
			}
		} else {
			// The stop's only picture: the whole stop and its files go.
			stop.deleteFiles();
			removeAt(pos.poiIndex);
			// e.g. count 3, removing stop 2 leaves poiIndex 1; removing the only stop gives -1.
			if (pos.poiIndex >= count) {
				pos.poiIndex = (short) (count - 1);
			}
			pos.pngIndex = 0;
		}
	}

	public void updateStatus(int stop, int entry, int step) {
		if (stop >= 0 && stop < count) {
			stops[stop].markRouteFlag(entry, step);
		}
	}

	public void setStopText(String text, int stop, byte flag) {
		if (stop >= 0 && stop < count) {
			stops[stop].applyFlag(text, flag);
		}
	}

	public void applyFlag(short flag, int stop, String text) {
		setStopText(text, stop, (byte) flag);
	}

	public int countPending(boolean all) {
		int n = 0;
		for (int i = 0; i < count; i++) {
			n += stops[i].countFlags(all);
		}
		return n;
	}

	// the upload walk: the next file of stop from on, then of the stops after it
	public RecordInfo findAlert(short from, int stage, short offset, boolean all) {
		for (short i = from; i < count; i++) {
			RecordInfo item = stops[i].findPrompt(stage, offset, all);
			if (item != null) {
				item.poiIndex = i;
				return item;
			}
			// Later stops start over at stage 10, offset 0.
			stage = 10;
			offset = 0;
		}
		return null;
	}

	/**
	 * The hint of the first stop whose radius, or heading sector, the fix has entered; each stop
	 * speaks once, none while the last hint's cooldown runs. resultCode[0] is 3 when the hint is a
	 * voice file.
	 */
	public String nextStopHint(int x, int y, long time, float speed, short heading, byte[] resultCode) {
		if (NaviHelper.guideCooldown > 0) {
			return null;
		}
		for (int i = 0; i < count; i++) {
			PoiItem stop = stops[i];
			int d = (int) NaviHelper.distanceMeters(x, y, stop.position.x, stop.position.y);
			// Bytes read as 0..255, in the heading/2 units of addStop; from == to means no sector.
			int from = stop.sectorStart & 0xff;
			int to = stop.sectorEnd & 0xff;
			boolean inSector = d <= stop.sectorRadius && from != to
					&& (from < to ? heading >= from && heading <= to : heading >= from || heading <= to);
			// A stop already seen stays silent until lastSeen is reset.
			if (stop.lastSeen != 0 || d > stop.innerRadius && !inSector) {
				continue;
			}
			// Marked before the hint is chosen, so a stop with nothing to say also counts as seen.
			stop.lastSeen = time;
			resultCode[0] = 3;
			if ((stop.flags & 0x80) != 0 && stop.address != null) {
				return stop.address;
			}
			String[] entries = NaviHelper.splitString(stop.pictures, "^");
			// The voice of the stop's first picture entry.
			String[] fields = entries != null ? NaviHelper.splitString(entries[0], "|") : null;
			String[] voice = fields != null && fields.length > 2 ? NaviHelper.splitString(fields[2], "~") : null;
			if (voice != null && voice.length > 1 && voice[0].equals("1")) {
				return voice[1];
			}
			// A stop with no title returns nothing and the loop goes on, so a null result can
			// leave resultCode[0] at 1 or 3.
			resultCode[0] = 1;
			if (stop.title != null && stop.title.length() > 0) {
				return stop.title;
			}
		}
		return null;
	}

	// kind 1 is home (the start), 2 school, 3 bus stop, 4 subway station, others waypoints
	static int placeType(PoiItem stop) {
		// e.g. kind 3 gives 2; kind 0 or 7 gives 4.
		return stop.kind >= 1 && stop.kind <= 4 ? stop.kind - 1 : 4;
	}

	/**
	 * level 0 when the fix is inside a stop, 1 at its edge (within the accuracy), 2 outside
	 * all; code is the place type of that stop.
	 */
	public ColumnInfo checkProximity(Style fix) {
		ColumnInfo info = new ColumnInfo();
		info.level = 2;
		for (int i = 0; i < count; i++) {
			double d = NaviHelper.distanceMeters(fix.x, fix.y, stops[i].position.x, stops[i].position.y);
			// Inside needs the whole accuracy circle in the radius: radius 100, accuracy 30 gives
			// level 0 up to 70 m, level 1 up to 130 m.
			if (d <= stops[i].innerRadius - fix.accuracy) {
				info.level = 0;
				info.code = placeType(stops[i]);
				return info;
			}
			// The first edge stop is kept, but a later stop the fix is inside still wins.
			if (d <= stops[i].innerRadius + fix.accuracy && info.level == 2) {
				info.level = 1;
				info.code = placeType(stops[i]);
			}
		}
		return info;
	}

	/**
	 * Leaving (3 + 2 * type) and arriving at (4 + 2 * type) a place are reported with level
	 * 1; otherwise code says where the fix is: 20 + type, or 25 on the way.
	 */
	public ColumnInfo updateStatus(Style fix, int scale, int type) {
		ColumnInfo info = new ColumnInfo();
		// One transition per call: going straight from place 1 to another reports leaving (5) now
		// and arriving on the next call.
		if (place >= 0 && (scale == 2 || scale == 0 && type != place)) {
			info.level = 1;
			info.code = 3 + place * 2;
			place = -1;
		} else if (place < 0 && scale == 0) {
			info.level = 1;
			// e.g. type 1 gives 6; staying there then reports 21.
			info.code = 4 + type * 2;
			place = type;
		} else {
			info.code = place >= 0 ? 20 + place : 25;
		}
		return info;
	}

	// whether the last fix was on the way, at none of the places
	public boolean containsPoint(Style fix) {
		// Depends only on place, as updateStatus sets it, and on having more than the start stop.
		return count > 1 && place < 0;
	}

	// no fix for half an hour since the start
	public ColumnInfo computeStatus(int startTime, int firstFixTime, int lastFixTime) {
		ColumnInfo info = new ColumnInfo();
		// Seconds, so the times passed in must be seconds too.
		int now = (int) (System.currentTimeMillis() / 1000L);
		// e.g. start 1000, last fix 1500, now 3400: 1900 > 1800 gives code 39.
		if (count > 1 && now - Math.max(startTime, lastFixTime) > 1800) {
			info.level = 1;
			info.code = 39;
		}
		return info;
	}

	public boolean drawStops(Activity parent, BaiduMap map, RouteEntry pInfo, Rect screen, String requestDir, Handler handler,
			boolean edit, RecordInfo sel, double scaleX, double scaleY) {
		for (short i = 0; i < count; i++) {
			boolean selected = sel != null && sel.poiIndex == i;
			stops[i].draw(parent, map, pInfo, screen, requestDir, i, handler, selected, edit,
					(short) (selected && sel.pngIndex > 0 ? sel.pngIndex : 0), scaleX, scaleY);
		}
		return count > 0;
	}

	// metres from the point along the stops
	public int distanceTo(Point from) {
		double d = 0;
		// Starts at stop 1: the first leg runs from the given point, so stop 0 is skipped; with
		// fewer than two stops this gives 0.
		for (int i = 1; i < count; i++) {
			d += NaviHelper.distanceBetween(i == 1 ? from : stops[i - 1].position, stops[i].position);
		}
		return (int) d;
	}
}
