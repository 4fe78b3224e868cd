/*
 * Drives the party sign-up list from a party topic opened without logging in. The list pages to
 * its end, then the host password switches the rows from sign-up times to phone numbers, and later
 * loads and refreshes keep the phone numbers.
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
public class PartyListActivityTest {
	@Test
	public void joinedListPagesToTheEndAndHostPasswordShowsPhones() {
		PartyChildActivity party = AppHarness.openTopic(AppHarness.startMain(), "周六城市骑行活动");
		party.findViewById(R.id.btn_sign_or_not).performClick();
		PartyListActivity list = AppHarness.startNext(party);
		PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.lv_signed_list);
		// The first page holds two signers, each shown as a name row followed by its sign-up time.
		assertEquals("演示用户\n2014-11-06 11:00:00\n汤姆\n2014-11-06 10:30:00\n", PartyChildActivityTest.rows(list));
		AppHarness.pull(lv, PullToRefreshBase.Mode.PULL_FROM_END);
		PartyChildActivityTest.waitRows(list, "莉莉");
		// A second pull from the end finds nothing more, so after settling the three signers stay
		// as they were.
		AppHarness.pull(lv, PullToRefreshBase.Mode.PULL_FROM_END);
		AppHarness.settle();
		assertEquals("演示用户\n2014-11-06 11:00:00\n汤姆\n2014-11-06 10:30:00\n莉莉\n2014-11-06 09:00:00\n",
				PartyChildActivityTest.rows(list));

		list.findViewById(R.id.tv_admin).performClick();
		// A wrong password must bring the error toast and must leave no phone number in the rows,
		// which is checked through the prefix all the phones share.
		PartyChildActivityTest.send(list, "host12");
		AppHarness.assertTold(lv.getRefreshableView());
		AppHarness.waitToast("密码错误");
		assertFalse(PartyChildActivityTest.rows(list).contains("138"));
		PartyChildActivityTest.send(list, "host123");
		PartyChildActivityTest.waitRows(list, "13800000002");
		String phones = "演示用户\n13800000001\n汤姆\n13800000003\n莉莉\n13800000002\n";
		assertEquals(phones, PartyChildActivityTest.rows(list));
		// Loading more and refreshing from the start both keep host mode, so the rows still show
		// phones and not times.
		AppHarness.pull(lv, PullToRefreshBase.Mode.PULL_FROM_END);
		AppHarness.settle();
		assertEquals(phones, PartyChildActivityTest.rows(list));
		AppHarness.pull(lv, PullToRefreshBase.Mode.PULL_FROM_START);
		PartyChildActivityTest.waitRows(list, "13800000002");
		assertEquals(phones, PartyChildActivityTest.rows(list));
	}
}
