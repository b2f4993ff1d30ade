/*
 * Base for a UDP link that sends datagrams to one host and port and receives replies on a
 * multicast group at the same host and port. Subclasses supply the Runnable that runs on the main
 * thread after each receive. ReceiveTask fills lastMessage and reads the receiving flag and
 * receiverThread, which the start and stop methods here set. Sending reuses one lazily created
 * DatagramSocket.
 */
package com.midenor.fc.util.udp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public abstract class UdpMessenger {
	protected static String TAG = "UDPMessenger";
	private DatagramSocket sendSocket;
	protected final static Integer BUFFER_SIZE = 4096;
	public UdpMessage lastMessage;
	protected String lockTag;
	protected Context context;
	protected String host;
	protected int port;
	boolean receiving = true;
	Thread receiverThread;
	final Handler handler;

	/**
	 * 构造以及初始化基本参数
	 * 
	 * @param context
	 *            上下文环境
	 * @param lockTag
	 *            发送端的唯一标识
	 * @param port
	 *            udp的端口号
	 * @param host
	 *            接收端地址
	 */
	public UdpMessenger(Context context, String lockTag, int port, String host) {
		// Port must lie in 1025..49151, so 1024 or 49152 throws. Host is not checked here.
		if (context == null || lockTag == null || lockTag.length() == 0
				|| port <= 1024 || port > 49151) {
			throw new IllegalArgumentException();
		}

		// The application context is stored, so the messenger does not hold on to the caller's
		// Activity.
		this.context = context.getApplicationContext();
		this.lockTag = lockTag;
		this.port = port;
		this.host = host;
		// Callbacks are posted on the main looper no matter which thread built the messenger.
		this.handler = new Handler(Looper.getMainLooper());

	}

	/**
	 * 创建接收回调
	 * 
	 * @return Runnable 接收消息回调
	 */
	protected abstract Runnable createCallback();

	/**
	 * 以16进制的形式解析ip地址，并得到其广播地址
	 * 
	 * @param hex
	 *            00000000
	 * @param reverse
	 *            未使用，始终按低位在前解析
	 * @return java.lang.String xxx.xxx.xxx.255
	 */
	public static String ipToString(int hex, boolean reverse) {
		String ip = new String();
		Integer[] ipArray = new Integer[4];

		for (int i = 0; i < 4; i++) {
			ipArray[i] = hex >> (i * 8) & 0xFF; // 低位在前
		}

		for (int i = 0; i < 4; i++) {
			if (i != 3) {
				ip = ip.concat(ipArray[i] + ".");
			} else {
				ip = ip.concat("255."); // 广播地址
			}
		}

		return ip.substring(0, ip.length() - 1);
	}

	/**
	 * 发送数据
	 * 
	 * @param message
	 *            需要发送的数据
	 * @return boolean
	 */
	public boolean sendMessage(String message) {
		// Permitting everything in the thread policy lets the network calls below run even when
		// the method is called on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		if (message == null || message.length() == 0) {
			throw new IllegalArgumentException();
		}

		boolean success;

		// Find the WiFi network
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Sends only over a connected Wi-Fi network. Otherwise it returns false with nothing sent.
		if (wifi != null && wifi.isConnected()) {
			success = true;

			// Get the IP address
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			// The local address is used only in the failure log below.
			int ip = info.getIpAddress();

			// Create the socket
			if (sendSocket == null) {
				try {
					sendSocket = new DatagramSocket();
				} catch (SocketException e) {
					Log.d(TAG,
							"There was a problem creating the sending socket. Aborting.");
					e.printStackTrace();
					return false;
				}

			}

			// Create an UDPMessage object from the String data
			// to get a byte array
			UdpMessage udpMessage = new UdpMessage(message);
			// The payload is the UdpMessage text, which with no address is "null " followed by the
			// message, encoded in the platform default charset.
			byte[] buffer = udpMessage.toString().getBytes();

			// Create the packet pointing to the passed IP and port
			DatagramPacket packet;

			try {
				packet = new DatagramPacket(buffer, buffer.length,
						InetAddress.getByName(host), port);
			} catch (UnknownHostException e) {
				Log.d(TAG, "It seems that " + ipToString(ip, true)
						+ " is not a valid ip! Aborting.");
				e.printStackTrace();
				return false;
			}

			// Send the packet
			try {
				sendSocket.send(packet);
				Log.i(TAG, "begin send message=" + message);
			} catch (IOException e) {
				// A send error returns false but keeps the socket for the next call.
				success = false;
				Log.d(TAG, "There was an error sending the UDP packet. Aborted.");
				e.printStackTrace();
			}

		} else {
			success = false;
			Log.d(TAG,
					"Sorry! You need to be in a WiFi network in order to send UDP multicast packets. Aborting.");
		}

		return success;
	}

	/**
	 * 开启接收消息线程
	 */
	public void startMessageReceiver() {
		receiving = true;
		
		// An absent or terminated thread is replaced, and a live one is left alone. A thread that
		// was created but never started gets started.
		Thread thread = receiverThread;
		if (thread == null || thread.getState() == Thread.State.TERMINATED) {
			thread = new Thread(new ReceiveTask(this));
			receiverThread = thread;
		}
		
		if (!thread.isAlive()) {
			thread.start();
		} else {
			Log.i(TAG, "no need to start");
		}

	}

	/**
	 * 关闭接收消息线程
	 */
	public void stopMessageReceiver() {
		// Only the flag changes. A pending receive keeps blocking until a packet arrives.
		receiving = false;
	}
}
