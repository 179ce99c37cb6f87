// Stand-in for the Baidu map SDK's TextOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
	String text;
	LatLng position;
	int bgColor, fontSize = 12, fontColor = 0xFF000000;
	float rotate;

	public TextOptions bgColor(int bgColor) {
		this.bgColor = bgColor;
		return this;
	}

	public TextOptions fontSize(int fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	public TextOptions fontColor(int fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions rotate(float rotate) {
		this.rotate = rotate;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	Overlay newOverlay() {
		Text t = new Text();
		t.text = text;
		t.position = position;
		t.bgColor = bgColor;
		t.fontSize = fontSize;
		t.fontColor = fontColor;
		t.rotate = rotate;
		return t;
	}
}
