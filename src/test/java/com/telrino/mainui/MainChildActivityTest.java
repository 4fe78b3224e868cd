/*
 * Checks that a web-link topic loads its share page into the WebView, and that the session cookie
 * is present for that page only after login.
 */
package com.telrino.mainui;

import static com.telrino.mainui.VoteChildActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.calverex.htcc.R;
import com.telrino.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainChildActivityTest {
	/**
	 * The path and query the topic links to; it is appended to the server host to form the
	 * expected URL.
	 */
	static final String PAGE = "/share/13?v=7.0.3&sv=1.0&dev=1";

	@Test
	public void webTopicLoadsItsLinkWithTheSession() {
		MainChildActivity web = AppHarness.openTopic(AppHarness.login(AppHarness.startMain(), "demo@example.com", "123456"), "论坛使用说明");
		String url = shadowOf((WebView) web.findViewById(R.id.main_child_webview)).getLastLoadedUrl();
		assertEquals(AppHarness.SERVER.host() + PAGE, url);
		// After login the cookie manager holds a sid cookie for the loaded URL, so the page is
		// requested with the session.
		assertTrue(CookieManager.getInstance().getCookie(url).startsWith("sid="));
		click(web, R.id.btn_share, "分享成功");
	}

	@Test
	public void withoutLoginTheWebViewHasNoCookies() {
		HTCCMainActivity main = AppHarness.startMain();
		// A cookie is planted before the topic opens; without a login, opening the topic must
		// leave no cookie for the page, so the planted one has to be removed.
		CookieManager.getInstance().setCookie(AppHarness.SERVER.host(), "sid=left-over");
		AppHarness.openTopic(main, "论坛使用说明");
		assertNull(CookieManager.getInstance().getCookie(AppHarness.SERVER.host() + PAGE));
	}
}
