package com.unionpay;

import android.app.Activity;
import android.content.Intent;

// Stand-in for the UnionPay SDK: starts the pay screen; its answer (extra "pay_result")
// comes back to the caller's onActivityResult
public class UPPayAssistEx {

	private static final int REQUEST_CODE = 10;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
