/*
 * Resolves the current module id, module title and logged-in user for an activity, preferring
 * values in the launching Intent's extras and falling back to SharedPreferences. Results are
 * cached in public static fields, so every call overwrites what the previous caller saw, and the
 * last activity passed in is kept in a static field as well. getUserInfo also installs a
 * PersistentCookieStore on the shared HttpUtil client whenever it yields a user, so later requests
 * carry that session's cookies.
 */
package com.telrino.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.telrino.entity.UserInfo;
import com.loopj.android.http.PersistentCookieStore;

public class GetIntentCategory {
	public static Activity activity;
	public static String moduleid;
	public static String moduletittle;
	public static UserInfo userInfo;
	// 设置SharedPreferences对象
	static SharedPreferences userInfoPrefs;

	/**
	 * Reads the stored id from the MODULEID preferences, defaulting to "hot"; a stored "topic" is
	 * also mapped to "hot", so this path never yields "topic".
	 */
	public static void setCategory(Activity activity) {
		moduleid = activity.getSharedPreferences("MODULEID",
				Context.MODE_PRIVATE).getString("moduleid", "hot");
		if (moduleid.equals("topic")) {
			moduleid = "hot";
		}
	}

	public static void setTitle(Activity activity) {

		moduletittle = activity.getSharedPreferences("MODULEID",
				Context.MODE_PRIVATE).getString("moduletitle", "微论坛");
	}

	public static String getIntentValues(Activity activity) {
		GetIntentCategory.activity = activity;
		Bundle extras = activity.getIntent().getExtras();
		// A moduleid extra that is present but null falls back to preferences, the same as a
		// missing bundle or key.
		if (extras != null && extras.containsKey("moduleid")) {
			moduleid = extras.getString("moduleid");
			if (moduleid == null) {
				setCategory(GetIntentCategory.activity);
			}
		} else {
			setCategory(GetIntentCategory.activity);
		}
		return moduleid;
	}

	public static String getIntentValuesForTittle(Activity activity) {
		GetIntentCategory.activity = activity;
		Bundle extras = activity.getIntent().getExtras();
		// Unlike the id, a title extra that is present but null is returned as null with no
		// fallback to preferences.
		if (extras != null && extras.containsKey("moduletitle")) {
			moduletittle = extras.getString("moduletitle");
		} else {
			setTitle(GetIntentCategory.activity);
		}
		return moduletittle;
	}

	// 获取用户信息
	public static UserInfo getUserInfo(Activity activity) {
		GetIntentCategory.activity = activity;
		Bundle extras = activity.getIntent().getExtras();
		userInfoPrefs = activity.getSharedPreferences("USER_INFOS",
				Context.MODE_PRIVATE);
		// Without a userInfo extra the user is rebuilt from USER_INFOS preferences; an empty
		// stored email means nobody is logged in, so the method returns null and also clears the
		// static userInfo.
		if (extras != null && extras.containsKey("userInfo")) {
			userInfo = extras.getParcelable("userInfo");
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					activity);
			HttpUtil.client.setCookieStore(myCookieStore);
			Log.d("测试userInfo~~开始", userInfo.name);
		} else {

			userInfo = new UserInfo();
			userInfo.email = userInfoPrefs.getString("E_MAIL", "");
			userInfo.avatar = userInfoPrefs.getString("AVATAR", "");
			userInfo.name = userInfoPrefs.getString("USER_NAME", "");
			userInfo.userid = userInfoPrefs.getString("USER_ID", "");
			if (userInfo.email.isEmpty()) {
				return (userInfo = null);
			}
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					activity);
			HttpUtil.client.setCookieStore(myCookieStore);
		}
		return userInfo;
	}

	/**
	 * Returns 1 when the launching intent carries a userInfo extra and 2 otherwise; the extra's
	 * value is not examined.
	 */
	public static int judgeIntent(Activity activity) {
		Bundle extras = activity.getIntent().getExtras();
		if (extras != null && extras.containsKey("userInfo")) {
			return 1;
		} else {
			return 2;
		}

	}

}
