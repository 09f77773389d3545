package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

// Stand-in for the UnionPay SDK's pay screen: takes no money and answers "fail"
// (or "cancel"); only a test may make it answer "success"
public class PayActivity extends Activity {

	private static boolean sAnswerSuccess;

	// 只给测试用
	public static void answerSuccessForTest(boolean success) {
		sAnswerSuccess = success;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tnText = new TextView(this);
		tnText.setText("tn: " + getIntent().getStringExtra("tn"));
		Button payButton = new Button(this);
		payButton.setText("支付");
		Button cancelButton = new Button(this);
		cancelButton.setText("取消");
		layout.addView(tnText);
		layout.addView(payButton);
		layout.addView(cancelButton);
		setContentView(layout);

		// The preset result makes every other exit report fail; unlike the real SDK, no tn is
		// checked and mode is never read.
		answer(RESULT_CANCELED, "fail");
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sAnswerSuccess) {
					answer(RESULT_OK, "success");
				} else {
					answer(RESULT_CANCELED, "fail");
				}
				finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(RESULT_CANCELED, "cancel");
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		answer(RESULT_CANCELED, "cancel");
		finish();
	}

	private void answer(int resultCode, String payResult) {
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		setResult(resultCode, data);
	}
}
