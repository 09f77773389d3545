/*
 * Builds a dialog without a window title bar from a custom layout whose texts come from the
 * Builder setters. create inflates the layout, hides the title view when no title was set, and
 * wires each button to call its stored listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. The dialog cannot be cancelled with back, so it closes only when a listener
 * dismisses it.
 */
package com.dalvidex.gongzibao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;

/** 确认对话框：标题（可不设）、内容、确定和取消按钮；按钮的监听自己关闭对话框 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			// Final so the button click handlers can pass this dialog to the listeners.
			final CustomDialog dialog = new CustomDialog(context);
			// Must come before setContentView, which the framework requires for window features.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);
			TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_title);
			if (title == null) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
			}
			((TextView) layout.findViewById(R.id.custom_dialog_message)).setText(message);
			Button positive = (Button) layout.findViewById(R.id.custom_dialog_positive);
			positive.setText(positiveText);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requires setPositiveButton to have been called with a listener; the click
					// does not dismiss the dialog by itself.
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button negative = (Button) layout.findViewById(R.id.custom_dialog_negative);
			negative.setText(negativeText);
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			dialog.setContentView(layout);
			// A transparent window background lets the layout's own background and shape show
			// through.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// 只能点按钮关闭：调用方在按钮里才把 customBuilder 置空
			dialog.setCancelable(false);
			return dialog;
		}
	}
}
