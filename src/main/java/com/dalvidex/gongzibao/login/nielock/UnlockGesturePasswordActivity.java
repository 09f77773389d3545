/*
 * Gesture lock screen shown after login, which works in one of two modes chosen in onCreate. In
 * create mode the user draws a pattern of at least four cells twice; matching draws are saved
 * through the application's LockPatternUtils, UseNineLock and SetNineLock are set to 1, and the
 * screen finishes when changing the pattern or opens the main screen otherwise. In unlock mode
 * each pattern is checked against the saved one: success calls the overridable onPatternUnlocked,
 * and five wrong patterns of four or more cells lock the view for a 30 second countdown. Delayed
 * runnables on the view and on mHandler clear the drawing and start the lockout.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dalvidex.gongzibao.MainTabActivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.application.MoneyApplication;
import com.dalvidex.gongzibao.login.LoginActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.widget.ninelock.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录后的手势密码页面：没有手势密码时创建（绘制两次），有则解锁，然后进入主界面
 */
public class UnlockGesturePasswordActivity extends Activity {
	private TextView gesturepwd_change_user;
	private TextView gesturepwd_unlock_forget;

	private TextView mHeadTextView;
	private LockPatternView mLockPatternView;
	private Animation mShakeAnim;// 抖动动画
	/**
	 * Counts wrong patterns of at least four cells; it is reset only when the lockout countdown
	 * finishes.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	/**
	 * Kept so onDestroy can cancel a running countdown.
	 */
	private CountDownTimer mCountdownTimer = null;
	/**
	 * Only carries the delayed lockout start, so onDestroy can remove it.
	 */
	private Handler mHandler = new Handler();

	/**
	 * "LOGINED" preferences holding UseNineLock and SetNineLock, and BootNineLock in the subclass.
	 */
	private SharePre shp;

	/**
	 * From the "isChangePass" extra: forces create mode and, on success, finishes instead of
	 * opening the main screen.
	 */
	private boolean isChangePass;
	// true: 创建手势密码  false: 解锁
	protected boolean isCreate;
	// 创建时第一次绘制的手势
	private List<LockPatternView.Cell> mFirstPattern = null;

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
		// Create mode unless the lock is switched on (UseNineLock 1), set up (SetNineLock not 0)
		// and a pattern is actually saved. Example: UseNineLock 1 and SetNineLock 1 but no saved
		// pattern still gives create mode.
		isCreate = isChangePass || shp.getInt("UseNineLock", 0) != 1
				|| shp.getInt("SetNineLock", 0) == 0
				|| !MoneyApplication.getInstance().getLockPatternUtils()
						.savedPatternExists();
		// Both modes start with the same prompt; later messages show which mode is active.
		mHeadTextView.setText("请绘制手势密码");

		gesturepwd_unlock_forget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				askToLoginAgain("忘记手势密码,请重新登录", true);
			}
		});
		gesturepwd_change_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				askToLoginAgain("更换账号，您需要重新登录", false);
			}
		});
	}

	/**
	 * 忘记手势/更换账号：确认后回到登录页；忘记手势时清除手势设置，登录后重新创建
	 */
	private void askToLoginAgain(String message, final boolean resetLock) {
		// Cancel only closes the dialog and changes nothing.
		new AlertDialog.Builder(UnlockGesturePasswordActivity.this)
				.setMessage(message)
				.setPositiveButton("重新登录",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Only the forgot-pattern path clears the flags, so the next login
								// creates a new pattern; switching account keeps them.
								if (resetLock) {
									shp.put("UseNineLock", 0);
									shp.put("SetNineLock", 0);
									shp.commit();
								}
								Intent mIntent = new Intent(
										UnlockGesturePasswordActivity.this,
										LoginActivity.class);
								// CLEAR_TOP removes activities above an existing login screen in
								// the task, and this screen also finishes itself.
								mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(mIntent);

								finish();
							}
						}).setNegativeButton("取消", null).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a lockout that has not started yet and cancels a running countdown, since both
		// update this activity's views.
		mHandler.removeCallbacks(attemptLockout);
		if (mCountdownTimer != null)
			mCountdownTimer.cancel();
	}

	protected LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// Cancels a pending auto-clear so a new drawing is not wiped while it is being drawn.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		// Null patterns are ignored; isCreate picks between creating and checking.
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern == null)
				return;
			if (isCreate) {
				createPattern(pattern);
			} else {
				checkPattern(pattern);
			}
		}
	};

	/**
	 * 创建手势密码：绘制两次，一致则保存
	 */
	private void createPattern(List<LockPatternView.Cell> pattern) {
		// A short pattern is rejected in both draws and leaves mFirstPattern unchanged.
		if (pattern.size() < 4) {
			showWrong("至少连接4个点，请重新绘制");
			return;
		}
		if (mFirstPattern == null) {
			// A copy is kept, independent of the list the view passed in.
			mFirstPattern = new ArrayList<LockPatternView.Cell>(pattern);
			mLockPatternView.clearPattern();
			mHeadTextView.setText("请再次绘制手势密码");
			mHeadTextView.setTextColor(Color.WHITE);
			return;
		}
		// A mismatch throws away the first draw, so the user starts again from the first step.
		if (!samePattern(mFirstPattern, pattern)) {
			mFirstPattern = null;
			showWrong("与上次绘制不一致，请重新绘制");
			return;
		}
		// Saved only after two matching draws.
		MoneyApplication.getInstance().getLockPatternUtils()
				.saveLockPattern(pattern);
		shp.put("UseNineLock", 1);
		shp.put("SetNineLock", 1);
		shp.commit();
		ToastUtil.RightImageToast(this, "手势密码设置成功", "short");
		if (isChangePass) {
			finish();
		} else {
			gotoMain();
		}
	}

	/**
	 * 解锁：逻辑同UpdateGesturePasswordActivity
	 */
	private void checkPattern(List<LockPatternView.Cell> pattern) {
		if (MoneyApplication.getInstance().getLockPatternUtils()
				.checkPattern(pattern)) {
			onPatternUnlocked();
		} else {
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			// Short patterns only show a warning and are not counted against the limit.
			if (pattern.size() >= 4) {
				mFailedPatternAttemptsSinceLastTimeout++;
				// Remaining tries: after the 3rd wrong pattern retry is 2, and at the 5th it is 0,
				// which adds the wait toast. A wrong pattern drawn before the lockout starts makes
				// it negative, and no message is shown.
				int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
				if (retry >= 0) {
					if (retry == 0)
						ToastUtil.ErrorImageToast(
								UnlockGesturePasswordActivity.this,
								"您已5次输错密码，请30秒后再试", "long");

					mHeadTextView.setText("密码错误，还可以再输入" + (retry) + "次");
					mHeadTextView.setTextColor(Color.RED);
					mHeadTextView.startAnimation(mShakeAnim);
				}
			} else {
				ToastUtil.WarnImageToast(UnlockGesturePasswordActivity.this,
						"输入长度不够，请重试", "long");
			}
			// From five failures on, no auto-clear is posted; the lockout runnable clears the
			// pattern instead.
			if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
				if (mFailedPatternAttemptsSinceLastTimeout == 5) // 第五次输错时锁定只排一次，只有一个倒计时
					mHandler.postDelayed(attemptLockout, 2000);
			} else {
				// Below the limit, the wrong pattern stays visible for 2 seconds and is then
				// cleared.
				mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
			}
		}
	}

	/**
	 * Error display for create mode, clearing the drawing after 2 seconds as a wrong unlock does.
	 */
	private void showWrong(String msg) {
		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		mHeadTextView.setText(msg);
		mHeadTextView.setTextColor(Color.RED);
		mHeadTextView.startAnimation(mShakeAnim);
		mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
	}

	/**
	 * Equal only with the same length and the same cells, by row and column, in the same order;
	 * the same cells drawn in another order do not match.
	 */
	private boolean samePattern(List<LockPatternView.Cell> a,
			List<LockPatternView.Cell> b) {
		if (a.size() != b.size())
			return false;
		for (int i = 0; i < a.size(); i++) {
			if (a.get(i).getRow() != b.get(i).getRow()
					|| a.get(i).getColumn() != b.get(i).getColumn())
				return false;
		}
		return true;
	}

	/** 解锁成功：进入主界面 */
	protected void onPatternUnlocked() {
		gotoMain();
	}

	private void gotoMain() {
		Intent mIntent = new Intent(UnlockGesturePasswordActivity.this,
				MainTabActivity.class);
		startActivity(mIntent);
		// The transition override must follow startActivity to apply to it.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	Runnable attemptLockout = new Runnable() {

		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			// Ticks every second for a little over 30 s. The shown value is whole seconds left
			// minus one, e.g. 30001 / 1000 - 1 = 29. When it reaches 0 the normal prompt comes
			// back before onFinish enables the view again.
			mCountdownTimer = new CountDownTimer(30001, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						mHeadTextView.setText(secondsRemaining + " 秒后重试");
					} else {
						mHeadTextView.setText("请绘制手势密码");
						mHeadTextView.setTextColor(Color.WHITE);
					}
				}

				@Override
				public void onFinish() {
					mHeadTextView.setText("请绘制手势密码");
					mHeadTextView.setTextColor(Color.WHITE);
					mLockPatternView.setEnabled(true);
					// The counter is reset only here, so another five wrong patterns start another
					// lockout.
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}

			}.start();
		}
	};

}
