// Stand-in for the app's REST backend: scale configuration, Wi-Fi state, cities and connect logs.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalsarel.android.mo.domain.dto.DTOCityItem;
import com.zalsarel.android.mo.domain.dto.DTODeviceConfig;
import com.zalsarel.android.mo.net.error.ErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Scale configuration in the server stand-in: each bound scale's display settings (as the display
 * screens save them, or the units and time zone the Wi-Fi set-up sends while registering), its
 * Wi-Fi (the SSID the app reports; a scale with one counts as online), the cities of the weather
 * display and the city of a caller's address. An old (MO) scale on Wi-Fi fetches its display
 * settings itself ({@link #fetch}); the time it last did is what the app's old display screen
 * waits for. Also keeps the connect logs that the Wi-Fi set-up's SDK posts.
 */
public class DeviceConfig {

	/** The weather cities: id, name, full name, pinyin. */
	static final String[][] CITIES = { { "1", "Beijing", "Beijing, China", "beijing" },
			{ "2", "Shanghai", "Shanghai, China", "shanghai" }, { "3", "Guangzhou", "Guangzhou, Guangdong", "guangzhou" },
			{ "4", "Shenzhen", "Shenzhen, Guangdong", "shenzhen" }, { "5", "Hangzhou", "Hangzhou, Zhejiang", "hangzhou" },
			{ "6", "Chengdu", "Chengdu, Sichuan", "chengdu" }, { "7", "Wuhan", "Wuhan, Hubei", "wuhan" },
			{ "8", "Xi'an", "Xi'an, Shaanxi", "xian" } };

	/** Display settings by device id. */
	public final Map<String, DTODeviceConfig> configs = new HashMap<>();
	/** Where callers are, as a geo-IP table would say: city id by IP address. */
	public final Map<String, String> locations = new HashMap<>();
	/** The connect logs posted, their form fields. */
	public final List<Map<String, String>> connectLogs = new ArrayList<>();
	private final RestServer server;

	DeviceConfig(RestServer server) {
		this.server = server;
		server.register("isWifiActive", call -> Devices.owned(call, server.devices.byMac(call.text("macAddress"))).wifiSsid != null);
		server.register("updateWifiSSID", call -> {
			Devices.Device d = Devices.owned(call, server.devices.byMac(call.text("macAddress")));
			String ssid = call.text("ssid");
			if (ssid == null || ssid.isEmpty()) {
				throw new ApiError(ErrorCode.PARAMETER_VALIDATION_ERROR, "an SSID is needed");
			}
			d.wifiSsid = ssid;
			return new JsonObject();
		});
		server.register("updateConfigurations", call -> {
			JsonElement e = call.member("deviceConfig");
			JsonObject c = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			DTODeviceConfig sent = server.gson.fromJson(c, DTODeviceConfig.class);
			Devices.Device d;
			DTODeviceConfig config;
			if (c.has("deviceId")) {
				d = Devices.owned(call, server.devices.byId(sent.getDeviceId()));
				config = sent;
				config.setLastlastRetrieveTime(settings(d).getLastlastRetrieveTime());
			} else {
				// the units and time zone of the Wi-Fi set-up
				d = Devices.owned(call, server.devices.byMac(c.has("macAddress") ? c.get("macAddress").getAsString() : null));
				config = server.gson.fromJson(server.gson.toJsonTree(settings(d)), DTODeviceConfig.class);
				config.setWeightUnit(sent.getWeightUnit());
				config.setTempUnit(sent.getTempUnit());
				config.setTimeZoneId(sent.getTimeZoneId());
				config.setTimeZoneCity(sent.getTimeZoneCity());
			}
			check(config.getWeightUnit(), DTODeviceConfig.CONFIG_OPTION_WEIGHT_UNIT);
			check(config.getTempUnit(), DTODeviceConfig.CONFIG_OPTION_TEMPRETURE_UNIT);
			check(config.getTimeFormat(), DTODeviceConfig.CONFIG_OPTION_TIME_FORMAT);
			check(config.getBackgroundColor(), DTODeviceConfig.CONFIG_OPTION_BACKGROUND_THEME);
			long now = System.currentTimeMillis();
			if (config.getTimeZoneId() != null) {
				config.setTimeZone(String.valueOf(TimeZone.getTimeZone(config.getTimeZoneId()).getOffset(now) / 60000));
			}
			config.setDeviceId(d.id);
			config.setCityItem(server.gson.fromJson(city(config.getCityId()), DTOCityItem.class));
			configs.put(d.id, config);
			return now;
		});
		server.register("retrieveConfigurations", call -> {
			Devices.Device d = Devices.owned(call, server.devices.byId(call.text("deviceId")));
			JsonObject o = server.gson.toJsonTree(settings(d)).getAsJsonObject();
			o.addProperty("showSleepMode", d.isNewVersion());
			return o;
		});
		server.register("retrieveCityList", call -> {
			call.user();
			JsonArray a = new JsonArray();
			Arrays.stream(CITIES).forEach(c -> a.add(city(c[0])));
			return a;
		});
		server.register("getCityByIp", call -> {
			call.user();
			JsonObject c = city(locations.get(call.address));
			if (c == null) {
				throw new ApiError(ErrorCode.CITY_NOT_EXIST, "no city known for " + call.address);
			}
			return c;
		});
		server.register("/sdk/flash/connect/log/", call -> {
			connectLogs.add(new HashMap<>(call.query));
			RestServer.log("connect log " + call.query);
			return new JsonObject();
		});
	}

	/**
	 * The scale on Wi-Fi asks for its display settings: they are returned and the time noted.
	 */
	public DTODeviceConfig fetch(String mac) {
		synchronized (server) {
			Devices.Device d = server.devices.byMac(mac);
			if (d == null || d.wifiSsid == null) {
				return null;
			}
			DTODeviceConfig config = settings(d);
			config.setLastlastRetrieveTime(System.currentTimeMillis());
			return config;
		}
	}

	private DTODeviceConfig settings(Devices.Device d) {
		return configs.computeIfAbsent(d.id, id -> {
			DTODeviceConfig c = new DTODeviceConfig();
			c.setDeviceId(id);
			c.setCityItem(server.gson.fromJson(city(c.getCityId()), DTOCityItem.class));
			return c;
		});
	}

	private static JsonObject city(String id) {
		for (String[] c : CITIES) {
			if (c[0].equals(id)) {
				JsonObject o = new JsonObject();
				o.addProperty("cityId", c[0]);
				o.addProperty("name", c[1]);
				o.addProperty("fullName", c[2]);
				o.addProperty("namePy", c[3]);
				return o;
			}
		}
		return null;
	}

	private static void check(String value, String[] options) throws ApiError {
		if (!Arrays.asList(options).contains(value)) {
			throw new ApiError(ErrorCode.INVALID_CONFIGURATION_VALUE, "not one of " + Arrays.toString(options));
		}
	}
}
