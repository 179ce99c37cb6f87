/*
 * Handles the re-record choice after a voice hold. It closes the dialog, deletes the recorded wav
 * file from wavDir and resets the markers.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

import com.tortarix.navigation.NaviHelper;

class RerecordDialogClickListener implements DialogInterface.OnClickListener {
    final BDMarkerDragListener owner;

    RerecordDialogClickListener(BDMarkerDragListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, final int which) {
        dialog.dismiss();
        NaviHelper.deleteFile(NaviHelper.wavDir, owner.activity.wavName);
        owner.activity.resetMarkers(false);
    }
}
