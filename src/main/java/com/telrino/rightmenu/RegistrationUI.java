/*
 * Collects a name, email and password (entered twice), checks them locally, and then posts either
 * a plain sign-up or a third-party sign-up, depending on whether the launching intent carried a
 * token and type. onCreate reads the intent extras into userName, token and type before initWidget
 * and addListener run, so both the title and the path the register button takes depend on that
 * order. Both request paths share the same validation chain. On an HTTP 200 reply they also share
 * the same handling: parse the user fields, record QQ and Sina bind status, save the user in the
 * USER_INFOS preferences, install a persistent cookie store, and open the main activity while
 * finishing this screen. On failure, the server's msg field is shown as a toast when the body
 * carries one.
 */
package com.telrino.rightmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrino.entity.UserInfo;
import com.telrino.mainui.HTCCMainActivity;
import com.telrino.thirdparty.BindThirdPartyStatus;
import com.telrino.utils.CheckEmailUtil;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.calverex.htcc.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationUI extends Activity implements View.OnClickListener {

	/**
	 * Log tag for the intent extras, the avatar path and third-party failure bodies; other log
	 * calls in this class use their own literal tags.
	 */
	private final String TAG = "RegistrationUI";
	
	private TextView mTitle;
	private TextView read_registration_content;

	private EditText registration_user_name;
	private EditText registration_user_e_mail;
	private EditText registration_user_password;
	private EditText registration_user_password_makesure;
	
	private View progressBar;
	
	private Button btnRegistration;
	private Button bt_back_registration;
	private File avatarFile;
	private File cache;
	//来自第三方登陆的信息
	private String userName = null;
	/**
	 * Together with type, a non-null token makes onClick send the third-party request instead of
	 * the plain one.
	 */
	private String token = null;
	private String type = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_ui_layout);
		
		//如果是第三方登陆，则需要取得第三方登陆相关信息
		userName = getIntent().getStringExtra("name");
		token = getIntent().getStringExtra("token");
		type = getIntent().getStringExtra("type");
		
		// The token is masked so its value never reaches the log, while userName and type are
		// written as they are.
		Log.i(TAG, "userName:" + userName + "token:" + (token != null ? "***" : null) + "\n\rtype:" + type);
		
		//该库中存放的是第三方登陆的头像，然后做为头像文件，发给服务器
		if(token != null && !"".equals(token)){
			// Only the path external-storage/cache/avatar.png is built here; nothing in this class
			// creates or downloads the file. For a plain registration, cache and avatarFile stay
			// null.
			cache = new File(Environment.getExternalStorageDirectory(), "cache");
			avatarFile = new File(cache, "avatar.png");
			Log.i(TAG, "下载头像路径:" + avatarFile.getAbsolutePath());
		}
		
		// initWidget must run first because addListener registers click handlers on the views it
		// assigns.
		initWidget();
		addListener();
	}


	/**
	 * The back button and title text are looked up inside the included navbar view rather than the
	 * activity root, since their ids belong to the shared title bar layout.
	 */
	public void initWidget() {
		View barView = findViewById(R.id.navbar_registration_tittle);
		bt_back_registration = (Button) barView
				.findViewById(R.id.btn_titlebar_left);
		mTitle = (TextView) barView.findViewById(R.id.tv_titlebar_textcontent);
		read_registration_content = (TextView) findViewById(R.id.read_registration_content);
		registration_user_name = (EditText) findViewById(R.id.registration_user_name);
		registration_user_e_mail = (EditText) findViewById(R.id.registration_user_e_mail);
		registration_user_password = (EditText) findViewById(R.id.registration_user_password);
		registration_user_password_makesure = (EditText) 
				findViewById(R.id.registration_user_password_makesure);
		btnRegistration = (Button) findViewById(R.id.btn_registration);
		progressBar = findViewById(R.id.registration_progressbar);
		
		// The title and prefilled name key off userName alone, while onClick picks the request
		// path from token and type, so the two choices are made independently.
		if(userName != null){
			mTitle.setText("补充信息");
			registration_user_name.setText(userName);
		}else{
			mTitle.setText(R.string.registration);
		}
	}

	/**
	 * Reads all four fields and builds the request parameters first; nothing is sent unless every
	 * check below passes. The checks run in this order: empty fields, email format, password
	 * match, and then length.
	 */
	public  void registration() {

		String name, e_mail, password, password_maketrue;
		name = registration_user_name.getText().toString();
		e_mail = registration_user_e_mail.getText().toString();
		password = registration_user_password.getText().toString();
		password_maketrue = registration_user_password_makesure.getText().toString();
		
		// 设置请求参数
		String relativeUrl = "/signup";
		String url = HttpUtil.getUserUrl(relativeUrl);
		RequestParams params = new RequestParams();
		params.put("email", e_mail);
		params.put("name", name);
		params.put("password", password);
		
		if(e_mail.isEmpty() || password.isEmpty() || name.isEmpty()){
			Toast.makeText(this, "账号,用戶名或密码不能为空", Toast.LENGTH_LONG).show();
		}else {
			if(!CheckEmailUtil.checkEmail(e_mail)){
				Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
			}else {
				if(!password.equals(password_maketrue)){
					Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG).show();
				}else if (password.length() < 6 || password.length() > 20 
						|| password_maketrue.length() < 6 || password_maketrue.length() > 20) {
					Toast.makeText(this, "密码不能小于6位,或大于20位", Toast.LENGTH_LONG).show();
				}else {
					// The progress bar is shown only once a request is actually queued; the
					// callbacks below hide it again.
					progressBar.setVisibility(View.VISIBLE);
					HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							// Fields are parsed only for status 200; any other success status
							// skips straight to the log line below.
							if (statusCode == 200) {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(new String(responseBody));
									Log.d("注册测试","~~~~jsonObject" + jsonObject);
									UserInfo userInfo = new UserInfo();
									// getString and getJSONObject throw JSONException when a key
									// is missing. A reply lacking avatar, email, userid, name or
									// oauth therefore goes to the catch block, shows the generic
									// error toast, and stores nothing.
									userInfo.avatar = jsonObject.getString("avatar");
									userInfo.email = jsonObject.getString("email");
									userInfo.userid = jsonObject.getString("userid");
									userInfo.name = jsonObject.getString("name");
									JSONObject oauthObject = jsonObject.getJSONObject("oauth");
									BindThirdPartyStatus btps = new BindThirdPartyStatus(RegistrationUI.this);
									// The qq and sina integers from the oauth object are handed to
									// BindThirdPartyStatus, which is built on this activity as its
									// context.
									btps.setQQBindStatus(oauthObject.getInt("qq"));
									btps.setSinaBindStatus(oauthObject.getInt("sina"));
									
									SharedPreferences userInfoShare = getSharedPreferences("USER_INFOS", MODE_PRIVATE);
									// commit writes synchronously, so the saved user is in place
									// before the main activity is started below.
									userInfoShare.edit().putString("E_MAIL", userInfo.email)
										.putString("AVATAR", userInfo.avatar)
										.putString("USER_ID", userInfo.userid)
										.putString("USER_NAME", userInfo.name)
										.commit();
									
									//自动登录
									PersistentCookieStore myCookieStore = new PersistentCookieStore(RegistrationUI.this);
									// Installing a PersistentCookieStore on the shared client
									// keeps the session cookies from later requests across app
									// restarts, which is what lets the user stay logged in.
									HttpUtil.client.setCookieStore(myCookieStore);
									
									PersistentCookieStore cookies = null; 
						            // The store is read back from the client's HttpContext under
						            // the http.cookie-store attribute only to log each cookie; the
						            // result is not used otherwise.
						            cookies = (PersistentCookieStore) HttpUtil.client.getHttpContext().getAttribute("http.cookie-store");
						            if (cookies != null) { 
						                for (Cookie c : cookies.getCookies()) {
						                    Log.d("main after ~~" + c.getName(), c.getValue());
						                }
						            } else {
						                Log.d("main  after~~", "cookies is null");
						            }
						            
									
									progressBar.setVisibility(View.INVISIBLE);
									Intent intent = new Intent(RegistrationUI.this, 
											HTCCMainActivity.class);
									// UserInfo must be Serializable or Parcelable for this
									// putExtra call to compile; the main activity receives the new
									// user through this extra.
									intent.putExtra("userInfo", userInfo);
									startActivity(intent);
									
									RegistrationUI.this.finish();
									// Besides this screen, the running main activity held in the
									// static instance field is finished, so the freshly started
									// one replaces it.
									HTCCMainActivity.instance.finish();
									Toast.makeText(RegistrationUI.this, "注册成功", Toast.LENGTH_LONG).show();
								} catch (JSONException e) {
									e.printStackTrace();
									progressBar.setVisibility(View.INVISIBLE);
									HttpErroToastUtil.httpErrorFailed(RegistrationUI.this);
								}
							}
							// Runs for every success status, including after the 200 branch has
							// already finished this activity.
							Log.d("注册测试", "statusCode:" + statusCode + "~~~headers:"
									+ headers.toString() + "~~~~responseBody:"
									+ new String(responseBody) + "~~~~jsonObject");
						
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable throwable) {
							super.onFailure(statusCode, headers, responseBody, throwable);
							JSONObject jsonObject;
							// 网络异常时没有响应内容
							if (responseBody != null) {
								try {
									// If the body is not JSON or has no msg key, the exception is
									// only printed and no toast appears, but the progress bar is
									// still hidden.
									jsonObject = new JSONObject(new String(responseBody));
									String msg = jsonObject.getString("msg");
									Toast.makeText(RegistrationUI.this, msg, Toast.LENGTH_LONG).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							progressBar.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		}
	}

	//QQ或者新浪微博的注册
	public void registrationByOauth(){
		
		// Follows the same validation as registration, but posts to /oauth with the third-party
		// token and type, and attaches the avatar file as a multipart part when it exists.
		String name, e_mail, password, password_maketrue;
		name = registration_user_name.getText().toString();
		e_mail = registration_user_e_mail.getText().toString();
		password = registration_user_password.getText().toString();
		password_maketrue = registration_user_password_makesure.getText().toString();
		
		// 设置请求参数
		String relativeUrl = "/oauth";
		String url = HttpUtil.getUserUrl(relativeUrl);
		
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		params.put("email", e_mail);
		params.put("password", password);
		params.put("name", name);
		// If the avatar file does not exist, FileNotFoundException is thrown (async-http 1.4.4's put
		// does not check). The error is only logged and the request goes ahead without an avatar part.
		try {
			// The explicit exists check turns a missing file into the FileNotFoundException
			// handled below, so the parameters are still sent without the avatar.
			if (!avatarFile.exists()) throw new FileNotFoundException(avatarFile.getPath());
			params.put("avatar", avatarFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			Log.d("TestData", "params参数avatar错误！");
		}
		
		// The avatar part is added before validation, so a failed check simply discards the
		// prepared params.
		if(e_mail.isEmpty() || password.isEmpty() || name.isEmpty()){
			Toast.makeText(this, "账号,用戶名或密码不能为空", Toast.LENGTH_LONG).show();
		}else{
			if(!CheckEmailUtil.checkEmail(e_mail)){
				Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
			}else {
				if(!password.equals(password_maketrue)){
					Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG).show();
				}else if (password.length() < 6 || password.length() > 20 
						|| password_maketrue.length() < 6 || password_maketrue.length() > 20) {
					Toast.makeText(this, "密码不能小于6位,或大于20位", Toast.LENGTH_LONG).show();
				}else {
					progressBar.setVisibility(View.VISIBLE);
					     
					HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
							
							// Same handling as the plain path, except that the cookies are not
							// read back and logged.
							if (statusCode == 200) {
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(new String(responseBody));
									Log.d("注册测试","~~~Oauth~jsonObject=====" + jsonObject.toString());
									UserInfo userInfo = new UserInfo();
									userInfo.avatar = jsonObject.getString("avatar");
									userInfo.email = jsonObject.getString("email");
									userInfo.userid = jsonObject.getString("userid");
									userInfo.name = jsonObject.getString("name");
									
									JSONObject oauthObject = jsonObject.getJSONObject("oauth");
									BindThirdPartyStatus btps = new BindThirdPartyStatus(RegistrationUI.this);
									btps.setQQBindStatus(oauthObject.getInt("qq"));
									btps.setSinaBindStatus(oauthObject.getInt("sina"));
									
									SharedPreferences userInfoShare = getSharedPreferences("USER_INFOS", MODE_PRIVATE);
									userInfoShare.edit().putString("E_MAIL", userInfo.email)
									.putString("AVATAR", userInfo.avatar)
									.putString("USER_ID", userInfo.userid)
									.putString("USER_NAME", userInfo.name)
									.commit();
									
									
									//自动登录
									PersistentCookieStore myCookieStore = new PersistentCookieStore(RegistrationUI.this);
									HttpUtil.client.setCookieStore(myCookieStore);
									
									progressBar.setVisibility(View.INVISIBLE);
									Intent intent = new Intent(RegistrationUI.this, 
											HTCCMainActivity.class);
									intent.putExtra("userInfo", userInfo);
									startActivity(intent);
									RegistrationUI.this.finish();
									HTCCMainActivity.instance.finish();
									Toast.makeText(RegistrationUI.this, "注册成功", Toast.LENGTH_LONG).show();
								} catch (JSONException e) {
									e.printStackTrace();
									progressBar.setVisibility(View.INVISIBLE);
									HttpErroToastUtil.httpErrorFailed(RegistrationUI.this);
								}
							}
							
							Log.d("注册测试", "statusCode:" + statusCode + "~~~headers:"
									+ headers.toString() + "~~~~responseBody:"
									+ new String(responseBody) + "~~~~jsonObject");
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
							super.onFailure(statusCode, headers, responseBody, throwable);
							// 网络异常时没有响应内容
							if (responseBody != null) {
								// The raw body is logged before parsing, so a non-JSON error reply
								// can still be inspected.
								Log.i(TAG, "Oauth注册失败 responseBody:" +  new String(responseBody));
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(new String(responseBody));
									String msg = jsonObject.getString("msg");
									Toast.makeText(RegistrationUI.this, msg, Toast.LENGTH_LONG).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							progressBar.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		}
	}
	/**
	 * All three views share this activity as their listener, and onClick tells them apart by view
	 * id.
	 */
	public void addListener() {
		bt_back_registration.setOnClickListener(this);
		read_registration_content.setOnClickListener(this);
		btnRegistration.setOnClickListener(this);
	}

	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_titlebar_left:
			// overridePendingTransition is called right after finish so the slide-to-bottom
			// animation applies to this exit.
			finish();
			overridePendingTransition(R.anim.anim_in_from_bottom,
					R.anim.anim_out_to_bottom);
			break;
		case R.id.btn_registration:
			
			// Both extras must be non-null. An empty-string token still counts as present here,
			// even though onCreate then leaves avatarFile unset.
			if(token != null && type != null){
				registrationByOauth();
			}else{
				registration();
			}
			
			// The keyboard is hidden whatever the validation result, and right after the request
			// is queued, since both registration methods return without waiting for the reply.
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏密码输入框的软键盘
			imm.hideSoftInputFromWindow(
					registration_user_password_makesure.getWindowToken(), 0);
			
			overridePendingTransition(R.anim.anim_in,
					R.anim.anim_out);
			break;
		case R.id.read_registration_content:
			// Opens the agreement page in RightMenuWebView, passing the page address and the title
			// under the extra keys url and tittle_name.
			String registration_content_url = "http://portal.example/register/agreement";
			Intent intent = new Intent(this,
					RightMenuWebView.class);
			intent.putExtra("url", registration_content_url);
			intent.putExtra("tittle_name", "注册协议");
			startActivity(intent);
			overridePendingTransition(R.anim.anim_in,
					R.anim.anim_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below; the analytics agent times the session between these
		// two calls.
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
