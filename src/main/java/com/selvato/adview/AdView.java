package com.selvato.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Ad view of the app's screens. Its WebView shows the HTML ad page at the URL given by setAdUrl
 * once loadAd is called.
 */
public class AdView extends FrameLayout {
	private final WebView mWebView;
	private String mAdUrl = "";

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWebView = new WebView(context);
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdUrl(String adUrl) {
		mAdUrl = adUrl;
	}

	public void loadAd() {
		mWebView.loadUrl(mAdUrl);
	}

	public void destroy() {
		mWebView.destroy();
	}
}
