/*
 * Takes personality tests from the test tab. testTab opens the tab, logged in or not, and waits
 * for the loading layout to go; takeToday starts today's test; answer taps an option on whichever
 * pager page is current. The tests check progress, page moves, going back, submitting, rating the
 * result, sharing, and how the tab reflects a taken test. Opening an earlier result skips the
 * questions.
 */
package com.telrino.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calverex.htcc.R;
import com.telrino.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SubTestActivityTest {
	/**
	 * Option buttons A to D in order, indexed by answer's option argument.
	 */
	private static final int[] OPTIONS = { R.id.rb_test_option_a, R.id.rb_test_option_b, R.id.rb_test_option_c, R.id.rb_test_option_d };

	/** The test tab (of demo when login is set), once today's test has come. */
	private static TestActivity testTab(boolean login) {
		HTCCMainActivity main = AppHarness.startMain();
		if (login)
			main = AppHarness.login(main, "demo@example.com", "123456");
		main.findViewById(R.id.rbtn_test).performClick();
		TestActivity test = (TestActivity) AppHarness.startCurrentTab(main);
		waitGone(test, R.id.loading_layout_test);
		return test;
	}

	private static SubTestActivity takeToday(TestActivity test) {
		test.findViewById(R.id.btn_do_test_now).performClick();
		SubTestActivity sub = AppHarness.startNext(test);
		waitGone(sub, R.id.loading_layout_test);
		return sub;
	}

	private static void waitGone(final Activity a, final int id) {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends only when the layout is GONE; INVISIBLE does not count.
				return a.findViewById(id).getVisibility() == View.GONE;
			}
		});
	}

	private static void waitText(final Activity a, final int id, final String part) {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).contains(part);
			}
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int page(SubTestActivity sub) {
		return ((ViewPager) sub.findViewById(R.id.viewpager_test_doing)).getCurrentItem();
	}

	/** Taps an option (0 = A) of the question the pager shows. */
	private static void answer(SubTestActivity sub, int option) {
		ViewPager pager = (ViewPager) sub.findViewById(R.id.viewpager_test_doing);
		// The pager holds more than one page as children, each with its own A to D buttons. The
		// page on screen is therefore found by the position tag its button carries, not by child
		// index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(OPTIONS[option]);
			if (Integer.valueOf(pager.getCurrentItem()).equals(button.getTag(R.id.test_option_position))) {
				button.performClick();
				return;
			}
		}
		// Reached when no child's button is tagged with the current position.
		throw new AssertionError("question " + pager.getCurrentItem() + " not shown");
	}

	/** Submits; the result view fades in once the question view has faded out (600 ms). */
	private static void submit(SubTestActivity sub, String result) {
		sub.findViewById(R.id.btn_submit_test_result).performClick();
		waitText(sub, R.id.tv_test_done_result_content, result);
		// The fade runs for 600 ms on the main looper, so idling that long lets the views reach
		// their end state before isShown is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(sub.findViewById(R.id.include_test_done).isShown());
		assertFalse(sub.findViewById(R.id.include_test_doing).isShown());
	}

	@Test
	public void takeTodaysTestRateItAndShare() {
		TestActivity test = testTab(true);
		SubTestActivity sub = takeToday(test);
		assertEquals("测测你的压力指数", text(sub, R.id.tv_test_doing_title));
		assertEquals("0/4", text(sub, R.id.tv_test_complete_percent));
		// scores 1 + 2 + 0 + 1 = 4: the outcome from 3 on
		answer(sub, 1);
		// Answering moves the pager on to the next question.
		assertEquals(1, page(sub));
		answer(sub, 2);
		answer(sub, 0);
		answer(sub, 1);
		submit(sub, "有些压力，记得劳逸结合。");

		sub.findViewById(R.id.tv_test_result_inaccurate).performClick();
		// The inaccurate count becomes 3 and the accurate rating is no longer clickable, so a
		// result takes only one rating.
		waitText(sub, R.id.tv_test_result_inaccurate, "3人和你一样认为测试不准确");
		assertFalse(sub.findViewById(R.id.tv_test_result_accurate).isClickable());

		sub.findViewById(R.id.btn_test_done_invite_friends).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Sharing shows a success toast and closes the test screen.
		assertTrue(sub.isFinishing());

		// back on the tab: taken, with the result, one more taker and the new share 6 / (6 + 3)
		test.onRestart();
		// One more taker is counted: 12 before, 13 now.
		waitText(test, R.id.tv_test_user_join_num, "13人测过");
		assertTrue(test.findViewById(R.id.tv_test_before_my_result).isShown());
		assertEquals("有些压力，记得劳逸结合。", text(test, R.id.tv_test_before_content));
		assertEquals(test.getString(R.string.do_test_again), text(test, R.id.btn_do_test_now));
		// 6 accurate against 3 inaccurate gives 6 * 100 / 9 = 66.6, shown as 66.
		assertEquals(66, ((ProgressBar) test.findViewById(R.id.seekbar_proportion)).getProgress());
	}

	@Test
	public void earlierResultWithItsRating() {
		TestActivity test = testTab(true);
		shadowOf((ListView) test.findViewById(R.id.lv_test_history)).performItemClick(0);
		SubTestActivity sub = AppHarness.startNext(test);
		// An item from the history opens with hasTested true, so the result shows at once and the
		// questions stay hidden.
		assertTrue(sub.getIntent().getBooleanExtra("hasTested", false));
		waitText(sub, R.id.tv_test_done_result_content, "你内外兼修，既能热闹也能安静。");
		assertEquals("你是哪种性格的人？", text(sub, R.id.tv_test_doing_title));
		assertEquals("36人测过", text(sub, R.id.tv_test_doing_user_num));
		assertEquals("A 准    20人和你一样认为测试很准确", text(sub, R.id.tv_test_result_accurate));
		// This result was already rated accurate, so the inaccurate rating can't be tapped.
		assertFalse(sub.findViewById(R.id.tv_test_result_inaccurate).isClickable());
		assertFalse(sub.findViewById(R.id.include_test_doing).isShown());
	}

	@Test
	public void progressSubmitAndChangedAnswers() {
		// Not logged in here; the test can still be taken and submitted.
		SubTestActivity sub = takeToday(testTab(false));
		View submit = sub.findViewById(R.id.btn_submit_test_result);
		View prev = sub.findViewById(R.id.tv_test_doing_question_prev);
		for (int i = 0; i < 3; i++)
			answer(sub, 0);
		assertEquals("3/4", text(sub, R.id.tv_test_complete_percent));
		// Three of four questions answered gives 3 * 100 / 4 = 75.
		assertEquals(75, ((ProgressBar) sub.findViewById(R.id.progressbar_test_question)).getProgress());
		assertFalse(submit.isShown());
		answer(sub, 0);
		// The last answer stays on page 3, the final page, and only now does the submit button
		// show.
		assertEquals(3, page(sub));
		assertTrue(submit.isShown());

		// back to the first question, then the second answered anew (12 hours and more: 3)
		for (int i = 0; i < 3; i++)
			prev.performClick();
		assertEquals(0, page(sub));
		// The previous button hides on the first question.
		assertFalse(prev.isShown());
		answer(sub, 0);
		answer(sub, 3);
		// Answering again moves on as before. The count stays 4/4 because changed answers don't
		// add to it.
		assertEquals(2, page(sub));
		assertEquals("4/4", text(sub, R.id.tv_test_complete_percent));
		submit(sub, "有些压力，记得劳逸结合。");
	}
}
