/*
 * Checks that a topic the logged-in user has already signed disables the sign button. Its signers
 * list loads two signers per page, stops at the end and keeps the same rows on refresh.
 */
package com.telrino.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calverex.htcc.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrino.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignedListActivityTest {
	@Test
	public void signedUserSeesItAndSignersPageToTheEnd() {
		HTCCMainActivity main = AppHarness.login(AppHarness.startMain(), "demo@example.com", "123456");
		SignatureChildActivity sign = AppHarness.openTopic(main, "支持小区垃圾分类");
		assertFalse(sign.findViewById(R.id.btn_sign_or_not).isEnabled());
		sign.findViewById(R.id.tv_signed_list).performClick();
		SignedListActivity list = AppHarness.startNext(sign);
		PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.lv_signed_list);
		// Each signer takes two rows, name then signing time, with the newest first.
		assertEquals("汤姆\n2014-11-09 10:00:00\n莉莉\n2014-11-08 09:30:00\n", PartyChildActivityTest.rows(list));
		AppHarness.pull(lv, PullToRefreshBase.Mode.PULL_FROM_END);
		PartyChildActivityTest.waitRows(list, "演示用户");
		// A further pull from the end finds no more signers, so after settling the three stay and
		// nothing repeats.
		AppHarness.pull(lv, PullToRefreshBase.Mode.PULL_FROM_END);
		AppHarness.settle();
		String all = "汤姆\n2014-11-09 10:00:00\n莉莉\n2014-11-08 09:30:00\n演示用户\n2014-11-08 08:30:00\n";
		assertEquals(all, PartyChildActivityTest.rows(list));
		// Refreshing from the start must give back all three signers, not only the first page.
		AppHarness.pull(lv, PullToRefreshBase.Mode.PULL_FROM_START);
		PartyChildActivityTest.waitRows(list, "演示用户");
		assertEquals(all, PartyChildActivityTest.rows(list));
	}
}
