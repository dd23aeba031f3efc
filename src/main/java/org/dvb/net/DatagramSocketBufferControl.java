/*
 * Static helpers for a datagram socket's receive buffer size: setting ignores its arguments, and
 * getting returns -1 for any socket.
 */
package org.dvb.net;

import java.net.DatagramSocket;
import java.net.SocketException;

public class DatagramSocketBufferControl
{
	
	public static void setReceiveBufferSize(DatagramSocket socket, int size)
			throws SocketException {
	}
	
	public static int getReceiveBufferSize(DatagramSocket socket)
			throws SocketException {
		return -1;
	}

}
