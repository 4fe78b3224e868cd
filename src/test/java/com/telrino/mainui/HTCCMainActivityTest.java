/*
 * Drives the main screen's tab bar and title. Each radio button switches the TabHost to the tab
 * with its tag, and the header title follows that switch. The user-centre button reveals the side
 * menu fragment, which is hidden at start.
 */
package com.telrino.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calverex.htcc.R;
import com.telrino.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTCCMainActivityTest {
	@Test
	public void tabsSwitchTitleAndUserCentreOpensRightMenu() {
		HTCCMainActivity main = AppHarness.startMain();
		TextView title = (TextView) main.findViewById(R.id.tv_tittle_main);
		// Before any click the mine tab is current, so the title starts out as that tab's string.
		assertEquals("mine", main.getTabHost().getCurrentTabTag());
		assertEquals(main.getString(R.string.my_talk), title.getText().toString());

		main.findViewById(R.id.rbtn_rank).performClick();
		assertEquals("rank", main.getTabHost().getCurrentTabTag());
		assertEquals(main.getString(R.string.rank), title.getText().toString());
		main.findViewById(R.id.rbtn_test).performClick();
		assertEquals("test", main.getTabHost().getCurrentTabTag());
		assertEquals(main.getString(R.string.test), title.getText().toString());

		// Checking that the menu is hidden first proves that the button click is what shows it.
		assertFalse(main.findViewById(R.id.left_menu_fragment).isShown());
		main.findViewById(R.id.btn_usercenter).performClick();
		assertTrue(main.findViewById(R.id.left_menu_fragment).isShown());
	}
}
