/*
 * Variant of the unlock screen used to switch the gesture lock off: it forces verify mode by
 * clearing isCreate after the parent's onCreate has set it, and on a correct pattern stores
 * BootNineLock as false instead of opening the main screen.
 */
package com.dalvidex.gongzibao.login.nielock;

import android.os.Bundle;

import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;

/**
 * 关闭手势密码前验证手势（次数、等待、忘记手势、更换账号同解锁页），正确则不再在登录后要求手势密码
 */
public class CloseCheckGesturePasswordActivity extends UnlockGesturePasswordActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come after super.onCreate, which sets isCreate from the stored lock flags.
		isCreate = false;
	}

	@Override
	protected void onPatternUnlocked() {
		// 关闭手势密码，Personal_Setting_Fragment在onResume中重新读取
		SharePre shp = new SharePre(this, "LOGINED", PublicMsg.MODE);
		shp.put("BootNineLock", false);
		shp.commit();
		ToastUtil.RightImageToast(this, "手势密码已关闭", "short");
		// Goes back to the calling screen instead of opening the main screen.
		finish();
	}
}
