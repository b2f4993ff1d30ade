// Stand-in for the body scale (a device): the old scale's side of the UDP SmartLink Wi-Fi set-up.
package stub.scale;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the old (MO) scale's side of the SmartLink Wi-Fi set-up that com.midenor.fc.FCManager
 * runs: listens on UDP 127.0.0.1:9001 and reads the packet lengths the way stubs/native/ez1101-jni.c
 * encodes them (groups 1000 + i, 600 + high nibble, 620 + low, 640 + and 660 + the check sum's
 * nibbles; the 300..302 preamble is skipped). Once the whole packet ([ssid length] ssid [password
 * length + 1] password [crc]) has come with a right CRC, the scale joins the network; joined, it
 * answers the app's receiver on port 5962 with "uuid:…,duration:…,retry_num:…" and stops. A
 * password it can't join with gets no answer (the app times out); it listens on for another try.
 */
public class SmartLinkPeer implements Runnable {

	static final int PORT = 9001;
	static final int APP_PORT = 5962;
	private static SmartLinkPeer listening;

	private final Scale scale;
	private final DatagramSocket socket;
	private final int[] bytes = new int[512];
	private final boolean[] have = new boolean[512];
	private final int[] nibbles = new int[4];
	private int at = -1;
	private int part;
	private int retries;
	private long start;

	private SmartLinkPeer(Scale scale) throws IOException {
		this.scale = scale;
		socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", PORT));
	}

	/** The scale goes into set-up mode; a scale still listening before stops. */
	static synchronized void listen(Scale scale) {
		if (listening != null) {
			listening.socket.close();
		}
		try {
			listening = new SmartLinkPeer(scale);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		new Thread(listening, "smartlink " + scale.mac).start();
	}

	@Override
	public void run() {
		DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
		try {
			while (true) {
				socket.receive(p);
				start = start == 0 ? System.currentTimeMillis() : start;
				if (length(p.getLength())) {
					byte[] answer = ("uuid:" + scale.mac.replace(":", "") + ",duration:"
							+ (System.currentTimeMillis() - start) + ",retry_num:" + retries).getBytes(StandardCharsets.UTF_8);
					socket.send(new DatagramPacket(answer, answer.length, p.getAddress(), APP_PORT));
					socket.close();
					return;
				}
			}
		} catch (IOException e) {
			// closed: set-up mode ended
		}
	}

	/** One packet length; true once the scale joined the network sent. */
	private boolean length(int n) {
		if (n >= 1000) {
			at = n - 1000 < bytes.length ? n - 1000 : -1;
			part = 0;
			return false;
		} else if (at < 0 || n < 600 || n >= 680 || (n - 600) / 20 != part) {
			at = -1;
			return false;
		}
		nibbles[part++] = (n - 600) % 20;
		if (part < 4) {
			return false;
		}
		int b = nibbles[0] << 4 | nibbles[1];
		if (((at + b) & 0xFF) == (nibbles[2] << 4 | nibbles[3])) {
			bytes[at] = b;
			have[at] = true;
		}
		at = -1;
		return complete();
	}

	private boolean complete() {
		if (!have[0] || !have[bytes[0] + 1]) {
			return false;
		}
		int total = bytes[0] + bytes[bytes[0] + 1] + 2;
		int crc = 0;
		for (int i = 0; i < total; i++) {
			if (!have[i]) {
				return false;
			} else if (i < total - 1) {
				crc ^= bytes[i];
				for (int bit = 0; bit < 8; bit++) {
					crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
				}
			}
		}
		byte[] packet = new byte[total];
		for (int i = 0; i < total; i++) {
			packet[i] = (byte) bytes[i];
		}
		Arrays.fill(have, false);
		if (crc != bytes[total - 1]) {
			return false;
		}
		String ssid = new String(packet, 1, bytes[0], StandardCharsets.UTF_8);
		String password = new String(packet, bytes[0] + 2, bytes[bytes[0] + 1] - 1, StandardCharsets.UTF_8);
		if (scale.join(ssid, password) == Scale.WIFI_JOINED) {
			return true;
		}
		retries++;
		return false;
	}
}
