/*
 * Sends UDP datagrams to a host and port given on each call, from a socket bound to the first free
 * local port starting at 3110. The first send also starts a UdpReceiveLoop thread that passes
 * replies to the listener. receiveThread and stopped are static, so every instance shares one
 * receive thread.
 */
package com.tortarix.hxcamera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpClient {
	/**
	 * Static, so a port found busy once stays skipped for later instances.
	 */
	private static int localPort = 3110;
	public String remoteHost = null;
    public int remotePort = 5015;
    DatagramSocket socket = null;
    public static Thread receiveThread = null;
    static boolean stopped = false;
    UdpListener listener = null;

    public UdpClient(UdpListener listener) {
    	this.listener = listener;
    	
	}
    private boolean connect(String ip, int port)
	{
		remoteHost = ip;
		remotePort = port;
		if (socket == null){
			openSocket();
		}
		if (receiveThread == null){
			stopped = false;
			receiveThread = startReceiveThread();
		}
		return (socket != null);
	}
    private void openSocket(){
    	boolean retry = false;
		try {
			socket = new DatagramSocket(localPort);
			if (socket == null)
				socket = new DatagramSocket();
			if (socket != null){
				localPort = socket.getLocalPort();
			}
		} catch (SocketException e) {
			// port taken: try the next one
			if (e.toString().contains("Address already in use")){
				localPort++;	
				retry = true;
			}
		}
		// Each busy port moves the search one higher and recurses until the port reaches 30000;
		// any other SocketException leaves socket null.
		if (retry && localPort < 30000){
			openSocket();
		}

    }
	// Stops the receive thread and closes the socket
	public void close()
	{
		// Acts only when this instance has a socket; it then sets the shared stopped flag and
		// interrupts the shared thread.
		if (socket != null){
			stopped = true;
			if (receiveThread != null)
				receiveThread.interrupt();
			receiveThread = null;
			socket.close();
		    socket = null;
		}
	}
	
	public boolean send(byte[] data, int length, String ip, int port)
	{
		boolean successful = false;
		connect(ip, port);
		if (socket == null){
			openSocket();
		}
		// send returns true only when socket.send completes without an IOException; the host name
		// is resolved on each call.
		if (socket != null && data != null){
			try {
				InetAddress address = InetAddress.getByName(remoteHost);
				DatagramPacket packet = new DatagramPacket(data, length, address, remotePort);
				socket.send(packet);
				successful = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return successful;
	}
	public  Thread startReceiveThread() {
		Thread thread = new Thread(new UdpReceiveLoop(this));
		   thread.start();
		   return thread;
	}

}
