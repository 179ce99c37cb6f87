package com.tortarix.hxcamera;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tortarix.vh.hxcamera.R;

/**
 * Menu behind the title's left button: map, account, auto voice, export and import.
 */
public class RegMenuPopup extends PopupWindow {

	public RegMenuPopup(Activity context, View.OnClickListener listener, ViewMode viewMode) {
		super(context);
		View menuView = context.getLayoutInflater().inflate(R.layout.popup_reg, null);
		int[] ids = {R.id.map, R.id.btn_map, R.id.login, R.id.btn_login, R.id.auto, R.id.btn_auto,
				R.id.export, R.id.btn_export, R.id.inport, R.id.btn_inport};
		// Each row and its button share the listener, which must accept both ids.
		for (int i = 0; i < ids.length; i++)
			menuView.findViewById(ids[i]).setOnClickListener(listener);
		// 已登录时进入帐号管理（修改密码、退出）
		if (viewMode == ViewMode.logout_view || viewMode == ViewMode.logout_camera)
			((Button) menuView.findViewById(R.id.btn_login)).setText("修改密码/退出");
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with a background set, so back or a touch outside closes the popup.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
