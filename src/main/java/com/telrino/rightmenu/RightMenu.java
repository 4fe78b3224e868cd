/*
 * Builds the sliding right-hand menu. It shows the stored user's name and avatar, opens the login,
 * registration and settings screens, and logs in or binds accounts through QQ and Weibo
 * authorization. It also clears the image cache and lets the user pick, crop and upload a new
 * avatar. onCreateView reads the stored user, sends a session-status check, wires the views and
 * then shows the logged-in state. The QQ and Weibo callbacks share isOauthBind to decide whether a
 * received token binds to the current account or logs in.
 */
package com.telrino.rightmenu;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrino.common.BaseActivity;
import com.telrino.entity.UserInfo;
import com.telrino.mainui.HTCCMainActivity;
import com.telrino.mywidget.CircularImage;
import com.telrino.thirdparty.BindThirdPartyStatus;
import com.telrino.utils.GetIntentCategory;
import com.telrino.utils.HttpUtil;
import com.telrino.utils.HttpUtilModule;
import com.telrino.utils.SetImageLoaderConfig;
import com.telrino.utils.ToastUtil;
import com.telrino.utils.UserOperate;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.calverex.htcc.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button clicks and changes to the two bind checkboxes are both handled here, each dispatched by
 * view id.
 */
@SuppressLint("HandlerLeak")
public class RightMenu extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private String APP_ID = "YOUR_QQ_APP_ID";
	private Tencent mTencent; // 腾讯对象
	/**
	 * Public and static, so every onCreate replaces it, and the instance from the most recently
	 * created fragment is the one other classes see.
	 */
	public static QQAuth mQQAuth;
	private Button bt_login;
	private Button bt_registration;
	private TextView tv_user_name;
	private CircularImage iv_user_avatar;
	private Button clear_mermory;
	private Button bt_setting;
	private RelativeLayout avatar_layout;
	private RelativeLayout avatar_layout_2;
	private LinearLayout layout_bind_qq;
	private CheckBox cb_qq_bind_status;
	private LinearLayout layout_bind_sina;
	private CheckBox cb_sina_bind_status;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private UserInfo userInfo;
	private Button bt_login_by_qq;
	private Button bt_login_by_weibo;
	/**
	 * 微博Web授权类，提供登陆等功能
	 */
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	/** 微博授权类 */
	private Oauth2AccessToken mAccessToken;
	/**
	 * One listener is passed to every avatar display, so the fade-in runs only for URLs not yet
	 * recorded in its static list.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListenerNews();
	/**
	 * Switches the menu between its logged-in and logged-out layouts; it is created in
	 * onCreateView, before the status request is sent.
	 */
	private SetRightMenuDisplayStatus mSetRightMenuDisplayStatus;
	/**
	 * Set only by the two-argument constructor; initImageLoader takes its configuration context
	 * from it, and a failed avatar change shows its toast on it.
	 */
	private HTCCMainActivity mainActivity;
	/**
	 * Decides what the next QQ or Weibo token is used for: true binds it to the current account,
	 * false logs in with it. Only the checkbox paths set it true, and it goes back to false after
	 * a bind call is made or the authorization is cancelled or fails.
	 */
	private boolean isOauthBind = false;// true：为绑定，false：第三方登录
	/**
	 * Reports the current QQ and Sina bind state; a status of 0 is what lets a checked checkbox
	 * start authorization.
	 */
	private BindThirdPartyStatus mThidPartyStatus;

	UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.login", RequestType.SOCIAL);
	/**
	 * Every instance writes the cropped avatar to this one file under the external storage root,
	 * so each new crop replaces the previous one.
	 */
	private static final String AVATAR_FILE_LOCATION = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/cache/newavatar2.png";
	private File captureAvatar = new File(AVATAR_FILE_LOCATION);

	public RightMenu() {
	}

	/**
	 * Keeps the hosting activity for initImageLoader and for the toast shown when an avatar change
	 * fails.
	 */
	public RightMenu(SlidingMenu slindingMenu, HTCCMainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Tencent objects and the Weibo client need an activity, so they are built here;
		// onCreate runs before onCreateView, so they exist before any click or checkbox handler
		// can fire.
		mTencent = Tencent.createInstance(APP_ID, getActivity()
				.getApplicationContext());
		mQQAuth = QQAuth.createInstance(APP_ID, getActivity());
		// 创建微博实例
		mWeiboAuth = new WeiboAuth(getActivity(), "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog," + "invitation_write");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.right_menu_layout, null);
		mSetRightMenuDisplayStatus = new SetRightMenuDisplayStatus(
				getActivity(), view);
		mThidPartyStatus = new BindThirdPartyStatus(getActivity());
		// Order matters: the stored user is read first, the status request is sent, then initWiget
		// finds the views and sets up imageLoader, and only after that can setLoginStatus use
		// them.
		getIntentValues();
		judgeUserStatus();
		initWiget(view);
		addMyListener();
		// With no stored user the layout stays as inflated; a later 401 from judgeUserStatus can
		// still switch it to logged out.
		if (userInfo != null) {
			setLoginStatus();
		}
		return view;
	}

	/**
	 * Reads the user through GetIntentCategory; a null result means nobody is logged in, which
	 * onCreateView checks before showing the logged-in state.
	 */
	public void getIntentValues() {
		userInfo = GetIntentCategory.getUserInfo(getActivity());
	}

	/**
	 * Requires a non-null userInfo and a finished initWiget, because it uses the name view, the
	 * avatar view, imageLoader and options.
	 */
	public void setLoginStatus() {
		mSetRightMenuDisplayStatus.setIsLogin();
		tv_user_name.setText(userInfo.name);
		imageLoader.displayImage(userInfo.avatar, iv_user_avatar, options,
				animateFirstListener);

	}

	/**
	 * 检查用户登录状态，401为重新登录
	 */
	private void judgeUserStatus() {
		String relativeUrl = "/status";
		String absoluteUrl = HttpUtil.getUserUrl(relativeUrl);
		// The request is asynchronous, so the answer arrives after onCreateView has returned; a
		// success only logs the status code.
		HttpUtil.get(absoluteUrl, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("连接状态为稳定时的返回值", statusCode + "");
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				// A 401 means the server no longer accepts the session. Stored user data, the user
				// module list and its flag are reset, and the menu shows logged out. Other failure
				// codes go only to the superclass.
				if (statusCode == 401) {
					// The fragment may be detached by the time the response arrives, so
					// preferences are cleared only while an activity is attached.
					if (getActivity() != null) {
						getActivity()
								.getSharedPreferences("USER_INFOS",
										Context.MODE_PRIVATE).edit().clear()
								.commit();
					}
					mSetRightMenuDisplayStatus.setIsLogout();
					HttpUtilModule.userModuleAttris.clear();//清理用户模块集合
					HttpUtilModule.FLAG_MY_MODULE = 0;
				}
			}
		});
	}

	/**
	 * 初始化通用配置
	 */
	public void initImageLoader() {

		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton; the options below cache images in memory and on
		// disk and honour EXIF orientation.
		imageLoader.init(SetImageLoaderConfig.goSet(mainActivity));

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
	}

	/**
	 * 初始化控件
	 */
	public void initWiget(View v) {
		bt_login = (Button) v.findViewById(R.id.bt_login);
		bt_registration = (Button) v.findViewById(R.id.bt_registration);
		tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
		iv_user_avatar = (CircularImage) v.findViewById(R.id.iv_user_avatar);
		clear_mermory = (Button) v.findViewById(R.id.clear_mermory);
		bt_setting = (Button) v.findViewById(R.id.bt_setting);
		avatar_layout = (RelativeLayout) v.findViewById(R.id.avater_layout);
		avatar_layout_2 = (RelativeLayout) v.findViewById(R.id.avater_layout_2);
		layout_bind_qq = (LinearLayout) v.findViewById(R.id.layout_bind_qq);
		layout_bind_sina = (LinearLayout) v.findViewById(R.id.layout_bind_sina);
		bt_login_by_qq = (Button) v.findViewById(R.id.bt_login_by_qq);
		bt_login_by_weibo = (Button) v.findViewById(R.id.bt_login_by_weibo);
		cb_qq_bind_status = (CheckBox) v.findViewById(R.id.cb_qq_bind_status);
		cb_sina_bind_status = (CheckBox) v.findViewById(R.id.cb_sina_bind_status);
		// Run here so imageLoader and options exist before setLoginStatus is called from
		// onCreateView.
		initImageLoader();

	}

	/**
	 * Every button click and both checkbox changes are routed to this fragment's onClick and
	 * onCheckedChanged.
	 */
	public void addMyListener() {
		clear_mermory.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		bt_registration.setOnClickListener(this);
		bt_setting.setOnClickListener(this);
		bt_login_by_qq.setOnClickListener(this);
		bt_login_by_weibo.setOnClickListener(this);
		iv_user_avatar.setOnClickListener(this);
		cb_qq_bind_status.setOnCheckedChangeListener(this);
		cb_sina_bind_status.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking a box starts authorization only when that provider's status is 0, while
		// unchecking cancels the bind at once through UserOperate. For example, QQ status 0 and
		// checked sets isOauthBind to true and then runs the QQ login, and its token is bound
		// rather than used to log in.
		switch (buttonView.getId()) {
		case R.id.cb_qq_bind_status:
			if (isChecked) {
				// With any other status nothing is started, so checking a box for an account that
				// is already bound makes no request.
				if (mThidPartyStatus.getQQBindStatus() == 0) {
					Log.i("TestData", "执行绑定方法。。。。。。。。。。" + isChecked);
					isOauthBind = true;
					getUserInfoByQQ();
				}
			} else {
				UserOperate.getInstance().cancelThirdPartyBind(
						getActivity(), "qq");
			}
			break;
		case R.id.cb_sina_bind_status:
			if (isChecked) {
				if (mThidPartyStatus.getSinaBindStatus() == 0) {
					isOauthBind = true;
					mWeiboAuth.anthorize(new AuthListener());
				}
			} else {
				UserOperate.getInstance().cancelThirdPartyBind(
						getActivity(), "sina");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			Intent intent = new Intent(getActivity(), LoginUI.class);
			// Login uses request code 0 and settings uses 1, but onActivityResult switches on the
			// result code, not on these.
			startActivityForResult(intent, 0);
			getActivity().overridePendingTransition(R.anim.anim_in,
					R.anim.anim_out);
			break;
		case R.id.bt_registration:
			startActivity(new Intent(getActivity(), RegistrationUI.class));
			getActivity().overridePendingTransition(R.anim.anim_in,
					R.anim.anim_out);
			break;
		case R.id.iv_user_avatar:
			startPhotoZoom(captureAvatar);
			break;
		case R.id.bt_login_by_qq:
			// isOauthBind is left as it is, normally false, so the QQ token from this button is
			// used to log in.
			getUserInfoByQQ();
			break;
		case R.id.bt_login_by_weibo:
			// Same as the QQ button: with isOauthBind false, the Weibo token logs in instead of
			// binding.
			mWeiboAuth.anthorize(new AuthListener());
			Log.i("TestData", "mWeiboAuth");
			break;
		case R.id.clear_mermory:
			// Clears the disc cache, then the memory cache of BaseActivity's loader, and confirms
			// with a toast.
			BaseActivity.imageLoader.clearDiscCache();
			BaseActivity.imageLoader.clearMemoryCache();
			Toast.makeText(getActivity(), "清理缓存成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.bt_setting:
			Intent settingIntent = new Intent(getActivity(),
					SettingActivity.class);
			startActivityForResult(settingIntent, 1);
			getActivity().overridePendingTransition(R.anim.anim_in,
					R.anim.anim_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the target file (and its folder) first, empty, so the crop output URI points to an existing file. The crop
	 * is square (1:1) at 250x250, and the result comes back under request code 50.
	 */
	private void startPhotoZoom(File avatarFile) {
		captureAvatar.getParentFile().mkdirs();
		// Deleting and recreating leaves an empty file, so onActivityResult can spot a crop that
		// wrote nothing by a length of 0.
		captureAvatar.delete();
		if (!captureAvatar.exists()) {
			try {
				captureAvatar.createNewFile();
				Log.i("TestData", "createNewFile");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.i("TestData", "AvatarUrl==" + AVATAR_FILE_LOCATION);

		// 选择图片并裁剪为 250x250，结果写入 captureAvatar
		Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		// The bitmap is also requested in the result Intent, but the upload reads only the file at
		// EXTRA_OUTPUT.
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureAvatar));

		startActivityForResult(intent, 50);
	}

	private void getUserInfoByQQ() {


		// Anonymous subclass that adds the token handling; onError and onCancel are inherited from
		// BaseUiListener and reset isOauthBind.
		BaseUiListener listener = new BaseUiListener() {
			@Override
			public void onComplete(Object response) {
				super.onComplete(response);
				JSONObject object = (JSONObject) response;
				try {
					// If access_token is missing, the JSONException is only logged, and neither
					// login nor bind is called.
					String token = object.getString("access_token");
					Log.i("TestData", "QQ token received");
					if(isOauthBind){
						UserOperate.getInstance().bindThirdParty(getActivity(), token, "qq");
						isOauthBind = false;
					}else{
						UserOperate.getInstance().loginByOauth(token, "qq", getActivity());
					}
				} catch (JSONException e) {
					Log.i("TestData", "QQ Json解析异常");
				}
				
			}
		};
		// Requests the "all" scope; the result comes back on the listener above.
		mTencent.login(getActivity(), "all", listener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("TestData", "onActivityResult=================");
		// Result code 10 only logs and 20 shows the logged-out menu, whatever request code
		// produced it.
		switch (resultCode) {
		case 10:
			Log.i("TestData", "登陆页面返回信息");
			break;
		case 20:
			mSetRightMenuDisplayStatus.setIsLogout();
			break;

		default:
			break;
		}
		// Request 50 is the crop. The file was emptied before the picker opened, so a length of 0
		// means nothing was written, for example when the user backed out.
		if (50 == requestCode) {
			Log.i("TestData", "captureAvatar");
			if (captureAvatar.length() != 0) {
				Log.i("TestData", "captureAvatar != null");
				updateUserAvatar(getActivity(), captureAvatar);
			} else {
				ToastUtil.showToast(mainActivity, "更换头像失败");
				Log.i("TestData", "captureAvatar == null");
			}
		}

	}

	/**
	 * Sends the file as the multipart field "avatar", with a persistent cookie store so the stored
	 * session cookie goes with it. On 200 the response's avatar, email, userid and name overwrite
	 * the USER_INFOS preferences and the avatar is reloaded.
	 */
	public void updateUserAvatar(final Context context, File avatar) {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				getActivity());
		HttpUtil.client.setCookieStore(myCookieStore);
		String relativeUrl = "/avatar/upload";
		String absoluteUrl = HttpUtil.getUserUrl(relativeUrl);

		RequestParams params = new RequestParams();
		Log.i("TestData", "absoluteUrl===" + absoluteUrl);
		try {

			// A FileNotFoundException is only logged, and the post below is sent anyway.
			params.put("avatar", avatar);
			Log.i("TestData", "params.put===");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.i("TestData", "printStackTrace===");
		}

		HttpUtil.post(absoluteUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				// Only 200 is handled; any other success code leaves the old avatar on screen.
				if (200 == statusCode) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(new String(responseBody));
						UserInfo userInfo = new UserInfo();
						// All four keys must be present. A missing one throws JSONException before
						// the preferences are written, so nothing is saved or redisplayed.
						userInfo.avatar = jsonObject.getString("avatar");
						userInfo.email = jsonObject.getString("email");
						userInfo.userid = jsonObject.getString("userid");
						userInfo.name = jsonObject.getString("name");
						Log.i("TestData", userInfo.avatar + userInfo.email
								+ userInfo.name);
						SharedPreferences userInfoShare = context
								.getSharedPreferences("USER_INFOS",
										Context.MODE_PRIVATE);
						userInfoShare.edit().putString("E_MAIL", userInfo.email)
								.putString("AVATAR", userInfo.avatar)
								.putString("USER_ID", userInfo.userid)
								.putString("USER_NAME", userInfo.name).commit();

						PersistentCookieStore myCookieStore = new PersistentCookieStore(
								context);
						HttpUtil.client.setCookieStore(myCookieStore);
						// Emptying both caches forces displayImage to fetch the picture again,
						// even if the server returns the same URL as before.
						imageLoader.clearMemoryCache();
						imageLoader.clearDiscCache();
						imageLoader.displayImage(userInfo.avatar,
								iv_user_avatar, options, null);
						// Deleted only after a successful parse; otherwise it stays until the next
						// crop, which empties it anyway.
						captureAvatar.delete();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.i("TestData", "头像：" + new String(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable arg3) {
				super.onFailure(statusCode, headers, responseBody, arg3);
				// Only a 400 logs the server's body; every other failure goes only to the
				// superclass.
				if (400 == statusCode) {
					Log.i("TestData", "上传头像失败：" + new String(responseBody));
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page-level analytics under the name MainScreen; onPause ends the same page.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * Base QQ callback. Completion does nothing here and is overridden for each login, while error
	 * and cancel reset isOauthBind so a later button login is not treated as a bind.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
			Log.i("TestData", "onError");
			isOauthBind = false;
		}

		@Override
		public void onCancel() {
			Log.i("TestData", "onCancel");
			isOauthBind = false;
		}
	}

	/**
	 * 微博认证授权回调类：授权成功后绑定账号或进行第三方登录。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// When there is no valid session, the code from the Bundle is only logged, and
			// isOauthBind keeps its value.
			if (mAccessToken.isSessionValid()) {
				Log.i("TestData", "mAccessToken received");
				String sinaToken = mAccessToken.getToken();
				if(isOauthBind){
					UserOperate.getInstance().bindThirdParty(getActivity(), sinaToken, "sina");
					isOauthBind = false;
				}else{
					UserOperate.getInstance().loginByOauth(sinaToken, "sina", getActivity());
				}
				
			} else {
				String code = values.getString("code");
				Log.i("TestData", "签名问题：" + code);
			}
		}

		@Override
		public void onCancel() {
			isOauthBind = false;
			Toast.makeText(getActivity(), 
					"取消授权", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			isOauthBind = false;
			Toast.makeText(
					getActivity(),
					"Auth exception : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fades an image in over 100 ms the first time its URL finishes loading, and later loads of
	 * that URL show without animation. The URLs are kept in a static synchronized list shared by
	 * all instances, and nothing in the shown code removes entries from it.
	 */
	public static class AnimateFirstDisplayListenerNews extends
			SimpleImageLoadingListener {
		public static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = ((ImageView) view);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 100);

					displayedImages.add(imageUri);
				}
			}
		}
	}
}
