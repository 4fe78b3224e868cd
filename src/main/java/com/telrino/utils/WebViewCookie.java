/*
 * Copies the HTTP client's saved cookies into the WebView: getCookies flattens them into one
 * string, and synCookies takes such a string, splits it again and sets each pair for the page URL
 * before persisting the cookie manager's state.
 */
package com.telrino.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.cookie.Cookie;

/**
 * Hands the session cookies that the HTTP client keeps (PersistentCookieStore) to the WebView, so
 * a page opened in the app is seen by the server as the logged-in user.
 */
public class WebViewCookie {

	/**
	 * The stored cookies as "name=value" pairs joined by ";", or "" when there are none.
	 */
	public static String getCookies(Context context) {
		StringBuilder sb = new StringBuilder();
		// Reads the persistent store the HTTP client saves into, so cookies from the latest login
		// are included; cookies a=1 and b=2 give "a=1;b=2".
		for (Cookie cookie : new PersistentCookieStore(context).getCookies()) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(cookie.getName()).append('=').append(cookie.getValue());
		}
		return sb.toString();
	}

	/**
	 * Sets each pair of cookies for url in the WebView's CookieManager and writes them out before
	 * the page loads.
	 */
	@SuppressWarnings("deprecation")
	public static void synCookies(Context context, String url, String cookies) {
		// Before Lollipop the sync manager has to exist before CookieManager is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(context);
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// setCookie takes one cookie per call.
		for (String pair : cookies.split(";")) {
			// Blank pieces, such as those from an empty string or a trailing ";", are skipped.
			if (!pair.trim().isEmpty()) {
				cookieManager.setCookie(url, pair.trim());
			}
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		} else {
			cookieManager.flush();
		}
	}
}
