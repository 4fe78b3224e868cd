/*
 * Shows a paged, pull-to-refresh list of topics from the user's "/mysubtopic" endpoint and opens
 * each one in the screen its type selects. onCreate finds the widgets, wires the listeners, then
 * requests page 1. Pulling down clears the shared moduleAttris list and reloads page 1, while
 * pulling up advances toPageNumber and requests that page. Each successful response is parsed into
 * ModuleAttri rows and appended to moduleAttris, which the adapter reads directly. A failed
 * request moves toPageNumber back by one, so the next pull-up asks for the same page again.
 */
package com.telrino.mainui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrino.adapter.AdapterForMainActivity;
import com.telrino.common.AbsListViewBaseActivity;
import com.telrino.common.MyApplication;
import com.telrino.entity.ModuleAttri;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.telrino.utils.IntentUtil;
import com.telrino.utils.SetImageLoaderConfig;
import com.telrino.utils.ToastUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calverex.htcc.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends AbsListViewBaseActivity {
	private static final int FIRST_PAGE = 1;

	private ArrayList<ModuleAttri> moduleAttris;// 用于存储每个子模块的数据
	private RelativeLayout loadingLayout; // 加载动画View
	private ListView ptrListView;// 下拉刷新ListView
	private ImageLoader curtImageLoader;
	private AdapterForMainActivity mAdapter;// 列表适配器

	/**
	 * 1 while more pages may exist; set to 2 once a page returns an empty topic array. It only
	 * changes the pull-up labels, since the request is still sent, and a pull-down resets it to 1.
	 */
	private int IsMore = 1;// 是否有更多数据

	private DisplayImageOptions options;

	private RelativeLayout progressbar;

	private static int image_flag = 0;

	/**
	 * Updated on every scroll and restored after each load, so appending a page does not move the
	 * list back to the top.
	 */
	private int firstItemPosition;

	/**
	 * Stays 0 until some page returns topics. While it is 0, an empty page shows the "no topics"
	 * toast; after that, empty pages (reaching the end while paging) stay silent.
	 */
	private int FLAG_NO_Part = 0;

	private Button btnAddSub;

	private View noSubscribeView;

	/**
	 * When the response's data.type equals this value, the no-subscription panel is shown above
	 * the list.
	 */
	private static final String HOT = "hot";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);

		initWidget();
		addListener();

		getMyModuleFromNet(FIRST_PAGE);// 取到用户的模块数据
	}

	private void initWidget() {
		noSubscribeView = findViewById(R.id.ll_no_subscribe);

		moduleAttris = new ArrayList<ModuleAttri>();

		// listView is inherited from the base activity; the inner ListView it wraps gets the
		// scroll and item-click listeners.
		listView = (PullToRefreshListView) findViewById(R.id.listview_recommend);
		ptrListView = listView.getRefreshableView();

		loadingLayout = (RelativeLayout) findViewById(R.id.laodinglayout);
		progressbar = (RelativeLayout) loadingLayout
				.findViewById(R.id.rl_progressbar);

		// The shared loader is initialised here, before any adapter can ask it to load images.
		curtImageLoader = imageLoader;
		curtImageLoader.init(SetImageLoaderConfig
				.goSet(getApplicationContext()));

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		btnAddSub = (Button) findViewById(R.id.btn_add_subscribe);
	}

	private void addListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"最后更新时间:" + label);
				// The current mode tells a pull from the top (reload) apart from a pull from the
				// bottom (next page).
				if (PullToRefreshBase.Mode.PULL_FROM_START == listView
						.getCurrentMode()) {

					listView.getLoadingLayoutProxy().setRefreshingLabel(
							"正在为你加载最新内容...");
					listView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
					listView.getLoadingLayoutProxy().setReleaseLabel(
							"松开自动刷新...");
					// Cleared before the request because onSuccess appends to this list; otherwise
					// page 1 would be added after the old rows. The list is told at once.
					moduleAttris.clear();
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();

					getMyModuleFromNet(FIRST_PAGE);// 加载首页
					IsMore = 1;
					toPageNumber = FIRST_PAGE;
				} else if (PullToRefreshBase.Mode.PULL_FROM_END == listView
						.getCurrentMode()) {
					// The page number is advanced before the request; onFailure undoes it.
					// Example: on page 2 a pull-up requests 3, and if that fails the number
					// returns to 2, so the next pull-up requests 3 again.
					toPageNumber++;
					if (IsMore == 1) {
						listView.getLoadingLayoutProxy()
								.setPullLabel("上拉刷新...");
						listView.getLoadingLayoutProxy().setRefreshingLabel(
								"正在为你加载最新内容...");
						listView.getLoadingLayoutProxy().setReleaseLabel(
								"松开自动刷新...");
					} else {
						listView.getLoadingLayoutProxy().setPullLabel(
								"没有更多了哦...");
						listView.getLoadingLayoutProxy().setRefreshingLabel(
								"没有更多了哦...");
						listView.getLoadingLayoutProxy().setReleaseLabel(
								"没有更多了哦...");
					}

					getMyModuleFromNet(toPageNumber);
				}
			}
		});

		ptrListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// firstVisibleItem为滑动过程中第一个可见item的位置，如果是第一个item，firstVisibleItem为0。
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (moduleAttris != null) {
					firstItemPosition = firstVisibleItem;
				}

			}
		});

		btnAddSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication myApplication = (MyApplication) MineActivity.this
						.getApplication();
				SlidingMenu mSlidingMenu = myApplication.getSlidingMenu();
				// An empty stored USER_ID is taken as not logged in, and the secondary sliding
				// menu is opened instead of the subscription screen.
				SharedPreferences sp = getSharedPreferences("USER_INFOS", MODE_PRIVATE);
				String userId=sp.getString("USER_ID", "");
				if (userId.isEmpty()) {
					ToastUtil.showToast(MineActivity.this, "还没登录，先去登录吧");
					mSlidingMenu.showSecondaryMenu();
				} else {
					startActivity(new Intent(MineActivity.this,
							SubscriptionActivity.class));
					overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
				}
			}
		});

		// 添加点击事件
		ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Subtracts one because the refreshable list counts a header row before the data,
				// so the first topic arrives as position 1.
				IntentUtil.startActivityByType(MineActivity.this,
						moduleAttris.get(position - 1));
				overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			}

		});
	}

	/**
	 * The page last requested; it is shared by the refresh listener and the failure handler.
	 */
	int toPageNumber = FIRST_PAGE;

	/**
	 * 从服务器取到数据
	 */
	private void getMyModuleFromNet(int pageNumber) {
		// The cookie store is set on the shared client before every request, so the stored session
		// cookies go with this call.
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		// 设置cookie
		HttpUtil.client.setCookieStore(cookieStore);
		// Pages hold ten topics and are numbered from 1.
		String relativeUrl = "/mysubtopic/limit/10/page/" + pageNumber;
		String absoluteUrl = HttpUtil.getUserUrl(relativeUrl);

		HttpUtil.client.get(absoluteUrl, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				super.onSuccess(statusCode, headers, response);

				// The overlay and the refresh animation are stopped before the response code is
				// checked, so even a rejected response ends the spinner.
				progressbar.setVisibility(View.INVISIBLE);
				listView.onRefreshComplete();
				try {
					// 通用提示
					if (HttpErroToastUtil.isCodeEqual10000(MineActivity.this,
							response)) {

						JSONObject dataJO = response.getJSONObject("data");

						if (dataJO.getString("type").equals(HOT)) {
							noSubscribeView.setVisibility(View.VISIBLE);
						} else {
							noSubscribeView.setVisibility(View.GONE);
						}

						JSONArray topicJA = dataJO.getJSONArray("topic");
						// getString throws if any field is missing. That ends the loop early, but
						// rows added before the bad entry stay in the list.
						for (int i = 0; i < topicJA.length(); i++) {
							JSONObject jsonObject = topicJA.getJSONObject(i);
							ModuleAttri moduleAttri = new ModuleAttri();
							moduleAttri.id = jsonObject.getString("id");
							moduleAttri.link = jsonObject.getString("link");
							moduleAttri.title = jsonObject.getString("title");
							moduleAttri.description = jsonObject
									.getString("description");
							moduleAttri.plus = jsonObject.getString("plus");
							moduleAttri.count = jsonObject.getString("count");
							moduleAttri.reply = jsonObject.getString("reply");
							moduleAttri.time = jsonObject.getString("time");
							moduleAttri.type = jsonObject.getString("type");
							moduleAttri.image = jsonObject.getString("image");
							moduleAttri.moduleId = jsonObject
									.getString("module_id");
							moduleAttri.shareLogo = jsonObject
									.getString("share_logo");
							moduleAttri.moduleTitle = jsonObject
									.getString("module_title");
							moduleAttris.add(moduleAttri);
						}
						// 服务器无数据的时候提示
						if (topicJA.length() == 0 && FLAG_NO_Part == 0) {
							Toast.makeText(MineActivity.this, "此模块暂无话题",
									Toast.LENGTH_LONG).show();
						}
						// 服务器有数据时改变标记位，以使以后无数据也在去服务器请求数据时不吐司“模块无数据”
						if (topicJA.length() != 0 && FLAG_NO_Part == 0) {
							FLAG_NO_Part = 1;
						}

						// Called for every page, because the adapter is only created once the list
						// first holds data.
						addAdapter(moduleAttris);
						ptrListView.setSelection(firstItemPosition);

						// isNull(0) is true for an empty array, because index 0 is out of range.
						// An empty page therefore marks the end of the data.
						if (topicJA.isNull(0)) {
							IsMore = 2;
						}
						image_flag = 1;
					}
				}

				catch (JSONException e) {
					e.printStackTrace();// Json数据解析异常
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, e, errorResponse);
				HttpErroToastUtil.httpErrorFailed(MineActivity.this);
				progressbar.setVisibility(View.INVISIBLE);
				listView.onRefreshComplete();
				// Example: page 1 loaded, a pull-down sets the number to 1, and that request
				// fails, so it becomes 0. The next pull-up then requests page 1 again, which
				// refills the list cleared by the pull-down.
				toPageNumber--;
			}

		});
	}

	/**
	 * 加载适配器
	 */
	private void addAdapter(ArrayList<ModuleAttri> moduleAttrisData) {

		// This reads the moduleAttris field. While the field is empty, no adapter is attached.
		// Once the adapter exists it holds that same list object, so notifying it is enough to
		// show rows appended later.
		if (moduleAttris.size() != 0) {
			if (mAdapter == null) {
				mAdapter = new AdapterForMainActivity(moduleAttris, this,
						options, curtImageLoader);
				listView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
