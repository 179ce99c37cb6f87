// Stand-in for the external com.tortarix.evrF.BxHandler (attach hook and Back handling).
package com.tortarix.evrF;

import android.app.Activity;
import android.content.Context;

public final class BxHandler {

	public static void attach(Context base) {
	}

	// finishes the screen as the default Back would
	public static void handleBack(Activity activity, int mode) {
		activity.finish();
	}
}
