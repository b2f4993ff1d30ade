// Stand-in for the app's REST backend: firmware releases, files and upgrade states.
package stub.server;

import com.google.gson.JsonObject;
import com.zalsarel.android.mo.domain.dto.DTOFwUpgradeFailureResponse;
import com.zalsarel.android.mo.domain.entity.DTODevice;
import com.zalsarel.android.mo.net.error.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Firmware versions, firmware files and upgrade states, in the server stand-in. A release is for
 * one part (SCALE or DISPLAY) of one model and hardware version; checkFirmware offers each part of
 * a bound scale the newest release above the version it runs, with the part's battery level that
 * the app checks (BAT, 0 while unknown). Its file is made here, small and served under /files/: a
 * scale release is a zip for the scale's bootloader, application.bin and its init packet
 * application.dat (model, 3 version bytes, CRC32 of the image); a screen release an OAD image
 * (CRC32 of the rest, version word, length in 4-byte words, id 'S' + 3 version bytes, payload).
 * setDeviceUpgradeStatus START marks a screen upgrade begun, updateDeviceSwVersion records the
 * version a part now runs and ends it; one begun and never ended is what the start call reports
 * as failed ({@link #upgradeFailure}).
 */
public class Firmware {

	public static final String SCALE = DTODevice.DeviceType.SCALE.name();
	public static final String DISPLAY = DTODevice.DeviceType.DISPLAY.name();

	/** One release; its file is served as it is held here. */
	public static class Release {
		public final String part;
		public final String model;
		public final String hwVersion;
		public final String version;
		public final String description;
		public final String fileName;
		public final byte[] file;
		public final String md5;

		Release(String part, String model, String hwVersion, String version, String description, byte[] file) {
			this.part = part;
			this.model = model;
			this.hwVersion = hwVersion;
			this.version = version;
			this.description = description;
			this.fileName = part.toLowerCase() + "-" + model + "-" + hwVersion + "-" + version
					+ (part.equals(SCALE) ? ".zip" : ".bin");
			this.file = file;
			this.md5 = md5(file);
		}
	}

	/** The screen of a scale: its versions as the server last learnt them. */
	public static class Screen {
		public String hwVersion = "8";
		public String swVersion = "1.0.0";
	}

	public final List<Release> releases = new ArrayList<>();
	/** Screens by device id. */
	public final Map<String, Screen> screens = new HashMap<>();
	/** Device ids of screen upgrades begun and not ended. */
	public final Set<String> upgrading = new HashSet<>();
	private final RestServer server;

	Firmware(RestServer server) {
		this.server = server;
		server.devices.upgradeAvailable = d -> d.owner != null && (offer(d, SCALE) != null || offer(d, DISPLAY) != null);
		server.measurements.upgradeFailure = this::upgradeFailure;
		server.register("checkFirmware", call -> {
			Devices.Device d = owned(call);
			JsonObject r = new JsonObject();
			r.add("scaleFirmware", firmware(offer(d, SCALE), d.scaleBattery));
			r.add("screenFirmware", firmware(offer(d, DISPLAY), d.screenBattery));
			return r;
		});
		server.register("updateDeviceSwVersion", call -> {
			Devices.Device d = owned(call);
			String part = call.text("deviceType");
			String hw = call.text("hwVersion");
			String sw = call.text("swVersion");
			if (releases.stream().noneMatch(r -> r.part.equals(part) && r.model.equals(d.model)
					&& r.hwVersion.equals(hw) && r.version.equals(sw))) {
				throw new ApiError(ErrorCode.PARAMETER_VALIDATION_ERROR, "no such firmware release");
			}
			if (part.equals(SCALE)) {
				d.hwVersion = hw;
				d.swVersion = sw;
			} else {
				screen(d).hwVersion = hw;
				screen(d).swVersion = sw;
				upgrading.remove(d.id);
			}
			return new JsonObject();
		});
		server.register("setDeviceUpgradeStatus", call -> {
			Devices.Device d = owned(call);
			DTOFwUpgradeFailureResponse s = call.body(DTOFwUpgradeFailureResponse.class);
			if (s.getDeviceType() != DTODevice.DeviceType.DISPLAY || s.getStatus() == null) {
				throw new ApiError(ErrorCode.PARAMETER_VALIDATION_ERROR, "a screen and a status are needed");
			} else if (s.getStatus() == DTOFwUpgradeFailureResponse.ScaleUpgradeStatus.START) {
				upgrading.add(d.id);
			} else {
				upgrading.remove(d.id);
			}
			return new JsonObject();
		});
	}

	/** Publishes a release with a file made for it. */
	public Release publish(String part, String model, String hwVersion, String version, String description) {
		byte[] file = part.equals(SCALE) ? scaleZip(model, version) : screenImage(version);
		Release r = new Release(part, model, hwVersion, version, description, file);
		releases.add(r);
		server.files.put(r.fileName, r.file);
		return r;
	}

	public Screen screen(Devices.Device d) {
		return screens.computeIfAbsent(d.id, id -> new Screen());
	}

	/** A screen upgrade of one of the account's scales that was begun and never ended, else null. */
	public DTOFwUpgradeFailureResponse upgradeFailure(Accounts.Account a) {
		return server.devices.all.stream().filter(d -> d.owner == a && upgrading.contains(d.id)).findFirst().map(d -> {
			DTOFwUpgradeFailureResponse f = new DTOFwUpgradeFailureResponse();
			f.setDeviceType(DTODevice.DeviceType.DISPLAY);
			f.setScaleMac(d.btMac);
			f.setStatus(DTOFwUpgradeFailureResponse.ScaleUpgradeStatus.START);
			return f;
		}).orElse(null);
	}

	/** The newest release newer than what the part runs; youth scales have no screen. */
	Release offer(Devices.Device d, String part) {
		if (part.equals(DISPLAY) && d.youngVersion) {
			return null;
		}
		String hw = part.equals(SCALE) ? d.hwVersion : screen(d).hwVersion;
		String running = part.equals(SCALE) ? d.swVersion : screen(d).swVersion;
		return releases.stream().filter(r -> r.part.equals(part) && r.model.equals(d.model) && r.hwVersion.equals(hw)
				&& compare(r.version, running) > 0).max(Comparator.comparing(r -> r.version, Firmware::compare)).orElse(null);
	}

	private JsonObject firmware(Release r, double battery) {
		if (r == null) {
			return null;
		}
		JsonObject file = new JsonObject();
		file.addProperty("url", server.fileUrl(r.fileName));
		file.addProperty("md5", r.md5);
		JsonObject btsw = new JsonObject();
		btsw.addProperty("version", r.version);
		btsw.addProperty("hwVersion", r.hwVersion);
		btsw.addProperty("description", r.description);
		btsw.add("file1", file);
		JsonObject f = new JsonObject();
		f.addProperty("BAT", (int) battery);
		f.add("BTSW", btsw);
		return f;
	}

	private Devices.Device owned(Call call) throws ApiError {
		Accounts.Account a = call.user();
		Devices.Device d = server.devices.byMac(call.text("scaleMac"));
		if (d == null) {
			throw new ApiError(ErrorCode.DEVICE_NOT_EXIST, "no such scale");
		} else if (d.owner != a) {
			throw new ApiError(ErrorCode.DEVICE_HAVE_NOT_BINDED, "scale not bound to this account");
		}
		return d;
	}

	/** Dotted versions compared part by part as numbers. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	static byte[] versionBytes(String version) {
		String[] p = version.split("\\.");
		return new byte[] { (byte) Integer.parseInt(p[0]), (byte) Integer.parseInt(p[1]), (byte) Integer.parseInt(p[2]) };
	}

	private static byte[] payload(String version, int size) {
		byte[] b = new byte[size];
		new Random(version.hashCode()).nextBytes(b);
		return b;
	}

	private static long crc32(byte[] b, int from) {
		CRC32 crc = new CRC32();
		crc.update(b, from, b.length - from);
		return crc.getValue();
	}

	private static byte[] scaleZip(String model, String version) {
		byte[] image = payload(version, 512);
		byte[] init = ByteBuffer.allocate(9).put(model.getBytes(StandardCharsets.US_ASCII), 0, 2)
				.put(versionBytes(version)).putInt((int) crc32(image, 0)).array();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("application.bin"));
			zip.write(image);
			zip.putNextEntry(new ZipEntry("application.dat"));
			zip.write(init);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static byte[] screenImage(String version) {
		byte[] v = versionBytes(version);
		ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(0).putShort((short) (v[0] << 8 | v[1] << 4 | v[2])).putShort((short) (512 / 4));
		b.put((byte) 'S').put(v).put(payload(version, 512 - 12));
		byte[] image = b.array();
		ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN).putInt(0, (int) crc32(image, 4));
		return image;
	}

	private static String md5(byte[] b) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
