/*
 * Drives the vote topic screen through Robolectric: AppHarness starts the main screen, may log in
 * and opens a topic by its title, then the helpers here click views and block until a toast or
 * on-screen text shows the server's answer. Option rows of mlv_options are tapped and read through
 * option, and each row's tv_option_pre text is that option's share.
 */
package com.telrino.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calverex.htcc.R;
import com.telrino.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoteChildActivityTest {
	/** Waits until the screen's loading view is gone, or, with text given, until a toast or the screen shows it. */
	static void waitFor(Activity screen, String text) {
		AppHarness.waitFor(() -> {
			View loading = screen.findViewById(R.id.loading_layout);
			// With no text, a missing loading view counts as done; with text, the latest toast or
			// any text in the window's view tree may match, so a stale toast with the same words
			// also ends the wait.
			return text == null ? loading == null || loading.getVisibility() == View.GONE
					: text.equals(ShadowToast.getTextOfLatestToast()) || AppHarness.texts(screen.getWindow().getDecorView()).contains(text);
		});
	}

	static void click(Activity screen, int id, String awaited) {
		screen.findViewById(id).performClick();
		waitFor(screen, awaited);
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** An option row: tapped (then the list redraws its check marks) or its share. */
	static String option(Activity vote, int i, boolean tap) {
		// getChildAt counts only the rows the list has laid out, so i must be a row that is
		// currently on screen.
		View row = ((ListView) vote.findViewById(R.id.mlv_options)).getChildAt(i);
		if (tap) {
			row.performClick();
			AppHarness.settle();
		}
		return text(row, R.id.tv_option_pre);
	}

	@Test
	public void singleVoteLikeAndShare() {
		VoteChildActivity vote = AppHarness.openTopic(AppHarness.login(AppHarness.startMain(), "demo@example.com", "123456"), "明年最想去哪里旅行？");
		assertEquals("单选投票，已有1人投票", text(vote, R.id.tv_vote_count));
		click(vote, R.id.btn_vote, "选个先呗");
		option(vote, 0, true);
		click(vote, R.id.btn_vote, "投票成功！");
		// Two voters now with one vote per option: the earlier vote must be on option 1, since
		// this vote went to option 0.
		assertEquals("50% 50%", option(vote, 0, false) + " " + option(vote, 1, false));
		click(vote, R.id.btn_vote, "您已经投过票了");

		click(vote, R.id.btn_zan, "演示用户  ");
		assertEquals("1", text(vote, R.id.tv_zan_count));
		click(vote, R.id.btn_share, "分享成功");
		assertTrue(vote.isFinishing());
	}

	@Test
	public void multipleChoiceSendsEveryTickedOption() {
		VoteChildActivity vote = AppHarness.openTopic(AppHarness.login(AppHarness.startMain(), "tom@example.com", "654321"), "你最常听哪种音乐？");
		option(vote, 1, true);
		option(vote, 2, true);
		click(vote, R.id.btn_vote, "投票成功！");
		for (int i = 0; i < 4; i++)
			assertEquals("25%", option(vote, i, false));
	}

	@Test
	public void voteAndLikeNeedLogin() {
		VoteChildActivity vote = AppHarness.openTopic(AppHarness.startMain(), "明年最想去哪里旅行？");
		option(vote, 0, true);
		click(vote, R.id.btn_vote, "Sorry，您还没有登录哟");
		// Clears the first toast, because the like refusal has the same words and would otherwise
		// end the next wait at once.
		ShadowToast.reset();
		click(vote, R.id.btn_zan, "Sorry，您还没有登录哟");
		AppHarness.settle();
		assertEquals("0% 0", option(vote, 0, false) + " " + text(vote, R.id.tv_zan_count));
	}
}
