/*
 * Tracks one monitored person as a NavItem with a route file, a RouteGuide history and alert
 * state. It turns position records into toast and notification alerts. decode and encode use the
 * same byte layout, getEncodedSize gives its length, and decode and loadRoute load the route file
 * once the name is long enough. checkLastPoint and evaluateStatus both test the newest entry in
 * records and report through announceState.
 */
package com.tortarix.hxcamera;

import android.text.format.Time;

import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.RouteGuide;
import com.tortarix.navigation.Style;

public class Baby extends NavItem {
	String routeFileName;
	RouteGuide history;
	boolean active;
	Style lastPoint;
	private NotificationHelper notifier;
	private Time time;
	int lastAlertTime;
	int lastState;
	int stateCount;

	public Baby() {
		history = new RouteGuide();
		active = false;
		lastPoint = new Style();
		notifier = null;
		time = new Time();
		lastAlertTime = 0;
		lastState = 0;
		stateCount = 0;
	}

	// Shows the state as a toast and, when the app is in the background, as a notification.
	// The same state is announced at most five times in a row.
	private void announceState(int state) {
		String title = "提示";
		int displayDuration = 90;
		// stateCount restarts when the state changes. A run of state 30 is shown five times, and
		// the sixth call stays silent until a different state arrives.
		if (state != lastState) {
			stateCount = 0;
		}
		++stateCount;
		if (stateCount <= 5) {
			lastState = state;
			String message = "";
			switch (state) {
				case 3:
					message = "离开家";
					break;
				case 4:
					message = "回到家";
					break;
				case 5:
					message = "离开学校";
					break;
				case 6:
					message = "到达学校";
					break;
				case 7:
					message = "离开公交站";
					break;
				case 8:
					message = "到达公交站";
					break;
				case 9:
					message = "离开地铁站";
					break;
				case 10:
					message = "到达地铁站";
					break;
				case 11:
					message = "离开中途点";
					break;
				case 12:
					message = "到达中途点";
					break;
				case 20:
					message = "在家";
					break;
				case 21:
					message = "在学校";
					break;
				case 22:
					message = "在公交站";
					break;
				case 23:
					message = "在地铁站";
					break;
				case 24:
					message = "在中途点";
					break;
				case 25:
					message = "在途中";
					break;
				case 33:
					message = "紧急报警";
					displayDuration = 0;
					break;
				case 34:
					message = "超时还未去上学";
					break;
				case 35:
					message = "超时还未放学";
					break;
				case 36:
					message = "超时还未到达学校";
					break;
				case 37:
					message = "超时还未回家";
					break;
				case 30:
					title = "报警";
					message = "在预设路线外";
					displayDuration = 0;
					break;
				case 31:
					message = "在路线范围边缘";
					break;
				case 32:
					message = "回到预设路线内";
					break;
				case 38:
					message = "在途中某地停留时间过长";
					break;
				case 39:
					message = "无位置信息";
					break;
				default:
					break;
			}
			// The message is prefixed with customName, else defaultName, else shown alone. A
			// notification is added only while the app is not in the foreground.
			String text = customName;
			if (text == null) {
				text = defaultName;
			}
			if (text == null) {
				text = message;
			} else {
				text = text + message;
			}
			NaviHelper.showToast(text, (byte) displayDuration, 1);
			if (!CameraHub.isAppForeground()) {
				notifier = new NotificationHelper(NaviHelper.appContext);
				notifier.showNotification(title, "", message);
			}
		}
	}

	@Override
	public int decode(short protocolVersion, byte[] data, int offset) {
		// The layout is a little-endian short recordId, a little-endian int serial, then five GBK
		// strings: remark, defaultName, customName, imageName and routeFileName. encode writes
		// them in the same order.
		recordId = CameraHub.readShortLE(data, offset);
		offset += 2;
		serial = CameraHub.readIntLE(data, offset);
		offset += 4;
		int len = CameraHub.cstringLength(data, offset);
		remark = CameraHub.readGbkString(data, offset, len);
		offset += len;
		len = CameraHub.cstringLength(data, offset);
		defaultName = CameraHub.readGbkString(data, offset, len);
		offset += len;
		len = CameraHub.cstringLength(data, offset);
		customName = CameraHub.readGbkString(data, offset, len);
		offset += len;
		len = CameraHub.cstringLength(data, offset);
		imageName = CameraHub.readGbkString(data, offset, len);
		offset += len;
		len = CameraHub.cstringLength(data, offset);
		routeFileName = CameraHub.readGbkString(data, offset, len);
		offset += len;
		// A route file is loaded only for names longer than three characters, which is the same
		// test loadRoute makes with >= 4.
		if (routeFileName != null && routeFileName.length() > 3) {
			history.checkFile(NaviHelper.babyDir, routeFileName, false);
		}
		return offset;
	}

	@Override
	public int encode(byte[] data, int offset) {
		CameraHub.writeShortLE(data, offset, recordId);
		offset += 2;
		CameraHub.writeIntLE(data, offset, serial);
		offset += 4;
		offset += CameraHub.writeGbkString(data, offset, remark);
		offset += CameraHub.writeGbkString(data, offset, defaultName);
		offset += CameraHub.writeGbkString(data, offset, customName);
		offset += CameraHub.writeGbkString(data, offset, imageName);
		offset += CameraHub.writeGbkString(data, offset, routeFileName);
		return offset;
	}

	public void loadRoute() {
		if (routeFileName != null && routeFileName.length() >= 4) {
			history.checkFile(NaviHelper.babyDir, routeFileName, false);
		}
	}

	@Override
	public int getEncodedSize() {
		// Six bytes cover the short and the int, and each string adds its GBK length plus one
		// byte. Five 2-byte strings give 6 + 5 * 3 = 21.
		int size = 6;
		size += NaviHelper.gbkLength(remark) + 1;
		size += NaviHelper.gbkLength(defaultName) + 1;
		size += NaviHelper.gbkLength(customName) + 1;
		size += NaviHelper.gbkLength(imageName) + 1;
		size += NaviHelper.gbkLength(routeFileName) + 1;
		return size;
	}

	public void checkLastPoint() {
		if (records.size() >= 1) {
			Style last = records.get(records.size() - 1);
			if (last != null) {
				// A nonzero level announces the code and saves the route file. Then the status of
				// the same record is computed and handled once more, so one call makes at most two
				// announcements.
				ColumnInfo info = history.computeGuideStatus(last);
				if (info.level != 0) {
					announceState(info.code);
					history.saveNamedFile(NaviHelper.babyDir, history.navFileName);
					info = history.computeGuideStatus(last);
					if (info.level != 0) {
						announceState(info.code);
						history.saveNamedFile(NaviHelper.babyDir, history.navFileName);
					}
				} else if (history.guideManager.containsPoint(last)) {
					// Style.time holds a time in seconds and x and y hold coordinates. A
					// time of 0 or less means no reference point yet.
					if (lastPoint.time <= 0) {
						NaviHelper.copyGpsInfo(lastPoint, last);
					} else {
						// More than 600 s at nearly the same place counts as a long stop
						int diff = last.time - lastPoint.time;
						if (diff > 600) {
							// For example, lastPoint.time 1000 and last.time 1700 give 700 s. With
							// x differing by 50 and y by 30, state 38 is announced and only
							// lastPoint.time moves forward, so the next alert needs another 600 s.
							diff = lastPoint.x - last.x;
							if (Math.abs(diff) < 100) {
								diff = lastPoint.y - last.y;
								if (Math.abs(diff) < 100) {
									info.code = 38;
									announceState(info.code);
									lastPoint.time = last.time;
									return;
								}
							}
							// A move of 100 or more in x or y makes the newest record the new
							// reference point.
							NaviHelper.copyGpsInfo(lastPoint, last);
						}
					}
				}
			}
		}
	}

	public byte evaluateStatus() {
		time.setToNow();
		// now is in seconds. Nothing is reported in the first 300 s after CameraHub.startTime, or
		// within 600 s of the last alert.
		final int now = (int) (time.toMillis(false) / 1000L);
		int state = 0;
		if (now - CameraHub.startTime < 300) {
			return 0;
		}
		if (now - lastAlertTime < 600) {
			return 0;
		}
		if (records.size() > 0) {
			// state briefly holds the newest record's time, or 0 with no records. The hint checks
			// therefore fire only for a record under 300 s old: now 10000, a record at 9800 and
			// lastHintType 2 give 30.
			state = records.get(records.size() - 1).time;
		}
		if (history.lastHintType == 2 && now - state < 300) {
			state = 30;
			announceState(state);
			lastAlertTime = now;
		} else if (history.lastHintType == 1 && now - state < 300) {
			state = 31;
			announceState(state);
			lastAlertTime = now;
		} else {
			// Otherwise guideManager decides from the start time, firstFixTime and that record
			// time, and level 0 yields state 2.
			final ColumnInfo info = history.guideManager.computeStatus(CameraHub.startTime, firstFixTime, state);
			if (info.level != 0) {
				state = info.code;
				announceState(state);
				lastAlertTime = now;
			} else {
				state = 2;
			}
		}
		return (byte) state;
	}
}
