/*
 * Exercises the right-hand menu of the main screen against AppHarness's server: a stored user
 * whose session the server rejects, cache clearing and avatar upload, QQ and Weibo sign-in, and
 * binding those accounts. menu opens the menu and is also used by the login, registration and
 * setting tests; user and bind read the USER_INFOS and BIND_STATUS preferences the app writes.
 * Several steps wait on the server's asynchronous answers through AppHarness.waitFor or
 * waitStarted.
 */
package com.telrino.rightmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.calverex.htcc.R;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.telrino.AppHarness;
import com.telrino.mainui.HTCCMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import forumserver.Store;

@RunWith(RobolectricTestRunner.class)
public class RightMenuTest {
	/** Opens the right menu as the user centre button does. */
	static HTCCMainActivity menu(HTCCMainActivity main) {
		main.findViewById(R.id.btn_usercenter).performClick();
		AppHarness.settle();
		return main;
	}

	static SharedPreferences user(Context c) {
		return c.getSharedPreferences("USER_INFOS", Context.MODE_PRIVATE);
	}

	@Test
	public void storedUserWithoutSessionIsLoggedOutBy401() {
		// A user left in preferences without a session cookie: the status request gets 401, and
		// the app clears USER_ID and shows the logged-out avatar layout.
		user(RuntimeEnvironment.getApplication()).edit().putString("E_MAIL", "demo@example.com")
				.putString("USER_ID", "1").putString("USER_NAME", "演示用户").commit();
		HTCCMainActivity main = AppHarness.startMain();
		AppHarness.waitFor(() -> main.findViewById(R.id.avater_layout).getVisibility() == View.VISIBLE);
		assertEquals("", user(main).getString("USER_ID", ""));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.avater_layout_2).getVisibility());
	}

	@Test
	public void showsUserClearsCacheAndUploadsPickedAvatar() throws Exception {
		HTCCMainActivity main = AppHarness.login(AppHarness.startMain(), "demo@example.com", "123456");
		MemoryCacheAware<String, Bitmap> cache = ImageLoader.getInstance().getMemoryCache();
		// Waits until the image loader has cached a bitmap, so an empty cache after clearing
		// proves the clear did something.
		AppHarness.waitFor(() -> !cache.keys().isEmpty());
		menu(main).findViewById(R.id.clear_mermory).performClick();
		assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(cache.keys().isEmpty());

		// picker cancelled: its output file stays empty
		main.findViewById(R.id.iv_user_avatar).performClick();
		// A cancelled pick with no data is handed back to the activity as its result.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("更换头像失败", ShadowToast.getTextOfLatestToast());

		// a picked picture: the crop writes it into the file the app named
		main.findViewById(R.id.iv_user_avatar).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The path is relative to the working directory the tests run in.
		byte[] png = Files.readAllBytes(new File("stubs/server/img/red.png").toPath());
		Files.write(new File(out.getPath()).toPath(), png);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(out));
		Store.User demo = AppHarness.SERVER.store.userByEmail("demo@example.com");
		// stored, and loaded into the menu's avatar from the new URL
		AppHarness.waitFor(() -> AppHarness.SERVER.img(demo.avatar).equals(user(main).getString("AVATAR", ""))
				&& !MemoryCacheUtil.findCachedBitmapsForImageUri(user(main).getString("AVATAR", ""), cache).isEmpty());
		assertTrue(Arrays.equals(png, AppHarness.SERVER.imageBytes(demo.avatar)));
	}

	@Test
	public void qqAndWeiboNewUserSignsUpThenLogsInWithSameToken() {
		HTCCMainActivity main = menu(AppHarness.startMain());
		main.findViewById(R.id.bt_login_by_qq).performClick();
		// The next screen is started asynchronously, so waitStarted polls for it before startNext
		// takes it.
		RegistrationUI reg = AppHarness.startNext(waitStarted(main));
		assertEquals("补充信息", ((TextView) reg.findViewById(R.id.tv_titlebar_textcontent)).getText().toString());
		String token = reg.getIntent().getStringExtra("token");
		RegistrationUITest.fill(reg, "企鹅", "qq@example.com", "secret1", "secret1");
		main = RegistrationUITest.finish(reg);
		Store.User u = AppHarness.SERVER.store.userByEmail("qq@example.com");
		// The server keeps the token from the registration intent under the key qq.
		assertEquals(token, u.oauth.get("qq"));
		assertEquals(String.valueOf(u.id), user(main).getString("USER_ID", ""));

		// logged out on this device, the same QQ account logs straight in
		user(main).edit().clear().commit();
		// A new main screen is built, so it starts from the cleared preferences.
		main = menu(AppHarness.showMain(Robolectric.buildActivity(HTCCMainActivity.class).setup().get()));
		main.findViewById(R.id.bt_login_by_qq).performClick();
		// The stub Tencent gives the same token for the same app id, so the known account goes
		// straight to a main screen with no registration form.
		HTCCMainActivity again = AppHarness.showMain(AppHarness.startNext(waitStarted(main)));
		assertEquals(String.valueOf(u.id), user(again).getString("USER_ID", ""));

		menu(again).findViewById(R.id.bt_login_by_weibo).performClick();
		reg = AppHarness.startNext(waitStarted(again));
		// A new Weibo account gets the registration form, marked with the type sina.
		assertEquals("sina", reg.getIntent().getStringExtra("type"));
	}

	@Test
	public void bindAndUnbindQqAndWeiboFromCheckboxes() {
		HTCCMainActivity main = AppHarness.login(AppHarness.startMain(), "demo@example.com", "123456");
		Store.User demo = AppHarness.SERVER.store.userByEmail("demo@example.com");
		menu(main).findViewById(R.id.cb_qq_bind_status).performClick();
		main.findViewById(R.id.cb_sina_bind_status).performClick();
		// Both binds must reach the server and be recorded as 1 in BIND_STATUS.
		AppHarness.waitFor(() -> demo.oauth.size() == 2 && bind(main).getInt("qq", -1) == 1 && bind(main).getInt("sina", -1) == 1);
		main.findViewById(R.id.cb_qq_bind_status).performClick();
		// A second click on the QQ box unbinds it, which leaves only sina on the server.
		AppHarness.waitFor(() -> bind(main).getInt("qq", -1) == 0);
		assertEquals("[sina]", demo.oauth.keySet().toString());
		assertEquals("已取消绑定", ShadowToast.getTextOfLatestToast());
	}

	static SharedPreferences bind(Context c) {
		return c.getSharedPreferences("BIND_STATUS", Context.MODE_PRIVATE);
	}

	static Activity waitStarted(Activity from) {
		AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return from;
	}
}
