/*
 * Loads and saves a tour guide file. The file holds a size int, a magic string, fixed header
 * fields, tags with a category, four text strings and a list of TourItem records, and ends with an
 * XOR checksum byte. load checks the magic and the checksum, reads the header, then hands off to
 * readTags and readItems. Those two parse either a delimited text layout (file versions up to 6)
 * or a counted binary layout (above 6). save names the file, sizes a buffer with totalSize and
 * fills it with write at version 7. NaviHelper.busy is raised while load or save runs.
 */
package com.tortarix.navigation;

import android.graphics.Point;

public class TourGuide
{
	/**
	 * The magic is encoded as GB2312 by load and totalSize. Its byte length fixes where the
	 * version field starts: offset 4 plus that length.
	 */
	static String MAGIC = "__TOUR_DATA__";
	String fileName, summary, remark;

	public String content, category, author, guideName;

	/**
	 * save writes this version into the header, the tags block and the items block. Every reader
	 * treats versions above 6 as the binary layout.
	 */
	final short baseVersion = 7;

	int createTime, updateTime, mapHeight, mapWidth, startX, startY;
	short formatVersion, minLevel, maxLevel, viewLevel, fileVersion;
	int formatCode;
	/**
	 * Only the first tagCount entries are meaningful. The text-layout reader can leave a larger
	 * array with trailing null slots.
	 */
	public short tagCount;
	public String[] tags;

	/**
	 * Same as tags: the text-layout reader can allocate more slots than itemCount.
	 */
	public int itemCount;
	public TourItem[] items;

	Point viewPoint;
	boolean ready;

	byte flags;

	/**
	 * All counts start at zero and all arrays at null; viewPoint is the only object created here.
	 */
	public TourGuide()
	{
		mapWidth = 0;
		startX = 0;
		startY = 0;
		ready = false;
		flags = 0;
		minLevel = 0;
		maxLevel = 0;
		formatVersion = 0;
		fileVersion = 1;
		formatCode = 0;
		tagCount = 0;
		tags = null;
		itemCount = 0;
		items = null;
		viewPoint = new Point();
	}

	/**
	 * Returns the header's declared size on success and 0 on any rejection: unreadable magic,
	 * wrong magic, bad checksum, or a declared size beyond the buffer. A wrong magic or a failed
	 * integrity check also shows a toast. clear runs before any check, so a failed load still
	 * leaves the text, tags and items empty.
	 */
	public int load(byte[] data)
	{
		NaviHelper.busy = true;
		clear();
		String magic;
		byte[] magicBytes;
		// The first four bytes hold the file length, which limits the checksum scan below.
		int size = NaviHelper.readInt(data, 0);
		try
		{
			magicBytes = MAGIC.getBytes("GB2312");
			// The magic is compared as GB2312 text read at offset 4, using the magic's own byte
			// length.
			magic = new String(data, 4, magicBytes.length, "GB2312");
		}
		catch (Exception e)
		{
			NaviHelper.busy = false;
			return 0;
		}
		if (!magic.equals(MAGIC))
		{
			NaviHelper.showToast("不是攻略文件！", (byte) 120, 1);
			NaviHelper.busy = false;
			return 0;
		}
		NaviHelper.tourEdited = false;
		// Header fields start directly after the magic bytes, with no separator.
		int k = 4 + magicBytes.length;
		byte checksum = 0;
		// The XOR of the first size bytes must be 0. This holds when write appended the XOR of
		// everything before it. Example: 0x01 and 0x03 followed by checksum 0x02 XOR to 0.
		for (int i = 0; i < size && i < data.length; i++)
		{
			checksum ^= data[i];
		}
		if (checksum != 0 || size > data.length)
		{
			NaviHelper.showToast("攻略文件已损坏！", (byte) 120, 1);
			NaviHelper.busy = false;
			return 0;
		}

		// fileVersion selects the layout of formatCode, tags and items below. The field order here
		// must match write exactly.
		fileVersion = NaviHelper.readShort(data, k);
		k += 2;
		flags = data[k];
		k++;
		createTime = NaviHelper.readInt(data, k);
		k += 4;
		updateTime = NaviHelper.readInt(data, k);
		k += 4;

		minLevel = NaviHelper.readShort(data, k);
		k += 2;
		mapWidth = NaviHelper.readInt(data, k);
		k += 4;

		mapHeight = NaviHelper.readInt(data, k);
		k += 4;

		startX = NaviHelper.readInt(data, k);
		k += 4;
		startY = NaviHelper.readInt(data, k);
		k += 4;

		maxLevel = NaviHelper.readShort(data, k);
		k += 2;
		viewLevel = NaviHelper.readShort(data, k);
		k += 2;

		formatVersion = NaviHelper.readShort(data, k);
		k += 2;

		// Version 5 stores formatCode as a decimal string, later versions store an int, and
		// earlier versions store no bytes for it.
		if (fileVersion == 5)
		{
			int strLen = NaviHelper.cStringLength(data, k);
			String str = NaviHelper.readGbkString(data, k, strLen);
			formatCode = Integer.parseInt(str);
			k += strLen;
		}
		else if (fileVersion > 5)
		{
			formatCode = NaviHelper.readInt(data, k);
			k += 4;
		}
		else
		{
			formatCode = 0;
		}

		// readTags and readItems return the number of bytes consumed, not a new offset, so their
		// results are added to k.
		k += readTags(data, k, fileVersion);
		// The remaining strings come in the order remark, guide name, author, content, the same
		// order write uses. Each one's length comes from cStringLength, and k advances by that
		// length.
		int length = NaviHelper.cStringLength(data, k);
		remark = NaviHelper.readGbkString(data, k, length);
		k += length;
		length = NaviHelper.cStringLength(data, k);
		guideName = NaviHelper.readGbkString(data, k, length);
		k += length;
		length = NaviHelper.cStringLength(data, k);
		author = NaviHelper.readGbkString(data, k, length);
		k += length;
		length = NaviHelper.cStringLength(data, k);
		content = NaviHelper.readGbkString(data, k, length);
		k += length;
		k += readItems(data, k, fileVersion);

		NaviHelper.busy = false;
		return size;
	}

	// 路线攻略顺序

	int readItems(byte[] data, int offset, short version)
	{
		int k = offset;
		// In the text layout, the only stop condition of the scan is a 0 byte, so the item list
		// must end with one.
		if (version <= 6)
		{
			// extraField counts the '#'-ended extra values of the current item. The array starts
			// with 200 slots.
			int extraField = 0;
			int capacity = 200;
			itemCount = 0;
			this.items = new TourItem[capacity];
			// A blank item is preallocated so the item being parsed always exists, even before its
			// first delimiter.
			this.items[itemCount] = new TourItem();
			int field = 0, fieldStart = offset;
			// '|'分隔字段，'#'分隔附加字段，'^'结束一项，0结束全部
			for (int j = offset; ; j++)
			{
				if (data[j] == '|' || data[j] == '^' || data[j] == '#' || data[j] == 0)
				{
					// Regular fields are chosen by field: 0 id, 1 kind, 2 flags, 3 title, 4 text,
					// 6 mode, 7 pos, 8 side, 9 extra; field 5 is not stored. Example: in
					// 12|3|0|Gate|Open^ the '^' arrives with field at 4, so it stores text and
					// then closes the item.
					if (data[j] != '#' && extraField != 3)
					{
						switch (field)
						{
						case 0:
							this.items[itemCount].itemId = Integer.parseInt(NaviHelper.readGbkString(data, fieldStart, j - fieldStart + 1));
							break;
						case 1:
							this.items[itemCount].itemKind = Integer.parseInt(NaviHelper.readGbkString(data, fieldStart, j - fieldStart + 1));
							break;
						case 2:
							this.items[itemCount].itemFlags = Integer.parseInt(NaviHelper.readGbkString(data, fieldStart, j - fieldStart + 1));
							break;
						case 3:
							this.items[itemCount].title = NaviHelper.readGbkString(data, fieldStart, j - fieldStart + 1);
							break;
						case 4:
							this.items[itemCount].text = NaviHelper.readGbkString(data, fieldStart, j - fieldStart + 1);
							break;
						case 6:
							this.items[itemCount].mode = (byte) Integer.parseInt(NaviHelper.readGbkString(data, fieldStart, j - fieldStart + 1));
							break;
						case 7:
							this.items[itemCount].pos = Integer.parseInt(NaviHelper.readGbkString(data, fieldStart, j - fieldStart + 1));
							break;
						case 8:
							this.items[itemCount].side = (byte) Integer.parseInt(NaviHelper.readGbkString(data, fieldStart, j - fieldStart + 1));
							break;
						case 9:
							this.items[itemCount].extra = NaviHelper.readGbkString(data, fieldStart, j - fieldStart + 1);
							break;
						}
						// A '^' or a 0 counts the current item. A 0 also records the offset just
						// past it and ends the scan.
						if (data[j] == '^' || data[j] == 0)
						{
							itemCount++;
							if (data[j] == 0)
							{
								k = j + 1;
								break;
							}
							else if (itemCount == capacity)
							{
								TourItem[] oldItems = this.items;
								this.items = new TourItem[itemCount + 10];
								capacity += 10;
								for (int i = 0; i < itemCount; i++)
								{
									this.items[i] = oldItems[i];
								}
							}
							this.items[itemCount] = new TourItem();
							extraField = 0;
							field = 0;
						}
						else
						{
							++field;
						}
					}
					else
					{
						// This branch handles a '#', or any delimiter once extraField reaches 3.
						// The first three '#'-ended values set level, itemType and hint. The next
						// delimiter sets note and also advances field, so regular numbering
						// resumes one step later.
						switch (extraField)
						{
						case 0:
							this.items[itemCount].level = (short) Integer.parseInt(NaviHelper.readGbkString(data, fieldStart, j - fieldStart + 1));
							break;
						case 1:
							this.items[itemCount].itemType = (byte) Integer.parseInt(NaviHelper.readGbkString(data, fieldStart, j - fieldStart + 1));
							break;
						case 2:
							this.items[itemCount].hint = NaviHelper.readGbkString(data, fieldStart, j - fieldStart + 1);
							break;
						case 3:
							this.items[itemCount].note = NaviHelper.readGbkString(data, fieldStart, j - fieldStart + 1);
							++field;
							break;
						}
						extraField++;
					}
					// fieldStart moves past every delimiter, '#' included, so each value starts
					// right after the previous delimiter.
					fieldStart = j + 1;
				}
			}
		}
		else
		{
			// The binary layout has its own version short, then an int count, then that many items
			// decoded by TourItem.read.
			version = NaviHelper.readShort(data, k);
			k += 2;
			itemCount = NaviHelper.readInt(data, k);
			k += 4;
			// A bad count leaves no items, but the six bytes of version and count are still
			// reported as consumed.
			if (itemCount < 0 || itemCount > data.length - k)
			{
				itemCount = 0;
				this.items = null;
				return k - offset;
			}
			// A zero count allocates nothing, so items keeps its current value, which is null
			// after clear.
			if (itemCount > 0)
			{
				this.items = new TourItem[itemCount];
			}
			for (int i = 0; i < itemCount; i++)
			{
				this.items[i] = new TourItem();
				k += this.items[i].read(data, k, version);
			}
		}
		return k - offset;
	}

	public void prepare()
	{
	}

	/**
	 * Resolves the file name, then sizes, fills and hands a buffer to NaviHelper for writing under
	 * dataPath. An explicit name is cut at its first '.' (unless that dot is the first character)
	 * and gets .tur added: "trip.v2.txt" becomes "trip.tur" and ".x" becomes ".x.tur". With no
	 * name given, guideName plus .tur is used, and an empty guideName aborts with a toast.
	 */
	public void save(String dataPath, String fileName, boolean em)
	{
		NaviHelper.busy = true;
		// minLevel is recomputed from the items before the size is measured.
		computeTotal();
		int capacity;
		String oldName = this.fileName;
		if (fileName == null || fileName.length() <= 0)
		{
			if (this.guideName == null || this.guideName.length() <= 0)
			{
				NaviHelper.showToast("请先输入攻略名称", (byte) 120, 1);
				NaviHelper.busy = false;
				return;
			}
			this.fileName = this.guideName + ".tur";
		}
		else
		{
			int dot = fileName.indexOf(".");
			if (dot > 0)
			{
				this.fileName = fileName.substring(0, dot);
			}
			else
			{
				this.fileName = fileName;
			}
			this.fileName = this.fileName + ".tur";
		}
		prepare();
		// The buffer is exactly totalSize bytes, and this same capacity is written as the header's
		// length.
		capacity = totalSize();
		byte[] data = new byte[capacity];
		write(data, capacity, baseVersion);
		NaviHelper.writeFileSafe(dataPath, this.fileName, data, capacity);
		NaviHelper.busy = false;
	}

	int itemsSize()
	{
		// The 6 bytes cover the items block's version short and count int.
		int totalBytes = 6;
		for (int i = 0; i < itemCount; i++)
		{
			totalBytes += items[i].size();
		}
		return totalBytes;
	}

	int writeItems(byte[] data, int offset, short version)
	{
		int k = offset;
		NaviHelper.writeShort(data, k, version);
		k += 2;
		NaviHelper.writeInt(data, k, itemCount);
		k += 4;
		for (int i = 0; i < itemCount; i++)
		{
			k += items[i].write(data, k);
		}
		return k - offset;
	}

	public int textSize()
	{
		// The 5 bytes are the version and tagCount shorts plus one byte for category. tagCount
		// adds one byte per tag, on top of each string's GBK length.
		int totalBytes = tagCount + 5;
		try
		{
			int length;
			length = category.getBytes("gbk").length;
			totalBytes += length;
			for (int i = 0; i < tagCount; i++)
			{
				length = tags[i].getBytes("gbk").length;
				totalBytes += length;
			}
		}
		catch (Exception e)
		{
		}
		return totalBytes;
	}

	public int writeTags(byte[] data, int offset, short version)
	{
		// Always writes the binary tags layout, whatever the guide's fileVersion, and returns the
		// bytes written.
		int k = offset, length;
		NaviHelper.writeShort(data, k, version);
		k += 2;
		NaviHelper.writeShort(data, k, tagCount);
		k += 2;
		length = NaviHelper.writeGbkString(data, k, category);
		k += length;
		for (int i = 0; i < tagCount; i++)
		{
			length = NaviHelper.writeGbkString(data, k, tags[i]);
			k += length;
		}
		return k - offset;
	}

	public int totalSize()
	{
		// The 48 bytes are the 43 bytes of fixed-width fields write emits, plus one byte beyond
		// each of the four header strings and one for the checksum. The magic is counted at its
		// bare byte length.
		int totalBytes = 48;
		try
		{
			totalBytes += textSize();
			totalBytes += guideName.getBytes("gbk").length;
			totalBytes += author.getBytes("gbk").length;
			totalBytes += content.getBytes("gbk").length;
			totalBytes += itemsSize();
			totalBytes += remark.getBytes("gbk").length;
			totalBytes += MAGIC.getBytes("GB2312").length;
		}
		catch (Exception e)
		{
		}
		return totalBytes;
	}

	/**
	 * Writes the whole file from offset 0 in the order load reads a version-7 file, and returns
	 * the bytes used, checksum included. load XORs only the first size bytes, so size must not be
	 * less than the returned count.
	 */
	public int write(byte[] data, int size, short version)
	{
		int k = 0, i;
		NaviHelper.writeInt(data, k, size);
		k += 4;
		// load reads the version at offset 4 plus the magic's byte length, so this position must
		// line up with that.
		k += NaviHelper.writeGbkString(data, k, MAGIC) - 1;
		NaviHelper.writeShort(data, k, version);
		k += 2;
		data[k] = flags;
		k += 1;
		NaviHelper.writeInt(data, k, createTime);
		k += 4;
		NaviHelper.writeInt(data, k, updateTime);
		k += 4;

		NaviHelper.writeShort(data, k, minLevel);
		k += 2;
		NaviHelper.writeInt(data, k, mapWidth);
		k += 4;
		NaviHelper.writeInt(data, k, mapHeight);
		k += 4;
		NaviHelper.writeInt(data, k, startX);
		k += 4;
		NaviHelper.writeInt(data, k, startY);
		k += 4;

		NaviHelper.writeShort(data, k, maxLevel);
		k += 2;
		NaviHelper.writeShort(data, k, viewLevel);
		k += 2;

		NaviHelper.writeShort(data, k, formatVersion);
		k += 2;

		// formatCode is always written as an int, the form load expects for file versions above 5.
		NaviHelper.writeInt(data, k, formatCode);
		k += 4;

		k += writeTags(data, k, version);
		k += NaviHelper.writeGbkString(data, k, remark);
		k += NaviHelper.writeGbkString(data, k, guideName);
		k += NaviHelper.writeGbkString(data, k, author);
		k += NaviHelper.writeGbkString(data, k, content);
		k += writeItems(data, k, version);
		// The XOR of every byte so far is appended, so the XOR over the whole written range
		// becomes 0, which load checks.
		byte checksum = 0;
		for (i = 0; i < k; i++)
		{
			checksum ^= data[i];
		}
		data[k] = checksum;
		k++;
		return k;
	}

	public int readTags(byte[] data, int offset, short version)
	{
		int j, k = offset;
		// In the text layout, '|' or '^' ends a tag and '~' discards the text before it. Whatever
		// precedes the closing 0 byte becomes category. Example: a|b^food followed by 0 gives two
		// tags, with category starting at 'f'.
		if (version <= 6)
		{
			tagCount = 0;

			int capacity = 20;
			this.tags = new String[capacity];
			j = k;
			while (data[j] != 0)
			{
				if (data[j] == '~')
				{
					k = j + 1;
				}
				else if (data[j] == '|' || data[j] == '^')
				{
					this.tags[tagCount] = NaviHelper.readGbkString(data, k, j - k + 1);
					tagCount++;
					// A full array grows by 10 slots, copying the existing tags across.
					if (tagCount == capacity)
					{
						String[] oldTags = this.tags;
						this.tags = new String[tagCount + 10];
						capacity += 10;
						for (int i = 0; i < tagCount; i++)
						{
							this.tags[i] = oldTags[i];
						}
					}
					k = j + 1;
				}
				j++;
			}
			category = NaviHelper.readGbkString(data, k, j - k + 1);
			k = j + 1;
		}
		else
		{
			// The binary layout is a version short, a tagCount short, the category, then tagCount
			// strings.
			version = NaviHelper.readShort(data, k);
			k += 2;
			tagCount = NaviHelper.readShort(data, k);
			k += 2;
			int length = NaviHelper.cStringLength(data, k);
			category = NaviHelper.readGbkString(data, k, length);
			k += length;
			// A zero or negative tagCount allocates nothing and reads no tags.
			if (tagCount > 0)
			{
				this.tags = new String[tagCount];
			}
			for (int i = 0; i < tagCount; i++)
			{
				length = NaviHelper.cStringLength(data, k);
				this.tags[i] = NaviHelper.readGbkString(data, k, length);
				k += length;
			}
		}
		return k - offset;
	}

	public void clear()
	{
		// Drops all strings, tags and items but keeps numeric header fields such as levels, map
		// size and times.
		fileName = null;
		summary = null;
		remark = null;
		guideName = null;
		author = null;
		content = null;
		category = null;
		tagCount = 0;
		tags = null;
		itemCount = 0;
		items = null;
	}

	public int computeTotal()
	{
		// minLevel becomes the sum of every item's pos, truncated to short by the compound
		// assignment, and the method always returns 0. Example: pos values 3 and 5 give 8.
		minLevel = 0;
		for (int i = 0; i < itemCount; i++)
		{
			minLevel += items[i].pos;
		}
		return 0;
	}
}
