/*
 * Receives datagrams for a UdpClient until stopped is set: each one goes to the client's listener,
 * followed by a 300 ms sleep, and any exception, such as closing the socket, ends the loop.
 */
package com.tortarix.hxcamera;

import java.net.DatagramPacket;

class UdpReceiveLoop implements Runnable {

	final UdpClient client;

	UdpReceiveLoop(UdpClient udpClient){
		client = udpClient;
		
	}
	@Override
	public void run() {
		try
		{
			// One 1024-byte buffer is reused, so longer datagrams are cut off and listeners must
			// copy any data they keep.
			byte[] buf = new byte[1024];
			DatagramPacket packet = new DatagramPacket(buf, buf.length );
			while (!UdpClient.stopped){
				if (client.socket != null && !client.socket.isClosed()){
					client.socket.receive(packet);
				    client.listener.onPacket(packet.getData(), packet.getLength(), packet.getAddress().getHostAddress(), packet.getPort());
				}
				Thread.sleep(300);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
