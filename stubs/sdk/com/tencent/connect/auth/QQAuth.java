// Stand-in for the Tencent QQ open SDK (com.tencent.connect.auth.QQAuth): keeps the app id the app
// creates it with; the sign-in itself goes through com.tencent.tauth.Tencent. The context is not
// kept, since the app holds this object in a static field.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private final String mAppId;

	private QQAuth(String appId) {
		mAppId = appId;
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}
}
