/*
 * A WebView whose two- and three-argument constructors turn off file access and password saving
 * and set a user agent made of the default string plus a fixed suffix. The one-argument
 * constructor delegates to the two-argument one, so every constructor applies these settings.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SafeWebView extends WebView {

	public SafeWebView(Context context) {
		this(context, null);
	}

	private void configureSecurity() {
		getSettings().setAllowFileAccess(false);
		getSettings().setSavePassword(false);
		// The default user agent is read from a new temporary WebView rather than from this view's
		// own settings.
		getSettings().setUserAgentString(new WebView(getContext()).getSettings().getUserAgentString() + " com.meituan.sso");
	}

	public SafeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureSecurity();
	}

	public SafeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		configureSecurity();
	}
}
