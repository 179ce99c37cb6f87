package com.tortarix.hxcamera;

import android.os.Handler;
import android.os.Message;

import com.tortarix.navigation.Slot;

/**
 * Routes CameraHub work by message code.
 */
class MessageDispatchHandler extends Handler {
    MessageDispatchHandler() {
    }

    public void handleMessage(Message msg) {
        // slot is null when obj is not a Slot. Cases 16 and 181 read it directly, so their senders
        // must attach a Slot.
        Slot slot = msg.obj instanceof Slot ? (Slot) msg.obj : null;
        switch (msg.what) {
            case 16:
                CameraHub.createAudioPlayer((String) slot.first);
                return;
            case 60:
                CameraHub.handleUserItem((NavItem) msg.obj);
                return;
            case 61:
                NavItem userInfo = CameraHub.selfUser;
                // The image name needs more than one character. Names starting with 'H' are
                // uploaded as a head image, and other names are handled as a user item.
                if (userInfo.imageName != null && userInfo.imageName.length() > 1) {
                    if (userInfo.imageName.charAt(0) == 'H') {
                        CameraHub.uploadHeadImage(userInfo, userInfo.imageName, true);
                        return;
                    } else {
                        CameraHub.handleUserItem(userInfo);
                        return;
                    }
                } else {
                    return;
                }
            case 181:
                // Slot layout for 181: second holds the packet bytes, rowIndex its length, first
                // the source address and colIndex the port.
                CameraHub.parseIncomingPackets(null, (byte[]) slot.second, 0, slot.rowIndex, (String) slot.first, slot.colIndex, (byte) 0);
                return;
            case 182:
                CameraHub.resetServerConnection();
                return;
            default:
                return;
        }
    }
}
