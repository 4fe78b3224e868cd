/*
 * Drives the real app inside Robolectric for tests. Loading the class starts the in-process forum
 * server, publishes its address as a system property and gives the HTTP client a thread pool that
 * keeps a strong reference to every request. startMain resets the server and the request list and
 * builds the main screen; the other helpers build whichever activity was started next, idle the
 * main looper until a condition holds, and imitate pull gestures by setting library fields
 * reflectively.
 */
package com.telrino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calverex.htcc.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrino.mainui.HTCCMainActivity;
import com.telrino.rightmenu.LoginUI;
import com.telrino.utils.HttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import forumserver.ForumServer;

/** The host's part that Robolectric leaves out: the forum server on loopback, the tab's activity, waiting, pulling. */
public final class AppHarness {
	/**
	 * Started once per JVM when the class loads; the port comes from the htcc.port property, 0
	 * when it is unset.
	 */
	public static ForumServer SERVER = ForumServer.start(Integer.getInteger("htcc.port", 0));
	/**
	 * Cleared in startMain, so it only holds the requests of the current test.
	 */
	private static final List<Runnable> REQUESTS = Collections.synchronizedList(new ArrayList<Runnable>());

	static {
		// Publishes the server's base address as the htcc.api system property before any test
		// builds an activity.
		System.setProperty("htcc.api", SERVER.apiBase());
		// async-http keeps an answer's callback only weakly until the main looper runs it: at once on a device,
		// here only when a test idles the looper, so a GC in between dropped answers. The requests are kept.
		HttpUtil.client.setThreadPool(new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
			// Ten fixed threads with an unbounded queue, so extra requests wait instead of being
			// rejected.
			@Override
			protected <T> RunnableFuture<T> newTaskFor(Runnable request, T value) {
				// newTaskFor wraps every submit, so each request is recorded before the pool can
				// run it.
				REQUESTS.add(request);
				return super.newTaskFor(request, value);
			}
		});
	}

	private AppHarness() {
	}

	/** The tab activity that startCurrentTab built last. */
	public static Activity tab;

	/** Starts the launcher activity and its current tab as Android would, with a fresh server state. */
	public static HTCCMainActivity startMain() {
		// Resets first, so each test starts from the server's initial data and an empty request
		// list.
		SERVER.reset();
		REQUESTS.clear();
		// setup() runs create, start, postCreate, resume and visible; the tab content is built
		// afterwards by startCurrentTab.
		return showMain(Robolectric.buildActivity(HTCCMainActivity.class).setup().get());
	}

	/** A main screen with its current tab, as the tab host shows it. */
	public static HTCCMainActivity showMain(HTCCMainActivity main) {
		startCurrentTab(main);
		return main;
	}

	/** Logs in through the right menu and LoginUI; returns the main screen that LoginUI starts for the user. */
	public static HTCCMainActivity login(HTCCMainActivity main, String email, String password) {
		// Opens the right menu and lets its pending work settle before the login button inside it
		// is tapped.
		main.findViewById(R.id.btn_usercenter).performClick();
		settle();
		main.findViewById(R.id.bt_login).performClick();
		// The menu's login button started LoginUI; startNext builds it from that Intent.
		final LoginUI login = startNext(main);
		((EditText) login.findViewById(R.id.user_e_mail)).setText(email);
		((EditText) login.findViewById(R.id.user_password)).setText(password);
		login.findViewById(R.id.bt_login_second).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The login is done when LoginUI is finishing; the main screen it started is then
				// the next Intent.
				return login.isFinishing();
			}
		});
		return showMain(startNext(login));
	}

	/** Builds the current tab's activity from the Intent of its TabSpec and puts its window into the tab content, as TabHost does. */
	public static Activity startCurrentTab(HTCCMainActivity main) {
		TabHost host = main.getTabHost();
		// The TabSpec's content is an Intent, which only Robolectric's shadow exposes.
		Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		try {
			// asSubclass throws ClassCastException if the named class is not an Activity.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// Built from the tab Intent so it sees the same extras, but not made visible; its
			// window is shown through the tab content below.
			tab = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.tabcontent);
		// Earlier tab windows are removed, so texts and screenshots show only the current tab.
		content.removeAllViews();
		content.addView(tab.getWindow().getDecorView());
		return tab;
	}

	/** Recommend tab: pages on until a row shows the title, taps it, builds the topic screen and waits for its details. */
	public static <T extends Activity> T openTopic(HTCCMainActivity main, String title) {
		main.findViewById(R.id.rbtn_recommend).performClick();
		Activity tab = startCurrentTab(main);
		PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.listview_recommend);
		ListView rows = list.getRefreshableView();
		// shown starts at 0, so the first pass only waits for the first page; each later pass
		// records the count and pulls from the end for one more page. Example: after a first page
		// of 10 rows, pass two pulls up and waits for more than 10.
		for (int shown = 0; ; shown = rows.getCount()) {
			if (shown > 0)
				pull(list, PullToRefreshBase.Mode.PULL_FROM_END);
			final int before = shown;
			// A page that brings no new rows times out here after 20 s, so a missing title fails
			// instead of looping forever.
			waitFor(() -> rows.getAdapter() != null && rows.getCount() > before);
			// Only adapter rows are checked; header and footer views are skipped.
			for (int p = rows.getHeaderViewsCount(); p < rows.getCount() - rows.getFooterViewsCount(); p++) {
				// A fresh row view from the adapter, so rows outside the laid-out part are still
				// readable.
				View row = rows.getAdapter().getView(p, null, rows);
				if (title.equals(((TextView) row.findViewById(R.id.module_tittle)).getText().toString())) {
					// The position also serves as the id; with a null view the click listener must
					// not rely on the view.
					rows.performItemClick(null, p, p);
					// The topic screen is whatever the row click started; T is unchecked, so the
					// caller's type must match.
					T topic = startNext(tab);
					waitFor(() -> {
						View loading = topic.findViewById(R.id.loading_layout);
						// A screen without a loading layout counts as loaded at once.
						return loading == null || loading.getVisibility() == View.GONE;
					});
					return topic;
				}
			}
		}
	}

	/** Builds the activity that an Intent names, as the system would after startActivity. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// Unchecked cast: a wrong T shows up as a ClassCastException at the caller.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() runs the full create-to-visible lifecycle, unlike the tab activities, which
			// are not made visible.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next Intent an activity started, then builds it. */
	public static <T extends Activity> T startNext(Activity from) {
		// Pops the Intent from the shadow's queue, so each started activity is handed out once.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("no activity started");
		return start(next);
	}

	/** Runs the main looper until the condition holds (network answers arrive on other threads), at most 20 s. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				// Idling runs the callbacks the pool threads posted to the main looper since the
				// last pass.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting; latest toast: " + ShadowToast.getTextOfLatestToast());
				// Sleeps 20 ms between passes to give the pool threads time to answer.
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Rethrown unchanged so the timeout and assertions from the condition keep their
			// message; other exceptions from call or sleep are wrapped.
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the latest toast says the text. */
	public static void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts; an earlier toast with this text does not.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Lets pending requests finish: waits until the looper stays quiet for a moment. */
	public static void settle() {
		// 15 rounds of idling and a 40 ms sleep, about 600 ms in all, then one last idle for
		// anything posted during the final sleep.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early without idling again.
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A pull gesture's end: the list is in the given mode and its refresh listener is called, as on release. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void pull(PullToRefreshBase list, PullToRefreshBase.Mode mode) {
		try {
			// The mode is set before the listener runs, so it can read which end was pulled, as
			// after a real gesture.
			Field current = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
			current.setAccessible(true);
			current.set(list, mode);
			Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			one.setAccessible(true);
			Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			two.setAccessible(true);
			// The single-callback listener is used when set; otherwise the two-callback listener
			// gets the call for the pulled end.
			if (one.get(list) != null)
				((PullToRefreshBase.OnRefreshListener) one.get(list)).onRefresh(list);
			else if (mode == PullToRefreshBase.Mode.PULL_FROM_START)
				((PullToRefreshBase.OnRefreshListener2) two.get(list)).onPullDownToRefresh(list);
			else
				((PullToRefreshBase.OnRefreshListener2) two.get(list)).onPullUpToRefresh(list);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Checked right after the refresh starts, while its request is still out.
		if (list.getRefreshableView() instanceof ListView)
			assertTold((ListView) list.getRefreshableView());
	}

	/** A list laid out while a request is out throws unless its adapter told it of every change so far. */
	public static void assertTold(ListView rows) {
		// ListView.getCount is the count the list last took from the adapter, so a mismatch means
		// data changed without notifyDataSetChanged.
		if (rows.getAdapter() != null && rows.getAdapter().getCount() != rows.getCount())
			throw new AssertionError("the adapter changed without telling the list");
	}

	/** The texts a view tree shows, in order, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Hidden or gone subtrees are skipped whole, so only what is on screen is listed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are left out: a title next to a blank label gives a single line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		// Children are visited in child order, depth first, which follows drawing order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
