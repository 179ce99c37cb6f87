/*
 * A progress dialog that reports every key event as handled, so no key press, Back included,
 * reaches its default handling.
 */
package com.tortarix.hxcamera;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

public class BlockingProgressDialog extends ProgressDialog {

	public BlockingProgressDialog(final Context context) {
		super(context);
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// 永远都不处理任何操作。
		return true;
	}

}
