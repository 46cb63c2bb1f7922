/*
 * In onCreate, reads the two extras and sets up the WebView with JavaScript and an in-view
 * WebViewClient. It hooks a WebChromeClient that copies page titles into the header, then loads
 * either the page or a one-image HTML wrapper. onDestroy releases the WebView.
 */
package com.ralleno.photograph.control.studio;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseActivity;

/**
 * @Description: 套系/活动详情网页
 *
 * Shows the page of the String extra "url" in a WebView, with the page's title in the title bar.
 * When "url" is blank, the optional extra "largeImage" (an image name on the image server) is
 * shown instead, full width.
 */
public class PackageWebviewActivity extends BaseActivity {

	private LinearLayout mBackLayout;
	private TextView mTitleText;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_webview);
		String url = getIntent().getStringExtra("url");
		String largeImage = getIntent().getStringExtra("largeImage");

		mBackLayout = (LinearLayout) findViewById(R.id.package_webview_back_layout);
		mTitleText = (TextView) findViewById(R.id.package_webview_title);
		mWebView = (WebView) findViewById(R.id.package_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Blank titles are skipped, so the layout's default header text stays when a page
				// has no title.
				if (!StringUtils.isBlank(title)) {
					mTitleText.setText(title);
				}
			}
		});

		// url wins whenever it is non-blank; largeImage is only a fallback. With both blank,
		// nothing is loaded and the view stays empty.
		if (!StringUtils.isBlank(url)) {
			mWebView.loadUrl(url);
		} else if (!StringUtils.isBlank(largeImage)) {
			String html = "<html><body style=\"margin:0\"><img style=\"width:100%\" src=\""
					+ ImageUtils.getWholeUrl(largeImage) + "\"/></body></html>";
			// The HTML is passed as UTF-8 text with no base URL, so the image source must be a
			// complete address rather than a relative one.
			mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}

		mBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy so the WebView's resources are released with the
		// activity; the view must not be used after this call.
		mWebView.destroy();
		super.onDestroy();
	}
}
