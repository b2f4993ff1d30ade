// Stand-in for the body scale (a device): its BLE adverts and GATT link under Robolectric's Bluetooth shadows.
package stub.scale;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import com.zalsarel.android.mo.domain.dto.DTODeviceConfig;
import com.zalsarel.lib.core.BluetoothRequest;
import com.zalsarel.lib.core.entity.DisplayConfig;
import com.zalsarel.lib.core.scan.parser.BinaryUtil;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import stub.server.RestServer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the body scale, model "M1" (new) or "MO" (old), named by its model as the app's
 * scanners expect, under Robolectric's Bluetooth shadows.
 * <p>
 * Adverts: {@link #advertise()} hands one advert (flags, service a400, manufacturer data, name) to
 * every running scan: the LeScanCallbacks of BluetoothAdapter.startLeScan (BleScannerJB) and the
 * ScanCallbacks of BluetoothLeScanner.startScan, which the Nordic scanner compat (DeviceScanner,
 * VoltageScanner, BleCommandManager) registers. Manufacturer data follow ScanUtils: M1 16 bytes
 * (display flags, scale flags, weight, impedance, power, charge, reserved, MAC), MO 12 bytes.
 * <p>
 * GATT, as IntentServiceCompat talks to it on service a400 (write a401, indicate a402): once
 * indications are on, the scale sends its init request (header command 10001, body 0x1011); each
 * complete frame set the phone writes (BaseAppResponseV2) is checked (BinaryUtil checksum) and
 * handed to {@link #commands} by its command id; a handler's reply ({@link #message}) is indicated
 * before the write is acknowledged. Handled: 0x1010 the phone's time; 0x9070 clear: the records
 * kept offline go out as history records (0x1001, sequence counting down to 0), then the scale
 * zeroes and forgets them; with none it acknowledges with 0x9071.
 * 0x9000 Wi-Fi (the screen joins one of {@link #networks}) and 0x9030 display settings: their
 * results go out in the advert's Wi-Fi and refresh flags. The MO's Wi-Fi set-up: SmartLinkPeer.
 * Units: weight in hundredths of a kg, impedance in tenths of an ohm, power = battery percent x 100.
 */
public class Scale {

	static final UUID SERVICE = UUID.fromString("0000a400-0000-1000-8000-00805f9b34fb");
	static final UUID WRITE = UUID.fromString("0000a401-0000-1000-8000-00805f9b34fb");
	static final UUID INDICATE = UUID.fromString("0000a402-0000-1000-8000-00805f9b34fb");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	static final int COMPANY_ID = 0xFFFF;
	static final int RSSI = -50;

	/** A GATT command of the phone: its data in, the reply made by {@link #message} or null. */
	public interface Command {
		byte[] handle(byte[] data);
	}

	/** A weighing the scale kept while no phone took it. */
	public static class Record {
		public final double weight;
		public final double impedance;
		public final long utcSeconds;

		public Record(double weight, double impedance, long utcSeconds) {
			this.weight = weight;
			this.impedance = impedance;
			this.utcSeconds = utcSeconds;
		}
	}

	public final String mac;
	public final String model;
	public final BluetoothDevice device;
	/** Battery level, percent. */
	public volatile int battery = 80;
	/** Weight state: kg, ohm, whether a person stands on it and the weight is locked. */
	public volatile double weight;
	public volatile double impedance;
	public volatile boolean standing;
	public volatile boolean locked;
	/** Safe (pregnancy) mode: the scale measures no impedance; the mode bits of the scale flags. */
	public volatile boolean safeMode;
	/** Advert byte 0 (M1: upgrade, refresh and Wi-Fi flags). */
	public volatile int displayFlags;
	public final List<Record> records = new ArrayList<>();
	/** Handlers by command id; others may add theirs. */
	public final Map<Integer, Command> commands = new HashMap<>();
	/** Set by the phone's time (0x1010) and by clear (0x9070). */
	public volatile long phoneTime;
	public volatile boolean zeroed;
	/** Wi-Fi networks in reach (SSID to password) and the one joined (null: none). */
	public final Map<String, String> networks = new HashMap<>();
	public volatile String wifiSsid;
	/** What the screen shows: the settings the phone sent (M1, 0x9030) or the scale fetched (MO). */
	public volatile DisplayConfig display;
	/** Its firmware side: versions, upgrade commands, bootloader and screen upgrade mode. */
	public final ScaleFirmware firmware;
	/** Wi-Fi flag results (advert byte 0, low 3 bits, read as 0x111, 0x11, 0x101). */
	static final int WIFI_JOINED = 0b111, WIFI_WRONG_PASSWORD = 0b011, WIFI_NO_SIGNAL = 0b101;
	/** Button presses: the old Wi-Fi set-up (SmartLink) and fetching the display settings. */
	public static final int WIFI_PRESSES = 3, DISPLAY_PRESSES = 2;

	public Scale(String mac, String model) {
		this.mac = mac;
		this.model = model;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		shadowOf(device).setName(model);
		shadowOf(device).setGattConnectionInterceptor(this::connected);
		commands.put(0x1010, data -> {
			phoneTime = ByteBuffer.wrap(data).getInt() & 0xFFFFFFFFL;
			return null;
		});
		commands.put(0x9070, this::clear);
		commands.put(0x9000, this::pushWifi);
		commands.put(0x9030, this::configureDisplay);
		firmware = new ScaleFirmware(this);
	}

	/** A person steps on: the weight locks and the scale advertises it. */
	public void stepOn(double kg, double ohm) {
		weight = kg;
		impedance = safeMode ? 0 : ohm;
		standing = true;
		locked = true;
		advertise();
	}

	/** A person settles on it: the weight moves, not locked yet. */
	public void settle(double kg) {
		weight = kg;
		standing = true;
		locked = false;
		advertise();
	}

	public void stepOff() {
		standing = false;
		locked = false;
		advertise();
	}

	/** One advert to every running scan. */
	public void advertise() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		byte[] ad = advertData();
		for (BluetoothAdapter.LeScanCallback c : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			c.onLeScan(device, RSSI, ad);
		}
		BluetoothLeScanner le = adapter.getBluetoothLeScanner();
		if (le == null) {
			return;
		}
		ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad), RSSI,
				SystemClock.elapsedRealtimeNanos());
		for (ShadowBluetoothLeScanner.ScanParams p : new ArrayList<>(shadowOf(le).getActiveScans())) {
			if (p.scanCallback() != null
					&& (p.scanFilters().isEmpty() || p.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
				p.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
			}
		}
	}

	byte[] advertData() {
		byte[] name = model.getBytes();
		byte[] m = manufacturerData();
		ByteBuffer b = ByteBuffer.allocate(3 + 4 + 4 + m.length + 2 + name.length);
		b.put(new byte[] { 2, 0x01, 0x06, 3, 0x03, 0x00, (byte) 0xA4 });
		b.put((byte) (3 + m.length)).put((byte) 0xFF).put((byte) COMPANY_ID).put((byte) (COMPANY_ID >> 8)).put(m);
		b.put((byte) (1 + name.length)).put((byte) 0x09).put(name);
		return b.array();
	}

	byte[] manufacturerData() {
		int w = standing ? (int) Math.round(weight * 100) : 0;
		int z = standing ? (int) Math.round(impedance * 10) : 0;
		byte[] macBytes = macBytes();
		if (model.equalsIgnoreCase("MO")) {
			// scale flags, high bit first: 2 unused, mode (2), status (2: idle 00, weighing 10, locked 11), device (2)
			int status = (!standing ? 0 : locked ? 0x0C : 0x08) | (safeMode ? 0x10 : 0);
			ByteBuffer b = ByteBuffer.allocate(12).put((byte) displayFlags).put((byte) status);
			return b.put((byte) w).put((byte) (w >> 8)).put((byte) z).put((byte) (z >> 8)).put(macBytes).array();
		}
		// scale flags, high bit first: impedance, locked, mode (2), weight, record, connect, pair
		int flags = (locked && z > 0 ? 0x80 : 0) | (locked ? 0x40 : 0) | (safeMode ? 0x10 : 0) | (standing ? 0x08 : 0)
				| (records.isEmpty() ? 0 : 0x04);
		int power = battery * 100;
		ByteBuffer b = ByteBuffer.allocate(16).put((byte) displayFlags).put((byte) flags);
		b.put((byte) w).put((byte) (w >> 8)).put((byte) z).put((byte) (z >> 8));
		return b.put((byte) power).put((byte) (power >> 8)).put((byte) 0).put((byte) 0).put(macBytes).array();
	}

	private byte[] macBytes() {
		byte[] b = new byte[6];
		String[] parts = mac.split(":");
		for (int i = 0; i < 6; i++) {
			b[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return b;
	}

	/**
	 * One message of the scale as the phone reads it (BluetoothRequest): an 8-byte header with
	 * the total length and command 10001, then checksum, command id, 0, data length and data.
	 */
	public static byte[] message(int commandId, byte... data) {
		byte[] sum = ByteBuffer.allocate(4 + data.length).putShort((short) commandId).put((byte) 0)
				.put((byte) data.length).put(data).array();
		byte[] check = BinaryUtil.checkSum(sum, sum.length);
		int length = 8 + 2 + sum.length;
		return ByteBuffer.allocate(length).put(new byte[] { (byte) 0xFE, 0x01, 0, (byte) length, 0x27, 0x11, 0, 0 })
				.put(check).put(sum).array();
	}

	private byte[] clear(byte[] data) {
		synchronized (records) {
			if (records.isEmpty()) {
				zeroed = data.length > 0 && data[0] == 1;
				return message(0x9071, (byte) 1);
			}
			Record r = records.remove(0);
			int w = (int) Math.round(r.weight * 100);
			int z = (int) Math.round(r.impedance * 10);
			byte[] d = ByteBuffer.allocate(12).put((byte) records.size()).put((byte) (z > 0 ? 0x10 : 0))
					.putShort((short) (battery * 100)).putInt((int) r.utcSeconds).putShort((short) w)
					.putShort((short) z).array();
			if (records.isEmpty()) {
				zeroed = data.length > 0 && data[0] == 1;
			}
			return message(0x1001, d);
		}
	}

	/** Joins a network in reach: one of the WIFI_ results. */
	int join(String ssid, String password) {
		String known = networks.get(ssid);
		if (known == null) {
			return WIFI_NO_SIGNAL;
		} else if (!known.equals(password)) {
			return WIFI_WRONG_PASSWORD;
		}
		wifiSsid = ssid;
		return WIFI_JOINED;
	}

	/** 0x9000 (M1): SSID and password, each after its length; the screen joins, adverts tell how it went. */
	private byte[] pushWifi(byte[] data) {
		int n = data[0] & 0xFF;
		String ssid = new String(data, 1, n, StandardCharsets.UTF_8);
		String password = new String(data, n + 2, data[n + 1] & 0xFF, StandardCharsets.UTF_8);
		displayFlags = (displayFlags & ~0x07) | join(ssid, password);
		return message(0x9001, (byte) 1);
	}

	/** 0x9030 (M1): the display settings (DisplayConfigResponse's 19 bytes); adverts then tell they are shown. */
	private byte[] configureDisplay(byte[] data) {
		ByteBuffer b = ByteBuffer.wrap(data);
		DisplayConfig c = new DisplayConfig();
		int units = b.get();
		c.weightUnit = (units & 1) != 0 ? "LB" : "KG";
		c.tempUnit = (units & 2) != 0 ? "F" : "C";
		c.timeFormat = (units & 4) != 0 ? "12" : "24";
		c.setBackgroundColor((units & 8) != 0 ? "B" : "W");
		c.setOutdoorFreq(b.getShort());
		c.setIndoorFreq(b.getShort());
		c.cityId = String.valueOf(b.getShort());
		c.setTimeSyncFreq(b.get());
		c.timeZone = String.valueOf(b.getShort());
		c.setBaseTime(b.getInt());
		int weather = b.get();
		c.showInner = weather != 3;
		c.showOutter = weather >= 2;
		c.setSavePowerStart(b.get() * 60 + b.get());
		c.setSavePowerEnd(b.get() * 60 + b.get());
		display = c;
		displayFlags |= 0x38;
		return message(0x9031, (byte) 1);
	}

	/**
	 * The button pressed that many times: the old (MO) scale listens for the Wi-Fi set-up
	 * (SmartLinkPeer), or, on Wi-Fi, fetches its display settings from the server.
	 */
	public void pressButton(int times) {
		if (times == WIFI_PRESSES) {
			SmartLinkPeer.listen(this);
		} else if (times == DISPLAY_PRESSES && wifiSsid != null) {
			DTODeviceConfig c = RestServer.start().deviceConfig.fetch(mac);
			display = c == null ? display : c.copyToDisplayConfig();
		}
	}

	/** A phone connects (ShadowBluetoothDevice.connectGatt): services, then the link comes up. */
	private void connected(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic indicate = new BluetoothGattCharacteristic(INDICATE,
				BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
		indicate.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(indicate);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(indicate);
		shadow.setGattCallback(new Link(shadow.getGattCallback(), indicate));
		new Thread(() -> shadow.notifyConnection(mac), "scale " + mac).start();
	}

	/** Sits between the shadow gatt and the app's callback: sees what the phone writes. */
	private class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback app;
		private final BluetoothGattCharacteristic indicate;
		private BluetoothRequest incoming;

		Link(BluetoothGattCallback app, BluetoothGattCharacteristic indicate) {
			this.app = app;
			this.indicate = indicate;
		}

		private void send(BluetoothGatt gatt, byte[] message) {
			for (int i = 0; i < message.length; i += 20) {
				indicate.setValue(Arrays.copyOfRange(message, i, Math.min(i + 20, message.length)));
				app.onCharacteristicChanged(gatt, indicate);
			}
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				incoming = null;
			}
			app.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			app.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
				send(gatt, message(0x1011));
			}
			app.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			byte[] frame = c.getValue();
			if (incoming == null) {
				incoming = new BluetoothRequest(frame);
			} else {
				incoming.appendFrame(frame);
			}
			if (!incoming.hasMoreFrame()) {
				byte[] body = incoming.getContentBody();
				incoming = null;
				Command command = commands.get(((body[2] & 0xFF) << 8) | (body[3] & 0xFF));
				byte[] reply = command == null || !BinaryUtil.checkSumForRequestData(body) ? null
						: command.handle(Arrays.copyOfRange(body, 6, 6 + (body[5] & 0xFF)));
				if (reply != null) {
					send(gatt, reply);
				}
			}
			app.onCharacteristicWrite(gatt, c, status);
		}
	}
}
