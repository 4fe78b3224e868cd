/*
 * Checks the registration screen opened from the right menu: a valid form creates a server user,
 * logs them in and finishes into a new main screen, while faulty forms are refused locally and a
 * taken email is refused by the server. open, fill and finish are shared with RightMenuTest, which
 * runs the same form after a QQ sign-in.
 */
package com.telrino.rightmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calverex.htcc.R;
import com.telrino.AppHarness;
import com.telrino.mainui.HTCCMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import forumserver.Store;

@RunWith(RobolectricTestRunner.class)
public class RegistrationUITest {
	static RegistrationUI open(HTCCMainActivity main) {
		RightMenuTest.menu(main).findViewById(R.id.bt_registration).performClick();
		return AppHarness.startNext(main);
	}

	static String fill(RegistrationUI reg, String name, String email, String password, String again) {
		((EditText) reg.findViewById(R.id.registration_user_name)).setText(name);
		((EditText) reg.findViewById(R.id.registration_user_e_mail)).setText(email);
		((EditText) reg.findViewById(R.id.registration_user_password)).setText(password);
		((EditText) reg.findViewById(R.id.registration_user_password_makesure)).setText(again);
		reg.findViewById(R.id.btn_registration).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the registration screen is done and builds the main screen it started. */
	static HTCCMainActivity finish(final RegistrationUI reg) {
		// The screen finishes only after the server's answer, so this waits before taking the main
		// screen it started.
		AppHarness.waitFor(() -> reg.isFinishing());
		return AppHarness.showMain(AppHarness.startNext(reg));
	}

	@Test
	public void registerLogsInAndRestartsMain() {
		RegistrationUI reg = open(AppHarness.startMain());
		fill(reg, "小明", "ming@example.com", "secret1", "secret1");
		HTCCMainActivity main = finish(reg);
		AppHarness.settle();
		Store.User u = AppHarness.SERVER.store.userByEmail("ming@example.com");
		// The server keeps the password exactly as typed.
		assertEquals("secret1", u.password);
		assertEquals(String.valueOf(u.id), main.getSharedPreferences("USER_INFOS", Context.MODE_PRIVATE).getString("USER_ID", ""));
		assertEquals("小明", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.avater_layout_2).getVisibility());
	}

	@Test
	public void refusesBadInputAndTakenEmail() {
		RegistrationUI reg = open(AppHarness.startMain());
		// Each fill has a single fault, and its toast appears straight from the click, before any
		// request.
		assertEquals("账号,用戶名或密码不能为空", fill(reg, "", "ming@example.com", "secret1", "secret1"));
		assertEquals("邮箱格式不正确", fill(reg, "小明", "ming.example.com", "secret1", "secret1"));
		assertEquals("两次密码不一致", fill(reg, "小明", "ming@example.com", "secret1", "secret2"));
		assertEquals("密码不能小于6位,或大于20位", fill(reg, "小明", "ming@example.com", "12345", "12345"));
		// This email passes every local check, so the refusal can only come from the server.
		fill(reg, "小明", "lily@example.com", "secret1", "secret1");
		AppHarness.waitFor(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		// Three users are expected, so neither the local refusals nor the taken email may add one.
		assertEquals(3, AppHarness.SERVER.store.users.size());
	}
}
