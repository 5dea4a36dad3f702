/*
 * Tests whether TCP port 1471 on a host accepts connections, trying up to three times with 100 ms
 * pauses.
 */
package com.cyroza.engine.wifi.shield;

import com.cyroza.engine.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

final class PortChecker {
	public static boolean isPortAvailable(String ip, int timeout) {
		boolean available = false;
		int tryCount = 0;
		// Example: three failed connects take three attempts and about 300 ms of sleep, then
		// return false; the first success returns true at once.
		while (tryCount < 3) {
			Logger.debug("%s: isPortAvailable: tryCount=%s", "NetUtils", Integer.valueOf(tryCount));
			boolean connected = tryConnect(ip, timeout);
			Logger.debug("%s: isPortAvailable: ret=%s", "NetUtils", Boolean.valueOf(connected));
			if (connected) {
				available = true;
				break;
			}
			tryCount++;
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				Logger.debug("%s: Thread.sleep",  "NetUtils", e);
			}
		}
		return available;
	}

	// 尝试连接目标地址的1471端口
	private static boolean tryConnect(String ip, int timeout) {
		Socket destSocket = null;
		try {
			destSocket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(ip), 1471);
			// Connect waits up to timeout milliseconds; a failure or timeout raises IOException
			// and yields false, and the socket is closed in either case.
			destSocket.connect(socketAddress, timeout);
			return destSocket.isConnected();
		} catch (IOException e) {
			Logger.debug("%s: isPortAvailable timeout", "NetUtils", e);
		} finally {
			if (destSocket != null) {
				try {
					destSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
