// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.WeiboAuth): a plain web sign-in that
// completes at once with a token derived from the app key, so the same key always gets the same user.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class WeiboAuth {
	/** Seconds the made-up token is said to live (30 days). */
	private static final long EXPIRES_IN = 2592000L;

	private final String mAppKey;

	/**
	 * Context, redirect URL and scope are ignored here; the real WeiboAuth uses them for its web
	 * sign-in.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		mAppKey = appKey;
	}

	/** Answers the listener before returning with access_token, uid and expires_in. */
	public void anthorize(WeiboAuthListener listener) {
		UUID id = UUID.nameUUIDFromBytes(("weibo:" + mAppKey).getBytes());
		Bundle values = new Bundle();
		values.putString("access_token", "2.00" + id.toString().replace("-", ""));
		values.putString("uid", String.valueOf(Math.abs(id.getMostSignificantBits() % 10000000000L)));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}
}
