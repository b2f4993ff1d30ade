/*
 * Builds SpannableStrings for text views. Each render method finds a target in the text, either a
 * regular expression for size and colour or a literal substring for underline and click, and puts
 * one span over the found range. The String overloads create the SpannableString. The
 * SpannableString overloads add to the object passed in and return that same object, so calls can
 * be chained to stack several spans on one text. MyURLSpan hands clicks to a
 * KeyTextOnClicklistener along with the type code chosen at render time. getCharLen counts length
 * with Chinese ideographs weighted double.
 */
package com.zalsarel.android.mo.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.zalsarel.android.mo.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/***
	 * 显示n倍文字
	 * 
	 * @param context
	 * @param sourceText
	 * @param regExp
	 * @param multiple
	 * @return
	 */
	public static SpannableString renderTextSize(Context context,
			String sourceText, String regExp, float multiple) {
		// Returns null, not an unstyled span, when TextUtil.isValidate rejects the source, so
		// callers must check for null before using the result.
		if (!TextUtil.isValidate(sourceText)) {
			return null;
		}

		SpannableString ss = new SpannableString(sourceText);
		if (TextUtil.isValidate(regExp)) {
			Pattern p = Pattern.compile(regExp);
			Matcher m = p.matcher(ss);
			// only the first match is enlarged
			if (m.find()) {
				int start = m.start();
				int end = m.end();
				ss.setSpan(new RelativeSizeSpan(multiple), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	/**
	 * 显示颜色
	 * 
	 * @param context
	 * @param sourceText
	 * @param regExp
	 * @param color
	 * @return
	 */
	public static SpannableString renderTextColor(Context context,
			String sourceText, String regExp, int color) {
		if (!TextUtil.isValidate(sourceText)) {
			return null;
		}

		SpannableString ss = new SpannableString(sourceText);

		return renderTextColor(context, ss, regExp, color);
	}

	/**
	 * 显示颜色
	 * 
	 * @param context
	 * @param ss
	 * @param regExp
	 * @param color
	 * @return
	 */
	public static SpannableString renderTextColor(Context context,
			SpannableString ss, String regExp, int color) {
		// Unlike renderTextSize, every match is coloured, so the pattern \d+ on "a1b22" colours
		// both "1" and "22". A null ss is returned as null.
		if (TextUtil.isValidate(regExp) && ss != null) {
			Pattern p = Pattern.compile(regExp);
			Matcher m = p.matcher(ss);
			while (m.find()) {
				int start = m.start();
				int end = m.end();
				ss.setSpan(new ForegroundColorSpan(color), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
		}
		return ss;
	}

	public static SpannableString renderTextUnderline(Context context,
			String sourceText, String regExp) {

		SpannableString ss = new SpannableString(sourceText);

		// indexOf matches regExp as literal text rather than as a pattern, and only its first
		// occurrence is underlined. If it is not found, the text comes back without a span.
		int start = sourceText.indexOf(regExp);
		if (start != -1) {
			int end = start + regExp.length();
			ss.setSpan(new UnderlineSpan(), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;
	}

	public static SpannableString renderTextUnderline(Context context,
			SpannableString ss, String regExp) {
		// Searches the plain text of ss but sets the span on ss itself, so spans already on it are
		// kept.
		String sourceText = ss.toString();
		int start = sourceText.indexOf(regExp);

		if (start != -1) {
			int end = start + regExp.length();
			ss.setSpan(new UnderlineSpan(), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;
	}

	/**
	 * 计算字符串长度(1个中文占2个字符)
	 * 
	 * @param args
	 * @return
	 */
	public static int getCharLen(String args) {
		// The pattern matches runs of ideographs in U+4E00 to U+9FA5, and replaceAll deletes them,
		// leaving only the other characters.
		String regEx = "[\u4e00-\u9fa5]*";
		String chinase = args.replaceAll(regEx, "");
		// 实际的字符长度
		int curLen = chinase.length()
				+ (args.length() - chinase.length()) * 2;
		// For "ab中文", chinase is "ab", so the result is 2 + (4 − 2) × 2 = 6. A null argument
		// throws at replaceAll.
		return curLen;
	}

	static class MyURLSpan extends ClickableSpan {
		private Context context;
		private int type;
		private KeyTextOnClicklistener listener;

		MyURLSpan(Context context, int type,
				KeyTextOnClicklistener listener) {
			super();
			this.context = context;
			this.type = type;
			this.listener = listener;
		}

		@Override
		public void onClick(final View widget) {
			// With a null listener the span still draws in blue, but clicks on it do nothing.
			if (null != listener) {
				listener.onClick(widget, type);
			}

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(context.getResources().getColor(R.color.main_blue_color));
			// Turns off the underline that ClickableSpan's default drawing sets, so only the
			// colour marks the clickable text.
			ds.setUnderlineText(false);
		}
	}

	public interface KeyTextOnClicklistener {
		public static final int SERVER_TYPE = 1;
		public static final int RISK_PROTOCOL_TYPE = 2;

		public void onClick(View widget, int type);
	}

	/**
	 * 渲染一个关键字在内容中，并且可以点击执行一定的操作
	 * 
	 * @param sourceText
	 *            源内容
	 * @param regExp
	 *            关键字
	 * @param type
	 *            类型判断 1：服务协议 2：风险告知
	 * @return
	 */
	public static SpannableString renderTextEnableClick(Context context,
			String sourceText, String regExp, final int type,
			final KeyTextOnClicklistener listener) {

		SpannableString ss = new SpannableString(sourceText);

		// As in the underline methods, the keyword is matched literally and only at its first
		// occurrence.
		int start = sourceText.indexOf(regExp);

		if (start != -1) {
			int end = start + regExp.length();

			ss.setSpan(new MyURLSpan(context, type, listener), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;
	}

	/***
	 * 渲染一个关键字在内容中，并且可以点击执行一定的操作
	 * 
	 * @param ss
	 *            源内容
	 * @param regExp
	 *            关键字
	 * @param type
	 *            类型判断 1：服务协议 2：风险告知
	 * @return
	 */
	public static SpannableString renderTextEnableClick(Context context,
			SpannableString ss, String regExp, int type,
			final KeyTextOnClicklistener listener) {
		String sourceText = ss.toString();
		int start = sourceText.indexOf(regExp);

		if (start != -1) {
			int end = start + regExp.length();

			ss.setSpan(new MyURLSpan(context, type, listener), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;
	}
}
