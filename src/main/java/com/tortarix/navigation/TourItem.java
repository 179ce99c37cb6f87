/*
 * Holds one tour item and its binary form. The layout is four ints (itemId, itemKind, itemFlags,
 * pos), three bytes (itemType, mode, side), a short level, then five GBK strings: title, text,
 * hint, note, extra. write and read follow this order and both return the bytes they cover. size
 * predicts write's length so TourGuide can allocate its buffer.
 */
package com.tortarix.navigation;

public class TourItem
{
	public int itemId;
	public String title, text;
	int itemFlags;
	public byte itemType;
	public String hint, note, extra;
	public short level;
	public int pos;
	byte mode, side;
	public int itemKind;

	public int size()
	{
		// The 26 bytes are the 21 fixed bytes plus one byte beyond each of the five strings' GBK
		// length.
		int bytesize = 26;
		try
		{
			bytesize += title.getBytes("gbk").length;
			bytesize += text.getBytes("gbk").length;
			bytesize += hint.getBytes("gbk").length;
			bytesize += note.getBytes("gbk").length;
			bytesize += extra.getBytes("gbk").length;
		}
		catch (Exception e)
		{
		}
		return bytesize;
	}

	public int write(byte[] data, int offset)
	{
		// The field order must match read exactly; changing one without the other breaks round
		// trips.
		int k = offset, length;
		NaviHelper.writeInt(data, k, itemId);
		k += 4;
		NaviHelper.writeInt(data, k, itemKind);
		k += 4;
		NaviHelper.writeInt(data, k, itemFlags);
		k += 4;
		NaviHelper.writeInt(data, k, pos);
		k += 4;

		data[k] = itemType;
		k++;
		data[k] = mode;
		k++;
		data[k] = side;
		k++;
		NaviHelper.writeShort(data, k, level);
		k += 2;

		length = NaviHelper.writeGbkString(data, k, title);
		k += length;
		length = NaviHelper.writeGbkString(data, k, text);
		k += length;
		length = NaviHelper.writeGbkString(data, k, hint);
		k += length;
		length = NaviHelper.writeGbkString(data, k, note);
		k += length;
		length = NaviHelper.writeGbkString(data, k, extra);
		k += length;

		return k - offset;
	}

	public int read(byte[] data, int offset, short version)
	{
		// The layout is the same for every version. Each string's length comes from cStringLength,
		// and k advances by that length.
		int k = offset, length;
		itemId = NaviHelper.readInt(data, k);
		k += 4;
		this.itemKind = NaviHelper.readInt(data, k);
		k += 4;
		itemFlags = NaviHelper.readInt(data, k);
		k += 4;
		pos = NaviHelper.readInt(data, k);
		k += 4;
		itemType = data[k];
		k++;
		mode = data[k];
		k++;
		side = data[k];
		k++;
		level = NaviHelper.readShort(data, k);
		k += 2;

		length = NaviHelper.cStringLength(data, k);
		title = NaviHelper.readGbkString(data, k, length);
		k += length;

		length = NaviHelper.cStringLength(data, k);
		text = NaviHelper.readGbkString(data, k, length);
		k += length;

		length = NaviHelper.cStringLength(data, k);
		hint = NaviHelper.readGbkString(data, k, length);
		k += length;

		length = NaviHelper.cStringLength(data, k);
		note = NaviHelper.readGbkString(data, k, length);
		k += length;

		length = NaviHelper.cStringLength(data, k);
		extra = NaviHelper.readGbkString(data, k, length);
		k += length;

		return k - offset;
	}
}
