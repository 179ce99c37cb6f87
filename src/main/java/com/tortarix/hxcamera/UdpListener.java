/*
 * Called on the receive thread for each datagram, with the shared buffer, its valid length, and
 * the sender's address and port.
 */
package com.tortarix.hxcamera;

public interface UdpListener {
	public void onPacket(byte[] data, int length, String senderIP, int senderPort);
}
