/*
 * Shows a full-width dialog previewing a share with a thumbnail, title and link; its share button
 * hands the title and link to the system chooser as plain text. setWechatInfo must be called
 * before the dialog is first shown, because onCreate reads the link and thumbnail only once to
 * fill the views.
 */
package com.dalvidex.gongzibao.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;

/**
 * 邀请好友的分享对话框。不用第三方 SDK：标题和链接以 ACTION_SEND (text/plain)
 * 交给系统的分享选择器，由用户选微信等应用。
 */
public class AndroidShare extends Dialog {

	private Context mContext;
	private String mTitle;
	private String mShareUrl;
	/**
	 * Drawable resource id for the preview image; 0 until setWechatInfo runs.
	 */
	private int mThumbRes;

	// imgUrl 是给微信 SDK 用的缩略图地址，纯文本分享用不到
	public AndroidShare(Context context, String title, String imgUrl) {
		super(context, R.style.FullHeightDialog);
		mContext = context;
		mTitle = title;
	}

	public void setWechatInfo(String url, int thumbRes) {
		mShareUrl = url;
		mThumbRes = thumbRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
		// 窗口占满宽度，标题和链接才能显示完整
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		((ImageView) findViewById(R.id.share_thumb)).setImageResource(mThumbRes);
		((TextView) findViewById(R.id.share_title)).setText(mTitle);
		((TextView) findViewById(R.id.share_url)).setText(mShareUrl);
		findViewById(R.id.share_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
				// EXTRA_TEXT joins the title, one space and the link; EXTRA_SUBJECT holds the
				// title alone.
				intent.putExtra(Intent.EXTRA_TEXT, mTitle + " " + mShareUrl);
				mContext.startActivity(Intent.createChooser(intent, "分享给好友"));
				// Dismissing right after starting the chooser removes this dialog from behind it.
				dismiss();
			}
		});
		findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
