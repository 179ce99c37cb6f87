/*
 * Holds one navigation entry: its id, serial, names, image, flags and marker bitmaps, plus a
 * history of up to 100 Style records and up to 500 messages. decode and encode walk the same
 * layout, made of a 2-byte id, a 4-byte serial, four strings, an enabled byte and a status byte,
 * and both return the offset just past the item so items can be packed back to back.
 * getEncodedSize gives the byte length of that layout. addMessage and trimMessages rewrite the
 * message file after every change.
 */
package com.tortarix.hxcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.map.Marker;
import com.tortarix.navigation.NaviHelper;
import com.tortarix.navigation.Style;

import java.util.ArrayList;
import java.util.List;

public class NavItem {
	short recordId;
	int serial;
	byte type, status;
	String remark, defaultName, customName, imageName, account;
	String tagText, noteText, hint;
	Marker marker;
	Bitmap originalBitmap = null, grayBitmap = null;
	/**
	 * loaded becomes true only through decode, and reset clears it again.
	 */
	boolean visible = true, enabled = true, loaded = false;

	public int firstFixTime = 0;
	/**
	 * Kept oldest first, and addRecord caps the list at 100.
	 */
	public List<Style> records = new ArrayList<Style>();
	/**
	 * Raw list whose elements are NavMessage objects, cast back on each read.
	 */
	public List messages = new ArrayList();

	/**
	 * Each string's byte count comes from cstringLength and moves the offset past that string.
	 * data must hold the whole item from startIndex, or reading the flag bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int decode(final short protocolVersion, final byte[] data,
			final int startIndex) {
		int len, offset = startIndex;

		recordId = CameraHub.readShortLE(data, offset);
		offset += 2;
		serial = CameraHub.readIntLE(data, offset);
		offset += 4;

		len = CameraHub.cstringLength(data, offset);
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

		enabled = (data[offset] == 0x01);
		offset += 1;

		status = data[offset];
		offset += 1;

		loaded = true;

		return offset;
	}

	/**
	 * data must have room from startIndex for every field; each writeGbkString call returns the
	 * number of bytes it used.
	 */
	public int encode(final byte[] data, final int startIndex) {
		int offset = startIndex;
		CameraHub.writeShortLE(data, offset, recordId);
		offset += 2;
		CameraHub.writeIntLE(data, offset, serial);
		offset += 4;
		offset += CameraHub.writeGbkString(data, offset, remark);
		offset += CameraHub.writeGbkString(data, offset, defaultName);
		offset += CameraHub.writeGbkString(data, offset, customName);
		offset += CameraHub.writeGbkString(data, offset, imageName);

		// Written as 1 or 0, and decode treats only 1 as enabled, so any other byte reads back as
		// disabled.
		if (enabled)
			data[offset] = 0x01;
		else
			data[offset] = 0x00;
		offset += 1;

		data[offset] = status;
		offset += 1;
		return offset;
	}

	/**
	 * When the file decodes, builds a labelled marker bitmap and a desaturated copy of it. A
	 * missing or unreadable file leaves both bitmaps unchanged.
	 */
	public void loadImage(final int size, final int border) {
		String fileName;
		Bitmap bm;

		// Names shorter than four characters are skipped, for example an empty name or a.p.
		if ((imageName == null) || (imageName.length() < 4))
			return;

		fileName = NaviHelper.headPhotoDir + "/" + imageName;
		bm = BitmapFactory.decodeFile(fileName);
		if (bm != null) {
			String name = customName;
			if ((name == null) || (name.length() < 1))// 未自定义名称，改用默认名称
				name = defaultName;
			originalBitmap = CameraHub.buildMapMarker(bm, size, border, name,
					24);
			grayBitmap = CameraHub.desaturateBitmap(originalBitmap);
		}
	}

	/**
	 * Keeps up to 100 records, drops a record whose time equals the last one, and evicts the
	 * oldest when full.
	 */
	public void addRecord(final Style style) {
		// firstFixTime is set from the first record only and stays fixed afterwards.
		if (firstFixTime == 0)
			firstFixTime = style.time;

		if (records.size() > 0) {
			final Style last = records.get(records.size() - 1);
			// Only the last record is compared, so the times 5, 6 and 5 are all stored.
			if (style.time == last.time)
				return;
		}

		// With 100 records stored, a 101st record first removes index 0, which leaves 100 after
		// the add.
		if (records.size() >= 100) {
			records.remove(0);
		}

		records.add(style);
	}

	/**
	 * Rejects a message whose sender and body both match a stored one and returns false without
	 * saving. Otherwise appends it, saves the whole list and returns true, checking every stored
	 * message on each call.
	 */
	public boolean addMessage(final NavMessage msg) {
		boolean append = true;
		NavMessage other;
		for (int i = 0; i < messages.size(); i++) {
			other = (NavMessage) messages.get(i);
			if ((other.senderId == msg.senderId) && (other.body.equals(msg.body))) {
				append = false;
				break;
			}
		}

		if (append) {
			if (messages.size() >= 500) {// 总是保留最后的500条
				messages.remove(0);
			}

			messages.add(msg);
			saveMessages();
			return true;
		}

		return false;
	}

	// return the encoded length
	public int getEncodedSize() {
		// For example, strings with GBK lengths 3, 4, 0 and 8 give 8 + 4 + 5 + 1 + 9 = 27 bytes.
		int total;

		// id+serial+enabled+status
		total = 8;
		// remark
		total += NaviHelper.gbkLength(remark) + 1;
		// default&custom names
		total += NaviHelper.gbkLength(defaultName) + 1;
		total += NaviHelper.gbkLength(customName) + 1;
		// image name
		total += NaviHelper.gbkLength(imageName) + 1;

		return total;
	}

	/**
	 * Returns fields to their defaults for reuse but leaves records and messages as they are.
	 */
	public void reset() {
		recordId = 0;
		serial = 0;
		type = 0;
		status = 0;
		remark = null;
		defaultName = null;
		customName = null;
		imageName = null;
		tagText = null;
		noteText = null;
		hint = null;
		marker = null;
		originalBitmap = null;
		grayBitmap = null;
		visible = true;
		enabled = true;
		loaded = false;

		firstFixTime = 0;
	}

	/**
	 * Rewrites the whole file each time, named from id and serial, so id 3 and serial 10 give
	 * 3-10.msg. Each message is written as outgoing:read:kind:senderId|body, with each flag as 1
	 * or 0. For example, an unread incoming kind-2 message from sender 7 with body hi becomes
	 * 0:0:2:7|hi.
	 */
	public void saveMessages() {
		String fileName = recordId + "-" + serial + ".msg";
		String recordsText = "";

		for (int i = 0; i < messages.size(); i++) {
			final NavMessage msg = (NavMessage) messages.get(i);
			String msgText = "";
			if (msg.outgoing)
				msgText += "1:";
			else
				msgText += "0:";

			if (msg.read)
				msgText += "1:";
			else
				msgText += "0:";

			msgText += "" + msg.kind + ":" + msg.senderId + "|" + msg.body;

			// The separator goes only between entries, never before the first one.
			if (i != 0)
				recordsText += NaviHelper.gbkText;

			recordsText += msgText;
		}

		NaviHelper.writeStringFile(NaviHelper.msgDir, fileName, recordsText);
	}

	/**
	 * When more than 20 messages are stored, removes outgoing ones from the oldest onward until 20
	 * remain or no outgoing ones are left. Incoming messages are never removed, and the file is
	 * saved in every case.
	 */
	public void trimMessages() {
		int total = messages.size();
		NavMessage msg;
		if (total > 20) {
			for (int i = 0; i < messages.size(); i++) {
				msg = (NavMessage) messages.get(i);
				if (msg.outgoing) {
					messages.remove(msg);
					// Removal shifts later elements down, so i steps back to avoid skipping the
					// next one.
					i--;

					total--;
					if (total <= 20) {
						break;
					}
				}
			}
		}

		saveMessages();

	}

}
