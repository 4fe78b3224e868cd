/*
 * Holds the session logic shared by the screens through one lazily created instance. The login
 * check reads the USER_ID in the USER_INFOS preferences; the QQ or Weibo login writes those
 * preferences, the bind statuses and the cookie store, then restarts the main screen; bind and
 * unbind post with the saved session cookie and record the new status; logout clears the client's
 * cookie store once the server answers. All requests go through HttpUtil's shared client, and
 * their callbacks reach the activity that started them.
 */
package com.telrino.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.telrino.common.MyApplication;
import com.telrino.entity.UserInfo;
import com.telrino.mainui.HTCCMainActivity;
import com.telrino.rightmenu.RegistrationUI;
import com.telrino.thirdparty.BindThirdPartyStatus;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User session operations: the login check used before posting, QQ / Weibo login, bind and
 * unbind, and logout.
 */
public class UserOperate {
	/**
	 * Created on the first getInstance call; it has no fields, so all session state lives in
	 * preferences and the HTTP client.
	 */
	private static UserOperate instance;

	private UserOperate() {
	}

	/**
	 * Synchronized so two threads calling it first at the same time still share one instance.
	 */
	public static synchronized UserOperate getInstance() {
		if (instance == null) {
			instance = new UserOperate();
		}
		return instance;
	}

	/**
	 * A stored, non-empty USER_ID means logged in. Otherwise, when showHint is true, the user is
	 * told so and the right menu (where login is) is opened.
	 */
	public boolean isUserOnline(Context context, boolean showHint) {
		SharedPreferences sp = context.getSharedPreferences("USER_INFOS", Context.MODE_PRIVATE);
		// A missing key reads as the empty default, so a fresh install and an empty ID both count
		// as logged out.
		if (!sp.getString("USER_ID", "").isEmpty()) {
			return true;
		}
		if (showHint) {
			ToastUtil.showToast(context, "还没登录，先去登录吧");
			// The application object's type is checked before the cast, and with no registered
			// menu only the toast shows.
			Context app = context.getApplicationContext();
			if (app instanceof MyApplication) {
				SlidingMenu slidingMenu = ((MyApplication) app).getSlidingMenu();
				if (slidingMenu != null) {
					slidingMenu.showSecondaryMenu();
				}
			}
		}
		return false;
	}

	/**
	 * Logs in with a QQ or Weibo token. A known token answers like "/login" and the user is stored
	 * and the main screen restarted, as LoginUI does; 404 means no account has this token yet, so
	 * RegistrationUI completes the sign-up with it.
	 */
	public void loginByOauth(final String token, final String type, final Activity activity) {
		// Set before the request so the session cookie of the answer is kept.
		HttpUtil.client.setCookieStore(new PersistentCookieStore(activity));
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		HttpUtil.post(HttpUtil.getUserUrl("/oauthlogin"), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// Only 200 counts as a login; any other success code does nothing here.
				if (statusCode == 200) {
					try {
						// The body is decoded with the platform default charset. A missing field
						// throws inside saveUserAndRestartMain, which skips the toast, and the
						// exception is only printed.
						saveUserAndRestartMain(activity, new JSONObject(new String(responseBody)));
						Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if (statusCode == 404) {
					Intent intent = new Intent(activity, RegistrationUI.class);
					intent.putExtra("name", "");
					intent.putExtra("token", token);
					intent.putExtra("type", type);
					activity.startActivity(intent);
				} else {
					// Every other failure status, network errors included, shows the long error
					// toast.
					Toast.makeText(activity, "登录异常", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Binds a QQ or Weibo token to the logged-in account and stores the new bind status.
	 */
	public void bindThirdParty(final Activity activity, String token, final String type) {
		// Installs the saved cookies so the request carries the session stored at login.
		HttpUtil.client.setCookieStore(new PersistentCookieStore(activity));
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		// On a confirmed answer, 1 is stored for the platform, marking it bound.
		HttpUtil.post(HttpUtil.getUserUrl("/bind"), params,
				new BindHandler(activity, type, 1, "绑定成功", "绑定失败"));
	}

	/**
	 * Removes the QQ or Weibo binding of the logged-in account and stores the new bind status.
	 */
	public void cancelThirdPartyBind(final Activity activity, final String type) {
		HttpUtil.client.setCookieStore(new PersistentCookieStore(activity));
		RequestParams params = new RequestParams();
		params.put("type", type);
		// On a confirmed answer, 0 is stored for the platform, marking it unbound.
		HttpUtil.post(HttpUtil.getUserUrl("/unbind"), params,
				new BindHandler(activity, type, 0, "已取消绑定", "取消绑定失败"));
	}

	/**
	 * Ends the server session. The client's cookies are dropped once the answer is in, so the
	 * logout request itself still carries the session.
	 */
	public static void loginOut() {
		// Static, unlike the other operations, so callers need no getInstance.
		HttpUtil.get(HttpUtil.getUserUrl("/logout"), new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				super.onFinish();
				// Looks the store up on the client's context, where setCookieStore put it; when
				// none was set the attribute is null and nothing is cleared. The USER_INFOS
				// preferences are not changed here.
				CookieStore cookieStore = (CookieStore) HttpUtil.client.getHttpContext()
						.getAttribute(ClientContext.COOKIE_STORE);
				if (cookieStore != null) {
					cookieStore.clear();
				}
			}
		});
	}

	/**
	 * Stores the user and bind statuses of a login answer and restarts the main screen with the
	 * user, the same steps as LoginUI's successful login.
	 */
	private void saveUserAndRestartMain(Activity activity, JSONObject json) throws JSONException {
		// The bind statuses are read and stored first: a missing "oauth" object stops everything
		// before any write, but a missing user field later leaves the statuses stored without the
		// user.
		JSONObject oauth = json.getJSONObject("oauth");
		BindThirdPartyStatus bindStatus = new BindThirdPartyStatus(activity);
		bindStatus.setQQBindStatus(oauth.getInt("qq"));
		bindStatus.setSinaBindStatus(oauth.getInt("sina"));
		UserInfo userInfo = new UserInfo();
		userInfo.avatar = json.getString("avatar");
		userInfo.email = json.getString("email");
		userInfo.userid = json.getString("userid");
		userInfo.name = json.getString("name");
		// commit writes synchronously, so the values are on disk before the main screen is
		// started.
		activity.getSharedPreferences("USER_INFOS", Context.MODE_PRIVATE).edit()
				.putString("E_MAIL", userInfo.email)
				.putString("AVATAR", userInfo.avatar)
				.putString("USER_ID", userInfo.userid)
				.putString("USER_NAME", userInfo.name)
				.commit();
		// Reinstalls a store backed by the same saved cookies, so later requests from any screen
		// send the new session.
		HttpUtil.client.setCookieStore(new PersistentCookieStore(activity));
		Intent intent = new Intent(activity, HTCCMainActivity.class);
		// UserInfo is Parcelable, which lets it travel as the extra.
		intent.putExtra("userInfo", userInfo);
		activity.startActivity(intent);
		// Finishing the old main screen after starting the new one leaves a single main screen,
		// showing the new user.
		if (HTCCMainActivity.instance != null) {
			HTCCMainActivity.instance.finish();
		}
	}

	/**
	 * Answer of /bind and /unbind: {"code":10000} stores status for the platform.
	 */
	private static class BindHandler extends AsyncHttpResponseHandler {
		private final Activity mActivity;
		private final String mType;
		/**
		 * Value stored for the platform on success: 1 after bind, 0 after unbind.
		 */
		private final int mStatus;
		/**
		 * Toast texts for a confirmed change and for a failed request.
		 */
		private final String mOkText;
		private final String mFailText;

		BindHandler(Activity activity, String type, int status, String okText, String failText) {
			mActivity = activity;
			mType = type;
			mStatus = status;
			mOkText = okText;
			mFailText = failText;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			try {
				// Both checks must pass: a 200 whose JSON code differs stores nothing and shows no
				// success toast here.
				if (statusCode == 200 && HttpErroToastUtil.isCodeEqual10000(mActivity,
						new JSONObject(new String(responseBody)))) {
					BindThirdPartyStatus bindStatus = new BindThirdPartyStatus(mActivity);
					// Types other than "qq" and "sina" still get the success toast but change no
					// stored status.
					if ("qq".equals(mType)) {
						bindStatus.setQQBindStatus(mStatus);
					} else if ("sina".equals(mType)) {
						bindStatus.setSinaBindStatus(mStatus);
					}
					Toast.makeText(mActivity, mOkText, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A body that is not JSON is printed and ends the handling without any toast.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			// Shows the failure text for every non-2xx answer and network error alike.
			Toast.makeText(mActivity, mFailText, Toast.LENGTH_SHORT).show();
		}
	}
}
