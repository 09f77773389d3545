/*
 * Application subclass that, on startup, initialises Netroid with this context, stores itself for
 * getInstance and creates the single LockPatternUtils its getter returns; getInstance returns null
 * until onCreate has run.
 */
package com.dalvidex.gongzibao.application;

import com.baidu.frontia.FrontiaApplication;
import com.dalvidex.gongzibao.widget.ninelock.LockPatternUtils;

public class MoneyApplication extends FrontiaApplication {

	private static MoneyApplication mInstance;
	private LockPatternUtils mLockPatternUtils;

	public static MoneyApplication getInstance() {
		return mInstance;
	}

	public void onCreate() {
		super.onCreate();

		// 初始化Netroid
		Netroid.init(this);

		mInstance = this;
		mLockPatternUtils = new LockPatternUtils(this);
		
	}
	public LockPatternUtils getLockPatternUtils(){
		return mLockPatternUtils;
	}


}
