/*
 * Unlike the library, no view follows the finger and nothing animates; the activity just finishes
 * on release.
 */
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

// Stand-in for the SwipeBackLayout library's SwipeBackActivity:
// a swipe from the left edge to the right finishes the activity
public class SwipeBackActivity extends FragmentActivity {

	private boolean mFromEdge;
	private float mDownX;
	private float mDownY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float density = getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mFromEdge = mDownX < 20 * density;
			break;
		case MotionEvent.ACTION_UP:
			if (mFromEdge) {
				mFromEdge = false;
				float dx = ev.getX() - mDownX;
				float dy = Math.abs(ev.getY() - mDownY);
				if (dx > getWindow().getDecorView().getWidth() / 3 && dy < dx) {
					finish();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mFromEdge = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
