/*
 * Swipe-back activity built around one WebView. The back key first walks back through the
 * WebView's history and only closes the activity once there is nothing left to go back to.
 */
package com.dalvidex.gongzibao.fragment.detail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvidex.gongzibao.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 内置浏览器：显示extra "title"，加载extra "url"
 */
public class Detail_WebViewActivity extends SwipeBackActivity {
	private TextView ActionBarText;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, which a window feature requires; here it comes even
		// before super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_webview_layout);
		// The title text view is looked up inside the included action bar view, not in the whole
		// layout.
		ActionBarText = (TextView) findViewById(R.id.actionbarText).findViewById(
				R.id.content_text);
		ActionBarText.setText(getIntent().getStringExtra("title"));

		mWebView = (WebView) findViewById(R.id.detail_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接继续在本WebView中打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the activity stays open while the page history has
		// entries.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
