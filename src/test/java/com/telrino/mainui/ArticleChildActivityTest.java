/*
 * Runs a logged-in user through an article topic page under Robolectric. AppHarness starts the
 * main screen, logs in and opens the topic by its title. The test then reads the rendered body and
 * first comment, likes the topic, focuses the comment box and shares, checking the visible result
 * of each step.
 */
package com.telrino.mainui;

import static com.telrino.mainui.VoteChildActivityTest.click;
import static com.telrino.mainui.VoteChildActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calverex.htcc.R;
import com.telrino.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleChildActivityTest {
	@Test
	public void articleLikeCommentsAndShare() {
		ArticleChildActivity article = AppHarness.openTopic(AppHarness.login(AppHarness.startMain(), "tom@example.com", "654321"), "红烧肉的做法");
		String shown = AppHarness.texts(article.getWindow().getDecorView());
		// The body paragraphs and the comment block are matched as runs of texts joined by
		// newlines, so their order on the page is checked as well as their presence.
		assertTrue(shown, shown.contains("五花肉切块焯水，炒糖色后下肉翻炒。\n加酱油和热水小火炖一小时，大火收汁。\n"));
		assertTrue(shown, shown.contains("1 评论\n莉莉\n2014-11-09 20:12:00\n照着做成功了\n"));
		// The expected text lists two likers, which matches the count of 2 checked on the next
		// line.
		click(article, R.id.btn_zan, "汤姆  莉莉  ");
		assertEquals("2", text(article, R.id.tv_zan_count));

		// tapping the comment box opens this topic's comment screen, where comments are written
		article.findViewById(R.id.et_send_content).requestFocus();
		Intent comments = shadowOf(article).getNextStartedActivity();
		// Both extras are joined into one string, so one assertion checks the topic id and that
		// the comment screen opens with its input focused.
		assertEquals("15 true", comments.getStringExtra("topicid") + " " + comments.getBooleanExtra("hasfocus", false));

		click(article, R.id.btn_share, "分享成功");
	}
}
