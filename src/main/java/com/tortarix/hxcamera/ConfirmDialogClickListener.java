/*
 * Closes the dialog shown when the other side has not agreed, then calls resetMarkers(false) on
 * the drag listener's activity.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final BDMarkerDragListener owner;

    ConfirmDialogClickListener(BDMarkerDragListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, final int which) {
        dialog.dismiss();
        owner.activity.resetMarkers(false);
    }
}
