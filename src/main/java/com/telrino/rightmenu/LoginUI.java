/*
 * Shows the email login screen and validates the email and password locally before posting them to
 * the user login endpoint. A 200 reply is parsed for the third-party binding flags and the user
 * profile; the flags go to BindThirdPartyStatus and the profile into the "USER_INFOS" preferences.
 * A persistent cookie store is then installed on the shared HTTP client. The activity then starts
 * a fresh HTCCMainActivity carrying the user info and finishes both itself and the existing main
 * instance. Failures hide the progress view and show a toast based on the status code.
 */
package com.telrino.rightmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrino.entity.UserInfo;
import com.telrino.mainui.HTCCMainActivity;
import com.telrino.thirdparty.BindThirdPartyStatus;
import com.telrino.utils.CheckEmailUtil;
import com.telrino.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.calverex.htcc.R;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUI extends Activity implements OnClickListener {
	private Button bt_navbar, bt_login_second, btnSina, btnQQ;
	private TextView tvToRegister;
	private EditText user_e_mail, user_password;
	/**
	 * Shown while the login request is in flight and hidden on every reply path that finishes the
	 * request.
	 */
	private View progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_ui_layout);
		initWidget();
		addListener();
	}

	public void initWidget() {
		bt_navbar = (Button) findViewById(R.id.btn_titlebar_left);
		user_e_mail = (EditText) findViewById(R.id.user_e_mail);
		user_password = (EditText) findViewById(R.id.user_password);
		bt_login_second = (Button) findViewById(R.id.bt_login_second);
		progressView = findViewById(R.id.login_progressbar);
		tvToRegister = (TextView) findViewById(R.id.tv_to_register);
		btnSina = (Button) findViewById(R.id.btn_login_by_sina);
		btnQQ = (Button) findViewById(R.id.btn_login_by_qq);
	}

	public void addListener() {
		bt_navbar.setOnClickListener(this);
		bt_login_second.setOnClickListener(this);
		tvToRegister.setOnClickListener(this);
		btnQQ.setOnClickListener(this);
		btnSina.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_titlebar_left:
			finish();
			overridePendingTransition(R.anim.anim_in_from_bottom,
					R.anim.anim_out_to_bottom);
			break;
		case R.id.bt_login_second:
			Toast.makeText(this, "请稍等...", Toast.LENGTH_SHORT).show();
			// loginIn only validates and starts an asynchronous request, so setResult(10) and the
			// keyboard hiding run at once, even when validation fails.
			loginIn();
			setResult(10);
			// 登录完成之后，把键盘收起
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(user_password.getWindowToken(), 0);
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			break;
		case R.id.tv_to_register:
			// Opens registration and closes the login screen, so going back from registration does
			// not return here.
			startActivity(new Intent(this, RegistrationUI.class));
			finish();
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			break;

		case R.id.btn_login_by_sina:
			Toast.makeText(this, "开发中...", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_login_by_qq:
			Toast.makeText(this, "开发中...", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

	}

	// 登录
	public void loginIn() {
		final String e_mail = user_e_mail.getText().toString();
		final String password = user_password.getText().toString();
		// Checks run in order: empty fields, email format, then a password length of 6 to 20
		// inclusive; for example, 5 characters are rejected and 20 are accepted.
		if (e_mail.isEmpty() || password.isEmpty()) {
			Toast.makeText(this, "账号或密码不能为空", Toast.LENGTH_LONG).show();
		} else if (!CheckEmailUtil.checkEmail(e_mail)) {
			Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
		} else if (password.length() < 6 || password.length() > 20) {
			Toast.makeText(this, "密码不能小于6位,或大于20位", Toast.LENGTH_LONG).show();
		} else {
			String url = "/login";
			url = HttpUtil.getUserUrl(url);
			RequestParams params = new RequestParams();
			params.put("email", e_mail);
			params.put("password", password);
			progressView.setVisibility(View.VISIBLE);
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					try {
						// Any other success code leaves the screen unchanged, with the progress
						// view still showing.
						if (statusCode == 200) {
							JSONObject json = new JSONObject(new String(
									responseBody));
							Log.d("TestData", "用户登录界面：" + json.toString());
							// 第三方登录状态
							JSONObject oauth = json.getJSONObject("oauth");
							BindThirdPartyStatus bindThirdPartyStatus = new BindThirdPartyStatus(
									LoginUI.this);
							bindThirdPartyStatus
									.setQQBindStatus(oauth.getInt("qq"));
							bindThirdPartyStatus.setSinaBindStatus(oauth
									.getInt("sina"));
							Log.d("TestData",
									"QQ-status：" + oauth.getInt("qq") + "sina"
											+ oauth.getInt("sina"));
							UserInfo userInfo = new UserInfo();
							userInfo.avatar = json.getString("avatar");
							userInfo.email = json.getString("email");
							userInfo.userid = json.getString("userid");
							userInfo.name = json.getString("name");
							SharedPreferences userInfoShare = getSharedPreferences(
									"USER_INFOS", Context.MODE_PRIVATE);
							// commit writes the preferences synchronously, before the main
							// activity is started.
							userInfoShare.edit()
									.putString("E_MAIL", userInfo.email)
									.putString("AVATAR", userInfo.avatar)
									.putString("USER_ID", userInfo.userid)
									.putString("USER_NAME", userInfo.name)
									.commit();
							// Installs a persistent cookie store on the shared client, then reads
							// the store back from the client's HTTP context only to log the cookie
							// names.
							PersistentCookieStore myCookieStore = new PersistentCookieStore(
									LoginUI.this);
							HttpUtil.client.setCookieStore(myCookieStore);
							PersistentCookieStore localpersistentcookie = (PersistentCookieStore) HttpUtil.client
									.getHttpContext().getAttribute(
											ClientContext.COOKIE_STORE);
							if (localpersistentcookie != null) {
								for (Cookie cc : localpersistentcookie
										.getCookies()) {
									Log.d("main after ~~" + cc.getName(),
											"***");
								}
							} else {
								Log.d("main  after~~", "cookies is null");
							}
							progressView.setVisibility(View.GONE);
							// Starts a new main activity with the user info, then finishes this
							// screen and the existing main instance, leaving a single main screen
							// that carries the login.
							Intent intent = new Intent(LoginUI.this,
									HTCCMainActivity.class);
							intent.putExtra("userInfo", userInfo);
							startActivity(intent);
							finish();
							HTCCMainActivity.instance.finish();
							Toast.makeText(LoginUI.this, "登录成功",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						progressView.setVisibility(View.GONE);
						Toast.makeText(LoginUI.this, "登录异常", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable arg3) {
					super.onFailure(statusCode, headers, responseBody, arg3);
					progressView.setVisibility(View.GONE);
					// A 400 is reported as wrong credentials; every other failure, including no
					// reply at all, gets the generic login error.
					if (statusCode == 400) {
						Toast.makeText(LoginUI.this, "账号或密码不正确",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(LoginUI.this, "登录异常", Toast.LENGTH_LONG)
						.show();
					}
					progressView.setVisibility(View.GONE);
				}

			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
