/*
 * A ProgressDialog whose loading message is set once in the constructor.
 */
package com.dalvidex.gongzibao.widget;

import android.app.ProgressDialog;
import android.content.Context;

/** 加载中的转圈对话框 */
public class MyDialog extends ProgressDialog {

	public MyDialog(Context context) {
		super(context);
		setMessage("加载中...");
	}
}
