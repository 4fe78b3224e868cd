/*
 * Shows a web page in a WebView, taking its URL from the WEBVIEW_URL extra and its share title
 * from the TITLE extra of the starting intent. onCreate reads the extras in initWidget before
 * setWebView loads the URL. Before loading, setWebView clears all WebView cookies when no user
 * info is stored, and otherwise syncs stored cookies for that URL. A progress view stays up until
 * a page finishes; the back button finishes the activity, and the share button passes the title
 * and starting URL to WxShare.shareCircle.
 */
package com.telrino.mainui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.telrino.common.BaseActivity;
import com.telrino.thirdparty.WxShare;
import com.telrino.utils.GetIntentCategory;
import com.telrino.utils.WebViewCookie;
import com.calverex.htcc.R;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class MainChildActivity extends BaseActivity implements View.OnClickListener {
	private View start_progressbar;
	private WebView main_child_webview;
	private Button btnBack;
	private Button btnShare;

	private String webView_url;
	private String title;

	private String userid;

	/**
	 * Holds the most recently created instance. It is set in initWidget and cleared when that
	 * instance is destroyed.
	 */
	public static Context mainChildActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_child);

		// Turns off Umeng's automatic activity duration tracking; onResume and onPause still
		// report to MobclickAgent.
		MobclickAgent.openActivityDurationTrack(false);
		initWidget();
		// Must follow initWidget, which fills webView_url from the intent extras.
		setWebView(webView_url);
		addListener();
	}

	public void addListener() {

		btnBack.setOnClickListener(this);
		btnShare.setOnClickListener(this);

	}

	public void setAdapter() {

	}

	public void initWidget() {

		mainChildActivity = this;
		View v = findViewById(R.id.titlebar);
		btnBack = (Button) v.findViewById(R.id.btn_back);
		btnShare = (Button) v.findViewById(R.id.btn_share);

		Bundle data = getIntent().getExtras();

		assert data != null;

		webView_url = data.getString("WEBVIEW_URL");

		title = data.getString("TITLE");

		main_child_webview = (WebView) findViewById(R.id.main_child_webview);

		start_progressbar = findViewById(R.id.start_progressbar);

	}

	// 配置WebView并加载网页
	public void setWebView(String url) {

		// 设置WebSettings属性
		WebSettings webSettings = main_child_webview.getSettings();
		// 支持JavaScript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(false);
		// 支持进行缩放
		webSettings.setSupportZoom(true);

		// Installing a WebViewClient keeps link clicks inside this WebView; its onPageFinished
		// hides the progress view with INVISIBLE, which keeps the view's layout space.
		main_child_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

				start_progressbar.setVisibility(View.INVISIBLE);

			}
		});

		// 未登录时清除Cookie，已登录时同步Cookie
		if (GetIntentCategory.getUserInfo(this) != null)
			userid = GetIntentCategory.getUserInfo(this).userid;
		// userid stays null when getUserInfo returns null, which selects the branch that removes
		// every cookie stored for all sites in the app's WebViews.
		if (userid == null)
		{

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager. removeAllCookie();
			
		} 
		else {
			// Cookies are synced for this URL before loadUrl, so the first request already carries
			// them.
			String cookieString = WebViewCookie.getCookies(this);
			WebViewCookie.synCookies(this, url, cookieString);
		}

		main_child_webview.loadUrl(url);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:
			// Shares the URL from the intent, not the page currently shown after in-page
			// navigation.
			WxShare.shareCircle(this, title, webView_url);
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if the field still points to this instance, so a newer instance that has
		// already replaced it keeps its reference.
		if (mainChildActivity == this)
			mainChildActivity = null;
	}

}
