/*
 * Shows the page in the url extra full screen; it matches WebViewAct except for its layout.
 */
package com.lanmebex.pingan.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmebex.pingan.R;

/**
 * 关于我们：打开传入的 url
 */
public class WebViewAboutmeAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webviewabout);
		WebView webView = (WebView) findViewById(R.id.webViewId);
		// With a WebViewClient set, links followed in the page load in this view rather than in a
		// separate browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

}
