package com.tortarix.hxcamera;

import android.content.DialogInterface;

/**
 * Cancels an UpdateChecker download from a dialog button by raising the flag that FileDownloadTask
 * checks.
 */
class CancelDownloadListener implements DialogInterface.OnClickListener {
    final UpdateChecker owner;

    CancelDownloadListener(UpdateChecker checker) {
        this.owner = checker;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // FileDownloadTask checks this flag once per read, so writing stops at the next chunk
        // rather than at once.
        this.owner.downloadCancelled = true;
    }
}
