/*
 * Exercises the paged topic lists of the recommend, rank and mine tabs and of a module, against
 * the ForumServer that AppHarness runs. Lists load asynchronously, so every check polls through
 * AppHarness.waitFor until the unwrapped adapter holds the expected row count and the list has
 * stopped refreshing. A pull from the end fetches the next page (12 rows, or 10 on the mine tab),
 * and a pull from the start reloads the first page. Rows open their topic screens. The server's
 * own store is read to work out expected totals and to confirm subscription changes.
 */
package com.telrino.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calverex.htcc.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrino.AppHarness;
import com.telrino.entity.ModuleAttri;
import com.telrino.utils.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import forumserver.ForumServer;
import forumserver.Store;
import forumserver.Topic;

/** The recommend, rank and mine tabs and the module list, against the forum server replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

	/**
	 * Once the ListView has a header it wraps its adapter in a HeaderViewListAdapter, so the data
	 * adapter is taken out of it and only real rows are counted. Any other adapter is returned as
	 * it is, which is null before anything has loaded.
	 */
	private static ListAdapter rows(PullToRefreshListView list) {
		ListAdapter adapter = list.getRefreshableView().getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static void waitRows(final PullToRefreshListView list, final int count) {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// rows is called twice because the adapter may still be null. Requiring the
				// refresh to be over means the next pull starts from an idle list.
				return rows(list) != null && rows(list).getCount() == count && !list.isRefreshing();
			}
		});
	}

	private static Activity openTab(HTCCMainActivity main, int radio) {
		main.findViewById(radio).performClick();
		// Clicking the radio button only switches the TabHost; the returned activity is the one
		// AppHarness starts for the tab that is now current.
		return AppHarness.startCurrentTab(main);
	}

	/** Clicks a data row (the refreshable list has the pull header at position 0); checks the started topic is that row's and starts it. */
	private static void openRow(Activity tab, PullToRefreshListView list, int index) {
		// The expected title is read from a row view built fresh from the adapter before the
		// click, so it comes from the row's data and not from whatever child happens to be
		// visible.
		TextView title = (TextView) rows(list).getView(index, null, list.getRefreshableView()).findViewById(R.id.module_tittle);
		// Position and id are shifted by one for the pull header, so data row 0 is clicked at list
		// position 1.
		list.getRefreshableView().performItemClick(null, index + 1, index + 1);
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(title.getText().toString(), ((ModuleAttri) next.getSerializableExtra("ModuleAttri")).title);
		// Starting the captured intent and finding the activity not finishing shows that the topic
		// screen accepts the ModuleAttri extra it was given.
		assertFalse(AppHarness.start(next).isFinishing());
	}

	@Test
	public void recommendPagesToTheEndReloadsAndOpensTopics() {
		Activity tab = openTab(AppHarness.startMain(), R.id.rbtn_recommend);
		PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.listview_recommend);
		// The total comes from the server's store, so the size of the last page is not hard-coded.
		// Because two end pulls reach it, the store must hold more than 24 topics and at most 36.
		int total = AppHarness.SERVER.store.topics.size();
		waitRows(list, 12);
		AppHarness.pull(list, Mode.PULL_FROM_END);
		waitRows(list, 24);
		AppHarness.pull(list, Mode.PULL_FROM_END);
		waitRows(list, total);
		// A pull past the last page adds no rows and only raises the end-of-list toast, which is
		// polled for because the request completes asynchronously.
		AppHarness.pull(list, Mode.PULL_FROM_END);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已经没有更多了".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(total, rows(list).getCount());
		// Pulling from the start drops the appended pages and reloads only the first 12 rows.
		AppHarness.pull(list, Mode.PULL_FROM_START);
		waitRows(list, 12);

		openRow(tab, list, 0);
	}

	@Test
	public void rankPagesAndOpensTopics() {
		Activity tab = openTab(AppHarness.startMain(), R.id.rbtn_rank);
		PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.listview_recommend);
		waitRows(list, 12);
		AppHarness.pull(list, Mode.PULL_FROM_END);
		waitRows(list, 24);
		AppHarness.pull(list, Mode.PULL_FROM_START);
		waitRows(list, 12);
		// Index 11 is the last row of the first page, so list position 12 is the one clicked.
		openRow(tab, list, 11);
	}

	@Test
	public void mineShowsHotTopicsWithTheHintUntilLoginThenSubscribedOnes() {
		HTCCMainActivity main = AppHarness.startMain();
		// AppHarness.tab is the mine tab, which is current at start. While nothing is subscribed,
		// its first page is 10 rows of hot topics, shown with the no-subscription hint.
		PullToRefreshListView list = (PullToRefreshListView) AppHarness.tab.findViewById(R.id.listview_recommend);
		waitRows(list, 10);
		assertEquals(View.VISIBLE, AppHarness.tab.findViewById(R.id.ll_no_subscribe).getVisibility());
		// Logged out, the add-subscription button only shows the login toast and opens the side
		// menu for logging in.
		AppHarness.tab.findViewById(R.id.btn_add_subscribe).performClick();
		assertEquals("还没登录，先去登录吧", ShadowToast.getTextOfLatestToast());
		assertTrue(main.findViewById(R.id.left_menu_fragment).isShown());

		AppHarness.login(main, "demo@example.com", "123456");
		Store.User demo = AppHarness.SERVER.store.userByEmail("demo@example.com");
		// Counts the store's topics whose module the demo user subscribes to, which is the length
		// the mine list reaches once it is fully paged.
		int subscribed = 0;
		for (Topic t : AppHarness.SERVER.store.topics.values())
			if (demo.modules.contains(t.moduleId))
				subscribed++;
		list = (PullToRefreshListView) AppHarness.tab.findViewById(R.id.listview_recommend);
		waitRows(list, 10);
		// After login the mine tab lists subscribed topics, again 10 on the first page, and the
		// hint is gone.
		assertEquals(View.GONE, AppHarness.tab.findViewById(R.id.ll_no_subscribe).getVisibility());
		AppHarness.pull(list, Mode.PULL_FROM_END);
		// A single end pull reaches the full count, so the demo user's subscribed topics fit in
		// two pages of 10.
		waitRows(list, subscribed);
		AppHarness.pull(list, Mode.PULL_FROM_START);
		waitRows(list, 10);
		openRow(AppHarness.tab, list, 9);
	}

	@Test
	public void moduleTagOpensItsTopicsAndItsBarSubscribesAfterLogin() {
		HTCCMainActivity main = AppHarness.startMain();
		final ModuleListActivity module = openModuleOfFirstRow();
		final TextView sub = (TextView) module.findViewById(R.id.tv_titlebar_right);
		// Logged out, the module bar shows the subscribe label, and tapping it only brings the
		// please-log-in toast.
		assertEquals(module.getString(R.string.dingyue), sub.getText().toString());
		sub.performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请先登录".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		AppHarness.login(main, "tom@example.com", "654321");
		// After login the module is opened again through the mine tab's first row, which works
		// only while tom has no subscriptions and the tab still shows hot topics.
		final ModuleListActivity again = openModuleOfFirstRow();
		PullToRefreshListView topics = (PullToRefreshListView) again.findViewById(R.id.listview_recommend);
		int shown = rows(topics).getCount();
		AppHarness.pull(topics, Mode.PULL_FROM_START);
		// A pull from the start on a module list must come back with the same count it first
		// showed.
		waitRows(topics, shown);
		final TextView bar = (TextView) again.findViewById(R.id.tv_titlebar_right);
		// The first tap subscribes: the label turns to the cancel text, and the server store then
		// records exactly one module for tom.
		bar.performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.getString(R.string.cancel_subscription).equals(bar.getText().toString());
			}
		});
		// The store's user record is read once and checked after both taps, so the server changes
		// tom's module set in place.
		Store.User tom = AppHarness.SERVER.store.userByEmail("tom@example.com");
		assertEquals(1, tom.modules.size());
		// The second tap unsubscribes, restoring the subscribe label and leaving the set empty.
		bar.performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.getString(R.string.dingyue).equals(bar.getText().toString());
			}
		});
		assertTrue(tom.modules.isEmpty());
	}

	/** On the Mine tab (hot topics when nothing is subscribed), the first row's 【module】 tag opens that module's list. */
	private static ModuleListActivity openModuleOfFirstRow() {
		PullToRefreshListView list = (PullToRefreshListView) AppHarness.tab.findViewById(R.id.listview_recommend);
		// The wait for 10 rows relies on the hot-topic first page being shown.
		waitRows(list, 10);
		View row = rows(list).getView(0, null, list.getRefreshableView());
		// The tag text is kept for comparison with the module screen's title, which shows the bare
		// module name that the tag wraps in 【】 brackets.
		String moduleTitle = ((TextView) row.findViewById(R.id.module_title_special)).getText().toString();
		row.findViewById(R.id.module_title_special).performClick();
		ModuleListActivity module = AppHarness.startNext(AppHarness.tab);
		PullToRefreshListView topics = (PullToRefreshListView) module.findViewById(R.id.listview_recommend);
		// The module's topics load asynchronously, and waiting for any row proves the screen has
		// fetched them before it is returned.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(topics) != null && rows(topics).getCount() > 0;
			}
		});
		assertEquals(moduleTitle, "【" + ((TextView) module.findViewById(R.id.tv_titlebar_textcontent)).getText() + "】");
		return module;
	}

	@Test
	public void aFailedPageIsAskedForAgainOnTheNextPull() {
		Activity tab = openTab(AppHarness.startMain(), R.id.rbtn_recommend);
		PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.listview_recommend);
		waitRows(list, 12);
		// The port is kept so that a new server can be started on the same address the app already
		// uses.
		int port = AppHarness.SERVER.getPort();
		AppHarness.SERVER.stop();
		// Zero retries and a zero timeout make the request fail at once. The finally block
		// restores 5 retries and 1500 ms, because the client is static and later tests share it.
		HttpUtil.client.setMaxRetriesAndTimeout(0, 0);
		try {
			AppHarness.pull(list, Mode.PULL_FROM_END);
			AppHarness.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return "网络连接异常，请再次下拉...".equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} finally {
			HttpUtil.client.setMaxRetriesAndTimeout(5, 1500);
			// The fresh server replaces AppHarness.SERVER, so later reads of the store use it.
			AppHarness.SERVER = ForumServer.start(port);
		}
		// The failed page leaves the 12 loaded rows untouched, and the next end pull asks for that
		// same second page, reaching 24 rather than skipping ahead to 36.
		assertEquals(12, rows(list).getCount());
		AppHarness.pull(list, Mode.PULL_FROM_END);
		waitRows(list, 24);
	}
}
