/*
 * Maps each health category to the Android resources used to display it: a color, a short label
 * string, three drawables and a longer definition string. Constants are grouped by measure (BMI,
 * weight gain, body fat rate, muscle, water, bone, metabolism, FW, growth). Groups reuse the same
 * sets of green, blue, pink and purple resources, so the same kind of level looks alike across
 * measures. Callers read the IDs through the getters. The two setters rewrite the shared constant
 * itself.
 */
package com.zalsarel.android.mo.domain.dto;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.framework.GlobalSettings;

/**
 * @title: HealthStatus.java
 * @description: 各种健康状况的枚举
 */
public enum HealthStatus {
	/**
	 * Each constant passes, in order: color resource, label string, delta drawable, chart
	 * drawable, progress drawable and definition string. BMI_OVERWEIGHT uses the pink background
	 * with the purple icon, and BMI_OBESITY uses the purple background with the pink icon. The
	 * later groups reuse these two pairings in the same way.
	 */
	BMI_UNDERWEIGHT(R.color.shine_green_color, R.string.physique_report_pmqy,
			R.drawable.chart_green_bg, R.drawable.chart_light_green_icon,
			R.drawable.progress_healthy_green,
			R.string.bmi_status_define_low), BMI_NORMAL(R.color.main_blue_color,
			R.string.physique_report_health, R.drawable.chart_blue_bg,
			R.drawable.chart_blue_icon, R.drawable.progress_healthy_blue,
			R.string.bmi_status_define_normal), BMI_OVERWEIGHT(
			R.color.purple_color, R.string.physique_report_pmvs,
			R.drawable.chart_pink_bg, R.drawable.chart_purple_icon,
			R.drawable.progress_healthy_pink,
			R.string.bmi_status_define_pmvs), BMI_OBESITY(
			R.color.physique_purple_color, R.string.physique_report_overweight,
			R.drawable.chart_purple_bg, R.drawable.chart_pink_icon,
			R.drawable.progress_healthy_purple,
			R.string.bmi_status_define_overweight),
	/**
	 * The three weight-gain constants supply only a black color and a label. Their three drawable
	 * arguments and their definition are 0, which is never a valid Android resource ID, so these
	 * constants have nothing to load for those fields.
	 */
	NORMAL_WEIGHT_GAIN(R.color.black, R.string.health_status_normal_weight_gain,
			0, 0, 0, 0), UNDER_WEIGHT_GAIN(R.color.black,
			R.string.health_status_under_weight_gain, 0, 0, 0, 0),
	OVER_WEIGHT_GAIN(R.color.black, R.string.health_status_over_weight_gain, 0,
			0, 0, 0),
	/**
	 * The body fat group has five levels. Unlike the other groups, it adds a light-green set,
	 * which it shares with MUSCLE_HIGH.
	 */
	BFR_ESSENTIAL_FAT(R.color.shine_green_color,
			R.string.physique_bfp_low, R.drawable.chart_green_bg,
			R.drawable.chart_light_green_icon,
			R.drawable.progress_healthy_green,
			R.string.bfp_status_define_low),
	BFR_ATHLETES(R.color.green_color,
			R.string.physique_report_big_gun,
			R.drawable.chart_light_green_bg, R.drawable.chart_green_icon,
			R.drawable.progress_healthy_light_green,
			R.string.bfp_status_define_gun),
	/**
	 * GlobalSettings.isGlobal() is read once, when the enum class is initialized, so the
	 * definition chosen here stays fixed for the life of the process. When it returns true,
	 * BFR_FITNESS shares bfp_status_define_gun with BFR_ATHLETES and BFR_AVERAGE takes
	 * bfp_status_define_health. When it returns false, each keeps its own string.
	 */
	BFR_FITNESS(R.color.main_blue_color,
			R.string.physique_bfp_health, R.drawable.chart_blue_bg,
			R.drawable.chart_blue_icon, R.drawable.progress_healthy_blue,
			GlobalSettings.isGlobal() ? R.string.bfp_status_define_gun : R.string.bfp_status_define_health),
	BFR_AVERAGE(R.color.purple_color,
			R.string.physique_bfp_receiveable,
			R.drawable.chart_pink_bg, R.drawable.chart_purple_icon,
			R.drawable.progress_healthy_pink, 
            GlobalSettings.isGlobal() ? R.string.bfp_status_define_health : R.string.bfp_status_define_receiveable),
	BFR_OBESE(R.color.physique_purple_color, R.string.physique_report_bfp_over,
			R.drawable.chart_purple_bg, R.drawable.chart_pink_icon,
			R.drawable.progress_healthy_purple,
			R.string.bfp_status_define_over),
	MUSCLE_LOW(R.color.shine_green_color,
			R.string.physique_report_muscle_low,
			R.drawable.chart_green_bg, R.drawable.chart_light_green_icon,
			R.drawable.progress_healthy_green,
			R.string.muscle_status_define_low),
	MUSCLE_NORMAL(R.color.main_blue_color,
			R.string.physique_report_health,
			R.drawable.chart_blue_bg, R.drawable.chart_blue_icon,
			R.drawable.progress_healthy_blue,
			R.string.muscle_status_define_health),
	MUSCLE_HIGH(R.color.green_color,
			R.string.physique_report_big_gun,
			R.drawable.chart_light_green_bg, R.drawable.chart_green_icon,
			R.drawable.progress_healthy_light_green,
			R.string.muscle_status_define_gun),
	WATER_LOW(R.color.shine_green_color, R.string.physique_report_low,
			R.drawable.chart_green_bg, R.drawable.chart_light_green_icon,
			R.drawable.progress_healthy_green,
			R.string.water_status_define_low),
	WATER_NORMAL(R.color.main_blue_color,
			R.string.physique_report_health, R.drawable.chart_blue_bg,
			R.drawable.chart_blue_icon, R.drawable.progress_healthy_blue,
			R.string.water_status_define_health),
	WATER_HIGH(R.color.purple_color,
			R.string.physique_report_water_pmgk,
			R.drawable.chart_pink_bg, R.drawable.chart_purple_icon,
			R.drawable.progress_healthy_pink,
			R.string.water_status_define_high),
	BONE_LOW(R.color.shine_green_color, R.string.physique_report_bone_pmqy,
			R.drawable.chart_green_bg, R.drawable.chart_light_green_icon,
			R.drawable.progress_healthy_green,
			R.string.bone_status_define_low), BONE_NORMAL(R.color.main_blue_color,
			R.string.physique_report_health, R.drawable.chart_blue_bg,
			R.drawable.chart_blue_icon, R.drawable.progress_healthy_blue,
			R.string.bone_status_define_health),
	METABOLISM_LOW(R.color.shine_green_color, R.string.physique_report_low,
			R.drawable.chart_green_bg, R.drawable.chart_light_green_icon,
			R.drawable.progress_healthy_green,
			R.string.metabolism_status_define_low), METABOLISM_NORMAL(R.color.main_blue_color,
			R.string.physique_report_health, R.drawable.chart_blue_bg,
			R.drawable.chart_blue_icon, R.drawable.progress_healthy_blue,
			R.string.metabolism_status_define_health), METABOLISM_HIGH(
			R.color.purple_color, R.string.physique_report_water_pmgk,
			R.drawable.chart_pink_bg, R.drawable.chart_purple_icon,
			R.drawable.progress_healthy_pink,
			R.string.metabolism_status_define_high),
	FW_LOW(R.color.shine_green_color, R.string.physique_report_muscle_low,
			R.drawable.chart_green_bg, R.drawable.chart_light_green_icon,
			R.drawable.progress_healthy_green, R.string.fw_status_define_low),
	/**
	 * FW_NORMAL takes the normal-weight-gain label instead of physique_report_health, but keeps
	 * the blue drawables used by the other normal levels.
	 */
	FW_NORMAL(R.color.main_blue_color,
			R.string.health_status_normal_weight_gain,
			R.drawable.chart_blue_bg, R.drawable.chart_blue_icon,
			R.drawable.progress_healthy_blue, R.string.fw_status_define_normal),
	FW_HIGH(R.color.purple_color, R.string.physique_report_pmvs,
			R.drawable.chart_pink_bg, R.drawable.chart_purple_icon,
			R.drawable.progress_healthy_pink, R.string.fw_status_define_high),
	/**
	 * The growth constants set a color, a label and a definition, and pass 0 for all three
	 * drawables.
	 */
	GROWTH_NORMAL(R.color.green_color,
			R.string.physique_report_health, 0, 0, 0, R.string.growth_status_define_normal),
	GROWTH_TOO_SLOW(R.color.shine_green_color,
			R.string.baby_growth_too_low, 0, 0, 0, R.string.growth_status_define_slow),
	GROWTH_TOO_FAST(R.color.physique_purple_color,
			R.string.baby_growth_too_fast, 0, 0, 0, R.string.growth_status_define_fast),
	/**
	 * UNKNOWN is the only constant with -1 as its chart drawable. Its label and definition both
	 * use empty_text, and its delta and progress drawables are the blue ones used by the normal
	 * levels.
	 */
	UNKNOWN(R.color.main_blue_color, R.string.empty_text,
			R.drawable.chart_blue_bg, -1, R.drawable.progress_healthy_blue, R.string.empty_text)
	
	;
	/**
	 * The fields hold Android resource IDs, not values: color is a color resource, text and
	 * statusDefine are string resources, and the other three are drawables. They are not final, so
	 * they are mutable state shared by every user of the constant.
	 */
	private int color;
	private int text;
	private int deltaDrawableId;
	private int chartDrawableId;
	private int progressDrawableId;
    private int statusDefine;
	
	/**
	 * Enum constructors are implicitly private and run once per constant, during class
	 * initialization. The arguments are stored unchanged.
	 */
	private HealthStatus(int color, int text, int deltaDrawableId, int chartDrawableId, int progressDrawableId, int statusDefine) {
		this.color = color;
		this.text = text;
		this.deltaDrawableId = deltaDrawableId;
		this.chartDrawableId = chartDrawableId;
		this.progressDrawableId = progressDrawableId;
        this.statusDefine = statusDefine;
	}
	public int getColor() {
		return color;
	}
	/**
	 * This replaces the color on the single shared constant. Every caller holding this status sees
	 * the new value for the rest of the process, not just the caller that set it.
	 */
	public void setColorId(int color) {
		this.color = color;
	}
    /**
     * 状态定义
     * @return 状态定义的字符串资源ID
     */
    public int getStatusDefine() {
        return statusDefine;
    }
	public int getText() {
		return text;
	}
	public int getDeltaDrawableId() {
		return deltaDrawableId;
	}
	public int getChartDrawableId() {
		return chartDrawableId;
	}
	public int getProgressDrawableId() {
		return progressDrawableId;
	}
	/**
	 * Like setColorId, this changes the progress drawable on the shared constant for every user of
	 * it.
	 */
	public void setProgressDrawableId(int progressDrawableId) {
		this.progressDrawableId = progressDrawableId;
	}
}
