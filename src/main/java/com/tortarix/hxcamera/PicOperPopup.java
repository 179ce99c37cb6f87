package com.tortarix.hxcamera;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tortarix.vh.hxcamera.R;

/**
 * Operation menu of the photo screen and of the selective share; the items shown depend on the
 * view mode. Both the item and its button report to the listener.
 */
public class PicOperPopup extends PopupWindow {
	private View menuView;

	public PicOperPopup(Activity context, View.OnClickListener listener, ViewMode vm, boolean canShare) {
		super(context);
		menuView = context.getLayoutInflater().inflate(R.layout.popup_oper, null);
		int[] ids = {R.id.share, R.id.btn_share, R.id.upload, R.id.btn_upload, R.id.edit, R.id.btn_edit,
				R.id.change, R.id.btn_change, R.id.open, R.id.btn_open, R.id.vnew, R.id.btn_new,
				R.id.vrename, R.id.btn_rename, R.id.vhelp, R.id.btn_help, R.id.friends, R.id.btn_friends};
		// Every row and its button get the listener, so it must handle both ids of a pair.
		for (int i = 0; i < ids.length; i++)
			menuView.findViewById(ids[i]).setOnClickListener(listener);
		// Only visibility and labels change per mode; modes not listed show every row with its
		// default text.
		switch (vm) {
		case operpic:
			hide(R.id.vrename);
			break;
		case editpic:
			hide(R.id.upload);
			hide(R.id.change);
			hide(R.id.vrename);
			setText(R.id.btn_share, "删除");
			setText(R.id.btn_edit, "完成编辑");
			break;
		case camera:
			hide(R.id.share);
			hide(R.id.upload);
			hide(R.id.edit);
			setText(R.id.btn_change, "浏览");
			break;
		case share:
			hide(R.id.edit);
			hide(R.id.change);
			hide(R.id.open);
			hide(R.id.vnew);
			hide(R.id.vrename);
			setText(R.id.btn_share, "分享到微信");
			setText(R.id.btn_upload, "分享到微信朋友");
			setText(R.id.btn_help, "分享到朋友圈");
			// In share mode the help row is relabelled as a share target, so it goes too without
			// sharing.
			if (!canShare) hide(R.id.vhelp);
			break;
		default:
			break;
		}
		// 朋友圈需要微信支持
		if (!canShare) hide(R.id.friends);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with a background set, so back or a touch outside closes the popup.
		setFocusable(true);
		// Black at alpha 0xb0, about 69% opaque.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	private void hide(int id) {
		menuView.findViewById(id).setVisibility(View.GONE);
	}

	private void setText(int id, String text) {
		((Button) menuView.findViewById(id)).setText(text);
	}
}
