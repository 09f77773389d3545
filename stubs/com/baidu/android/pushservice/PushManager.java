package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

// Stand-in for the Baidu push SDK's PushManager: only records whether push is on
public class PushManager {

	private static boolean sWorking;

	public static void startWork(Context context, int loginType, String apiKey) {
		sWorking = true;
		Log.i("PushManager", "push on");
	}

	public static void stopWork(Context context) {
		sWorking = false;
		Log.i("PushManager", "push off");
	}

	public static boolean isWorking(Context context) {
		return sWorking;
	}
}
