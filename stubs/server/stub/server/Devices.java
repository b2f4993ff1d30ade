// Stand-in for the app's REST backend: bound scales, their binding, details and battery upkeep.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalsarel.android.mo.domain.dto.DTOUserDevice;
import com.zalsarel.android.mo.domain.dto.rest.DTODeviceBindRestResponse;
import com.zalsarel.android.mo.domain.entity.DTODevice;
import com.zalsarel.android.mo.net.error.ErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Bound scales, their binding, details and battery upkeep, in the server stand-in: the catalogue
 * of scales that were made (serial number, MAC, model M1 or MO, versions), the account each one
 * is bound to with the name given to it there, and what the app reports of it (battery level,
 * weighings kept offline, low-battery alerts). A scale is bound to one account at a time.
 */
public class Devices {

	/** The name a scale gets when bound; the app shows its own label for it (getDisplayedName). */
	static final String DEFAULT_NAME = "MO智能体质分析仪";
	/** Days a full battery lasts, and the level at or below which the app's alert counts. */
	static final int SCALE_BATTERY_DAYS = 365;
	static final int SCREEN_BATTERY_DAYS = 180;
	static final double LOW_BATTERY = 20;

	/** One scale of the catalogue, with its binding (owner null while unbound). */
	public static class Device {
		public final String id = UUID.randomUUID().toString();
		public final String serialNumber;
		public final String btMac;
		public final String model;
		public String wifiMac;
		public String hwVersion = "1.0";
		public String swVersion = "1.0.0";
		public boolean youngVersion;
		/** Presses of the scale's button that the old (MO) Wi-Fi set-up asks for. */
		public int clickTimes = 3;
		/** The Wi-Fi the scale is on (null: none yet), and the phone's when it was bound. */
		public String wifiSsid;
		public String phoneSsid;
		/** Battery levels in percent, 0 while unknown; the screen reports its own over Wi-Fi. */
		public double scaleBattery;
		public double screenBattery;
		/** Data points uploaded from the scale's offline records, and low levels reported. */
		public final List<JsonObject> history = new ArrayList<>();
		public final List<Double> lowBatteryAlerts = new ArrayList<>();
		public Accounts.Account owner;
		public String bindingId;
		public String name;
		public long bindTime;

		Device(String serialNumber, String btMac, String model) {
			this.serialNumber = serialNumber;
			this.btMac = btMac;
			this.model = model;
		}

		public boolean isNewVersion() {
			return "M1".equals(model);
		}
	}

	public final List<Device> all = new ArrayList<>();
	/** Whether newer firmware exists for a scale; the Firmware module answers it. */
	public Predicate<Device> upgradeAvailable = d -> false;
	private final RestServer server;

	Devices(RestServer server) {
		this.server = server;
		server.register("retrieveBindedDevices", call -> {
			Accounts.Account a = call.user();
			return all.stream().filter(d -> d.owner == a).map(this::userDevice).toArray(DTOUserDevice[]::new);
		});
		server.register("bindDeviceWithMacAddress", call -> {
			Accounts.Account a = call.user();
			Device d = byMac(call.text("macAddress"));
			if (d == null) {
				throw new ApiError(ErrorCode.DEVICE_NOT_EXIST, "no such scale");
			} else if (d.owner != null) {
				throw new ApiError(ErrorCode.DEVICE_ALREADY_BINDED, "scale bound already");
			}
			bind(a, d);
			d.phoneSsid = call.text("ssid");
			DTODeviceBindRestResponse r = new DTODeviceBindRestResponse();
			r.setUserDevice(userDevice(d));
			r.setWifiConfigured(d.wifiSsid != null);
			r.setClickTimes(d.clickTimes);
			r.setYoungVersion(d.youngVersion);
			return r;
		});
		server.register("retrieveDeviceBySerialNumber", call -> {
			call.user();
			String serial = call.text("serialNumber");
			Device d = all.stream().filter(x -> x.serialNumber.equals(serial)).findFirst().orElse(null);
			if (d == null) {
				throw new ApiError(ErrorCode.DEVICE_NOT_EXIST, "no such serial number");
			}
			return details(d);
		});
		server.register("retrieveDeviceById", call -> details(owned(call, byId(call.text("deviceId")))));
		server.register("updateBindedDevice", call -> {
			Device d = owned(call, byId(call.text("deviceId")));
			String name = call.text("customizedName");
			if (name == null || name.trim().isEmpty()) {
				throw new ApiError(ErrorCode.PARAMETER_VALIDATION_ERROR, "a name is needed");
			}
			d.name = name;
			return userDevice(d);
		});
		server.register("unbindDevice", call -> {
			Device d = owned(call, byId(call.text("deviceId")));
			d.owner = null;
			d.bindingId = null;
			d.name = null;
			return "unbound";
		});
		server.register("updateScaleBattery", call -> {
			Device d = owned(call, byMac(call.text("macAddress")));
			d.scaleBattery = Double.parseDouble(call.text("voltage"));
			return new JsonObject();
		});
		server.register("uploadHistoryData", call -> {
			Device d = owned(call, byId(call.text("deviceId")));
			JsonElement points = call.member("dataPoints");
			if (points == null || !points.isJsonArray() || points.getAsJsonArray().size() == 0) {
				throw new ApiError(ErrorCode.NO_VALID_DATA_POINT_TO_INSERT, "no data points");
			}
			points.getAsJsonArray().forEach(p -> d.history.add(p.getAsJsonObject()));
			return new JsonObject();
		});
		server.register("device_lowBatteryAlert", call -> {
			Device d = owned(call, byMac(call.text("macAddress")));
			double battery = Double.parseDouble(call.text("battery"));
			if (battery <= LOW_BATTERY) {
				d.lowBatteryAlerts.add(battery);
				RestServer.log("alert to " + d.owner.userId + ": battery of scale " + d.btMac + " at " + battery + "%");
			}
			return new JsonObject();
		});
	}

	/** Adds a made scale to the catalogue. */
	public Device add(String serialNumber, String btMac, String model) {
		Device d = new Device(serialNumber, btMac, model);
		all.add(d);
		return d;
	}

	/** Binds a scale to an account, as bindDeviceWithMacAddress does. */
	public Device bind(Accounts.Account a, Device d) {
		d.owner = a;
		d.bindingId = UUID.randomUUID().toString();
		d.name = DEFAULT_NAME;
		d.bindTime = System.currentTimeMillis();
		return d;
	}

	public Device byMac(String mac) {
		return all.stream().filter(d -> d.btMac.equalsIgnoreCase(String.valueOf(mac))).findFirst().orElse(null);
	}

	public Device byId(String id) {
		return all.stream().filter(d -> d.id.equals(id)).findFirst().orElse(null);
	}

	static Device owned(Call call, Device d) throws ApiError {
		Accounts.Account a = call.user();
		if (d == null) {
			throw new ApiError(ErrorCode.DEVICE_NOT_EXIST, "no such scale");
		} else if (d.owner != a) {
			throw new ApiError(ErrorCode.DEVICE_HAVE_NOT_BINDED, "scale not bound to this account");
		}
		return d;
	}

	private DTOUserDevice userDevice(Device d) {
		DTOUserDevice u = new DTOUserDevice();
		u.setId(d.bindingId);
		u.setUserId(d.owner.userId);
		u.setDeviceId(d.id);
		u.setType(DTODevice.DeviceType.SCALE);
		u.setName(d.name);
		u.setBindTime(d.bindTime);
		u.setBtMac(d.btMac);
		u.setYoungVersion(d.youngVersion);
		u.setHasFirmwareUpgrade(upgradeAvailable.test(d));
		return u;
	}

	/** DTODevice as the app reads it; lifetimes are the days left at the reported levels. */
	private JsonObject details(Device d) {
		DTODevice t = new DTODevice();
		t.setId(d.id);
		t.setType(DTODevice.DeviceType.SCALE);
		t.setName(d.name);
		t.setBtMac(d.btMac);
		t.setWifiMac(d.wifiMac);
		t.setModel(d.model);
		t.setTime(d.bindTime);
		t.setClickTimes(d.clickTimes);
		t.setScaleBattery(d.scaleBattery);
		t.setScreenBattery(d.screenBattery);
		t.setYoungVersion(d.youngVersion);
		JsonObject o = server.gson.toJsonTree(t).getAsJsonObject();
		o.addProperty("scaleLifeTime", (int) (d.scaleBattery * SCALE_BATTERY_DAYS / 100));
		o.addProperty("screenLifeTime", (int) (d.screenBattery * SCREEN_BATTERY_DAYS / 100));
		o.addProperty("isNewVersion", d.isNewVersion());
		return o;
	}
}
