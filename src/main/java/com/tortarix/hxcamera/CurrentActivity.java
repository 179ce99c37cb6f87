/*
 * Holds one static Activity reference that any code can read or replace.
 */
package com.tortarix.hxcamera;

import android.app.Activity;

public class CurrentActivity {
	public static Activity activity;
}
