/*
 * Shows who has signed in to one sign item, starting from the count and users handed over in the
 * Intent and loading more from the server on each pull. A pull from the top clears the list and
 * reloads from skip "0". A pull from the bottom asks for the next 20 after the last loaded id.
 * getMoreSign appends each reply to the shared joinedInfos list, moves mSkip to the last id and
 * tells SignedListAdapter to redraw. An empty page sets hasMore to false, which changes only the
 * pull labels.
 */
package com.telrino.mainui;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrino.common.AbsListViewBaseActivity;
import com.telrino.entity.JoinedInfo;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calverex.htcc.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到用户列表页面
 * 
 */
public class SignedListActivity extends AbsListViewBaseActivity {

	private static final String TAG = "SignedListActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signed_list);

		initWidget();
		addListener();
	}

	private Button btnBack;
	private TextView tvSignedCount;
	private ListView lvSignedUser;
	private SignedListAdapter signAdapter;
	private View loadingView;
	private String mSignId;
	private String mSkip;
	private List<JoinedInfo> joinedInfos;
	private boolean hasMore = true;

	private void initWidget() {
		View titlebarView = findViewById(R.id.titlebar);
		btnBack = (Button) titlebarView.findViewById(R.id.btn_titlebar_left);
		TextView tvTitle = (TextView) titlebarView.findViewById(R.id.tv_titlebar_textcontent);
		tvTitle.setText(R.string.signedlist);

		loadingView = findViewById(R.id.loading_layout);
		tvSignedCount = (TextView) findViewById(R.id.tv_signed_count);
		// listView is inherited from AbsListViewBaseActivity; the adapter goes on the ListView it
		// wraps.
		listView = (PullToRefreshListView) findViewById(R.id.lv_signed_list);
		lvSignedUser = listView.getRefreshableView();
		Intent intent = getIntent();
		tvSignedCount.setText(intent.getStringExtra("joincount"));
		mSignId = intent.getStringExtra("sign_id");
		// The users passed in are shown at once, and the last one's id becomes the first skip
		// value, or "0" when the list is empty.
		joinedInfos = intent.getParcelableArrayListExtra("users");
		if (joinedInfos.size() > 0) {
			mSkip = joinedInfos.get(joinedInfos.size() - 1).id;
		} else {
			mSkip = "0";
		}
		signAdapter = new SignedListAdapter();
		lvSignedUser.setAdapter(signAdapter);
		// The loading view is hidden straight away because the first page comes from the Intent.
		loadingView.setVisibility(View.GONE);
	}

	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(SignedListActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);

				if (PullToRefreshBase.Mode.PULL_FROM_START == listView.getCurrentMode()) {
					listView.getLoadingLayoutProxy().setRefreshingLabel("正在为你加载最新内容...");
					listView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
					listView.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新...");
					// Empties and redraws at once, then fetches the first page again from skip
					// "0".
					joinedInfos.clear();
					signAdapter.notifyDataSetChanged();
					mSkip = "0";
					hasMore = true;
					getMoreSign();
				} else if (PullToRefreshBase.Mode.PULL_FROM_END == listView.getCurrentMode()) {
					// hasMore only picks the labels; a request is sent in both cases.
					if (hasMore) {
						listView.getLoadingLayoutProxy().setPullLabel("上拉加载...");
						listView.getLoadingLayoutProxy().setRefreshingLabel("正在为你加载最新内容...");
						listView.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新...");
					} else {
						listView.getLoadingLayoutProxy().setPullLabel("没有更多了哦...");
						listView.getLoadingLayoutProxy().setRefreshingLabel("没有更多了哦...");
						listView.getLoadingLayoutProxy().setReleaseLabel("没有更多了哦...");
					}
					getMoreSign();
				}
			}
		});
	}

	private void getMoreSign() {
		// mSkip holds the id of the last shown user, not a row count; for example, sign id 7 and
		// skip 42 give "/getmoresign/id/7/skip/42/take/20".
		String relativeUrl = "/getmoresign/id/" + mSignId + "/skip/" + mSkip + "/take/20";
		String url = HttpUtil.getTopicUrl(relativeUrl);
		HttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					// The pull animation ends before parsing, so it stops even when the JSON is
					// malformed.
					listView.onRefreshComplete();

					JSONObject json = new JSONObject(new String(responseBody));
					Log.i(TAG, json.toString());
					if (HttpErroToastUtil.isCodeEqual10000(SignedListActivity.this, json)) {
						JSONArray dataJA = json.getJSONArray("data");
						// An empty page marks the end; hasMore stays false until a pull from the
						// top resets it.
						if (dataJA.length() == 0) {
							hasMore = false;
						}
						for (int i = 0; i < dataJA.length(); i++) {
							JSONObject json_detatil = dataJA.getJSONObject(i);
							JoinedInfo joinedInfo = new JoinedInfo();
							joinedInfo.id = json_detatil.getString("id");
							joinedInfo.time = json_detatil.getString("time");
							joinedInfo.userName = json_detatil.getString("user_name");
							joinedInfos.add(joinedInfo);
							// The last row's id becomes the skip value for the next request.
							if (i == dataJA.length() - 1) {
								mSkip = json_detatil.getString("id");
							}
						}
						signAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				// On a network failure the pull animation still ends before the error toast is
				// shown.
				listView.onRefreshComplete();
				// 这里显示网络错误

				HttpErroToastUtil.httpErrorFailed(SignedListActivity.this);
			}
		});
	}

	/**
	 * Reads joinedInfos directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class SignedListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return joinedInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return joinedInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position in joinedInfos.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and then reused; the ViewHolder in the tag avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_signed_list, null);
				viewHolder = new ViewHolder();
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_signed_username);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_signed_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			JoinedInfo info = joinedInfos.get(position);
			viewHolder.tvName.setText(info.userName);
			viewHolder.tvTime.setText(info.time);
			return convertView;
		}

		class ViewHolder {
			TextView tvName, tvTime;
		}
	}
}
