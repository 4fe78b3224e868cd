/*
 * Shows a topic's comments in two lists, a few most-liked ones and the newest ones, and lets the
 * user post a comment. On create it reads the topic id from the intent, and one request fills both
 * lists. Pulling down clears and reloads both lists, while pulling up pages in more newest
 * comments after the skip id, which holds the id of the last newest comment loaded. The adapters
 * hold the same list objects, so each load appends to them and addAdapter either binds the
 * adapters once or tells them to redraw. A successful post clears the lists and reloads them the
 * same way.
 */
package com.telrino.mainui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telrino.adapter.VoteReplyAdapter;
import com.telrino.common.BaseActivity;
import com.telrino.entity.CommentInfo;
import com.telrino.mywidget.MyListView;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.telrino.utils.SetImageLoaderConfig;
import com.telrino.utils.UserOperate;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calverex.htcc.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreCommentActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MoreCommentActivity";
	private Button btnBack, btnSend;// 返回按钮
	private TextView tvTitle;// 标题
	/**
	 * Backs newAdapter; the first load adds up to 5 items and each pull-up page requests 10 more.
	 */
	private List<CommentInfo> newCommentList;// 最新评论集合
	/**
	 * Backs plusAdapter; filled only by the first load or a reload, never by paging.
	 */
	private List<CommentInfo> plusCommentList;// 赞评论集合
	private MyListView lvPlus, lvNew;// 评论列表
	private PullToRefreshScrollView ptrSV;
	private EditText etContent; // 评论内容
	/**
	 * Set false once a page comes back empty; it only chooses the pull-up labels shown on the next
	 * pull.
	 */
	private boolean hasMore = true; // 是否还有更多，默认有
	/**
	 * Id of the last newest comment loaded, sent as the skip path segment so the server continues
	 * after it.
	 */
	private String skip; // 跳转的id
	private String topicId; // 文章标题Id
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Both are created by addAdapter and stay null until a load returns at least one comment.
	 */
	private VoteReplyAdapter newAdapter, plusAdapter;
	private ImageView ivNoZan, ivNoXin;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_comment);

		// initWedget must run first because it reads topicId from the intent, and the request
		// below uses it.
		initWedget();
		addListener();
		getCommentFromNet(topicId);
	}

	/**
	 * 初始化控件
	 */
	private void initWedget() {
		newCommentList = new ArrayList<CommentInfo>();
		plusCommentList = new ArrayList<CommentInfo>();
		View titlebarView = findViewById(R.id.layout_titlebar);// 获取标题栏布局
		btnBack = (Button) titlebarView.findViewById(R.id.btn_titlebar_left); // 根据id获取按钮
		tvTitle = (TextView) titlebarView.findViewById(R.id.tv_titlebar_textcontent);// 根据id获取标题
		tvTitle.setText(R.string.comment);// 设置标题
		loadingView = findViewById(R.id.laodinglayout_more_comment);
		Intent intent = getIntent();
		topicId = intent.getStringExtra("topicid");
		boolean hasfocus = intent.getBooleanExtra("hasfocus", false);

		lvPlus = (MyListView) findViewById(R.id.mlv_plus_comment);
		lvNew = (MyListView) findViewById(R.id.mlv_new_comment);
		ptrSV = (PullToRefreshScrollView) findViewById(R.id.ptrsv_comment);
		ivNoZan = (ImageView) findViewById(R.id.iv_no_comment1);
		ivNoXin = (ImageView) findViewById(R.id.iv_no_comment2);
		etContent = (EditText) findViewById(R.id.et_send_content);
		btnSend = (Button) findViewById(R.id.btn_send_content);

		// Uses the imageLoader inherited from BaseActivity and configures it; the options cache
		// images in memory and on disk and respect EXIF orientation.
		mImageLoader = imageLoader;
		mImageLoader.init(SetImageLoaderConfig.goSet(getApplicationContext()));
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		// The hasfocus extra opens the screen ready to type; otherwise the title bar is made
		// focusable in touch mode so it takes focus instead of the input field.
		if (hasfocus) {
			etContent.requestFocus();
		} else {
			titlebarView.setFocusable(true);
			titlebarView.setFocusableInTouchMode(true);
			titlebarView.requestFocus();
		}

	}

	/**
	 * 添加监听事件
	 */
	private void addListener() {
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		ptrSV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Formats the current time as an abbreviated date and time for the last-update
				// label.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 更新最后一次刷新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"最后更新时间:" + label);

				// getCommentFromNet appends to both lists, so they are cleared (and shown
				// cleared) and hasMore is reset before reloading.
				if (PullToRefreshBase.Mode.PULL_FROM_START == ptrSV
						.getCurrentMode()) {// 刷新
					ptrSV.getLoadingLayoutProxy().setRefreshingLabel(
							"正在为你加载最新内容...");
					ptrSV.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
					ptrSV.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新...");

					plusCommentList.clear();
					newCommentList.clear();
					if (newAdapter != null)
						addAdapter();
					hasMore = true;
					getCommentFromNet(topicId);
				} else if (PullToRefreshBase.Mode.PULL_FROM_END == ptrSV
						.getCurrentMode()) {// 加载更多

					// hasMore only picks the labels; the page request below is sent either way.
					if (hasMore) {// 有更多
						ptrSV.getLoadingLayoutProxy().setPullLabel("上拉加载...");
						ptrSV.getLoadingLayoutProxy()
								.setRefreshingLabel("正在为你加载最新内容...");
						ptrSV.getLoadingLayoutProxy().setReleaseLabel(
								"松开自动刷新...");
					} else {
						ptrSV.getLoadingLayoutProxy().setPullLabel("没有更多了哦...");
						ptrSV.getLoadingLayoutProxy()
								.setRefreshingLabel("没有更多了哦...");
						ptrSV.getLoadingLayoutProxy().setReleaseLabel(
								"没有更多了哦...");
					}

					getMoreCommentFromNet(topicId);
				}

			}
		});
	}

	/**
	 * 从网络获取更多数据
	 */
	protected void getMoreCommentFromNet(String topicId) {
		// Requests 10 comments after the skip id; for example, if the last loaded comment has id
		// 42, the path ends in /skip/42/limit/10.
		String urlStr = "/getmorecomment/topicid/" + topicId
				+ "/skip/" + skip + "/limit/10";
		String url = HttpUtil.getTopicUrl(urlStr);
		Log.i(TAG, url);
		HttpUtil.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "success==" + response.toString());
				// Stops the pull-up spinner before parsing, so it stops even when the code check
				// fails or parsing throws.
				ptrSV.onRefreshComplete();
				try {
					if (HttpErroToastUtil.isCodeEqual10000(
							MoreCommentActivity.this, response)) {

						JSONArray commentJA = response.getJSONObject("data")
								.getJSONArray("comment");
						// isNull is true for an index past the end, so an empty page of length 0
						// marks the end of the list.
						if (commentJA.isNull(0)) {// 没有更多，更新提示文字
							hasMore = false;
						}
						for (int i = 0; i < commentJA.length(); i++) {
							JSONObject temp = commentJA.getJSONObject(i);
							CommentInfo info = new CommentInfo();
							info.id = temp.getString("id");
							info.content = temp.getString("content");
							info.plus = temp.getString("plus");
							info.down = temp.getString("down");
							info.time = temp.getString("time");
							info.userId = temp.getString("user_id");
							info.userName = temp.getString("user_name");
							info.userImg = temp.getString("user_img");
							// The last item of each page becomes the next skip, so successive
							// pages chain on from one another.
							if (i == commentJA.length() - 1) {// 最后一个做跳到ID
								skip = temp.getString("id");
							}
							newCommentList.add(info);
						}
						// Only the newest list grows here; an empty page leaves the adapters
						// untouched.
						if (newCommentList.size() > 0) {
							addAdapter();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				ptrSV.onRefreshComplete();
				HttpErroToastUtil.httpErrorFailed(MoreCommentActivity.this);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_titlebar_left:
			// Hides the keyboard before finishing so it is not left open over the previous screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);// 隐藏输入法
			finish();
			break;
		case R.id.btn_send_content:
			String content = etContent.getText().toString();
			// isEmpty counts whitespace as content, so only a completely empty field is rejected.
			if (content.isEmpty()) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else {
				// The post is sent only when UserOperate reports the user online; otherwise
				// nothing is sent from here.
				boolean isUserOnline = UserOperate.getInstance()
						.isUserOnline(MoreCommentActivity.this, true);
				if (isUserOnline) {
					sendReplyOption(topicId, content);
				}

			}
			break;
		default:
			break;
		}

	}

	/**
	 * 从网络获取评论数据
	 */
	private void getCommentFromNet(String topicId) {
		// Requests 5 liked and 5 newest comments in one call; the response nests them under
		// data.comment.new and data.comment.plus.
		String urlStr = "/getmoreplusandnewcomment/topicid/"
				+ topicId
				+ "/pluslimit/5/newlimit/5";
		String url = HttpUtil.getTopicUrl(urlStr);
		HttpUtil.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.i(TAG, "success1==" + response.toString());
				super.onSuccess(statusCode, headers, response);
				ptrSV.onRefreshComplete();
				try {
					if (HttpErroToastUtil.isCodeEqual10000(
							MoreCommentActivity.this, response)) {

						JSONArray newJA = response.getJSONObject("data")
								.getJSONObject("comment")
								.getJSONArray("new");
						// Each newest comment is appended, and the id of the last one becomes skip
						// for the first pull-up page.
						for (int i = 0; i < newJA.length(); i++) {
							JSONObject temp = newJA.getJSONObject(i);
							CommentInfo info = new CommentInfo();
							info.id = temp.getString("id");
							info.content = temp.getString("content");
							info.plus = temp.getString("plus");
							info.down = temp.getString("down");
							info.time = temp.getString("time");
							info.userId = temp.getString("user_id");
							info.userName = temp.getString("user_name");
							info.userImg = temp.getString("user_img");
							newCommentList.add(info);
							if (i == newJA.length() - 1) {// 最后一个做跳到ID
								skip = temp.getString("id");
							}
						}

						JSONArray plusJA = response.getJSONObject("data")
								.getJSONObject("comment")
								.getJSONArray("plus");
						// A missing key throws JSONException, which skips the rest of the parsing
						// and the view updates below.
						for (int i = 0; i < plusJA.length(); i++) {
							JSONObject temp = plusJA.getJSONObject(i);
							// 如果是赞
							CommentInfo info = new CommentInfo();
							info.id = temp.getString("id");
							info.content = temp.getString("content");
							info.plus = temp.getString("plus");
							info.down = temp.getString("down");
							info.time = temp.getString("time");
							info.userId = temp.getString("user_id");
							info.userName = temp.getString("user_name");
							info.userImg = temp.getString("user_img");
							plusCommentList.add(info);
						}
						// Each list has its own empty-state image, shown when nothing came back
						// for that list.
						if (newCommentList.size() == 0) {
							ivNoXin.setVisibility(View.VISIBLE);
						} else {
							ivNoXin.setVisibility(View.GONE);
						}
						if (plusCommentList.size() == 0) {
							ivNoZan.setVisibility(View.VISIBLE);
						} else {
							ivNoZan.setVisibility(View.GONE);
						}

						// When both lists are empty no adapter is created, so the loading view is
						// not hidden on this path.
						if (newCommentList.size() > 0
								|| plusCommentList.size() > 0) {
							addAdapter();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				ptrSV.onRefreshComplete();
				HttpErroToastUtil.httpErrorFailed(MoreCommentActivity.this);
			}

		});

	}

	/**
	 * 添加适配器
	 */
	protected void addAdapter() {
		// The adapters keep the list objects themselves, so later calls only need
		// notifyDataSetChanged after the lists are appended to or cleared; the first call also
		// hides the loading view.
		if (newAdapter == null) {
			loadingView.setVisibility(View.GONE);
			newAdapter = new VoteReplyAdapter(this, newCommentList, mImageLoader,
					options, etContent);
			lvNew.setAdapter(newAdapter);
		} else {
			newAdapter.notifyDataSetChanged();
		}

		if (plusAdapter == null) {
			loadingView.setVisibility(View.GONE);
			plusAdapter = new VoteReplyAdapter(this, plusCommentList, mImageLoader,
					options, etContent);
			lvPlus.setAdapter(plusAdapter);
		} else {
			plusAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 发起评论
	 * 
	 * @param topicId
	 *            文章的主题id
	 * @param content
	 *            评论内容
	 */
	private void sendReplyOption(final String topicId, String content) {
		// Installs a persistent cookie store on the shared client before posting, so the request
		// carries the cookies kept in that store.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		HttpUtil.client.setCookieStore(myCookieStore);
		String urlStr = "/submitcomment";
		String url = HttpUtil.getTopicUrl(urlStr);
		RequestParams params = new RequestParams();
		params.put("topicid", topicId);
		params.put("content", content);
		HttpUtil.client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// After a successful post the input is cleared and both lists are emptied (and
				// shown emptied) before reloading, because the reload appends to them.
				if (HttpErroToastUtil.isCodeEqual10000(
						MoreCommentActivity.this, response)) {
					etContent.setText("");
					plusCommentList.clear();
					newCommentList.clear();
					if (newAdapter != null)
						addAdapter();
					getCommentFromNet(topicId);
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error,
					JSONObject errorResponse) {
				super.onFailure(statusCode, error, errorResponse);
				// No refresh is running during a post, so unlike the loaders this failure path
				// only shows the error toast.
				HttpErroToastUtil.httpErrorFailed(MoreCommentActivity.this);
			}
		});
	}

}
