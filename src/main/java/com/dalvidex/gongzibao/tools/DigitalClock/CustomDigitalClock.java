/*
 * Shows a countdown to a wall-clock end time, redrawing once a second from a Runnable that reposts
 * itself while time remains. It fires the listener once when five minutes or less remain and once
 * at the end, using flags that setEndTime resets. Attaching restarts the ticker and detaching
 * stops it.
 */
package com.dalvidex.gongzibao.tools.DigitalClock;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/** 倒计时：每秒显示到 setEndTime 的剩余时间（d天hh:mm:ss） */
public class CustomDigitalClock extends TextView {

	public interface ClockListener {
		void timeEnd();

		void remainFiveMinutes();
	}

	private static final long FIVE_MINUTES = 5 * 60 * 1000;

	/** 结束时刻换算成 SystemClock.elapsedRealtime，倒计时不受改系统时间影响 */
	private long mEndRealtime;
	private boolean mEnded;
	private boolean mFiveMinutesTold;
	private ClockListener mClockListener;

	private Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			long left = mEndRealtime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				setText(format(0));
				if (!mEnded) {
					mEnded = true;
					if (mClockListener != null) {
						mClockListener.timeEnd();
					}
				}
				return;
			}
			setText(format(left));
			if (left <= FIVE_MINUTES && !mFiveMinutesTold) {
				mFiveMinutesTold = true;
				if (mClockListener != null) {
					mClockListener.remainFiveMinutes();
				}
			}
			postDelayed(this, 1000);
		}
	};

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEndTime(long endTime) {
		// Converts the wall-clock endTime to the elapsed-realtime clock: with currentTimeMillis
		// 1,000,000, endTime 1,060,000 and elapsedRealtime 5,000, the end is 65,000, one minute
		// away.
		mEndRealtime = SystemClock.elapsedRealtime() + endTime - System.currentTimeMillis();
		mEnded = false;
		mFiveMinutesTold = false;
		// Drops any pending tick, so two tickers never run at once after a second call.
		removeCallbacks(mTicker);
		setText(format(Math.max(0, mEndRealtime - SystemClock.elapsedRealtime())));
		// 第一次检查放到下一轮，调用方紧接着才设置 ClockListener
		post(mTicker);
	}

	public void setClockListener(ClockListener clockListener) {
		mClockListener = clockListener;
	}

	private static String format(long millis) {
		long seconds = millis / 1000;
		// For example, 90,061,000 ms is 90,061 s and shows as 1天01:01:01.
		return String.format("%d天%02d:%02d:%02d", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mEndRealtime != 0) {
			removeCallbacks(mTicker);
			post(mTicker);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(mTicker);
	}
}
