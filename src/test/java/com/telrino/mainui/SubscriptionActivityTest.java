/*
 * Tests the subscription screen, whose category list on the left chooses the modules shown on the
 * right; category 0 holds the user's own subscriptions. open, list, row and shown are shared with
 * the search screen's tests. row lays a list out at a fixed size so its rows exist as child views,
 * and shown reads their texts. Subscribing and cancelling are checked both on screen and in the
 * server's store, including after the server has lost the session, and opening the screen without
 * login must be refused.
 */
package com.telrino.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.calverex.htcc.R;
import com.telrino.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
	/** Logs in and opens the subscription screen from the title bar; waits for its lists. */
	static SubscriptionActivity open(String email, String password) {
		HTCCMainActivity main = AppHarness.login(AppHarness.startMain(), email, password);
		main.findViewById(R.id.btn_subscription).performClick();
		final SubscriptionActivity sub = AppHarness.startNext(main);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The category list has children only once its data has arrived and it has been
				// laid out.
				return list(sub, R.id.lv_subscription_category).getChildCount() > 0;
			}
		});
		return sub;
	}

	static ListView list(android.app.Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Row pos of a list, laid out as on screen. */
	static View row(ListView lv, int pos) {
		// Lists aren't laid out on their own in these tests. Measuring and laying out at 480 by
		// 1600 creates the row views, and getChildAt then matches the position while the list sits
		// at its top.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 1600);
		return lv.getChildAt(pos);
	}

	/** The texts a list shows once laid out. */
	static String shown(ListView lv) {
		// Called only for its layout side effect.
		row(lv, 0);
		return AppHarness.texts(lv);
	}

	@Test
	public void categoriesAndSubscribeCancelChangeServer() {
		SubscriptionActivity sub = open("demo@example.com", "123456");
		ListView cats = list(sub, R.id.lv_subscription_category), mods = list(sub, R.id.lv_subscription_category_detail);
		assertEquals("我的订阅\n生活\n科技\n娱乐\n体育\n", shown(cats));
		assertEquals("美食\n1人订阅\n取消订阅\n数码\n1人订阅\n取消订阅\n", shown(mods));

		cats.performItemClick(row(cats, 1), 1, 0);
		final String life = "美食\n1人订阅\n取消订阅\n旅行\n1人订阅\n订阅\n";
		assertEquals(life, shown(mods));
		// the session gone on the server: a refused subscribe or cancel shows the row as it was
		Map<String, Integer> sessions = new HashMap<String, Integer>(AppHarness.SERVER.store.sessions);
		AppHarness.SERVER.store.sessions.clear();
		row(mods, 1).findViewById(R.id.btn_subscription).performClick();
		AppHarness.waitToast(sub.getString(R.string.bad_network));
		// A refused subscribe shows the network error and leaves the row as it was.
		assertEquals(life, shown(mods));
		row(mods, 0).findViewById(R.id.tv_subscription_cancel).performClick();
		// The cancel may change the row before the refusal comes back, so the test waits for the
		// row to return to its old state.
		AppHarness.waitFor(() -> life.equals(shown(mods)));
		AppHarness.SERVER.store.sessions.putAll(sessions);
		row(mods, 1).findViewById(R.id.btn_subscription).performClick();
		AppHarness.waitToast("订阅成功");
		row(mods, 0).findViewById(R.id.tv_subscription_cancel).performClick();
		AppHarness.waitToast("取消订阅成功");
		// Module 2 is added and module 1 removed: [1, 3] becomes [1, 3, 2], then [3, 2]. Module 2
		// now has two subscribers.
		assertEquals(Arrays.asList(3, 2), AppHarness.SERVER.store.users.get(1).modules);
		assertEquals(2, AppHarness.SERVER.store.subscribers(2));

		cats.performItemClick(row(cats, 0), 0, 0);
		// Category 0 now lists the remaining subscriptions, modules 3 and 2.
		assertEquals("数码\n1人订阅\n取消订阅\n旅行\n1人订阅\n取消订阅\n", shown(mods));
		sub.findViewById(R.id.tv_subscription_finish).performClick();
		assertTrue(sub.isFinishing());
	}

	@Test
	public void subscribingNeedsLogin() {
		HTCCMainActivity main = AppHarness.startMain();
		main.findViewById(R.id.btn_subscription).performClick();
		assertEquals("还没登录，先去登录吧", ShadowToast.getTextOfLatestToast());
		assertTrue(main.findViewById(R.id.left_menu_fragment).isShown());
		AppHarness.tab.findViewById(R.id.btn_add_subscribe).performClick();
		// The add button on the tab is refused with a second toast, and neither screen starts
		// anything.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(shadowOf(AppHarness.tab).getNextStartedActivity());

		// logged in without subscriptions: the Mine tab's add button opens the screen with the empty hint
		main = AppHarness.login(main, "tom@example.com", "654321");
		AppHarness.tab.findViewById(R.id.btn_add_subscribe).performClick();
		final SubscriptionActivity sub = AppHarness.startNext(AppHarness.tab);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sub.findViewById(R.id.tv_subcription_none_hint).isShown();
			}
		});

		// the session gone on the server: its message is shown
		AppHarness.SERVER.reset();
		main.findViewById(R.id.btn_subscription).performClick();
		AppHarness.startNext(main);
		AppHarness.waitToast("请先登录");
	}
}
