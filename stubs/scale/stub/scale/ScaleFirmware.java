// Stand-in for the body scale (a device): the firmware side of the scale and its screen (versions, DFU, OTA).
package stub.scale;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Stand-in for the firmware side of the body scale ({@link Scale}) and of its screen, under
 * Robolectric's Bluetooth shadows.
 * <p>
 * Commands on the scale's GATT link: 0x1030 versions and power, answered by 0x1031 (scale hw 2
 * bytes, sw 3, power 2 big-endian, the same for the screen, the screen's MAC, Wi-Fi version 2), as
 * VersionInfoResponse reads them; 0x9010 scale FOA, acknowledged by 0x9011, after which the scale
 * runs its bootloader; 0x9040 display FOA (hw version, sw version), acknowledged by 0x9041, after
 * which the screen runs its upgrade mode.
 * <p>
 * The bootloader ({@link #bootloader}, the scale's MAC + 1, named "DfuTarg", advertising service
 * 0x1580 as DFUScaleScanner looks for it) speaks the legacy DFU protocol of the served Nordic DFU
 * library: control point (notify) and packet characteristics; start with the image sizes (an
 * application only), init packet (model, checked, 3 version bytes, CRC32 of the image), receive,
 * validate (CRC), activate and reset: then it drops the link and the scale runs the new version.
 * <p>
 * The screen in upgrade mode ({@link #screen}, named "M1_Screen") takes an OAD image as
 * OTABaseService sends it: connection parameters, the image header on the identify
 * characteristic (version, length in 4-byte words, id), then 16-byte blocks with their index. With
 * the last block it checks the image (CRC32 of all but its first 4 bytes, kept there) and, if
 * sound, runs it (version from the id) and leaves upgrade mode; either way it then drops the link.
 * <p>
 * A descriptor write is confirmed from another thread after a pause, as by a real device (the DFU
 * library waits for it on a lock it notified before); a part drops the link a second after its
 * upgrade.
 */
public class ScaleFirmware {

	static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	static final UUID DFU_CONTROL = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	static final UUID GAP = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
	static final UUID CONNECTION_PARAMETERS = UUID.fromString("00002a01-0000-1000-8000-00805f9b34fb");
	static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	static final UUID OAD_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	static final UUID OAD_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

	public final Scale scale;
	public final BluetoothDevice bootloader;
	public final BluetoothDevice screen;
	/** Versions as the parts report them (hw 2 bytes, sw 3), the screen's battery in percent. */
	public volatile byte[] scaleHw = { 1, 0 };
	public volatile byte[] scaleSw = { 1, 0, 0 };
	public volatile byte[] screenHw = { 0, 8 };
	public volatile byte[] screenSw = { 1, 0, 0 };
	public volatile int screenBattery = 90;
	public volatile boolean inBootloader;
	public volatile boolean screenInUpgradeMode;
	/** The images the parts run since an upgrade, null while they run the factory one. */
	public volatile byte[] scaleImage;
	public volatile byte[] screenImage;

	public ScaleFirmware(Scale scale) {
		this.scale = scale;
		String[] mac = scale.mac.split(":");
		mac[5] = String.format("%02X", (Integer.parseInt(mac[5], 16) + 1) & 0xFF);
		bootloader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.join(":", mac));
		shadowOf(bootloader).setName("DfuTarg");
		shadowOf(bootloader).setGattConnectionInterceptor(gatt -> connect(gatt, new Bootloader()));
		mac[5] = scale.mac.split(":")[5];
		mac[3] = String.format("%02X", ~Integer.parseInt(mac[3], 16) & 0xFF);
		screen = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.join(":", mac));
		shadowOf(screen).setName("M1_Screen");
		shadowOf(screen).setGattConnectionInterceptor(gatt -> connect(gatt, new Screen()));
		scale.commands.put(0x1030, data -> Scale.message(0x1031, versions()));
		scale.commands.put(0x9010, data -> {
			inBootloader = true;
			return Scale.message(0x9011, (byte) 1);
		});
		scale.commands.put(0x9040, data -> {
			screenInUpgradeMode = true;
			return Scale.message(0x9041, (byte) 1);
		});
	}

	/** One advert of the bootloader, while the scale runs it. */
	public void advertiseBootloader() {
		if (inBootloader) {
			advertise(bootloader, new byte[] { 2, 0x01, 0x06, 3, 0x03, (byte) 0x80, 0x15, 8, 0x09, 'D', 'f', 'u', 'T', 'a', 'r', 'g' });
		}
	}

	/** One advert of the screen, while it is in upgrade mode. */
	public void advertiseScreen() {
		if (screenInUpgradeMode) {
			byte[] name = "M1_Screen".getBytes();
			advertise(screen, ByteBuffer.allocate(3 + 2 + name.length).put(new byte[] { 2, 0x01, 0x06 })
					.put((byte) (1 + name.length)).put((byte) 0x09).put(name).array());
		}
	}

	private byte[] versions() {
		byte[] mac = new byte[6];
		String[] parts = screen.getAddress().split(":");
		for (int i = 0; i < 6; i++) {
			mac[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		return ByteBuffer.allocate(22).put(scaleHw).put(scaleSw).putShort((short) (scale.battery * 100)).put(screenHw)
				.put(screenSw).putShort((short) (screenBattery * 100)).put(mac).put(new byte[] { 1, 0 }).array();
	}

	private static void advertise(BluetoothDevice device, byte[] ad) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothAdapter.LeScanCallback c : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			c.onLeScan(device, Scale.RSSI, ad);
		}
		BluetoothLeScanner le = adapter.getBluetoothLeScanner();
		if (le == null) {
			return;
		}
		ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad), Scale.RSSI,
				SystemClock.elapsedRealtimeNanos());
		for (ShadowBluetoothLeScanner.ScanParams p : new ArrayList<>(shadowOf(le).getActiveScans())) {
			if (p.scanCallback() != null
					&& (p.scanFilters().isEmpty() || p.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
				p.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
			}
		}
	}

	private static BluetoothGattCharacteristic characteristic(BluetoothGattService s, UUID id, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, properties,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		s.addCharacteristic(c);
		return c;
	}

	/** A phone connects: the part's services, then the link comes up. */
	private void connect(BluetoothGatt gatt, Part part) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		part.app = shadow.getGattCallback();
		part.shadow = shadow;
		for (BluetoothGattService s : part.services()) {
			shadow.addDiscoverableService(s);
		}
		shadow.setGattCallback(part);
		String address = gatt.getDevice().getAddress();
		new Thread(() -> shadow.notifyConnection(address), "firmware " + address).start();
	}

	/** The device's end of one link: sees what the phone writes, passes the rest on. */
	private abstract static class Part extends BluetoothGattCallback {
		BluetoothGattCallback app;
		ShadowBluetoothGatt shadow;

		abstract BluetoothGattService[] services();

		/** Real time: Robolectric's SystemClock.sleep only moves its clock. */
		static void pause(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		/** The device drops the link after a pause. */
		void dropLink(BluetoothGatt gatt, Runnable then) {
			new Thread(() -> {
				pause(1000);
				then.run();
				shadow.notifyDisconnection(gatt.getDevice().getAddress());
			}, "reset").start();
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			app.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			app.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			new Thread(() -> {
				pause(300);
				app.onDescriptorWrite(gatt, descriptor, status);
			}, "descriptor").start();
		}
	}

	private class Bootloader extends Part {
		private BluetoothGattCharacteristic control;
		private int appSize = -1;
		private boolean receiving;
		private final ByteArrayOutputStream init = new ByteArrayOutputStream();
		private final ByteArrayOutputStream image = new ByteArrayOutputStream();

		@Override
		BluetoothGattService[] services() {
			BluetoothGattService s = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			control = characteristic(s, DFU_CONTROL,
					BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
			control.addDescriptor(new BluetoothGattDescriptor(Scale.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
			characteristic(s, DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
			shadow.allowCharacteristicNotification(control);
			return new BluetoothGattService[] { s };
		}

		private void respond(BluetoothGatt gatt, int request, int status) {
			control.setValue(new byte[] { 0x10, (byte) request, (byte) status });
			app.onCharacteristicChanged(gatt, control);
		}

		private boolean crcMatches() {
			CRC32 crc = new CRC32();
			crc.update(image.toByteArray());
			byte[] p = init.toByteArray();
			return p.length == 9 && ByteBuffer.wrap(p, 5, 4).getInt() == (int) crc.getValue();
		}

		/**
		 * Control point: 1 start, 2 init packet (0 begin, 1 end: checked for this model), 3
		 * receive, 4 validate (CRC), 5 activate and reset, 6 reset. Packet: the image sizes
		 * (soft device, bootloader, application; only an application is taken), the init packet,
		 * the image. Statuses: 1 success, 5 CRC error, 6 failed.
		 */
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			byte[] v = c.getValue();
			int request = 0;
			int result = 1;
			if (c.getUuid().equals(DFU_CONTROL)) {
				switch (v[0]) {
				case 1:
					appSize = -1;
					break;
				case 2:
					if (v.length > 1 && v[1] == 1) {
						request = 2;
						result = init.size() == 9 && scale.model.equals(new String(init.toByteArray(), 0, 2)) ? 1 : 6;
					} else {
						init.reset();
					}
					break;
				case 3:
					image.reset();
					receiving = true;
					break;
				case 4:
					request = 4;
					result = crcMatches() ? 1 : 5;
					break;
				case 5:
				case 6:
					byte[] in = init.toByteArray();
					byte[] runs = image.toByteArray();
					boolean activate = v[0] == 5 && crcMatches();
					dropLink(gatt, () -> {
						if (activate) {
							scaleSw = Arrays.copyOfRange(in, 2, 5);
							scaleImage = runs;
						}
						inBootloader = false;
					});
					break;
				default:
					break;
				}
			} else if (appSize < 0) {
				ByteBuffer sizes = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN);
				request = 1;
				result = v.length == 12 && sizes.getLong(0) == 0 && sizes.getInt(8) > 0 ? 1 : 6;
				appSize = result == 1 ? sizes.getInt(8) : -1;
			} else if (receiving) {
				image.write(v, 0, v.length);
				if (image.size() >= appSize) {
					receiving = false;
					request = 3;
					result = image.size() == appSize ? 1 : 6;
				}
			} else {
				init.write(v, 0, v.length);
			}
			app.onCharacteristicWrite(gatt, c, status);
			if (request != 0) {
				respond(gatt, request, result);
			}
		}
	}

	private class Screen extends Part {
		private byte[] received;
		private int blocks;

		@Override
		BluetoothGattService[] services() {
			BluetoothGattService gap = new BluetoothGattService(GAP, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			characteristic(gap, CONNECTION_PARAMETERS, BluetoothGattCharacteristic.PROPERTY_WRITE);
			BluetoothGattService oad = new BluetoothGattService(OAD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			characteristic(oad, OAD_IDENTIFY, BluetoothGattCharacteristic.PROPERTY_WRITE);
			characteristic(oad, OAD_BLOCK, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
			return new BluetoothGattService[] { gap, oad };
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
			ByteBuffer v = ByteBuffer.wrap(c.getValue()).order(ByteOrder.LITTLE_ENDIAN);
			if (c.getUuid().equals(OAD_IDENTIFY)) {
				received = new byte[(v.getShort(2) & 0xFFFF) * 4];
				blocks = 0;
			} else if (c.getUuid().equals(OAD_BLOCK) && received != null) {
				int at = (v.getShort(0) & 0xFFFF) * 16;
				System.arraycopy(c.getValue(), 2, received, at, Math.min(16, received.length - at));
				if (++blocks == received.length / 16) {
					byte[] image = received;
					CRC32 crc = new CRC32();
					crc.update(image, 4, image.length - 4);
					boolean sound = ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN).getInt(0) == (int) crc.getValue();
					dropLink(gatt, () -> {
						if (sound) {
							screenSw = Arrays.copyOfRange(image, 9, 12);
							screenImage = image;
							screenInUpgradeMode = false;
						}
					});
				}
			}
			app.onCharacteristicWrite(gatt, c, status);
		}
	}
}
