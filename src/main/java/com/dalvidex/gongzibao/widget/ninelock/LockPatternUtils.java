/*
 * Stores and checks a gesture as the SHA-1 hex of its cell indices in private SharedPreferences.
 * saveLockPattern and checkPattern share patternToHash, so both use the same encoding.
 */
package com.dalvidex.gongzibao.widget.ninelock;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 手势密码的保存与校验：只保存手势序列（row*3+column 的数字串）的 SHA-1，存于私有文件
 */
public class LockPatternUtils {

	private static final String PREFS_NAME = "lock_pattern";
	private static final String KEY_PATTERN = "pattern_sha1";

	private SharedPreferences sp;

	public LockPatternUtils(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		// commit writes synchronously, so savedPatternExists is true as soon as this returns.
		sp.edit().putString(KEY_PATTERN, patternToHash(pattern)).commit();
	}

	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = sp.getString(KEY_PATTERN, null);
		// With no saved pattern, every check fails.
		return saved != null && saved.equals(patternToHash(pattern));
	}

	public boolean savedPatternExists() {
		return sp.contains(KEY_PATTERN);
	}

	private static String patternToHash(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			// Each cell becomes one digit from 0 to 8, so cells 0,3,6,7,8 give "03678".
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(sb.toString().getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 keeps negative bytes at two hex digits; 20 bytes give 40
				// characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
