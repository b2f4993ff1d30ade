// Stand-in for the app's REST backend: weight history, goals, charts, reports and antenatal data.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalsarel.android.mo.WeightSettingActivity;
import com.zalsarel.android.mo.domain.common.DataPoint.DataPointType;
import com.zalsarel.android.mo.domain.common.GoalDataPoint;
import com.zalsarel.android.mo.domain.common.GoalDataPoint.GoalDataPointType;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.HealthStatus;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.PhysicalState;
import com.zalsarel.android.mo.net.error.ErrorCode;
import com.zalsarel.android.mo.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static com.zalsarel.android.mo.domain.dto.HealthStatus.*;

/**
 * Weight history, goals, charts, physique reports and antenatal check data, in the server
 * stand-in, built on the weighings Measurements keeps. History pages them by local day. A chart
 * gives a figure's last value of each day, its latest value and change, and a reference line: the
 * middle of the figure's normal band; for a pregnant woman the recommended weight (pre-pregnancy
 * weight plus the gain for her week and pre-pregnancy BMI); for a fetus the median weight of its
 * week (Hadlock 1991); for a baby the median weight of its age (Weech). An antenatal check
 * estimates the fetal weight from BPD, HC, AC and FL (Hadlock 1985), carried forward to later days
 * along the median curve; its measures must fit the week they give (Hadlock) to be kept.
 */
public class History {

	private static final long DAY = TimeUnit.DAYS.toMillis(1);
	private static final long PREGNANCY = 280 * DAY;
	/** China's BMI cuts: underweight, normal, overweight, obese. */
	private static final double[] BMI_CUTS = { 18.5, 24, 28 };
	/** z of the 3rd, 15th, 50th, 85th and 97th percentile; weight for age spreads 12% a z. */
	private static final double[] Z = { -1.881, -1.036, 0, 1.036, 1.881 };
	private static final String[] PERCENTILES = { "P3", "P15", "P50", "P85", "P97" };
	/** The 10th and 90th percentile of fetal weight against the median. */
	private static final double FW_LOW = 0.83, FW_HIGH = 1.17;
	/** Weeks a measure may stray from the week of the pregnancy. */
	private static final int TOLERANCE = 4;

	/** One antenatal check: its day, measures in metres (F_SEX: the gender's index), fetal weight in grams (0: none). */
	static class Check {
		long date;
		/** Weeks of the pregnancy on that day. */
		double weeks;
		Map<DataPointType, Double> data;
		double fetalWeight;
	}

	private final Map<String, List<Check>> checks = new HashMap<>();
	/** Goal weights of hand-added members and pre-pregnancy weights, by member, in grams. */
	private final Map<String, Double> goals = new HashMap<>();
	private final Map<String, Double> preWeights = new HashMap<>();
	private final RestServer server;

	History(RestServer server) {
		this.server = server;
		server.measurements.hasAntenatalData = id -> !checks(id).isEmpty();
		server.register("retrieveHistoryRecords", call -> {
			DTOFamilyMember m = server.family.member(call.user(), call.entity("target").getId());
			Long to = call.text("to") == null ? null : Long.valueOf(call.text("to"));
			long offset = TimeUnit.MINUTES.toMillis(Long.parseLong(call.text("timeZone")));
			int limit = Integer.parseInt(call.text("limit"));
			List<Measurements.Weighing> all = server.measurements.weighings(m.getEntityId());
			Collections.reverse(all);
			JsonArray groups = new JsonArray();
			JsonArray records = null;
			long day = Long.MIN_VALUE;
			boolean more = false;
			for (Measurements.Weighing w : all) {
				if (to != null && w.time >= to) {
					continue;
				}
				if (Math.floorDiv(w.time + offset, DAY) != day) {
					if (groups.size() == limit) {
						more = true;
						break;
					}
					day = Math.floorDiv(w.time + offset, DAY);
					JsonObject group = new JsonObject();
					group.add("records", records = new JsonArray());
					groups.add(group);
				}
				records.add(record(m, w));
			}
			JsonObject o = new JsonObject();
			o.addProperty("hasMore", more);
			o.add("history", groups);
			o.addProperty("goalWeight", goal(m));
			double pre = preWeight(m, Boolean.parseBoolean(call.text("retrieveWeightReference")));
			o.addProperty("weightBeforePregnancy", pre);
			long now = System.currentTimeMillis();
			if (pregnantAt(m, now)) {
				double[] band = recommended(m, pre, now);
				if (band != null) {
					o.addProperty("recommendedWeightLower", band[0]);
					o.addProperty("recommendedWeightUpper", band[1]);
					o.addProperty("recommendedWeightMean", (band[0] + band[1]) / 2);
				}
			} else if (m.getHeight() > 0) {
				JsonArray reference = new JsonArray();
				for (double cut : BMI_CUTS) {
					reference.add(Math.round(cut * m.getHeight() * m.getHeight() * 1000));
				}
				o.add("weightReference", reference);
			}
			Measurements.Weighing latest = latest(m);
			if (latest != null) {
				o.addProperty("weightStatus", weightStatus(m, latest).name());
			}
			return o;
		});
		server.register("retrieveHealthStatusChart", call -> chart(server.family.member(call.user(), call.text("targetId")),
				DataPointType.valueOf(call.text("type")), Long.parseLong(call.text("from")),
				Long.parseLong(call.text("to")), TimeUnit.SECONDS.toMillis(Long.parseLong(call.text("secondsFromGMT")))));
		server.register("retrieveGrowthReferenceLines", call -> {
			call.user();
			JsonObject data = new JsonObject();
			for (int i = 0; i < Z.length; i++) {
				JsonArray curve = new JsonArray();
				for (int month = 0; month <= 72; month++) {
					JsonObject p = new JsonObject();
					p.addProperty("month", month);
					p.addProperty("weight", Measurements.round(babyMedian(month) / 1000 * (1 + 0.12 * Z[i])));
					curve.add(p);
				}
				data.add(PERCENTILES[i], curve);
			}
			// Weech's weight for age is the same for girls and boys: one line serves both
			JsonObject line = new JsonObject();
			line.add("data", data);
			JsonArray lines = new JsonArray();
			lines.add(line);
			return lines;
		});
		server.register("deleteHistoryRecord", call -> {
			DTOFamilyMember m = server.family.member(call.user(), call.entity("target").getId());
			if (!server.measurements.delete(m.getEntityId(), Long.parseLong(call.text("time")))) {
				throw new ApiError(ErrorCode.DB_RECORD_NOT_EXIST, "no such record");
			}
			return new JsonObject();
		});
		server.register("changeHistoryRecordTarget", call -> {
			Accounts.Account a = call.user();
			DTOFamilyMember from = server.family.member(a, call.entity("oldTarget").getId());
			DTOFamilyMember to = server.family.member(a, call.entity("newTarget").getId());
			if (!server.measurements.move(a.userId, from.getEntityId(), Long.parseLong(call.text("time")), to.getEntityId())) {
				throw new ApiError(ErrorCode.DB_RECORD_NOT_EXIST, "no such record");
			}
			return new JsonObject();
		});
		server.register("updateGoalData", call -> {
			DTOFamilyMember m = server.family.member(call.user(), call.text("userId"));
			if (!GoalDataPointType.GOAL_WEIGHT.name().equals(call.text("type"))) {
				throw new ApiError(ErrorCode.INVALID_GOAL_DATA_POINT, "only a goal weight is set here");
			}
			double value = weight(call.text("value"));
			if (m.isTypeUser()) {
				DTOUserProfile p = server.accounts.byUserId(m.getEntityId()).profile;
				List<GoalDataPoint> goal = p.getGoal() == null ? new ArrayList<>() : new ArrayList<>(p.getGoal());
				goal.removeIf(g -> g.getType() == GoalDataPointType.GOAL_WEIGHT);
				goal.add(new GoalDataPoint(GoalDataPointType.GOAL_WEIGHT, value));
				p.setGoal(goal);
			} else {
				goals.put(m.getEntityId(), value);
			}
			return new JsonObject();
		});
		server.register("updateProgestationalWeight", call -> {
			DTOFamilyMember m = server.family.member(call.user(), call.entity("user").getId());
			if (!pregnantAt(m, System.currentTimeMillis())) {
				throw new ApiError(ErrorCode.INVALID_PARAMETER, "not pregnant");
			}
			preWeights.put(m.getEntityId(), weight(call.text("value")));
			return new JsonObject();
		});
		server.register("retrievePhysicalReportData", call -> {
			DTOFamilyMember m = server.family.member(call.user(), call.text("id"));
			Measurements.Weighing w = call.text("time") == null ? latest(m)
					: server.measurements.weighing(m.getEntityId(), Long.parseLong(call.text("time")));
			if (w == null) {
				throw new ApiError(ErrorCode.DATA_NOT_EXIST, "no such measurement");
			}
			return report(m, w);
		});
		server.register("inputAntenatalCheckData", call -> {
			DTOFamilyMember m = pregnant(server.family.member(call.user(), call.entity("user").getId()));
			Check c = new Check();
			c.date = Long.parseLong(call.text("date"));
			if (c.date > System.currentTimeMillis() || c.date < m.getEdc() - PREGNANCY) {
				throw new ApiError(ErrorCode.INVALID_ANTENATAL_CHECK_DATA, "date out of the pregnancy");
			}
			c.weeks = gestation(c.date, m.getEdc());
			c.data = new EnumMap<>(DataPointType.class);
			JsonElement data = call.member("data");
			if (data != null && data.isJsonObject()) {
				for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) {
					DataPointType type = DataPointType.valueOf(e.getKey());
					double v = e.getValue().getAsDouble();
					if (type == DataPointType.F_SEX || v > 0) {
						c.data.put(type, v);
					}
				}
			}
			if (c.data.keySet().stream().noneMatch(t -> t != DataPointType.F_SEX)) {
				throw new ApiError(ErrorCode.INVALID_ANTENATAL_CHECK_DATA, "no fetal measures");
			}
			List<Check> list = checks(m.getEntityId());
			Check same = list.stream().filter(x -> localDay(x.date) == localDay(c.date)).findFirst().orElse(null);
			if (same != null && !Boolean.parseBoolean(call.text("override"))) {
				throw new ApiError(ErrorCode.FETAL_ACTENATAL_ALREADY_EXISTS, "a check of that day exists");
			}
			JsonObject reply = new JsonObject();
			JsonArray ranges = new JsonArray();
			if (!"false".equals(call.text("validate"))) {
				for (Map.Entry<DataPointType, Double> e : c.data.entrySet()) {
					double weeks = weeks(e.getKey(), e.getValue() * 100);
					if (weeks > 0 && c.weeks >= (e.getKey() == DataPointType.F_FH ? 20 : 14)
							&& Math.abs(weeks - c.weeks) > TOLERANCE) {
						JsonObject r = new JsonObject();
						r.addProperty("type", e.getKey().name());
						r.addProperty("value", Measurements.round(e.getValue() * 100));
						r.addProperty("weeks", Measurements.round(weeks));
						ranges.add(r);
					}
				}
			}
			reply.add("ranges", ranges);
			if (ranges.size() == 0) {
				list.remove(same);
				c.fetalWeight = hadlock(c.data);
				int i = 0;
				while (i < list.size() && list.get(i).date < c.date) {
					i++;
				}
				list.add(i, c);
			}
			return reply;
		});
		server.register("retrieveAntenatalCheckData", call -> {
			DTOFamilyMember m = server.family.member(call.user(), call.entity("user").getId());
			JsonArray data = new JsonArray();
			List<Check> list = checks(m.getEntityId());
			for (int i = list.size() - 1; i >= 0; i--) {
				JsonObject g = new JsonObject();
				g.addProperty("date", list.get(i).date);
				g.addProperty("gestationWeeks", (int) list.get(i).weeks);
				g.add("dataPoints", server.gson.toJsonTree(list.get(i).data));
				data.add(g);
			}
			JsonObject o = new JsonObject();
			o.add("data", data);
			return o;
		});
		server.register("retrieveFetalGender", call -> {
			DTOFamilyMember m = pregnant(server.family.member(call.user(), call.entity("mother").getId()));
			int sex = 0;
			for (Check c : checks(m.getEntityId())) {
				sex = c.data.containsKey(DataPointType.F_SEX) ? c.data.get(DataPointType.F_SEX).intValue() : sex;
			}
			JsonObject o = new JsonObject();
			o.addProperty("F_SEX", sex);
			return o;
		});
	}

	/**
	 * The fetal weight (g) of a member's pregnancy on that day: the estimate of the last check
	 * before it, carried along the median curve; 0 when there is none.
	 */
	public double fetalWeight(String entityId, long time) {
		Check last = null;
		for (Check c : checks(entityId)) {
			last = c.date <= time && c.fetalWeight > 0 ? c : last;
		}
		if (last == null) {
			return 0;
		}
		return Math.round(last.fetalWeight * fetalMedian(last.weeks + (time - last.date) / (7.0 * DAY)) / fetalMedian(last.weeks));
	}

	/** Into an analytics reply o and its status summary s: the fetal weight (g) of a pregnancy due at edc, on that day. */
	public void fetalFigure(JsonObject o, JsonObject s, String entityId, long edc, long time) {
		double fetal = fetalWeight(entityId, time), median = fetalMedian(gestation(time, edc));
		if (fetal > 0) {
			o.addProperty("fetalWeight", fetal);
			Measurements.figure(s, "fetalWeight", fetal, 0, 2 * median, new double[] { FW_LOW * median, FW_HIGH * median }, 1,
					HealthStatus.FW_LOW, FW_NORMAL, HealthStatus.FW_HIGH);
		}
	}

	/** A history record (MeasurementRecord) of a weighing. */
	private JsonObject record(DTOFamilyMember m, Measurements.Weighing w) {
		JsonObject r = new JsonObject();
		r.addProperty("time", w.time);
		r.addProperty("weight", w.weight);
		r.addProperty("bfp", w.bfp);
		r.addProperty("abnormal", !w.confirmed);
		boolean pregnant = pregnantAt(m, w.time);
		r.addProperty("state", (pregnant ? PhysicalState.PREGNANT : PhysicalState.NORMAL).name());
		if (pregnant) {
			r.addProperty("fetalWeight", fetalWeight(m.getEntityId(), w.time));
		}
		if (w.growth > 0) {
			r.addProperty("growthPercentage", w.growth);
			r.add("growthStatus", summary(m, w).get("growthStatus"));
		}
		return r;
	}

	/** The physique report (DTOLatestMeasurement) of one weighing, with each figure's status and normal band. */
	private JsonObject report(DTOFamilyMember m, Measurements.Weighing w) {
		JsonObject o = new JsonObject();
		o.addProperty("measureTime", w.time);
		o.addProperty("weight", w.weight);
		o.addProperty("height", m.getHeight());
		o.addProperty("bmi", w.bmi);
		o.addProperty("bfp", w.bfp);
		o.addProperty("bodyWater", w.water);
		o.addProperty("bodyMuscle", w.muscle);
		o.addProperty("bodyBone", w.bone);
		o.addProperty("basalMetabolism", w.metabolism);
		Measurements.Weighing before = null;
		for (Measurements.Weighing x : server.measurements.weighings(m.getEntityId())) {
			before = x.confirmed && x.time < w.time ? x : before;
		}
		o.addProperty("weightChange", before == null ? 0 : w.weight - before.weight);
		JsonObject s = summary(m, w);
		JsonObject r = new JsonObject();
		for (String name : new String[] { "bmi", "bfp", "water", "muscle", "bone", "metabolism" }) {
			r.add(name, s.get(name));
			r.add(name + "Reference", s.get(name + "Reference"));
		}
		r.addProperty("weight", weightStatus(m, w).name());
		double[] band = pregnantAt(m, w.time) ? recommended(m, preWeight(m, true), w.time) : bmiBand(m);
		if (band != null) {
			r.add("weightReference", Measurements.range(band[0], band[1]));
		}
		double fetal = pregnantAt(m, w.time) ? fetalWeight(m.getEntityId(), w.time) : 0;
		if (fetal > 0) {
			double median = fetalMedian(gestation(w.time, m.getEdc()));
			o.addProperty("fetalWeight", fetal);
			r.addProperty("fetalWeight", fetalStatus(fetal, median).name());
			r.add("fetalWeightReference", Measurements.range(FW_LOW * median, FW_HIGH * median));
		}
		o.add("statusSummary", r);
		return o;
	}

	/** One value of a chart. */
	private static class Point {
		final long date;
		final double value;
		final HealthStatus status;

		Point(long date, double value, HealthStatus status) {
			this.date = date;
			this.value = value;
			this.status = status;
		}

		JsonObject json() {
			JsonObject v = new JsonObject();
			v.addProperty("date", date);
			v.addProperty("value", value);
			if (status != null) {
				v.addProperty("status", status.name());
			}
			return v;
		}
	}

	/**
	 * A member's chart (ChartDataPoints) of one figure from..to: the last value of each local day
	 * but the latest's, the latest with its change from the one before, and the reference line.
	 */
	private JsonObject chart(DTOFamilyMember m, DataPointType type, long from, long to, long offset) throws ApiError {
		List<Point> points = new ArrayList<>();
		if (type == DataPointType.FETAL_WEIGHT) {
			for (Check c : checks(m.getEntityId())) {
				if (c.fetalWeight > 0 && c.date >= from && c.date <= to) {
					points.add(new Point(c.date, c.fetalWeight, fetalStatus(c.fetalWeight, fetalMedian(c.weeks))));
				}
			}
		} else {
			for (Measurements.Weighing w : server.measurements.weighings(m.getEntityId())) {
				double v = value(type, w);
				if (w.confirmed && v > 0 && w.time >= from && w.time <= to) {
					points.add(new Point(w.time, v, type == DataPointType.WEIGHT ? weightStatus(m, w)
							: status(summary(m, w).get(figure(type)))));
				}
			}
		}
		JsonObject o = new JsonObject();
		JsonArray values = new JsonArray();
		o.add("values", values);
		if (points.isEmpty()) {
			return o;
		}
		Point latest = points.get(points.size() - 1);
		Map<Long, Point> days = new LinkedHashMap<>();
		for (Point p : points) {
			days.put(Math.floorDiv(p.date + offset, DAY), p);
		}
		days.remove(Math.floorDiv(latest.date + offset, DAY));
		for (Point p : days.values()) {
			values.add(p.json());
		}
		JsonObject l = latest.json();
		l.addProperty("delta", points.size() < 2 ? 0 : latest.value - points.get(points.size() - 2).value);
		o.add("latest", l);
		JsonObject reference = reference(m, type, points);
		if (reference != null) {
			JsonArray references = new JsonArray();
			references.add(reference);
			o.add("references", references);
		}
		return o;
	}

	/**
	 * The reference line of a chart: a curve at the dates of its points (a pregnant woman's
	 * recommended weight, a fetus's or baby's median weight) or the middle of the figure's normal
	 * band (bone: its lower bound); null when there is none.
	 */
	private JsonObject reference(DTOFamilyMember m, DataPointType type, List<Point> points) {
		Point last = points.get(points.size() - 1);
		JsonObject r = new JsonObject();
		JsonArray averages = new JsonArray();
		r.add("values", averages);
		HealthStatus normal;
		if (type == DataPointType.FETAL_WEIGHT || type == DataPointType.WEIGHT && (pregnantAt(m, last.date) || m.isBaby())) {
			double pre = preWeight(m, true);
			for (Point p : points) {
				double[] band = pregnantAt(m, p.date) ? recommended(m, pre, p.date) : null;
				double average = type == DataPointType.FETAL_WEIGHT ? fetalMedian(gestation(p.date, m.getEdc()))
						: m.isBaby() ? babyMedian(TimeUtil.millsToMonthes(p.date - m.getBirthday()))
						: band == null ? 0 : (band[0] + band[1]) / 2;
				if (average > 0) {
					JsonObject v = new JsonObject();
					v.addProperty("date", p.date);
					v.addProperty("average", Math.round(average));
					averages.add(v);
				}
			}
			if (averages.size() == 0) {
				return null;
			}
			normal = type == DataPointType.FETAL_WEIGHT ? FW_NORMAL : m.isBaby() ? GROWTH_NORMAL : NORMAL_WEIGHT_GAIN;
		} else {
			double value;
			if (type == DataPointType.WEIGHT) {
				double[] band = bmiBand(m);
				if (band == null) {
					return null;
				}
				value = (band[0] + band[1]) / 2;
				normal = BMI_NORMAL;
			} else if (type == DataPointType.GROWTH_PERCENTAGE) {
				value = 100;
				normal = GROWTH_NORMAL;
			} else {
				JsonObject band = summary(m, server.measurements.weighing(m.getEntityId(), last.date))
						.getAsJsonObject(figure(type) + "Reference");
				double lower = band.get("lower").getAsDouble(), upper = band.get("upper").getAsDouble();
				value = type == DataPointType.BODY_BONE ? lower : (lower + upper) / 2;
				normal = type == DataPointType.BFP ? BFR_FITNESS : HealthStatus.valueOf(figure(type).toUpperCase() + "_NORMAL");
			}
			r.addProperty("value", Measurements.round(value));
		}
		r.addProperty("status", normal.name());
		return r;
	}

	/** A weighing's value of a chart's figure. */
	private static double value(DataPointType type, Measurements.Weighing w) throws ApiError {
		switch (type) {
		case WEIGHT:
			return w.weight;
		case BMI:
			return w.bmi;
		case BFP:
			return w.bfp;
		case BODY_MUSCLE:
			return w.muscle;
		case BODY_WATER:
			return w.water;
		case BODY_BONE:
			return w.bone;
		case BASAL_METABOLISM:
			return w.metabolism;
		case GROWTH_PERCENTAGE:
			return w.growth;
		default:
			throw new ApiError(ErrorCode.INVALID_PARAMETER, "no chart of " + type);
		}
	}

	/** The name of a figure in the analytics' status summary. */
	private static String figure(DataPointType type) {
		switch (type) {
		case BODY_MUSCLE:
			return "muscle";
		case BODY_WATER:
			return "water";
		case BODY_BONE:
			return "bone";
		case BASAL_METABOLISM:
			return "metabolism";
		case GROWTH_PERCENTAGE:
			return "growthStatus";
		default:
			return type.name().toLowerCase();
		}
	}

	/** The status summary Measurements gives a weighing. */
	private JsonObject summary(DTOFamilyMember m, Measurements.Weighing w) {
		return server.measurements.analytics(m, w).getAsJsonObject("statusSummary");
	}

	private static HealthStatus status(JsonElement e) {
		return e == null ? null : HealthStatus.valueOf(e.getAsString());
	}

	/** A weighing's weight status: its gain against the recommended one while pregnant, else its BMI's. */
	private HealthStatus weightStatus(DTOFamilyMember m, Measurements.Weighing w) {
		if (pregnantAt(m, w.time)) {
			double[] band = recommended(m, preWeight(m, true), w.time);
			return band == null ? UNKNOWN : w.weight < band[0] ? UNDER_WEIGHT_GAIN
					: w.weight > band[1] ? OVER_WEIGHT_GAIN : NORMAL_WEIGHT_GAIN;
		}
		HealthStatus s = status(summary(m, w).get("bmi"));
		return s == null ? UNKNOWN : s;
	}

	/** The weights (g) of the normal BMI band at the member's height; null without a height. */
	private static double[] bmiBand(DTOFamilyMember m) {
		double h2 = m.getHeight() * m.getHeight() * 1000;
		return h2 > 0 ? new double[] { BMI_CUTS[0] * h2, BMI_CUTS[1] * h2 } : null;
	}

	/**
	 * The recommended weight band (g) on that day of the pregnancy: the pre-pregnancy weight plus
	 * 0.5-2 kg over the first 13 weeks, then a weekly gain by pre-pregnancy BMI (IOM 2009); null
	 * without a pre-pregnancy weight.
	 */
	private static double[] recommended(DTOFamilyMember m, double pre, long time) {
		if (pre <= 0) {
			return null;
		}
		double weeks = Math.max(0, gestation(time, m.getEdc()));
		double bmi = m.getHeight() > 0 ? pre / 1000 / (m.getHeight() * m.getHeight()) : 22;
		double[] rate = bmi < BMI_CUTS[0] ? new double[] { 440, 580 } : bmi < BMI_CUTS[1] ? new double[] { 350, 500 }
				: bmi < BMI_CUTS[2] ? new double[] { 230, 330 } : new double[] { 170, 270 };
		double first = Math.min(weeks, 13) / 13, later = Math.max(0, weeks - 13);
		return new double[] { Math.round(pre + 500 * first + rate[0] * later), Math.round(pre + 2000 * first + rate[1] * later) };
	}

	/** The pre-pregnancy weight set, else (when asked for) the last weighing before the pregnancy; 0: none. */
	private double preWeight(DTOFamilyMember m, boolean lastBefore) {
		if (!m.isPregnantState()) {
			return 0;
		}
		Double set = preWeights.get(m.getEntityId());
		if (set != null || !lastBefore) {
			return set == null ? 0 : set;
		}
		double weight = 0;
		for (Measurements.Weighing w : server.measurements.weighings(m.getEntityId())) {
			weight = w.confirmed && w.time < m.getEdc() - PREGNANCY ? w.weight : weight;
		}
		return weight;
	}

	/** The member's goal weight (g): a user's GOAL_WEIGHT goal, a hand-added member's goal data; 0: none. */
	private double goal(DTOFamilyMember m) {
		if (m.isTypeUser()) {
			List<GoalDataPoint> goal = server.accounts.byUserId(m.getEntityId()).profile.getGoal();
			for (GoalDataPoint g : goal == null ? new ArrayList<GoalDataPoint>() : goal) {
				if (g.getType() == GoalDataPointType.GOAL_WEIGHT && g.getValue() != null) {
					return g.getValue();
				}
			}
			return 0;
		}
		return goals.getOrDefault(m.getEntityId(), 0.0);
	}

	private Measurements.Weighing latest(DTOFamilyMember m) {
		Measurements.Weighing latest = null;
		for (Measurements.Weighing w : server.measurements.weighings(m.getEntityId())) {
			latest = w.confirmed ? w : latest;
		}
		return latest;
	}

	private static boolean pregnantAt(DTOFamilyMember m, long time) {
		return m.isPregnantState() && m.getEdc() > 0 && time >= m.getEdc() - PREGNANCY;
	}

	/** Weeks of the pregnancy due at edc on that day. */
	private static double gestation(long time, long edc) {
		return (time - (edc - PREGNANCY)) / (7.0 * DAY);
	}

	/** Median fetal weight (g) at that week (Hadlock 1991). */
	private static double fetalMedian(double weeks) {
		return Math.exp(0.578 + 0.332 * weeks - 0.00354 * weeks * weeks);
	}

	private static HealthStatus fetalStatus(double weight, double median) {
		return weight < FW_LOW * median ? HealthStatus.FW_LOW : weight > FW_HIGH * median ? HealthStatus.FW_HIGH : FW_NORMAL;
	}

	/** Median weight (g) of a baby of that age in months (Weech). */
	private static double babyMedian(double months) {
		return 1000 * (months < 12 ? (months + 9) / 2 : 2 * months / 12 + 8);
	}

	/**
	 * Fetal weight (g) from the measures in metres (Hadlock 1985): BPD, HC, AC and FL, or the
	 * three of HC or BPD with AC and FL, or AC and FL; 0 without AC and FL.
	 */
	private static double hadlock(Map<DataPointType, Double> data) {
		double bpd = cm(data, DataPointType.F_BPD), hc = cm(data, DataPointType.F_HC);
		double ac = cm(data, DataPointType.F_AC), fl = cm(data, DataPointType.F_FL);
		if (ac <= 0 || fl <= 0) {
			return 0;
		}
		double log = bpd > 0 && hc > 0 ? 1.3596 - 0.00386 * ac * fl + 0.0064 * hc + 0.00061 * bpd * ac + 0.0424 * ac + 0.174 * fl
				: hc > 0 ? 1.326 - 0.00326 * ac * fl + 0.0107 * hc + 0.0438 * ac + 0.158 * fl
				: bpd > 0 ? 1.335 - 0.0034 * ac * fl + 0.0316 * bpd + 0.0457 * ac + 0.1623 * fl
				: 1.304 + 0.05281 * ac + 0.1938 * fl - 0.004 * ac * fl;
		return Math.round(Math.pow(10, log));
	}

	private static double cm(Map<DataPointType, Double> data, DataPointType type) {
		return data.getOrDefault(type, 0.0) * 100;
	}

	/** The week of pregnancy a measure (cm) gives (Hadlock; fundal height: its cm); 0: none. */
	private static double weeks(DataPointType type, double cm) {
		switch (type) {
		case F_BPD:
			return 9.54 + 1.482 * cm + 0.1676 * cm * cm;
		case F_HC:
			return 8.96 + 0.540 * cm + 0.0003 * cm * cm * cm;
		case F_AC:
			return 8.14 + 0.753 * cm + 0.0036 * cm * cm;
		case F_FL:
			return 10.35 + 2.460 * cm + 0.170 * cm * cm;
		case F_FH:
			return cm;
		default:
			return 0;
		}
	}

	/** A grams-or-kilograms weight of the body (g) in the wheel's range, else a refusal. */
	private static double weight(String text) throws ApiError {
		double v = text == null ? 0 : Double.parseDouble(text);
		if (v <= 0 || v > WeightSettingActivity.MAX_WEIGHT * 1000) {
			throw new ApiError(ErrorCode.PARAMETER_VALIDATION_ERROR, "weight out of range: " + text);
		}
		return v;
	}

	private static long localDay(long time) {
		return Math.floorDiv(time + TimeZone.getDefault().getOffset(time), DAY);
	}

	private List<Check> checks(String entityId) {
		return checks.computeIfAbsent(entityId, k -> new ArrayList<>());
	}

	private static DTOFamilyMember pregnant(DTOFamilyMember m) throws ApiError {
		if (!m.isPregnantState() || m.getEdc() <= 0) {
			throw new ApiError(ErrorCode.FETAL_NOT_EXIST, "no pregnancy");
		}
		return m;
	}
}
