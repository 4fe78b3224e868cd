/*
 * Tests the subscription search screen opened from the subscription screen. Typing filters
 * modules, and subscribing or cancelling there changes the server's store. The subscription screen
 * shows those changes once restarted. The search field holds the open screen so that type can set
 * its input and read the results back.
 */
package com.telrino.mainui;

import static com.telrino.mainui.SubscriptionActivityTest.list;
import static com.telrino.mainui.SubscriptionActivityTest.row;
import static com.telrino.mainui.SubscriptionActivityTest.shown;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.calverex.htcc.R;
import com.telrino.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SubscripSearchActivityTest {
	private SubscripSearchActivity search;

	private SubscripSearchActivity open(SubscriptionActivity sub) {
		sub.findViewById(R.id.btn_subscription_search).performClick();
		return search = AppHarness.startNext(sub);
	}

	private String type(String input) {
		((EditText) search.findViewById(R.id.et_search_input)).setText(input);
		return shown(list(search, R.id.lv_search_result));
	}

	@Test
	public void searchSubscribesAndSubscriptionScreenFollows() {
		final SubscriptionActivity sub = SubscriptionActivityTest.open("demo@example.com", "123456");
		final ListView cats = list(sub, R.id.lv_subscription_category), mods = list(sub, R.id.lv_subscription_category_detail);
		cats.performItemClick(row(cats, 1), 1, 0);
		open(sub);
		ListView results = list(search, R.id.lv_search_result);
		// Latin letters match the initials of a title.
		assertEquals("电影\n1人订阅\n订阅\n", type("dy"));
		row(results, 0).findViewById(R.id.btn_subscription).performClick();
		AppHarness.waitToast("订阅成功");
		assertEquals("电影\n1人订阅\n取消订阅\n", type("电"));
		assertEquals("数码\n1人订阅\n取消订阅\n", type("sm"));
		row(results, 0).findViewById(R.id.tv_subscription_cancel).performClick();
		AppHarness.waitToast("取消订阅成功");
		// The user's module list goes from [1, 3] to [1, 3, 4] on the subscribe and then to [1, 4]
		// on the cancel.
		assertEquals(Arrays.asList(1, 4), AppHarness.SERVER.store.users.get(1).modules);

		// back on the subscription screen: refetched, category 0 shown and its rows cancel there
		search.findViewById(R.id.tv_subscrip_search_cancel).performClick();
		sub.onRestart();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 电影 now counts two subscribers and appears under category 0 after 美食.
				return shown(mods).startsWith("美食\n1人订阅\n取消订阅\n电影\n2人订阅");
			}
		});
		row(mods, 1).findViewById(R.id.tv_subscription_cancel).performClick();
		// The row leaves the list at once, while the server's list, down to [1], is waited for
		// separately.
		assertEquals("美食\n1人订阅\n取消订阅\n", shown(mods));
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Arrays.asList(1).equals(AppHarness.SERVER.store.users.get(1).modules);
			}
		});
	}

	@Test
	public void chineseMatchesTitlesOtherInputMatchesInitials() {
		open(SubscriptionActivityTest.open("demo@example.com", "123456"));
		assertEquals("电影\n1人订阅\n订阅\n", type("影"));
		// Matching ignores case, and S is among the initials of both titles shown.
		assertEquals("美食\n1人订阅\n取消订阅\n数码\n1人订阅\n取消订阅\n", type("S"));
		assertEquals("NBA\n0人订阅\n订阅\n", type("NBA"));
		// Mixed Chinese and Latin input matches nothing, and so does a full spelling rather than
		// initials.
		assertEquals("", type("美s"));
		assertEquals("", type("ying"));
	}
}
