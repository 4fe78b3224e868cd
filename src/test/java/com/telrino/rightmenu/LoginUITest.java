/*
 * Checks the login screen against AppHarness's server: a good login stores the user, keeps the
 * session cookie and fills the right menu, while bad input is refused on the spot and a wrong
 * password is refused after the server answers.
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

@RunWith(RobolectricTestRunner.class)
public class LoginUITest {
	@Test
	public void loginStoresUserKeepsSessionAndShowsNameInMenu() {
		HTCCMainActivity main = AppHarness.login(AppHarness.startMain(), "demo@example.com", "123456");
		AppHarness.settle();
		assertEquals("1", main.getSharedPreferences("USER_INFOS", Context.MODE_PRIVATE).getString("USER_ID", ""));
		assertEquals("演示用户", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
		// the session cookie went with /user/status: the menu stays logged in
		assertEquals(View.VISIBLE, main.findViewById(R.id.avater_layout_2).getVisibility());
	}

	@Test
	public void refusesBadInputAndWrongPassword() {
		HTCCMainActivity main = AppHarness.startMain();
		RightMenuTest.menu(main).findViewById(R.id.bt_login).performClick();
		LoginUI login = AppHarness.startNext(main);
		// These checks give their toast straight from the click, before any request, so submit's
		// result can be compared at once.
		assertEquals("账号或密码不能为空", submit(login, "demo@example.com", ""));
		assertEquals("邮箱格式不正确", submit(login, "demo@example", "123456"));
		assertEquals("密码不能小于6位,或大于20位", submit(login, "demo@example.com", "12345"));
		assertEquals("密码不能小于6位,或大于20位", submit(login, "demo@example.com", "123456789012345678901"));
		// 20 characters are sent; the server answers 400
		submit(login, "demo@example.com", "12345678901234567890");
		AppHarness.waitFor(() -> "账号或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login leaves the screen open.
		assertFalse(login.isFinishing());
	}

	private static String submit(LoginUI login, String email, String password) {
		((EditText) login.findViewById(R.id.user_e_mail)).setText(email);
		((EditText) login.findViewById(R.id.user_password)).setText(password);
		login.findViewById(R.id.bt_login_second).performClick();
		// When the click shows no toast, this returns one from an earlier call, so the server-side
		// case waits for its own toast instead of using this value.
		return ShadowToast.getTextOfLatestToast();
	}
}
