/*
 * Shows a web page in its own activity, taking the address and the header title from the starting
 * intent's "url" and "tittle_name" extras. JavaScript is enabled before the page loads, and the
 * close and refresh controls are wired last.
 */
package com.telrino.rightmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.calverex.htcc.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 右侧菜单子项打开的 WebView 页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class RightMenuWebView extends Activity implements View.OnClickListener {

	private String url;
	private String tittle_name;
	private Button right_menu_webview_close;
	private TextView right_menu_webview_refresh;
	private TextView right_menu_webview_text;
	private WebView right_menu_webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.right_menu_child_webview);
		// initWidget must come first, because it reads url from the extras and setWebView then
		// loads it.
		initWidget(savedInstanceState);
		setWebView(url);
		addListener();

	}

	public void addListener() {
		right_menu_webview_close.setOnClickListener(this);
		right_menu_webview_refresh.setOnClickListener(this);
	}

	public void initWidget(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		assert bundle != null;
		url = bundle.getString("url");
		tittle_name = bundle.getString("tittle_name");
		right_menu_webview_close = (Button) findViewById(R.id.right_menu_webview_close);
		right_menu_webview_refresh = (TextView) findViewById(R.id.right_menu_webview_refresh);
		right_menu_webview_text = (TextView) findViewById(R.id.right_menu_webview_text);
		right_menu_webview = (WebView) findViewById(R.id.right_menu_webview);
		right_menu_webview_text.setText(tittle_name);

	}

	public void setWebView(String url) {
		right_menu_webview.getSettings().setJavaScriptEnabled(true);
		right_menu_webview.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_menu_webview_close: // 关闭按钮
			finish();
			overridePendingTransition(R.anim.anim_in_from_bottom,
					R.anim.anim_out_to_bottom);
			break;
		case R.id.right_menu_webview_refresh: // 刷新按钮
			// Refresh restarts the activity with the same extras instead of reloading the WebView,
			// so the page and the title are rebuilt from scratch.
			Intent intent = new Intent(RightMenuWebView.this,
					RightMenuWebView.class);
			intent.putExtra("url", url);
			intent.putExtra("tittle_name", tittle_name);
			// finish only schedules this instance's removal, so the new instance still starts.
			finish();
			startActivity(intent);
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			break;

		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Activity-level analytics; each onResume is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
