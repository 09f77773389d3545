/*
 * Unlike the library, getCurrentItem, getAdapter and setCurrentItem(item, smoothScroll) are not
 * overridden here, so they use inner positions (real plus one) and the wrapping adapter.
 */
package com.imbryk.viewPager;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

// Stand-in for the LoopViewPager library: pages wrap around.
// Inner pages are [last, 0, 1, ..., last, 0]; callers see real positions 0..n-1.
public class LoopViewPager extends ViewPager {

	private PagerAdapter mRealAdapter;
	private OnPageChangeListener mOuterListener;
	private int mPreviousPosition = -1;

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int real = toRealPosition(position);
				if (real != mPreviousPosition) {
					mPreviousPosition = real;
					if (mOuterListener != null) {
						mOuterListener.onPageSelected(real);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (mOuterListener != null) {
					mOuterListener.onPageScrolled(toRealPosition(position), offset, offsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 停在两端的副本页时，无动画跳到对应的真实页
				int inner = LoopViewPager.super.getCurrentItem();
				if (state == SCROLL_STATE_IDLE && mRealAdapter != null
						&& (inner == 0 || inner == mRealAdapter.getCount() + 1)) {
					LoopViewPager.super.setCurrentItem(toRealPosition(inner) + 1, false);
				}
				if (mOuterListener != null) {
					mOuterListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		mRealAdapter = adapter;
		mPreviousPosition = -1;
		super.setAdapter(new LoopAdapter());
		super.setCurrentItem(1, false);
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOuterListener = listener;
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item + 1);
	}

	private int toRealPosition(int inner) {
		int count = mRealAdapter == null ? 0 : mRealAdapter.getCount();
		if (count == 0) {
			return 0;
		}
		// With 3 real pages, inner 0 gives 2 and inner 4 gives 0.
		return ((inner - 1) % count + count) % count;
	}

	// 把真实适配器包成首尾相接的适配器
	private class LoopAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			int count = mRealAdapter.getCount();
			return count == 0 ? 0 : count + 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return mRealAdapter.instantiateItem(container, toRealPosition(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mRealAdapter.destroyItem(container, toRealPosition(position), object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			mRealAdapter.setPrimaryItem(container, toRealPosition(position), object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			mRealAdapter.startUpdate(container);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			mRealAdapter.finishUpdate(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return mRealAdapter.isViewFromObject(view, object);
		}

		@Override
		public Parcelable saveState() {
			return mRealAdapter.saveState();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			mRealAdapter.restoreState(state, loader);
		}
	}
}
