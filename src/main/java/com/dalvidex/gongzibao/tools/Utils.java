/*
 * Static helpers that format money strings and read a string from the application's manifest
 * meta-data.
 */
package com.dalvidex.gongzibao.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Utils {

	/**
	 * 金额格式化：千分位、两位小数；不是数字时原样返回
	 */
	public static String moneyIt(String amount) {
		try {
			// Trims and drops commas first, so " 1,234567.895 " becomes 1234567.895 and prints as
			// 1,234,567.90 after half-up rounding; text such as "abc" falls into the catch and
			// comes back unchanged.
			BigDecimal value = new BigDecimal(amount.trim().replace(",", ""));
			DecimalFormat format = new DecimalFormat("#,##0.00");
			format.setRoundingMode(RoundingMode.HALF_UP);
			return format.format(value);
		} catch (NumberFormatException e) {
			return amount;
		}
	}

	/**
	 * 读取 application 下的 meta-data 字符串，没有时返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData == null) {
				return null;
			}
			// Bundle.getString returns null when the entry is not a string, such as integer
			// meta-data.
			return ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
