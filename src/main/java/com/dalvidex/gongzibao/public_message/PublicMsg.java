/*
 * Keeps app-wide constants and mutable static state shared between screens: the current user id,
 * the server base URL and a URL built from it, update info, balance, and fixed values such as the
 * phone-number pattern and bank codes. It also offers isNewer for comparing dotted version strings
 * and getVersion for the installed version name.
 */
package com.dalvidex.gongzibao.public_message;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 全局常量与运行时状态
 */
public final class PublicMsg {

	// SharedPreferences 模式
	public static final int MODE = Context.MODE_PRIVATE;

	// 当前登录用户，登录后由 LoginActivity 写入
	public static String userid = "";

	// 接口根地址，以 "/" 结尾；测试时改为测试服务器地址
	public static String BASEURL = System.getProperty("gongzibao.baseurl", "http://127.0.0.1:8090/");

	// 是否有未读站内信
	public static boolean is_new_Inbox = false;

	// 服务器上的最新版本号与下载地址（UserInfo 的 app_ver / app_url）
	public static String server_version;
	public static String server_url;

	// 帮助说明页面：后台的 page/help
	public static String help_URL = BASEURL + "page/help";

	// 可用余额（UserSummary 的 money，去掉逗号）
	public static String User_CanUseMoney = "0";

	// 手机号：1 开头的 11 位数字
	public static final String telRegex = "1\\d{10}";

	// 银行代码，与 R.array.bankname / R.array.bankicon 顺序一致
	public static final String[] bankCode = {"ICBC", "ABC", "BOC", "CCB", "COMM", "CMB"};

	// 银联支付模式："00" 正式环境，"01" 测试环境
	public static final String useTestMode = "01";

	// 客服电话与客服 QQ（占位）
	public static final String servicePhone = "400-000-0000";
	public static final String serviceQQ = "800000000";

	private PublicMsg() {
	}

	/**
	 * 按段比较版本号（2.0.0 新于 1.10.0，1.10.1 新于 1.9.9），不是数字的段按 0 算
	 */
	public static boolean isNewer(String version, String than) {
		// Splits on dots and compares segment by segment. A missing segment counts as 0, so 1.0
		// versus 1 is equal and returns false, and 1.10.1 versus 1.9.9 returns true at the second
		// segment because 10 > 9.
		String[] a = version.split("\\."), b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// At most nine digits are parsed, which keeps Integer.parseInt within int range.
			int x = i < a.length && a[i].matches("\\d{1,9}") ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].matches("\\d{1,9}") ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	/**
	 * 当前应用的版本名
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "0";
		}
	}
}
