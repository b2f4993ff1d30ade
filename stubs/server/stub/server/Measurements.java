// Stand-in for the app's REST backend: weighings and the body figures worked out from them.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalsarel.android.mo.domain.common.Candidate;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.common.DataPoint.DataPointType;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.common.HistoryDataPoint;
import com.zalsarel.android.mo.domain.dto.DTOAppStartResponse;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.DTOFwUpgradeFailureResponse;
import com.zalsarel.android.mo.domain.dto.DTOGuestInfo;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData.FetalWeightError;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData.ScaleMode;
import com.zalsarel.android.mo.domain.dto.HealthStatus;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserPathResponse.PathType;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Gender;
import com.zalsarel.android.mo.domain.entity.MeasurementRequest;
import com.zalsarel.android.mo.net.error.ErrorCode;
import com.zalsarel.android.mo.util.OwnerProbabilityCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;

import static com.zalsarel.android.mo.domain.dto.HealthStatus.*;

/**
 * Weighings in the server stand-in. Every weighing of a family member (the user or a hand-added
 * member) is kept with the body figures worked out from its weight and impedance and the
 * member's height, age and sex: BMI; fat-free mass from impedance (Sun et al. 2003), giving body
 * fat, water (73% of it), bone (5.5%) and muscle (the rest); basal metabolism (Mifflin-St Jeor);
 * a baby's weight against Weech's weight-for-age. Each figure gets its status against standard
 * ranges. A weighing that the member's recent ones make unlikely (the app's
 * OwnerProbabilityCalculator) is held as abnormal until the app confirms whose it is. A guest's
 * weighing is analysed and not kept.
 */
public class Measurements {

	/** Weighings shown in the home curves. */
	static final int LATEST = 7;

	/** The body a weighing is analysed for. */
	static class Body {
		boolean male;
		double height;
		int age;
		int months;
		boolean pregnant;
		boolean baby;
		long edc;
	}

	/** One weighing; weight in grams, impedance in ohms (0 when not measured). */
	public static class Weighing {
		public Entity target;
		public final long time;
		public final double weight;
		public final double impedance;
		public final boolean impedanceFlag;
		public final ScaleMode scaleMode;
		public final String scaleMac;
		/** False while abnormal and its owner not yet confirmed. */
		public boolean confirmed;
		/** BMI, fat %, water %, muscle g, bone g, basal metabolism kcal, a baby's weight as % of the reference; 0: none. */
		public double bmi, bfp, water, muscle, bone, metabolism, growth;

		Weighing(long time, double weight, double impedance, boolean impedanceFlag, ScaleMode scaleMode, String scaleMac) {
			this.time = time;
			this.weight = weight;
			this.impedance = impedance;
			this.impedanceFlag = impedanceFlag;
			this.scaleMode = scaleMode == null ? ScaleMode.NORMAL : scaleMode;
			this.scaleMac = scaleMac;
		}
	}

	/** The reply's screen-firmware upgrade failure of an account (null: none); Firmware sets it. */
	public Function<Accounts.Account, DTOFwUpgradeFailureResponse> upgradeFailure = a -> null;
	/** Whether antenatal check data of a member exist; History sets it. */
	public Predicate<String> hasAntenatalData = id -> false;
	/** The last preparation of each scale (by MAC): target or guest and babyModeCount. */
	public final Map<String, JsonObject> prepared = new HashMap<>();
	private final Map<String, List<Weighing>> byEntity = new HashMap<>();
	/** Each account's abnormal weighing awaiting its owner. */
	private final Map<String, Weighing> awaiting = new HashMap<>();
	/** Members (id@edc) that muted the antenatal-data prompt for that pregnancy. */
	private final Set<String> muted = new HashSet<>();
	private final RestServer server;

	Measurements(RestServer server) {
		this.server = server;
		server.register("start", call -> {
			DTOAppStartResponse r = new DTOAppStartResponse();
			r.setFwUpgradeFailure(upgradeFailure.apply(call.user()));
			return r;
		});
		server.register("retrievePersonalAnalyticsData", call -> {
			Accounts.Account a = call.user();
			return analytics(server.family.member(a, call.text("userId")), null);
		});
		server.register("prepareMeasurement", call -> {
			Accounts.Account a = call.user();
			String mac = scale(a, call.text("scaleMac"));
			if (call.member("guest") == null) {
				server.family.member(a, call.entity("target").getId());
			}
			prepared.put(mac, call.body.getAsJsonObject());
			return new JsonObject();
		});
		server.register("measurement", call -> {
			Accounts.Account a = call.user();
			MeasurementRequest r = call.body(MeasurementRequest.class);
			String mac = scale(a, r.getScaleMac());
			if (r.getWeight() == null || r.getWeight() <= 0) {
				throw new ApiError(ErrorCode.PARAMETER_VALIDATION_ERROR, "no weight");
			}
			boolean flag = Boolean.TRUE.equals(r.isScaleImpFlag());
			Weighing w = new Weighing(System.currentTimeMillis(), Math.round(r.getWeight()),
					r.getImpedance() == null ? 0 : r.getImpedance(), flag, r.getScaleMode(), mac);
			if (r.getGuest() != null) {
				Body b = body(r.getGuest());
				analyse(w, b);
				return reply(null, b, w, Collections.singletonList(w));
			}
			DTOFamilyMember m = server.family.member(a, r.getTarget() == null ? null : r.getTarget().getId());
			Weighing held = awaiting.remove(a.userId);
			if (Boolean.TRUE.equals(r.isConfirmed())) {
				if (held != null && held.scaleMac.equals(mac) && Math.abs(held.weight - w.weight) < 1) {
					byEntity.get(held.target.getId()).remove(held);
					w = held;
				}
				w.confirmed = true;
			} else {
				w.confirmed = !unlikely(m.getEntity(), w);
				if (!w.confirmed) {
					awaiting.put(a.userId, w);
				}
			}
			store(m, w);
			return analytics(m, w.confirmed ? null : w);
		});
		server.register("confirmPendingMeasurement", call -> {
			Accounts.Account a = call.user();
			String id = call.text("deviceId");
			Devices.Device d = server.devices.byId(id) != null ? server.devices.byId(id) : server.devices.byMac(id);
			if (d == null || d.owner != a) {
				throw new ApiError(ErrorCode.DEVICE_HAVE_NOT_BINDED, "scale not bound to this account");
			}
			JsonElement points = call.member("dataPoints");
			DataPoint[] list = points == null ? null : server.gson.fromJson(points, DataPoint[].class);
			if (list == null || list.length == 0) {
				throw new ApiError(ErrorCode.NO_VALID_DATA_POINT_TO_INSERT, "no data points");
			}
			Map<String, double[]> taken = new LinkedHashMap<>();
			for (DataPoint p : list) {
				String key = server.family.member(a, p.getTarget() == null ? null : p.getTarget().getId()).getEntityId() + "@" + p.getTime();
				double[] v = taken.computeIfAbsent(key, k -> new double[2]);
				if (p.getType() == DataPointType.WEIGHT) {
					v[0] = p.getValue();
				} else if (p.getType() == DataPointType.IMPEDANCE50K) {
					v[1] = p.getValue();
				}
			}
			for (Map.Entry<String, double[]> e : taken.entrySet()) {
				String[] key = e.getKey().split("@");
				long time = Long.parseLong(key[1]);
				if (e.getValue()[0] > 0 && weighing(key[0], time) == null) {
					keep(server.family.member(a, key[0]), time, e.getValue()[0], e.getValue()[1], d.btMac);
				}
			}
			return new JsonObject();
		});
		server.register("ignoreInputAntenatalCheckData", call -> {
			DTOFamilyMember m = server.family.member(call.user(), call.entity("target").getId());
			muted.add(m.getEntityId() + "@" + call.text("edc"));
			return new JsonObject();
		});
	}

	/**
	 * Keeps a weighing of a member of the account's family taken at that time by a scale of the
	 * account (grams, ohms), as a confirmed pending weighing is kept.
	 */
	public Weighing add(String userId, String entityId, long time, double weight, double impedance) {
		Accounts.Account a = server.accounts.byUserId(userId);
		Devices.Device d = server.devices.all.stream().filter(x -> x.owner == a).findFirst().orElse(null);
		try {
			return keep(server.family.member(a, entityId), time, weight, impedance, d == null ? null : d.btMac);
		} catch (ApiError e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	private Weighing keep(DTOFamilyMember m, long time, double weight, double impedance, String mac) {
		Weighing w = new Weighing(time, weight, impedance, impedance > 0, ScaleMode.NORMAL, mac);
		w.confirmed = true;
		store(m, w);
		return w;
	}

	/** A member's weighings, oldest first (abnormal ones not yet confirmed included). */
	public List<Weighing> weighings(String entityId) {
		synchronized (server) {
			return new ArrayList<>(byEntity.getOrDefault(entityId, Collections.emptyList()));
		}
	}

	/** The member's weighing taken at that time, or null. */
	public Weighing weighing(String entityId, long time) {
		synchronized (server) {
			for (Weighing w : byEntity.getOrDefault(entityId, Collections.emptyList())) {
				if (w.time == time) {
					return w;
				}
			}
			return null;
		}
	}

	/** Deletes the member's weighing taken at that time; false when there is none. */
	public boolean delete(String entityId, long time) {
		Weighing w = weighing(entityId, time);
		awaiting.values().remove(w);
		return w != null && byEntity.get(entityId).remove(w);
	}

	/**
	 * Gives the weighing of entityId at that time to another member of the account's family,
	 * analysed for that member's body; false when there is no such weighing or member.
	 */
	public boolean move(String userId, String entityId, long time, String toEntityId) {
		Weighing w = weighing(entityId, time);
		DTOFamilyMember to = null;
		for (DTOFamilyMember m : server.family.members(userId)) {
			to = m.getEntityId().equals(toEntityId) ? m : to;
		}
		if (w == null || to == null) {
			return false;
		}
		delete(entityId, time);
		w.confirmed = true;
		store(to, w);
		return true;
	}

	/**
	 * The home analytics of a member (DTOPersonalAnalyticsData): its latest confirmed weighing, or
	 * the given abnormal one, with the curves of its recent confirmed weighings.
	 */
	public JsonObject analytics(DTOFamilyMember m, Weighing abnormal) {
		synchronized (server) {
			List<Weighing> list = new ArrayList<>();
			for (Weighing w : byEntity.getOrDefault(m.getEntityId(), Collections.emptyList())) {
				if (w.confirmed) {
					list.add(w);
				}
			}
			Weighing latest = abnormal != null ? abnormal : list.isEmpty() ? null : list.get(list.size() - 1);
			return reply(m.getEntityId(), body(m), latest, list.subList(Math.max(0, list.size() - LATEST), list.size()));
		}
	}

	private void store(DTOFamilyMember m, Weighing w) {
		w.target = m.getEntity();
		analyse(w, body(m));
		List<Weighing> list = byEntity.computeIfAbsent(m.getEntityId(), k -> new ArrayList<>());
		int i = list.size();
		while (i > 0 && list.get(i - 1).time > w.time) {
			i--;
		}
		list.add(i, w);
		if (w.confirmed) {
			server.family.addPath(m.getEntityId(), PathType.WEIGHT, w.time).setWeight(w.weight);
		}
	}

	/** Whether the member's confirmed weighings of the last 90 days make this one unlikely to be theirs. */
	private boolean unlikely(Entity target, Weighing w) {
		List<DataPoint> history = new ArrayList<>();
		for (Weighing h : byEntity.getOrDefault(target.getId(), Collections.emptyList())) {
			if (h.confirmed && h.time <= w.time && w.time - h.time < TimeUnit.DAYS.toMillis(OwnerProbabilityCalculator.MAX_HISTORY_DAYS)) {
				history.add(new DataPoint(target, DataPointType.WEIGHT, h.time, h.weight));
				history.add(new DataPoint(target, DataPointType.IMPEDANCE50K, h.time, h.impedance));
			}
		}
		if (history.isEmpty()) {
			return false;
		}
		List<HistoryDataPoint> now = new ArrayList<>();
		now.add(point(target, DataPointType.WEIGHT, w.time, w.weight));
		now.add(point(target, DataPointType.IMPEDANCE50K, w.time, w.impedance));
		OwnerProbabilityCalculator.calculateProbability(now, Collections.singletonMap(target, history), w.time);
		Candidate c = now.get(0).getCandidates().get(0);
		return c.getProbability() < OwnerProbabilityCalculator.POSSIBLE_OWNER_PROBABILITY_THRESHOLD;
	}

	private static HistoryDataPoint point(Entity target, DataPointType type, long time, double value) {
		HistoryDataPoint p = new HistoryDataPoint();
		p.setTarget(target);
		p.setType(type);
		p.setTime(time);
		p.setValue(value);
		return p;
	}

	static void analyse(Weighing w, Body b) {
		double kg = w.weight / 1000, cm = b.height * 100;
		w.bmi = b.height > 0 ? round(kg / (b.height * b.height)) : 0;
		w.bfp = w.water = w.muscle = w.bone = w.metabolism = w.growth = 0;
		if (b.baby) {
			// Weech: (months + 9) / 2 kg in the first year, 2 x years + 8 kg after
			w.growth = round(kg * 100 / (b.months < 12 ? (b.months + 9) / 2.0 : 2 * (b.months / 12) + 8));
			return;
		}
		w.metabolism = Math.round(10 * kg + 6.25 * cm - 5 * b.age + (b.male ? 5 : -161));
		double r = w.impedance;
		if (b.pregnant || w.scaleMode != ScaleMode.NORMAL || !w.impedanceFlag || r <= 0 || cm <= 0) {
			return;
		}
		double ffm = b.male ? -10.68 + 0.65 * cm * cm / r + 0.26 * kg + 0.02 * r
				: -9.53 + 0.69 * cm * cm / r + 0.17 * kg + 0.02 * r;
		double bfp = (kg - ffm) / kg * 100;
		if (bfp > 2 && bfp < 70) {
			w.bfp = round(bfp);
			w.water = round(73 * ffm / kg);
			w.bone = Math.round(55 * ffm);
			w.muscle = Math.round(1000 * ffm) - w.bone;
		}
	}

	/** DTOPersonalAnalyticsData of a weighing (null: none yet) with the curves of recent ones. */
	private JsonObject reply(String entityId, Body b, Weighing w, List<Weighing> recent) {
		JsonObject o = new JsonObject();
		o.addProperty("entityId", entityId);
		o.addProperty("edc", b.edc);
		JsonArray weights = new JsonArray(), fat = new JsonArray(), growth = new JsonArray();
		for (Weighing h : recent) {
			weights.add(h.weight);
			fat.add(h.bfp);
			growth.add(h.growth);
		}
		o.add("latestWeightList", weights);
		o.add("latestBfpList", fat);
		o.add("latestGrowthPercentageList", growth);
		JsonObject s = new JsonObject();
		o.add("statusSummary", s);
		if (b.pregnant && entityId != null && !hasAntenatalData.test(entityId)) {
			o.addProperty("fetalWeightError", FetalWeightError.NO_ANTENATAL_CHECK_DATA.name());
			o.addProperty("notifyInputAntenatalCheckData", !muted.contains(entityId + "@" + b.edc));
		} else if (b.pregnant && entityId != null) {
			JsonArray fetal = new JsonArray();
			for (Weighing h : recent) {
				fetal.add(server.history.fetalWeight(entityId, h.time));
			}
			o.add("latestFetalWeightList", fetal);
			if (w != null) {
				server.history.fetalFigure(o, s, entityId, b.edc, w.time);
			}
		}
		if (w == null) {
			return o;
		}
		o.addProperty("abnormal", !w.confirmed);
		o.addProperty("measureTime", w.time);
		o.addProperty("weight", w.weight);
		o.addProperty("scaleMode", w.scaleMode.name());
		o.addProperty("scaleImpFlag", w.impedanceFlag);
		o.addProperty("bmi", w.bmi);
		o.addProperty("bfp", w.bfp);
		o.addProperty("bodyWater", w.water);
		o.addProperty("bodyMuscle", w.muscle);
		o.addProperty("bodyBone", w.bone);
		o.addProperty("basalMetabolism", w.metabolism);
		if (b.baby) {
			s.addProperty("growthStatus", (w.growth < 80 ? GROWTH_TOO_SLOW : w.growth > 120 ? GROWTH_TOO_FAST : GROWTH_NORMAL).name());
		}
		double sw = 22 * b.height * b.height, kg = w.weight / 1000;
		double[] fatCuts = b.male ? new double[] { 6, 14, 18, 25 } : new double[] { 14, 21, 25, 32 };
		double[] water = b.male ? new double[] { 50, 65 } : new double[] { 45, 60 };
		double[] muscle = { sw * (b.male ? 720 : 640), sw * (b.male ? 880 : 800) };
		double bone = b.male ? kg < 65 ? 2650 : kg <= 95 ? 3290 : 3690 : kg < 50 ? 1950 : kg <= 75 ? 2400 : 2950;
		double bmr = 10 * sw + 6.25 * b.height * 100 - 5 * b.age + (b.male ? 5 : -161);
		double[] metabolism = { 0.9 * bmr, 1.1 * bmr };
		figure(s, "bmi", w.bmi, 10, 40, new double[] { 18.5, 24, 28 }, 1, BMI_UNDERWEIGHT, BMI_NORMAL, BMI_OVERWEIGHT, BMI_OBESITY);
		figure(s, "bfp", w.bfp, 0, 50, fatCuts, 2, BFR_ESSENTIAL_FAT, BFR_ATHLETES, BFR_FITNESS, BFR_AVERAGE, BFR_OBESE);
		figure(s, "water", w.water, 30, 80, water, 1, WATER_LOW, WATER_NORMAL, WATER_HIGH);
		figure(s, "muscle", w.muscle, 400 * sw, 1100 * sw, muscle, 1, MUSCLE_LOW, MUSCLE_NORMAL, MUSCLE_HIGH);
		figure(s, "bone", w.bone, 0, 5000, new double[] { bone, 5000 }, 1, BONE_LOW, BONE_NORMAL, BONE_NORMAL);
		figure(s, "metabolism", w.metabolism, bmr / 2, 1.5 * bmr, metabolism, 1, METABOLISM_LOW, METABOLISM_NORMAL, METABOLISM_HIGH);
		return o;
	}

	/**
	 * A figure's status (below cuts[i]: statuses[i]; above all: the last), the span its bar
	 * shows, the cuts between its statuses and the band of the normal status,
	 * cuts[normal - 1]..cuts[normal].
	 */
	static void figure(JsonObject s, String name, double value, double lower, double upper, double[] cuts,
			int normal, HealthStatus... statuses) {
		if (value > 0) {
			int i = 0;
			while (i < cuts.length && value >= cuts[i]) {
				i++;
			}
			s.addProperty(name, statuses[i].name());
		}
		s.add(name + "Range", range(lower, upper));
		JsonArray thresholds = new JsonArray();
		for (int i = 0; i < cuts.length; i++) {
			if (statuses[i] != statuses[i + 1]) {
				thresholds.add(cuts[i]);
			}
		}
		s.add(name + "Thresholds", thresholds);
		s.add(name + "Reference", range(cuts[normal - 1], cuts[normal]));
	}

	static JsonObject range(double lower, double upper) {
		JsonObject r = new JsonObject();
		r.addProperty("lower", round(lower));
		r.addProperty("upper", round(upper));
		return r;
	}

	static double round(double v) {
		return Math.round(v * 10) / 10.0;
	}

	private static Body body(DTOFamilyMember m) {
		Body b = new Body();
		b.male = m.getGender() == Gender.MALE;
		b.height = m.getHeight();
		b.age = m.calAgeWithBirthday();
		b.months = m.getBabyMonthes();
		b.baby = m.isBaby();
		b.pregnant = m.isPregnantState();
		b.edc = m.getEdc();
		return b;
	}

	private static Body body(DTOGuestInfo g) {
		Body b = new Body();
		b.male = g.getGender() == Gender.MALE;
		b.height = g.getHeight();
		b.age = g.getAge();
		b.pregnant = g.isPregnantState();
		b.edc = g.getEdc();
		return b;
	}

	/** The MAC of a scale bound to the account, else a refusal. */
	private String scale(Accounts.Account a, String mac) throws ApiError {
		Devices.Device d = server.devices.byMac(mac);
		if (d == null) {
			throw new ApiError(ErrorCode.DEVICE_NOT_EXIST, "no such scale");
		} else if (d.owner != a) {
			throw new ApiError(ErrorCode.DEVICE_HAVE_NOT_BINDED, "scale not bound to this account");
		}
		return d.btMac;
	}
}
