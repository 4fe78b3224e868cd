/*
 * Checks the test tab. It shows today's test with its taker count, its accurate and inaccurate
 * counts, and a bar for the accurate share, plus the button that starts the test and the history
 * of older tests. reload changes the counts in the server's data and restarts the tab, so the bar
 * can be checked against chosen numbers.
 */
package com.telrino.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calverex.htcc.R;
import com.google.gson.JsonObject;
import com.telrino.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	private static String text(TestActivity test, int id) {
		return ((TextView) test.findViewById(id)).getText().toString();
	}

	private static int bar(TestActivity test) {
		return ((SeekBar) test.findViewById(R.id.seekbar_proportion)).getProgress();
	}

	/** The test tab of a fresh start, once today's test has come. */
	private static TestActivity testTab() {
		HTCCMainActivity main = AppHarness.startMain();
		main.findViewById(R.id.rbtn_test).performClick();
		final TestActivity test = (TestActivity) AppHarness.startCurrentTab(main);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return test.findViewById(R.id.loading_layout_test).getVisibility() == View.GONE;
			}
		});
		return test;
	}

	/** The server's today's test gets these counts; the screen fetches its detail again and shows them. */
	private static void reload(final TestActivity test, final int nice, final int amiss) {
		AppHarness.SERVER.reset();
		// Entry 1 of the seed's tests is today's test, the one the tab shows. reset comes first so
		// that the counts set after it are what the fetch reads.
		JsonObject today = AppHarness.SERVER.store.seed.getAsJsonArray("tests").get(1).getAsJsonObject();
		today.addProperty("nice", nice);
		today.addProperty("amiss", amiss);
		test.onRestart();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both counts are compared as one string, so the wait ends only when the tab shows
				// the new pair.
				return (text(test, R.id.tv_accurate_num) + "/" + text(test, R.id.tv_inaccurate_num)).equals(nice + "/" + amiss);
			}
		});
	}

	@Test
	public void todaysTestCountsBarAndHistory() {
		TestActivity test = testTab();
		assertEquals("测测你的压力指数", text(test, R.id.tv_test_detail_title));
		assertEquals("12人测过", text(test, R.id.tv_test_user_join_num));
		assertEquals("内容：回答四个问题，看看最近的你压力有多大。", text(test, R.id.tv_test_before_content));
		assertFalse(test.findViewById(R.id.tv_test_before_my_result).isShown());
		assertEquals("6", text(test, R.id.tv_accurate_num));
		assertEquals("2", text(test, R.id.tv_inaccurate_num));
		// 6 accurate out of 6 + 2 gives 6 * 100 / 8 = 75.
		assertEquals(75, bar(test));

		test.findViewById(R.id.btn_do_test_now).performClick();
		Intent today = shadowOf(test).getNextStartedActivity();
		// The test id is passed as a string extra.
		assertEquals("2", today.getStringExtra("testid"));
		assertEquals("测测你的压力指数", today.getStringExtra("title"));

		// an older test not taken yet opens to be taken
		ListView history = (ListView) test.findViewById(R.id.lv_test_history);
		assertEquals(1, history.getCount());
		assertEquals("1. 你是哪种性格的人？", ((TextView) history.getChildAt(0)).getText().toString());
		shadowOf(history).performItemClick(0);
		final SubTestActivity sub = AppHarness.startNext(test);
		// An older test not yet taken opens with hasTested false, so its questions load instead of
		// a result.
		assertFalse(sub.getIntent().getBooleanExtra("hasTested", false));
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppHarness.texts(sub.getWindow().getDecorView()).contains("周末你更愿意？");
			}
		});
		assertTrue(AppHarness.texts(sub.getWindow().getDecorView()).contains("你是哪种性格的人？"));
	}

	@Test
	public void barIsTheAccurateShare() {
		TestActivity test = testTab();
		reload(test, 0, 0);
		// With no ratings at all, the bar sits in the middle at 50.
		assertEquals(50, bar(test));
		reload(test, 0, 3);
		assertEquals(0, bar(test));
		reload(test, 4, 0);
		assertEquals(100, bar(test));
		reload(test, 2, 1);
		// 2 of 3 gives 66.6, which the integer progress shows as 66.
		assertEquals(66, bar(test));
	}
}
