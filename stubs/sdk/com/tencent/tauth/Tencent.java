// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent): a plain sign-in that completes
// at once with a token derived from the app id, so the same app id always gets the same QQ user.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	/** Seconds the made-up token is said to live (90 days). */
	private static final long EXPIRES_IN = 7776000L;

	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Answers the listener before returning with a JSONObject holding ret, openid, access_token,
	 * expires_in and scope.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		// The activity is ignored here; the real Tencent.login uses it to show the QQ sign-in
		// screen.
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", stableId("openid").toUpperCase());
			response.put("access_token", stableId("access_token"));
			response.put("expires_in", String.valueOf(EXPIRES_IN));
			response.put("scope", scope);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage()));
			return;
		}
		listener.onComplete(response);
	}

	private String stableId(String kind) {
		return UUID.nameUUIDFromBytes(("qq:" + kind + ":" + mAppId).getBytes())
				.toString().replace("-", "");
	}
}
