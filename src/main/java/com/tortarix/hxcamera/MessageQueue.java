/*
 * Holds up to 100 outgoing MessageRecords packed in entries[0..size-1], and removals shift later
 * entries left. add drops older matching entries before appending, and removeAt keeps the array
 * packed for both removal loops.
 */
package com.tortarix.hxcamera;

import android.text.format.Time;

public class MessageQueue {
	short size;
	short capacity;
	MessageRecord[] entries;
	Time time;

	public MessageQueue() {
		size = 0;
		capacity = 100;
		entries = new MessageRecord[capacity];
		time = new Time();
	}

	void removeByDevice(int device) {
		for (int i = 0; i < size; ++i) {
			MessageRecord entry = entries[i];
			if (entry != null && entry.deviceId == device) {
				removeAt((short) i);
				// i steps back because removeAt has shifted the next entry into slot i.
				--i;
			}
		}
	}

	void removeMatching(String key, int serial, byte code) {
		for (int i = 0; i < size; ++i) {
			MessageRecord entry = entries[i];
			if (entry != null && entry.key != null
					&& entry.key.equals(key)
					&& serial == entry.index
					&& entry.code == code) {
				removeAt((short) i);
				--i;
			}
		}
	}

	void add(int deviceId, byte[] data, int len, byte kind, byte code, byte extra1, byte extra2, String key, int serial) {
		// A null key or a full queue drops the message without telling the caller.
		if (key != null && size < capacity) {
			// Drop older entries with the same key, index and code before queuing
			if (kind == 6) {
				if (code == 7 || code == 9 || code == 21) {
					removeMatching(key, serial, code);
				}
			}
			// While not logged in, any entry with the same key, serial and code is replaced.
			if (!CameraHub.loggedIn) {
				removeMatching(key, serial, code);
			}
			entries[size] = new MessageRecord();
			final MessageRecord entry = entries[size];
			entry.payload = new byte[len + 1];
			// type becomes 25 for codes 19, 24 and 52, 6 for kind 6 with code 7, and 7 otherwise.
			if (code == 19 || code == 24) {
				entry.type = 25;
			} else {
				entry.type = 7;
			}
			if (code == 52) {
				entry.type = 25;
			}
			if (kind == 6 && code == 7) {
				entry.type = 6;
			}
			entry.deviceId = deviceId;
			// payload ends up holding the caller's array reference.
			entry.payload = data;
			entry.length = len;
			entry.kind = kind;
			entry.code = code;
			entry.extra1 = extra1;
			entry.extra2 = extra2;
			entry.key = key;
			entry.index = serial;
			time.setToNow();
			entry.timestamp = (int) (time.toMillis(false) / 1000L);
			++size;
		}
	}

	void removeAt(short index) {
		if (index >= size) {
			return;
		}
		--size;
		for (int i = index; i < size; ++i) {
			entries[i] = entries[i + 1];
		}
		entries[size] = null;
	}

	void flush(int slot) {

	}
}
