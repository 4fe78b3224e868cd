/*
 * Shows a ranking list fetched from the server twelve rows a page, with pull-to-refresh at both
 * ends. onCreate builds the widgets, wires the listeners and asks for page 1. Every later request
 * comes from the refresh listener through getHotRankAttri. Its handler appends parsed rows to
 * moduleAttris and then calls addAdapter. moduleAttris is the one list shared by the handler, the
 * adapter and the click listener, so rows are only added or cleared, never swapped for a new list.
 * toPageNumber and IsMore track paging across pulls.
 */
package com.telrino.mainui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrino.adapter.AdapterForMainActivity;
import com.telrino.common.AbsListViewBaseActivity;
import com.telrino.entity.ModuleAttri;
import com.telrino.utils.HttpUtil;
import com.telrino.utils.IntentUtil;
import com.telrino.utils.SetImageLoaderConfig;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calverex.htcc.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜
 */
public class RankActivity extends AbsListViewBaseActivity {
	private ImageLoader curtImageLoader;
	private ListView ptrListView;
	private DisplayImageOptions options;
	private static final int FIRST_PAGE = 1;
	/**
	 * 1 means more pages may exist, and 2 means an empty page came back. Only a pull from the top
	 * sets it back to 1.
	 */
	private int IsMore = 1;
	/**
	 * Page the last pull from the bottom asked for. It is raised before the request and lowered
	 * again on failure, so a failed page is asked for again. Example: on page 2 a pull asks for 3;
	 * if that fails the value goes back to 2 and the next pull asks for 3 again.
	 */
	int toPageNumber = FIRST_PAGE;
	private AdapterForMainActivity mAdapter;
	private ArrayList<ModuleAttri> moduleAttris;
	/**
	 * Kept up to date on every scroll and passed to setSelection after each load, so the list does
	 * not jump back to the top when rows are added.
	 */
	private int firstItemPosition; // 可见的第一个条目
	private RelativeLayout loadingLayout;
	private RelativeLayout progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		initWidget();
		addListener();
		// Only the first page is requested here; later pages come from pulls.
		getHotRankAttri(FIRST_PAGE);
	}

	/**
	 * 为组件赋值或实例化
	 */
	private void initWidget() {
		moduleAttris = new ArrayList<ModuleAttri>();
		// 初始化listview
		listView = (PullToRefreshListView) findViewById(R.id.listview_recommend);
		// The inner ListView takes the scroll and click listeners and setSelection, while the
		// outer view handles the pull gestures, the adapter and onRefreshComplete.
		ptrListView = listView.getRefreshableView();

		// 初始化加载动画
		loadingLayout = (RelativeLayout) findViewById(R.id.laodinglayout);
		progressbar = (RelativeLayout) loadingLayout
				.findViewById(R.id.rl_progressbar);

		// 初始化显示图片的类
		curtImageLoader = imageLoader;
		// Must run before addAdapter, which hands this loader to the adapter.
		curtImageLoader.init(SetImageLoaderConfig.goSet(getApplicationContext()));

		// 显示图片的配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_defalut_tuku_640_230)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	private void addListener() {
		// 设置listview的滑动刷新监听事件
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"最后更新时间:" + label);

				// 从头部下拉的刷新
				if (PullToRefreshBase.Mode.PULL_FROM_START == listView.getCurrentMode()) {
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							"正在为你加载最新内容...");
					listView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
					listView.getLoadingLayoutProxy().setReleaseLabel(
							"松开自动刷新...");
					// Cleared before reloading so that page 1 replaces the old rows instead of
					// being appended after them. The list is told at once.
					moduleAttris.clear();
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					// 重新加载
					getHotRankAttri(FIRST_PAGE);
					// Resetting both lets the next pull from the bottom ask for page 2 and show
					// the normal labels again.
					IsMore = 1;
					toPageNumber = FIRST_PAGE;
				} else if (PullToRefreshBase.Mode.PULL_FROM_END == listView.getCurrentMode()) {
					// 从尾部上拉的刷新
					toPageNumber++;
					// IsMore only chooses the labels. The next page is still requested when it is
					// 2.
					if (IsMore == 1) {
						listView.getLoadingLayoutProxy().setPullLabel("上拉刷新...");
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
					getHotRankAttri(toPageNumber);
				}
			}
		});
		// 设置滑动监听事件，保证刷新数据时停留在最后看到的界面
		ptrListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (moduleAttris != null) {
					firstItemPosition = firstVisibleItem;
				}
			}
		});
		// 设置条目点击事件
		ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Position is one ahead of the index in moduleAttris, so position 1 opens the first
			// row. IntentUtil chooses what to start from that row.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 根据不同的item启动不同的Activity
				IntentUtil.startActivityByType(RankActivity.this,
						moduleAttris.get(position - 1));
				overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			}
		});
	}

	/**
	 * 从网络获取排行数据
	 */
	private void getHotRankAttri(int PageNumber) {
		// 提交HTTP请求的地址
		String url_hotRank = "/paihangbang/limit/12/page/" + PageNumber;
		// The path asks for 12 rows of the given page. HttpUtil turns it into the full address.
		final String newUrl_hotRank = HttpUtil.getAbsoluteUrl(url_hotRank);

		// 解析JSON数据
		HttpUtil.get(newUrl_hotRank, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);

				try {
					// Every element is cast to an object and must hold each key read below.
					// getString throws JSONException on a missing key. The catch then only prints
					// the trace: rows added before it stay in moduleAttris, but the adapter is not
					// told, the progress bar stays and the refresh does not end.
					for (int i = 0; i < response.length(); i++) {
						JSONObject jsonObject = (JSONObject) response.get(i);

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
					// Hidden after the first good response and never shown again here.
					progressbar.setVisibility(View.INVISIBLE);
					addAdapter(moduleAttris);
					listView.onRefreshComplete();
					// 设置停留在刷新之前的界面
					ptrListView.setSelection(firstItemPosition);
					// 当请求的是空白数据时,说明已经没有更多数据了
					if (response.isNull(0)) {
						// isNull(0) is true for an empty array, since index 0 then holds no value.
						// Example: page 5 returning [] adds nothing, shows this toast and sets
						// IsMore to 2.
						Toast.makeText(RankActivity.this, "已经没有更多了",
								Toast.LENGTH_SHORT).show();
						IsMore = 2;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, throwable, errorResponse);
				// The toast appears only when no JSON error body came back.
				if (errorResponse == null) {
					Toast.makeText(RankActivity.this, "网络连接异常，请稍后再试",
							Toast.LENGTH_LONG).show();
				}
				progressbar.setVisibility(View.INVISIBLE);
				listView.onRefreshComplete();
				// Example: if the first load from onCreate fails, this drops to 0, so the next
				// pull from the bottom asks for page 1 again.
				toPageNumber--;
			}
		});
	}

	/**
	 * 添加Adapter
	 */
	private void addAdapter(ArrayList<ModuleAttri> moduleAttris) {
		// An empty list creates no adapter, so an empty first page leaves the list blank.
		if (moduleAttris.size() != 0) {
			// The adapter is built once over this same list object, so later appends and clears
			// need only notifyDataSetChanged.
			if (mAdapter == null) {
				// 为ListView添加适配器
				mAdapter = new AdapterForMainActivity(moduleAttris, this,
						options, curtImageLoader);
				listView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
