/*
 * Holds one queued message: payload bytes, routing fields and a timestamp in seconds.
 */
package com.tortarix.hxcamera;

public class MessageRecord {
	byte[] payload;
	int length;
	short type;
	int deviceId;
	byte kind;
	byte code;
	byte extra1;
	byte extra2;
	String key;
	int index;
	int timestamp;

	public MessageRecord() {
		payload = null;
	}
}
