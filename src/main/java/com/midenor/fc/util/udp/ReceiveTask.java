/*
 * Runs one receive cycle for a UdpMessenger on its own thread. It holds a Wi-Fi multicast lock,
 * joins the messenger's group on its port and blocks for a single datagram. It then stores the
 * datagram as the messenger's lastMessage and posts the messenger's callback to the main thread.
 * The messenger supplies the context, port, host, lock tag and handler. After a receive the task
 * clears receiverThread, so the next start creates a new thread.
 */
package com.midenor.fc.util.udp;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

final class ReceiveTask implements Runnable {
	final UdpMessenger messenger;

	ReceiveTask(UdpMessenger messenger) {
		this.messenger = messenger;
	}

	/**
	 * 创建udp多播接收线程，用来接收发送端回发的数据
	 */
	@Override
	public final void run() {
		MulticastLock lock = null;
		String message = "";

		WifiManager wm = (WifiManager) messenger.context
				.getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			lock = wm.createMulticastLock(messenger.lockTag);
			lock.acquire();
			Log.i(UdpMessenger.TAG, "acquired lock");
		}

		byte[] buffer = new byte[UdpMessenger.BUFFER_SIZE];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		MulticastSocket socket = null;
		try {
			// If setup fails, the task ends here with no message and no callback.
			socket = new MulticastSocket(messenger.port);
			socket.setLoopbackMode(true);
			socket.joinGroup(InetAddress.getByName(messenger.host));
			Log.i(UdpMessenger.TAG, "create multicast socket");

		} catch (IOException e1) {
			Log.d(UdpMessenger.TAG, "Impossible to create a new MulticastSocket on port " + messenger.port);
			e1.printStackTrace();
			return;
		}

		try {
			Log.i(UdpMessenger.TAG, "begin receive");
			socket.receive(packet);
			Log.i(UdpMessenger.TAG, "end receive");
		} catch (IOException e) {
			Log.d(UdpMessenger.TAG, "There was a problem receiving the incoming message.");
			e.printStackTrace();
		}

		buffer = packet.getData();

		// Content ends at the first zero byte, or at the buffer end. A packet "ab" followed by
		// zeros gives i = 2 and the text "ab".
		int i = 0;
		
		while (i < buffer.length) { // 获取发送过来的内容
			if (buffer[i] == 0) {
				break;
			}

			i++;
		}

		try {
			message = new String(buffer, 0, i, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.d(UdpMessenger.TAG, "UTF-8 encoding is not supported. Can't receive the incoming message.");
			e.printStackTrace();
			message = ""; // unable to receive incoming message
		}

		// Create and UDPMessage
		messenger.lastMessage = new UdpMessage(message, packet.getAddress());

		// Execute callback
		if (!Thread.currentThread().isInterrupted() && messenger.receiving) {
			messenger.handler.post(messenger.createCallback());
		}

		Log.i(UdpMessenger.TAG, "stop receiver");
		lock.release();
		messenger.receiverThread = null;
	}
}
