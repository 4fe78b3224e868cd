/*
 * Covers the vote topic's full comment screen, reached from the short preview on the vote page.
 * The screen shows a most-liked list and a newest list inside one pull-to-refresh scroll view.
 * Pulls from the end page the newest list, and a pull from the start reloads both lists. Replying
 * to a comment and liking one both need a login, which is checked through toasts, and every
 * asynchronous result is awaited with polling helpers.
 */
package com.telrino.mainui;

import static com.telrino.mainui.VoteChildActivityTest.text;
import static com.telrino.mainui.VoteChildActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.calverex.htcc.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telrino.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreCommentActivityTest {
	/** Topic 1's comment screen, opened by the "more" footer under the vote page's 3 first comments. */
	static MoreCommentActivity open(HTCCMainActivity main) {
		VoteChildActivity vote = AppHarness.openTopic(main, "周末最想做什么？");
		assertEquals("8评论", text(vote, R.id.tv_reply_count));
		ListView preview = (ListView) vote.findViewById(R.id.mlv_reply);
		// The preview holds 3 of the 8 comments plus a fourth row, the footer, and clicking that
		// footer starts the comment screen.
		assertEquals(4, preview.getChildCount());
		preview.getChildAt(3).performClick();
		MoreCommentActivity more = AppHarness.startNext(vote);
		ListView newest = (ListView) more.findViewById(R.id.mlv_new_comment);
		// The newest list fills asynchronously, so the screen is returned only once the list has
		// attached rows.
		AppHarness.waitFor(() -> newest.getChildCount() > 0);
		return more;
	}

	/** Text id of the newest list's row i. */
	static String newest(MoreCommentActivity more, int i, int id) {
		// It reads the row view currently attached at position i, so only rows that have been laid
		// out can be read.
		return text(((ListView) more.findViewById(R.id.mlv_new_comment)).getChildAt(i), id);
	}

	@Test
	public void likedAndNewestPagedBySkipToTheEnd() {
		MoreCommentActivity more = open(AppHarness.startMain());
		ListView liked = (ListView) more.findViewById(R.id.mlv_plus_comment);
		ListView newest = (ListView) more.findViewById(R.id.mlv_new_comment);
		// The liked list shows 4 comments, and its first row's text is checked; the newest list
		// starts with 5 of the 8 comments.
		assertEquals("4 周末要加班，羡慕你们", liked.getCount() + " " + text(liked.getChildAt(0), R.id.tv_reply_content));
		assertEquals(5, newest.getCount());
		// Both end pulls finish at 8 rows. The first loads the last 3 comments, and the second
		// finds nothing more, so the count must not grow.
		for (int pull = 0; pull < 2; pull++) {
			AppHarness.pull((PullToRefreshScrollView) more.findViewById(R.id.ptrsv_comment), PullToRefreshBase.Mode.PULL_FROM_END);
			waitFor(more, "当然是看电影");
			AppHarness.settle();
			assertEquals(8, newest.getCount());
		}
		assertEquals("当然是看电影", newest(more, 7, R.id.tv_reply_content));
		// A pull from the start reloads both lists, and the newest list falls back to its first 5
		// rows.
		AppHarness.pull((PullToRefreshScrollView) more.findViewById(R.id.ptrsv_comment), PullToRefreshBase.Mode.PULL_FROM_START);
		AppHarness.assertTold(newest);
		AppHarness.assertTold(liked);
		AppHarness.waitFor(() -> newest.getCount() == 5);
	}

	@Test
	public void replyAndLikeAComment() {
		MoreCommentActivity more = open(AppHarness.login(AppHarness.startMain(), "demo@example.com", "123456"));
		EditText box = (EditText) more.findViewById(R.id.et_send_content);
		((ListView) more.findViewById(R.id.mlv_new_comment)).getChildAt(0).findViewById(R.id.tv_reply_action).performClick();
		// Tapping a row's reply action fills the input with a reply prefix that names the author
		// of that comment.
		assertEquals("回复 汤姆：", box.getText().toString());
		box.setText("");
		// Once emptied, the box is refused with the enter-content toast.
		more.findViewById(R.id.btn_send_content).performClick();
		waitFor(more, "请输入内容");
		box.setText("回复 汤姆：一起去");
		more.findViewById(R.id.btn_send_content).performClick();
		// The box clearing shows that the send went through; after that the new reply is the first
		// row of the newest list.
		AppHarness.waitFor(() -> box.length() == 0);
		AppHarness.settle();
		assertEquals("回复 汤姆：一起去", newest(more, 0, R.id.tv_reply_content));

		((ListView) more.findViewById(R.id.mlv_new_comment)).getChildAt(0).findViewById(R.id.btn_reply_zan).performClick();
		// Liking the new reply raises its like count to 1 once the server has answered.
		AppHarness.waitFor(() -> "1".equals(newest(more, 0, R.id.tv_reply_zan_count)));
	}

	@Test
	public void replyAndCommentLikeNeedLogin() {
		MoreCommentActivity more = open(AppHarness.startMain());
		((EditText) more.findViewById(R.id.et_send_content)).setText("没登录也想说");
		// Logged out, both sending and liking a comment get a login toast.
		more.findViewById(R.id.btn_send_content).performClick();
		waitFor(more, "还没登录，先去登录吧");
		((ListView) more.findViewById(R.id.mlv_new_comment)).getChildAt(0).findViewById(R.id.btn_reply_zan).performClick();
		waitFor(more, "请先登录");
		AppHarness.settle();
		// Neither action changed anything: the first newest row keeps its text and a like count of
		// 0.
		assertEquals("投了聚餐一票 0", newest(more, 0, R.id.tv_reply_content) + " " + newest(more, 0, R.id.tv_reply_zan_count));
	}
}
