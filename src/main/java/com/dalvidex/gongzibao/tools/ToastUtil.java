/*
 * Builds a toast whose view is an inflated layout carrying one of three icons and the text, in
 * place of the default toast view.
 */
package com.dalvidex.gongzibao.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvidex.gongzibao.R;

/**
 * 带图标的 Toast：错误、警告、成功三种。duration 为 "long" 时长显示，其余短显示
 */
public class ToastUtil {

	public static void ErrorImageToast(Context context, String text, String duration) {
		showImageToast(context, R.drawable.toast_error, text, duration);
	}

	public static void WarnImageToast(Context context, String text, String duration) {
		showImageToast(context, R.drawable.toast_warn, text, duration);
	}

	public static void RightImageToast(Context context, String text, String duration) {
		showImageToast(context, R.drawable.toast_right, text, duration);
	}

	private static void showImageToast(Context context, int iconRes, String text, String duration) {
		// Matches "long" exactly and case-sensitively, so "LONG" or null gives the short duration.
		int length = "long".equals(duration) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
		((ImageView) view.findViewById(R.id.toast_icon)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.toast_text)).setText(text);
		// makeText only supplies the context and duration here; setView swaps in the custom layout
		// before show.
		Toast toast = Toast.makeText(context, text, length);
		toast.setView(view);
		toast.show();
	}
}
