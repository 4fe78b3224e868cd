/*
 * Tests the party topic page and its sign-up list. The party page shows likes, the sign-up count
 * and comments. Its sign-up button opens PartyListActivity, where sending a phone number joins the
 * party. Leaving that list returns result code 10, and the data it carries updates the party page.
 * The helpers poll screen text, because every server reply arrives asynchronously.
 */
package com.telrino.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calverex.htcc.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrino.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PartyChildActivityTest {
	/** The texts of a list screen's rows, from its adapter. */
	static String rows(Activity screen) {
		ListView lv = ((PullToRefreshListView) screen.findViewById(R.id.lv_signed_list)).getRefreshableView();
		ListAdapter adapter = lv.getAdapter();
		StringBuilder out = new StringBuilder();
		// Header and footer views are skipped by limiting the adapter positions, so only data rows
		// are joined; with no data rows the result is empty.
		for (int i = lv.getHeaderViewsCount(); i < adapter.getCount() - lv.getFooterViewsCount(); i++)
			out.append(AppHarness.texts(adapter.getView(i, null, lv)));
		return out.toString();
	}

	static void waitRows(final Activity screen, final String text) {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Matching with contains lets the wait succeed as soon as any row holds the text.
				return rows(screen).contains(text);
			}
		});
	}

	static void waitText(final Activity screen, final int id, final String text) {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) screen.findViewById(id)).getText().toString());
			}
		});
	}

	/** Types into the party list's input and taps its button. */
	static void send(Activity list, String input) {
		((EditText) list.findViewById(R.id.et_party_phone_or_password)).setText(input);
		list.findViewById(R.id.btn_join_party).performClick();
	}

	@Test
	public void partyPageLikeJoinAndCountBack() {
		HTCCMainActivity main = AppHarness.login(AppHarness.startMain(), "demo@example.com", "123456");
		PartyChildActivity party = AppHarness.openTopic(main, "周末包饺子聚会");
		String page = AppHarness.texts(party.getWindow().getDecorView());
		assertTrue(page, page.contains("0人报名") && page.contains("我要报名") && page.contains("1评论") && page.contains("我带韭菜馅"));
		party.findViewById(R.id.btn_zan).performClick();
		// The like count is awaited first; after that the liker line holds the demo user's name.
		waitText(party, R.id.tv_zan_count, "1");
		assertEquals("演示用户  ", ((TextView) party.findViewById(R.id.tv_zan_user)).getText().toString());

		party.findViewById(R.id.btn_sign_or_not).performClick();
		PartyListActivity list = AppHarness.startNext(party);
		send(list, "13912345678");
		// The count on the list screen changes first. A pull from the start then reloads the rows,
		// so the new sign-up appears among them.
		waitText(list, R.id.tv_signed_count, "1");
		AppHarness.pull((PullToRefreshListView) list.findViewById(R.id.lv_signed_list), PullToRefreshBase.Mode.PULL_FROM_START);
		waitRows(list, "演示用户");

		list.findViewById(R.id.btn_titlebar_left).performClick();
		// Robolectric does not deliver the result to the party screen, so the test passes the
		// list's result code and intent to it by hand.
		assertEquals(10, shadowOf(list).getResultCode());
		shadowOf(party).receiveResult(list.getIntent(), 10, shadowOf(list).getResultIntent());
		// The returned data makes the page show one sign-up and disable its sign-up button.
		assertEquals("1人报名", ((TextView) party.findViewById(R.id.tv_signed_count)).getText().toString());
		assertFalse(party.findViewById(R.id.btn_sign_or_not).isEnabled());

		// the list link still opens in join mode: the server refuses a second sign-up
		party.findViewById(R.id.tv_signed_list).performClick();
		send(AppHarness.startNext(party), "13912345678");
		// The refusal arrives as a toast from the list screen that was just started.
		AppHarness.waitToast("您已经报名了");
	}

	@Test
	public void joinNeedsLoginAndAPhoneNumber() {
		HTCCMainActivity main = AppHarness.startMain();
		PartyChildActivity party = AppHarness.openTopic(main, "周末包饺子聚会");
		party.findViewById(R.id.btn_sign_or_not).performClick();
		// Logged out, the list still opens, but sending gets the login toast.
		send(AppHarness.startNext(party), "13912345678");
		AppHarness.waitToast("请先登录");

		party = AppHarness.openTopic(AppHarness.login(main, "demo@example.com", "123456"), "周末包饺子聚会");
		party.findViewById(R.id.btn_sign_or_not).performClick();
		PartyListActivity list = AppHarness.startNext(party);
		// A malformed number is refused with a toast.
		send(list, "12ab");
		AppHarness.waitToast("请输入正确的手机号");
		// After the refusal, the signed count stays 0 and the join button's tag stays "0".
		assertEquals("0", ((TextView) list.findViewById(R.id.tv_signed_count)).getText().toString());
		assertEquals("0", list.findViewById(R.id.btn_join_party).getTag());
	}
}
