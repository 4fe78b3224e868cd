/*
 * Shared steps for the publish tests, plus tests of the publish chooser and the template list. The
 * logged-in demo user opens the chooser from the main screen, and each chooser button starts a
 * publish screen. build turns that screen into a live activity and keeps it in the static screen
 * field until close destroys it after the test. The picture helpers answer the camera, gallery and
 * crop requests with files written to disk. publishAndOpen finishes a publish and finds the new
 * topic at the top of the recommend list. Expected values are read from the ForumServer's store.
 */
package com.telrino.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.calverex.htcc.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.telrino.AppHarness;
import com.telrino.entity.PublishTemplateInfo;
import com.telrino.utils.GetPicUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import forumserver.Topic;

/** The publish chooser and the server's templates, and the publish screens' shared steps. */
@RunWith(RobolectricTestRunner.class)
public class MoreOptionsActivityTest {
	private static ActivityController<Activity> screen;

	/** Demo logs in, taps "more" on the main screen and then a chooser button: the screen that opens. */
	static <T extends Activity> T publishScreen(int button) throws Exception {
		HTCCMainActivity main = AppHarness.login(AppHarness.startMain(), "demo@example.com", "123456");
		main.findViewById(R.id.btn_more).performClick();
		MoreOptionsActivity more = AppHarness.startNext(main);
		more.findViewById(button).performClick();
		// The chooser only starts an intent, so build creates the target activity from that
		// intent.
		return build(more);
	}

	/** Builds the screen an activity started; close() destroys it as the system does once it is left (static lists clear there). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T build(Activity from) throws Exception {
		// The class is resolved by name from the intent's component, so any publish screen can be
		// built. The intent is passed along so the screen sees its extras.
		Intent next = shadowOf(from).getNextStartedActivity();
		// setup takes the activity through create, start and resume, leaving it visible.
		screen = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
		return (T) screen.get();
	}

	static void close() {
		if (screen != null)
			screen.pause().stop().destroy();
		screen = null;
	}

	/** Types into a field, which then has the focus. */
	static void type(Activity a, int field, String text) {
		EditText e = (EditText) a.findViewById(field);
		e.setText(text);
		// The field is given focus as well as text, which matches what a user's typing leaves
		// behind, for code that reads the focused field.
		shadowOf(a).setCurrentFocus(e);
	}

	/** Taps publish and waits for the toast. */
	static void publishRefused(Activity a, final String toast) {
		a.findViewById(R.id.tv_titlebar_right).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The media store's scan that Android runs on a camera Intent's file Uri (Robolectric has no media provider). */
	public static class Media extends SearchRecentSuggestionsProvider {
		public boolean onCreate() {
			// Returning true lets Robolectric register the provider.
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Whatever path arrives as arg is returned as a file Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/** Picture files are named by the second: a user's pace keeps a shot, its crop and the next picture apart. */
	private static void nextSecond() throws InterruptedException {
		// Sleeps until just past the next whole second. For example, at 12,345 ms the remainder is
		// 345, so it waits 656 ms and lands at 13,001.
		Thread.sleep(1001 - System.currentTimeMillis() % 1000);
	}

	/** Taps a picture button, picks the camera (0) or the gallery (1) and answers as that app and the crop would. */
	static void addPicture(Activity a, int button, int source) throws Exception {
		addPicture(a, button, source, true);
	}

	/** The same, with a crop that may answer OK but bring no picture. */
	static void addPicture(Activity a, int button, int source, boolean cropped) throws Exception {
		// The media provider is registered before the tap, so the picture code's media call finds
		// it.
		Robolectric.setupContentProvider(Media.class, "media");
		nextSecond();
		a.findViewById(button).performClick();
		// Index 0 of the source dialog is the camera and index 1 is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		ShadowActivity sa = shadowOf(a);
		Intent pick = sa.getNextStartedActivityForResult().intent;
		// The camera writes to the file held in GetPicUtil.mPhotoFile. A gallery pick uses a file
		// of its own, which is returned as the result's data.
		File png = source == 0 ? GetPicUtil.mPhotoFile : new File(a.getExternalCacheDir(), "picked.png");
		png.getParentFile().mkdirs();
		// A blank 40 by 30 image is written as a real PNG, so the later decode has something to
		// read.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		// A camera result carries no data, so the app must read the photo file itself; a gallery
		// result holds the picked file's Uri.
		sa.receiveResult(pick, Activity.RESULT_OK, source == 0 ? null : new Intent().setData(Uri.fromFile(png)));
		// Answering the pick makes the app start the crop, and the crop intent's data points at
		// the picture to crop.
		Intent crop = sa.getNextStartedActivityForResult().intent;
		Bitmap read = BitmapFactory.decodeFile(crop.getData().getPath());
		// The second wait keeps the cropped picture's file name apart from the shot's.
		nextSecond();
		// The decoded source is scaled to 256 by 256 and returned as the crop's data bitmap. When
		// cropped is false, the result is still OK but has no data.
		sa.receiveResult(crop, Activity.RESULT_OK, cropped ? new Intent().putExtra("data", Bitmap.createScaledBitmap(read, 256, 256, true)) : null);
	}

	/** Taps a picture button, picks the camera and cancels there. */
	static void cancelPicture(Activity a, int button) {
		Robolectric.setupContentProvider(Media.class, "media");
		a.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The camera request is answered with RESULT_CANCELED and no data, so no crop is started.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
	}

	/** Taps publish, says no to the share prompt (the screen closes), opens the Recommend list's first row: the topic page. */
	static Activity publishAndOpen(final Activity a, String title, Class<?> page) {
		a.findViewById(R.id.tv_titlebar_right).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The share prompt is found by its message and polled for, because publishing
				// completes asynchronously.
				return d != null && d.isShowing() && "是否分享到朋友圈？".equals(shadowOf(d).getMessage().toString());
			}
		});
		// Declining the share prompt is the path that finishes the publish screen, and the next
		// wait depends on it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		// A new main activity is built and shown, so its recommend tab loads from the server with
		// the new topic at the top.
		HTCCMainActivity main = AppHarness.showMain(Robolectric.buildActivity(HTCCMainActivity.class).setup().get());
		main.findViewById(R.id.rbtn_recommend).performClick();
		Activity recommend = AppHarness.startCurrentTab(main);
		final ListView list = ((PullToRefreshListView) recommend.findViewById(R.id.listview_recommend)).getRefreshableView();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than one entry means the pull header at position 0 plus at least one topic,
				// so position 1 holds the newest topic.
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		});
		assertTrue(AppHarness.texts(list.getAdapter().getView(1, null, list)).contains(title));
		list.performItemClick(null, 1, 1);
		Activity topic = AppHarness.startNext(recommend);
		assertEquals(page, topic.getClass());
		return topic;
	}

	/** The topic published last. */
	static Topic newest() {
		// This assumes topic ids grow with each publish, so the largest key in the store is the
		// topic published last.
		return AppHarness.SERVER.store.topics.get(Collections.max(AppHarness.SERVER.store.topics.keySet()));
	}

	@After
	public void after() {
		// Destroying the built screen after every test keeps the static lists it clears from
		// carrying into the next test.
		close();
	}

	/**
	 * Ordered to match both the chooser buttons and the template rows, so index i gives the screen
	 * that either one is expected to open.
	 */
	static final Class<?>[] SCREENS = { VotePublishActivity.class, ArticlePublishActivity.class, PKPublishActivity.class,
			PartyPublishActivity.class, SignaturePublishActivity.class, MoreOptions2Activity.class };

	@Test
	public void chooserNeedsLoginThenOpensEachPublishScreenAndTemplates() {
		HTCCMainActivity main = AppHarness.startMain();
		main.findViewById(R.id.btn_more).performClick();
		MoreOptionsActivity more = AppHarness.startNext(main);
		more.findViewById(R.id.btn_publish_vote).performClick();
		// Logged out, the vote button only shows the login toast: no screen starts, the chooser
		// finishes, and the side menu opens for login.
		assertEquals("还没登录，先去登录吧", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(more).getNextStartedActivity());
		assertTrue(more.isFinishing() && main.findViewById(R.id.left_menu_fragment).isShown());

		main = AppHarness.login(main, "demo@example.com", "123456");
		int[] buttons = { R.id.btn_publish_vote, R.id.btn_publish_article, R.id.btn_publish_pk, R.id.btn_publish_party,
				R.id.btn_publish_signature, R.id.btn_more_templates };
		for (int i = 0; i < buttons.length; i++) {
			// Each button gets a freshly opened chooser. Only the class of the started intent is
			// checked; the screen itself is not built.
			main.findViewById(R.id.btn_more).performClick();
			more = AppHarness.startNext(main);
			more.findViewById(buttons[i]).performClick();
			assertEquals(SCREENS[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Rows are the server's templates, each opening its type's publish screen filled in; the vote one publishes its options. */
	@Test
	public void templatesOpenFilledPublishScreens() throws Exception {
		MoreOptions2Activity more = publishScreen(R.id.btn_more_templates);
		final ListView list = (ListView) more.findViewById(R.id.lv_more_option2);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		List<JsonObject> templates = AppHarness.SERVER.store.templates;
		assertEquals(5, list.getAdapter().getCount());
		// The loop runs from the last row down. Rows above 0 have their intents consumed, while
		// row 0's vote intent is only peeked, so it stays queued for build.
		for (int i = 4; i >= 0; i--) {
			// Each row reads its 1-based number, a dot and its template's typetitle, so row 0
			// starts with "1.".
			assertEquals((i + 1) + "." + templates.get(i).get("typetitle").getAsString() + "\n", AppHarness.texts(list.getAdapter().getView(i, null, list)));
			list.performItemClick(null, i, i);
			Intent next = i > 0 ? shadowOf(more).getNextStartedActivity() : shadowOf(more).peekNextStartedActivity();
			assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
			assertEquals(templates.get(i).get("title").getAsString(), ((PublishTemplateInfo) next.getSerializableExtra("template")).title);
		}
		VotePublishActivity vote = build(more);
		// Retyping the prefilled title gives the field focus, as if the user had edited it,
		// without changing its text.
		type(vote, R.id.vote_tittle, ((EditText) vote.findViewById(R.id.vote_tittle)).getText().toString());
		publishAndOpen(vote, "这个周末去哪儿？", VoteChildActivity.class);
		// The published topic keeps the template's options, and the third option is checked in the
		// server store.
		assertEquals("逛公园", newest().options.get(2).text);
	}
}
