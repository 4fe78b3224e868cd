/*
 * Tests the two-sided PK topic. Picking a side updates both sides' percentage and count, a second
 * pick is refused, and a pick made while logged out changes nothing.
 */
package com.telrino.mainui;

import static com.telrino.mainui.VoteChildActivityTest.click;
import static com.telrino.mainui.VoteChildActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calverex.htcc.R;
import com.telrino.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PKChildActivityTest {
	/**
	 * Joins both sides' percentage and count labels into one line, left then right, so a single
	 * string comparison checks all four.
	 */
	static String sides(PKChildActivity pk) {
		return text(pk, R.id.tv_pk_left_per) + " " + text(pk, R.id.tv_pk_left_plus) + " | "
				+ text(pk, R.id.tv_pk_right_per) + " " + text(pk, R.id.tv_pk_right_plus);
	}

	@Test
	public void pickASideShowsTheNewRatio() {
		PKChildActivity pk = AppHarness.openTopic(AppHarness.login(AppHarness.startMain(), "lily@example.com", "abcdef"), "平板还是笔记本？");
		assertTrue(AppHarness.texts(pk.getWindow().getDecorView()).contains("学生党买哪个更合适？\n平板\n"));
		// Before the pick, one vote sits on the right, giving 0% 0 against 100% 1. A left pick
		// makes it 1 to 1, which is 50% on each side.
		assertEquals("0% 0 | 100% 1", sides(pk));
		click(pk, R.id.tv_pk_left_name, "50%");
		assertEquals("50% 1 | 50% 1", sides(pk));
		// Once a side is taken, tapping the other side only shows a toast and the counts stay as
		// they were.
		click(pk, R.id.tv_pk_right_name, "您已经选过了");
		assertEquals("50% 1 | 50% 1", sides(pk));
		click(pk, R.id.btn_share, "分享成功");
	}

	@Test
	public void pickNeedsLogin() {
		PKChildActivity pk = AppHarness.openTopic(AppHarness.startMain(), "平板还是笔记本？");
		click(pk, R.id.tv_pk_left_name, "请先登录");
		// The refused pick leaves the starting split untouched.
		assertEquals("0% 0 | 100% 1", sides(pk));
	}
}
