package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

// Stand-in for the Umeng analytics SDK: records nothing, only logs
public class MobclickAgent {

	public static void onResume(Context context) {
		Log.d("MobclickAgent", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d("MobclickAgent", "onPause " + context.getClass().getSimpleName());
	}
}
