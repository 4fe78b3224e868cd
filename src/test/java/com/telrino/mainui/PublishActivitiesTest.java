/*
 * Exercises the vote, article, PK, party and signature publish screens through the shared helpers
 * of MoreOptionsActivityTest. Each test fills a screen and checks that every refused publish shows
 * its message. It then publishes and reads the stored topic back with newest(). The after hook
 * closes the opened screens, and tests that open several screens in turn call it themselves
 * between them. Because of this, state kept in static fields such as the vote choices must start
 * fresh on each new screen.
 */
package com.telrino.mainui;

import static com.telrino.mainui.MoreOptionsActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.calverex.htcc.R;
import com.telrino.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import forumserver.Store;
import forumserver.Topic;

/** The five publish screens, from the chooser to the published topic's page. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivitiesTest {
	@After
	public void after() {
		close();
	}

	private static VotePublishActivity vote(String... options) throws Exception {
		VotePublishActivity vote = publishScreen(R.id.btn_publish_vote);
		for (String o : options) {
			vote.findViewById(R.id.add_choice).performClick();
			// choice_edittext_arr is static and grows by one field for each add_choice tap, so its
			// last entry is the field just added.
			VotePublishActivity.choice_edittext_arr.get(VotePublishActivity.choice_edittext_arr.size() - 1).setText(o);
		}
		type(vote, R.id.vote_tittle, "午饭吃什么");
		return vote;
	}

	private static String voteSent() {
		ArrayList<String> out = new ArrayList<String>();
		for (Topic.Option o : newest().options)
			out.add(o.text);
		// Renders as the option list followed by the vote type, for example [面条, 米饭] 2 for two
		// options sent as multiple choice.
		return out + " " + newest().voteType;
	}

	/** Publish with the session lost: the server's message shows. */
	private static void lostSession(android.app.Activity a) {
		// The sessions are copied before clearing because clear empties the same map. Putting them
		// back lets the next publish go through under the same login.
		Map<String, Integer> sessions = new HashMap<String, Integer>(AppHarness.SERVER.store.sessions);
		AppHarness.SERVER.store.sessions.clear();
		publishRefused(a, "请先登录");
		AppHarness.SERVER.store.sessions.putAll(sessions);
	}

	/** Refused taps (checks, lost session) leave nothing behind: the options go once. */
	@Test
	public void publishesMultipleChoiceVoteAfterItsChecks() throws Exception {
		// The first option is left empty, so only one option counts and the option-count check
		// refuses the publish. The empty field is never filled and is not sent.
		VotePublishActivity vote = vote("", "面条");
		vote.findViewById(R.id.many_choices).performClick();
		type(vote, R.id.vote_tittle, "");
		publishRefused(vote, "标题不能为空");
		type(vote, R.id.vote_tittle, "午饭吃什么");
		publishRefused(vote, "选项必须大于2个  ");
		vote.findViewById(R.id.add_choice).performClick();
		// Index 2 is the third field, since the empty field and 面条 sit at 0 and 1.
		VotePublishActivity.choice_edittext_arr.get(2).setText("米饭");
		lostSession(vote);
		publishAndOpen(vote, "午饭吃什么", VoteChildActivity.class);
		assertEquals("[面条, 米饭] 2", voteSent());
	}

	/** A new screen shows single choice and sends it, whatever the screen before picked; publish needs no focused field. */
	@Test
	public void newVoteScreenIsSingleChoice() throws Exception {
		publishRefused(publishScreen(R.id.btn_publish_vote), "标题不能为空");
		// after() closes the screens so that the next vote screen is a new one. The second screen
		// picks multiple choice and is closed without publishing, and the third must still send
		// type 1.
		after();
		vote().findViewById(R.id.many_choices).performClick();
		after();
		publishAndOpen(vote("面条", "米饭"), "午饭吃什么", VoteChildActivity.class);
		assertEquals("[面条, 米饭] 1", voteSent());
	}

	/** Nothing is uploaded before title and content are there; then both pictures are, and the article follows. */
	@Test
	public void publishesArticleWithCameraAndGalleryPictures() throws Exception {
		ArticlePublishActivity a = publishScreen(R.id.btn_publish_article);
		addPicture(a, R.id.bt_ico_camera, 0);
		addPicture(a, R.id.bt_ico_camera, 1);
		type(a, R.id.article_tittle, "");
		publishRefused(a, "标题不能为空");
		type(a, R.id.article_tittle, "我的晚饭");
		publishRefused(a, "文章内容不能为空");
		AppHarness.settle();
		// Both refusals come before any upload, so the store's upload list stays empty even after
		// pending work settles.
		assertTrue(AppHarness.SERVER.store.uploads.isEmpty());
		type(a, R.id.article_content, "今天做了红烧鱼。");
		publishAndOpen(a, "我的晚饭", ArticleChildActivity.class);
		// Both pictures, one added as index 0 and one as index 1, end up on the topic.
		assertEquals(2, newest().images.size());
	}

	/** A refused try from a template leaves no template picture behind: a publish with a picture of its own sends that one. */
	@Test
	public void articleFromTemplateSendsItsOwnPictureAfterARefusedTry() throws Exception {
		MoreOptions2Activity more = publishScreen(R.id.btn_more_templates);
		ListView templates = (ListView) more.findViewById(R.id.lv_more_option2);
		AppHarness.waitFor(() -> templates.getAdapter() != null);
		// Position 1 of the template list is picked, and the article screen comes from that
		// choice.
		templates.performItemClick(null, 1, 1);
		ArticlePublishActivity a = build(more);
		type(a, R.id.article_tittle, "");
		publishRefused(a, "标题不能为空");
		addPicture(a, R.id.bt_ico_camera, 0);
		type(a, R.id.article_tittle, "我的拿手菜");
		publishAndOpen(a, "我的拿手菜", ArticleChildActivity.class);
		assertEquals(1, newest().images.size());
	}

	/** Pictures come as a pair, left first; both go up in one request and each side keeps its own. */
	@Test
	public void publishesPkWithLeftAndRightPictures() throws Exception {
		PKPublishActivity a = publishScreen(R.id.btn_publish_pk);
		type(a, R.id.left_camera_name, "甜豆浆");
		type(a, R.id.right_camera_name, "咸豆浆");
		type(a, R.id.write_tittle, "豆浆喝甜的还是咸的？");
		// The right picture is turned away with a toast until the left one is set.
		addPicture(a, R.id.ico_camera_right, 1);
		assertEquals("请先设置左边图片", ShadowToast.getTextOfLatestToast());
		addPicture(a, R.id.ico_camera_left, 0);
		publishRefused(a, "请设置右边图片");
		addPicture(a, R.id.ico_camera_right, 1);
		publishAndOpen(a, "豆浆喝甜的还是咸的？", PKChildActivity.class);
		Topic t = newest();
		assertEquals("咸豆浆", t.options.get(1).text);
		// Option 1 is the right side, so its picture is the topic's second image, in
		// left-then-right order.
		assertEquals(t.images.get(1), t.options.get(1).image);
	}

	/** The host's password is required; a lost session gets the server's message. */
	@Test
	public void publishesPartyWithPicturePasswordAndDays() throws Exception {
		PartyPublishActivity a = publishScreen(R.id.btn_publish_party);
		addPicture(a, R.id.btn_camera, 1);
		type(a, R.id.et_party_content, "周日上午九点公园门口见。");
		type(a, R.id.et_expire_date, "3");
		type(a, R.id.et_party_title, "周日爬山");
		publishRefused(a, "密码不能为空");
		type(a, R.id.et_paryt_password, "8888");
		// 99999999999 is larger than an int can hold, and the screen refuses it as a day count.
		type(a, R.id.et_expire_date, "99999999999");
		publishRefused(a, "有效天数不正确");
		type(a, R.id.et_expire_date, "3");
		lostSession(a);
		publishAndOpen(a, "周日爬山", PartyChildActivity.class);
		Topic t = newest();
		// Password, end date (its first ten characters) and picture count are joined into one
		// string, so a single comparison covers all three. The end date must be three days from
		// now.
		assertEquals("8888 " + Store.daysFromNow(3).substring(0, 10) + " 1", t.password + " " + t.endTime.substring(0, 10) + " " + t.images.size());
	}

	/** Content is required; days left empty mean 15. */
	@Test
	public void publishesSignatureWithPicture() throws Exception {
		SignaturePublishActivity a = publishScreen(R.id.btn_publish_signature);
		addPicture(a, R.id.btn_camera, 0);
		type(a, R.id.et_signature_title, "路口安全");
		publishRefused(a, "内容不能为空");
		type(a, R.id.et_expire_date, "99999999999");
		publishRefused(a, "有效天数不正确");
		// Emptying the days field, rather than leaving the bad value in it, makes the screen fall
		// back to 15 days, which is checked below.
		type(a, R.id.et_expire_date, "");
		type(a, R.id.et_signature_content, "请在路口加装红绿灯。");
		publishAndOpen(a, "路口安全", SignatureChildActivity.class);
		Topic t = newest();
		assertEquals(Store.daysFromNow(15).substring(0, 10) + " 1", t.endTime.substring(0, 10) + " " + t.images.size());
	}

	/** Of two pictures picked, the delete icon takes one off the screen that shows it; the other is published. */
	@Test
	public void deletedPictureIsNotPublished() throws Exception {
		// Each row lists the chooser button, the picture button and the picture grid, followed by
		// every text field to fill. The title field comes first among the text fields, so the same
		// text becomes the title the topic page is opened by.
		int[][] screens = { { R.id.btn_publish_article, R.id.bt_ico_camera, R.id.gridview, R.id.article_tittle, R.id.article_content },
				{ R.id.btn_publish_party, R.id.btn_camera, R.id.gv_add_img, R.id.et_party_title, R.id.et_party_content, R.id.et_paryt_password },
				{ R.id.btn_publish_signature, R.id.btn_camera, R.id.gv_add_img, R.id.et_signature_title, R.id.et_signature_content } };
		Class<?>[] pages = { ArticleChildActivity.class, PartyChildActivity.class, SignatureChildActivity.class };
		for (int i = 0; i < screens.length; i++) {
			Activity a = publishScreen(screens[i][0]);
			addPicture(a, screens[i][1], 0);
			addPicture(a, screens[i][1], 1);
			GridView grid = (GridView) a.findViewById(screens[i][2]);
			// getView(0, null, grid) builds a fresh cell for position 0, so its delete icon can be
			// reached without laying the grid out.
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.pic_grid_delete).performClick();
			assertEquals(1, grid.getAdapter().getCount());
			for (int f = 3; f < screens[i].length; f++)
				type(a, screens[i][f], "删掉一张");
			publishAndOpen(a, "删掉一张", pages[i]);
			assertEquals(1, newest().images.size());
			// Closing the screen before the next row keeps each screen's pictures apart.
			after();
		}
	}

	/** Eight picks cancelled at the camera give their slots back and a crop that brings no picture adds nothing: a picture still fits. */
	@Test
	public void picksThatBringNoPictureAddNothing() throws Exception {
		int[][] screens = { { R.id.btn_publish_article, R.id.bt_ico_camera, R.id.gridview },
				{ R.id.btn_publish_party, R.id.btn_camera, R.id.gv_add_img },
				{ R.id.btn_publish_signature, R.id.btn_camera, R.id.gv_add_img } };
		for (int[] screen : screens) {
			Activity a = publishScreen(screen[0]);
			// If the cancelled picks kept their slots, eight of them would leave no room for the
			// picture added below.
			for (int k = 0; k < 8; k++)
				cancelPicture(a, screen[1]);
			// Clears the dialogs recorded by the cancelled picks before the next pick.
			ShadowAlertDialog.reset();
			// The false makes this crop bring back no picture. Only the following pick adds one,
			// so the grid counts 1.
			addPicture(a, screen[1], 0, false);
			addPicture(a, screen[1], 1);
			assertEquals(1, ((GridView) a.findViewById(screen[2])).getAdapter().getCount());
			after();
		}
	}
}
