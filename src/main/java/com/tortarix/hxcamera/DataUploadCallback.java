package com.tortarix.hxcamera;

/**
 * Passes UDP packets on to CameraHub, dropping empty ones and those CameraHub asks to ignore.
 */
class DataUploadCallback implements UdpListener {
    DataUploadCallback() {
    }

    @Override // com.tortarix.hxcamera.UdpListener
    public void onPacket(byte[] packetData, int length, String sourceAddr, int sourcePort) {
        if (packetData != null && sourceAddr != null && length != 0 && !CameraHub.shouldIgnorePacket(packetData, length)) {
            // The arguments follow the same order MessageDispatchHandler uses for message 181:
            // data, offset 0, length, source address, source port.
            CameraHub.parseIncomingPackets(null, packetData, 0, length, sourceAddr, sourcePort, (byte) 0);
        }
    }
}
