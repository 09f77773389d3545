/*
 * Wraps one preferences file with a single long-lived Editor. Every put and clear is staged on
 * that editor and reaches the getters only after commit writes it synchronously.
 */
package com.dalvidex.gongzibao.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 对一个 SharedPreferences 文件及其 Editor 的简单封装：put 先暂存，commit 时写入
 */
public class SharePre {

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharePre(Context context, String fileName, int mode) {
		sp = context.getSharedPreferences(fileName, mode);
		editor = sp.edit();
	}

	public void put(String key, String value) {
		editor.putString(key, value);
	}

	public void put(String key, int value) {
		editor.putInt(key, value);
	}

	public void put(String key, boolean value) {
		editor.putBoolean(key, value);
	}

	// 其他类型（如 JSONObject.get 的结果）一律按字符串保存
	public void put(String key, Object value) {
		editor.putString(key, String.valueOf(value));
	}

	public boolean commit() {
		return editor.commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public boolean contains(String key) {
		return sp.contains(key);
	}

	/**
	 * Staged only; on commit the clear is applied before the staged puts, whatever order they were
	 * made in.
	 */
	public void clear() {
		editor.clear();
	}

	public Map<String, ?> getAll() {
		return sp.getAll();
	}
}
