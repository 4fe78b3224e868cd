/*
 * Walks a logged-in user through the settings screen opened from the right menu: the version text,
 * the about page in a web view, the feedback toast from the FeedbackAgent stub, the update check
 * and logging out. Logging out clears the local user at once, ends the server session and the
 * cookie store afterwards, and returns result code 20, which the main screen answers by showing
 * the logged-out avatar layout.
 */
package com.telrino.rightmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calverex.htcc.R;
import com.telrino.AppHarness;
import com.telrino.mainui.HTCCMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Test
	public void settingsShowVersionAboutFeedbackUpdateAndLogOut() {
		HTCCMainActivity main = AppHarness.login(AppHarness.startMain(), "demo@example.com", "123456");
		RightMenuTest.menu(main).findViewById(R.id.bt_setting).performClick();
		// The intent is peeked, not taken, so it is still there for startNext and can later carry
		// the result back.
		ShadowActivity.IntentForResult open = shadowOf(main).peekNextStartedActivityForResult();
		SettingActivity setting = AppHarness.startNext(main);
		assertEquals("V1.0", ((TextView) setting.findViewById(R.id.tv_version)).getText().toString());

		setting.findViewById(R.id.about).performClick();
		RightMenuWebView about = AppHarness.startNext(setting);
		assertEquals("关于", ((TextView) about.findViewById(R.id.right_menu_webview_text)).getText().toString());
		assertEquals("http://bbs.forum.example/topic/appabout",
				shadowOf((WebView) about.findViewById(R.id.right_menu_webview)).getLastLoadedUrl());
		setting.findViewById(R.id.user_feedback).performClick();
		assertEquals("反馈服务暂不可用", ShadowToast.getTextOfLatestToast());
		setting.findViewById(R.id.bt_check_update).performClick();

		assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_exit_layout).getVisibility());
		setting.findViewById(R.id.btn_exit).performClick();
		assertEquals(20, shadowOf(setting).getResultCode());
		assertTrue(setting.isFinishing());
		assertTrue(main.getSharedPreferences("USER_INFOS", Context.MODE_PRIVATE).getAll().isEmpty());
		// The server session and the stored cookies go away only after the logout request
		// completes, hence the wait.
		AppHarness.waitFor(() -> AppHarness.SERVER.store.sessions.isEmpty()
				&& main.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE).getAll().isEmpty());
		// Delivers code 20 to the main screen, which then shows the logged-out layout.
		shadowOf(main).receiveResult(open.intent, 20, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.avater_layout).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.avater_layout_2).getVisibility());
	}
}
