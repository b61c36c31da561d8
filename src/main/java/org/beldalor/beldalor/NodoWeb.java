/*
 * Adds a WebView to the layout's placeholder and loads the url passed as an intent extra.
 */
package org.beldalor.beldalor;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the web page at the "url" extra.
 */
public class NodoWeb extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nodoweb);
		setTitle(R.string.web_name);

		// Created in code and added to the placeholder rather than declared in the layout.
		WebView webView = new WebView(this);
		((ViewGroup) findViewById(R.id.webViewPlaceholder)).addView(webView);
		webView.loadUrl(getIntent().getExtras().getString("url"));
	}
}
