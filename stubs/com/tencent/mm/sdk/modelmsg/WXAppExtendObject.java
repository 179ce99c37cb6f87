// Stand-in for the WeChat SDK's WXAppExtendObject (app data / file share).
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
	public byte[] fileData;

	public WXAppExtendObject() {
	}

	public WXAppExtendObject(String extInfo, byte[] fileData) {
		this.extInfo = extInfo;
		this.fileData = fileData;
	}

	public int type() {
		return 7;
	}
}
