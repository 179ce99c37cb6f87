/*
 * Sends the recorded voice guidance once the user confirms. It hides the preview line and removes
 * the cancel and mic markers. It then builds a nav item from startPoint, endPoint, the bearing
 * between them and the wav file, and draws that item's guide stop when its index is in range.
 */
package com.tortarix.hxcamera;

import android.content.DialogInterface;

import com.tortarix.navigation.NaviHelper;

class SendDialogClickListener implements DialogInterface.OnClickListener {
    final BDMarkerDragListener owner;

    SendDialogClickListener(BDMarkerDragListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, final int which) {
        dialog.dismiss();
        if (owner.activity.polyline != null) {
            owner.activity.polyline.setVisible(false);
        }
        // Both markers are removed and nulled without a null check, so both must exist while this
        // dialog is open.
        owner.activity.cancelMarker.remove();
        owner.activity.cancelMarker = null;
        owner.activity.micMarker.remove();
        owner.activity.micMarker = null;
        // Coordinates are degrees times 100000 with latitude negated, so longitude 116.5 becomes
        // 11650000 and latitude 39.9 becomes -3990000. The bearing is cut to a byte.
        final byte bearing = (byte) NaviHelper.bearing((int) (100000.0 * owner.activity.startPoint.longitude), -(int) (100000.0 * owner.activity.startPoint.latitude),
                (int) (100000.0 * owner.activity.endPoint.longitude), -(int) (100000.0 * owner.activity.endPoint.latitude));
        final RecordInfo item = CameraHub.createNavItem(owner.activity, (byte) 1, owner.activity.pageType == 2, 2, (byte) 0, owner.activity.useWav,
                BDMapActivity.recorder,
                (int) (100000.0 * owner.activity.startPoint.longitude), -(int) (100000.0 * owner.activity.startPoint.latitude),
                (int) (100000.0 * owner.activity.endPoint.longitude), -(int) (100000.0 * owner.activity.endPoint.latitude),
                bearing, owner.activity.wavName, owner.activity.handler, null);
        // item.poiIndex indexes guideManager.stops, so it is checked against count before showing.
        if (item != null && item.poiIndex < NaviHelper.navSettings.guideManager.count) {
            NaviHelper.navSettings.guideManager.stops[item.poiIndex].draw(owner.activity, owner.activity.map, NaviHelper.labelEntry,
                    owner.activity.mapBounds, NaviHelper.naviDir, item.poiIndex, owner.activity.handler, false,
                    owner.activity.needsRefresh, item.pngIndex, owner.activity.scaleX, owner.activity.scaleY);
        }
    }
}
