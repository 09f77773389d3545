/*
 * Asks the user to redraw their current gesture pattern before they may change it. A correct
 * pattern sets SetNineLock to 0 in the "LOGINED" preferences, opens UnlockGesturePasswordActivity
 * with isChangePass true, and closes this screen. Each wrong pattern of at least four cells counts
 * as a failed attempt. The fifth failure schedules a lockout that disables the pattern view for a
 * 30-second countdown, after which the count resets. The forget and change-account links each
 * confirm with a dialog and then return to LoginActivity.
 */
package com.dalvidex.gongzibao.login.nielock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.Personal_Setting_Fragment;
import com.dalvidex.gongzibao.application.MoneyApplication;
import com.dalvidex.gongzibao.login.LoginActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.widget.ninelock.LockPatternView;

import java.util.List;

public class UpdateGesturePasswordActivity extends Activity {
	private TextView gesturepwd_change_user;
	private TextView gesturepwd_unlock_forget;

	private TextView mHeadTextView;
	private LockPatternView mLockPatternView;
	private Animation mShakeAnim;// 抖动动画
	/**
	 * Counts only wrong patterns of four or more cells; it is reset to 0 only when the lockout
	 * countdown finishes.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	private CountDownTimer mCountdownTimer = null;
	private Handler mHandler = new Handler();

	private SharePre shp;

	private boolean isChangePass;

	/**
	 * Builds the views and wires both links. The forget link clears UseNineLock and SetNineLock
	 * before going to login, while the change-account link leaves the stored flags as they are.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gesturepassword_unlock);

		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView.setOnPatternListener(mPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);

		mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
		gesturepwd_unlock_forget = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
		gesturepwd_change_user = (TextView) findViewById(R.id.gesturepwd_change_user);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		shp = new SharePre(this, "LOGINED", PublicMsg.MODE);
		Intent intent = getIntent();
		isChangePass = intent.getBooleanExtra("isChangePass", false);
		gesturepwd_unlock_forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(UpdateGesturePasswordActivity.this)
						.setMessage("忘记手势密码,请重新登录")
						.setPositiveButton("重新登录",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										shp.put("UseNineLock", 0);
										shp.put("SetNineLock", 0);

										shp.commit();
										Intent mIntent = new Intent(
												UpdateGesturePasswordActivity.this,
												LoginActivity.class);
										// CLEAR_TOP removes any activities above an existing
										// LoginActivity in the task, so the login screen comes to
										// the front instead of being stacked again.
										mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(mIntent);

										finish();
									}
								}).setNegativeButton("取消", null).show();
			}
		});
		gesturepwd_change_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(UpdateGesturePasswordActivity.this)
						.setMessage("更换账号，您需要重新登录")
						.setPositiveButton("重新登录",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent mIntent = new Intent(
												UpdateGesturePasswordActivity.this,
												LoginActivity.class);
										mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(mIntent);

										finish();
									}
								}).setNegativeButton("取消", null).show();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending lockout and stops a running countdown so neither touches this activity's
		// views after it is destroyed.
		mHandler.removeCallbacks(attemptLockout);
		if (mCountdownTimer != null)
			mCountdownTimer.cancel();
	}

	protected LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// Cancels a pending auto-clear so a pattern the user starts drawing is not wiped
			// partway through.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null)
				return;
			if (MoneyApplication.getInstance().getLockPatternUtils()
					.checkPattern(pattern)) {
				shp.put("SetNineLock", 0);
				shp.commit();
				Intent mIntent = new Intent(UpdateGesturePasswordActivity.this,
						UnlockGesturePasswordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isChangePass", true);
				mIntent.putExtras(bundle);
				UpdateGesturePasswordActivity.this.startActivity(mIntent);
				UpdateGesturePasswordActivity.this.overridePendingTransition(
						R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			} else {
				mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// Patterns under four cells only show a warning and do not count. Example: after
				// the third counted failure, retry is 5 - 3 = 2 and the header reads "2 more
				// tries". On the fifth failure, retry is 0, so the 30-second toast is also shown.
				if (pattern.size() >= 4) {
					mFailedPatternAttemptsSinceLastTimeout++;
					int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
					if (retry >= 0) {
						if (retry == 0)
							ToastUtil.ErrorImageToast(
									UpdateGesturePasswordActivity.this,
									"您已5次输错密码，请30秒后再试", "long");

						mHeadTextView
								.setText("密码错误，还可以再输入" + (retry) + "次");
						mHeadTextView.setTextColor(Color.RED);
						mHeadTextView.startAnimation(mShakeAnim);
					}
				} else {
					ToastUtil.WarnImageToast(UpdateGesturePasswordActivity.this,
							"输入长度不够，请重试", "long");
				}
				if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
					if (mFailedPatternAttemptsSinceLastTimeout == 5) // 第五次输错时锁定只排一次，只有一个倒计时
						mHandler.postDelayed(attemptLockout, 2000);
				} else {
					// Below five failures, the wrong pattern stays on screen for 2 s and is then
					// cleared for the next try.
					mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
				}

			}

		}

		private void patternInProgress() {
		}
	};

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	/**
	 * Runs 2 s after the fifth failure. It clears the pattern and disables input, then starts a
	 * countdown whose onFinish turns input back on and zeroes the failure count.
	 */
	Runnable attemptLockout = new Runnable() {

		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			mCountdownTimer = new CountDownTimer(30001, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// The timer is given 30001 ms, so the first tick sees about 30 whole seconds
					// and shows 29. The tick that computes 0 restores the white prompt before
					// onFinish runs.
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						mHeadTextView
								.setText(secondsRemaining + " 秒后重试");
					} else {
						mHeadTextView.setText("请绘制手势密码");
						mHeadTextView.setTextColor(Color.WHITE);
					}
				}

				@Override
				public void onFinish() {
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}

			}.start();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Sets the settings fragment's static flag before the default back handling finishes
			// this activity.
			Personal_Setting_Fragment.showSettingLayout = true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
