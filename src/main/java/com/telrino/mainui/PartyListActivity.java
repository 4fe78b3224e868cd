/*
 * Shows who has signed up for an activity and lets the user either join with a phone number or,
 * after giving a password, page through joiners' phone numbers. The starting list and count come
 * from the launching intent. Both fetch paths append pages into the shared joinedInfos list and
 * advance mSkipId, the cursor sent as the skip path segment. Pulling down clears the list and
 * restarts at "0", and pulling up asks for the next page. isPasswordOK picks which endpoint a
 * refresh calls and whether rows show a phone or a time, and leaving returns a result code that
 * tells the caller whether a join succeeded.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrino.common.AbsListViewBaseActivity;
import com.telrino.entity.JoinedInfo;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.telrino.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.calverex.htcc.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyListActivity extends AbsListViewBaseActivity implements
		View.OnClickListener {

	private static final String TAG = "PartyListActivity";
	/**
	 * Backing list for both adapters, read through this field on every call; it holds intent rows,
	 * appended pages, and a newly joined entry at the head.
	 */
	private List<JoinedInfo> joinedInfos;
	private String mTopicId;
	private String mActivityId;
	/**
	 * Paging cursor placed in the request URL; "0" means start from the beginning.
	 */
	private String mSkipId;
	private TextView tvSignedCount, tvAdmin;
	private EditText etInput;
	/**
	 * Count string shown in tvSignedCount, taken first from the intent and then from a join
	 * response, and handed back to the caller on exit.
	 */
	private String joinCount;
	private Button btnBack, btnSend;
	private ListView lvSignedUser;
	/**
	 * Set only after a successful join; it makes both exit paths return result code 10 with the
	 * count instead of 20.
	 */
	private boolean isSuccessed = false;
	/**
	 * True while the last phone-list request was accepted; rows then show phones, and refreshes
	 * call the password endpoint again.
	 */
	private boolean isPasswordOK = false;
	private SignedListAdapter mUserAdapter;
	/**
	 * Kept so pull refreshes can repeat the phone-list request without the user typing again.
	 */
	private String passwordStr;
	/**
	 * Cleared after an empty page; on pull-up it only changes the labels, and the request is still
	 * sent.
	 */
	private boolean hasMore = true;

	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_party_list);

		initWidget();

		addListener();

	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {

		View titlebar = findViewById(R.id.titlebar);

		btnBack = (Button) titlebar.findViewById(R.id.btn_titlebar_left);

		TextView tvTitle = (TextView) titlebar
				.findViewById(R.id.tv_titlebar_textcontent);
		tvTitle.setText(R.string.partylist);

		loadingView = findViewById(R.id.loading_layout);

		tvSignedCount = (TextView) findViewById(R.id.tv_signed_count);

		listView = (PullToRefreshListView) findViewById(R.id.lv_signed_list);

		lvSignedUser = listView.getRefreshableView();

		tvAdmin = (TextView) findViewById(R.id.tv_admin);

		etInput = (EditText) findViewById(R.id.et_party_phone_or_password);

		btnSend = (Button) findViewById(R.id.btn_join_party);

		Intent i = getIntent();
		joinCount = i.getStringExtra("joincount");
		tvSignedCount.setText(joinCount);
		String isAdmin = i.getStringExtra("isAdmin");
		String isJoined = i.getStringExtra("isJoined");
		mTopicId = i.getStringExtra("topicId");
		mActivityId = i.getStringExtra("avtivityId");
		// The initial list comes through the intent, so nothing is fetched at startup.
		joinedInfos = i.getParcelableArrayListExtra("users");

		// The cursor continues from the last row passed in; for example, if the last user has id
		// "57", the first pull-up asks for skip/57.
		if (joinedInfos.size() > 0) {
			mSkipId = joinedInfos.get(joinedInfos.size() - 1).id;
		} else {
			mSkipId = "0";

		}
		mUserAdapter = new SignedListAdapter();

		lvSignedUser.setAdapter(mUserAdapter);
		
		
		// Join mode needs both flags to be exactly "0"; any other value, including a missing extra
		// (null), falls into phone-list mode.
		if ("0".equals(isAdmin) && "0".equals(isJoined)) {
			btnSend.setText(R.string.join_party);
			btnSend.setTag("0");
			tvAdmin.setVisibility(View.VISIBLE);
			etInput.setHint(R.string.input_party_joining);
		} else {
			btnSend.setText(R.string.party_phone_list);
			btnSend.setTag("1");
			tvAdmin.setVisibility(View.GONE);
			etInput.setHint(R.string.input_party_host);
		}
		
		
		// The list is already filled from the intent, so the loading layout is hidden straight
		// away.
		loadingView.setVisibility(View.GONE);

	}

	/**
	 * 添加监听
	 */
	private void addListener() {

		btnBack.setOnClickListener(this);
		tvAdmin.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(PartyListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// 更新下拉列表中的"上次更新：时间信息"
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"最后更新时间:" + label);
				// A top pull means a full reload: the list is emptied and notified first so stale
				// rows vanish, then the cursor goes back to "0".
				if (PullToRefreshBase.Mode.PULL_FROM_START == listView
						.getCurrentMode()) {
					// ListView的模式是顶部刷新
					listView.getLoadingLayoutProxy().setRefreshingLabel(
							"正在为你加载最新内容...");
					listView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
					listView.getLoadingLayoutProxy().setReleaseLabel(
							"松开自动刷新...");
					joinedInfos.clear();
					mUserAdapter.notifyDataSetChanged();
					mSkipId = "0";

					// Whichever list mode is active is reloaded, so a reload keeps showing phones
					// once a password was accepted.
					if (isPasswordOK) {
						getPhoneListByPassword(mActivityId, mSkipId,
								passwordStr);
					} else {
						getUserListWithNoPassword(mActivityId, mSkipId);
					}

					hasMore = true;

				} else if (PullToRefreshBase.Mode.PULL_FROM_END == listView
						.getCurrentMode()) {

					// Only the label text depends on hasMore; the fetch below runs in both cases.
					if (hasMore) {
						// 上拉加载更多
						listView.getLoadingLayoutProxy().setPullLabel(
								"上拉加载...");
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

					// The bottom pull appends the next page from the current cursor to the
					// existing rows.
					if (isPasswordOK) {
						getPhoneListByPassword(mActivityId, mSkipId, passwordStr);
					} else {
						getUserListWithNoPassword(mActivityId, mSkipId);
					}

				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_join_party:
			// The same field holds a phone number in join mode and a password in phone-list mode;
			// blank input after trimming is rejected with a toast.
			passwordStr = etInput.getText().toString().trim();

			if (passwordStr.isEmpty()) {
				ToastUtil.showToast(PartyListActivity.this, "请输入内容");
				return;
			}

			// Tag "1" replaces the list with a fresh one and restarts paging from "0". The
			// adapters read the field on every call, so once told they show the new list.
			if ("0".equals(btnSend.getTag())) {

				// In join mode the trimmed input is sent as the phone parameter.
				joinTheParty(mTopicId, mActivityId, passwordStr);
			} else {
				joinedInfos = new ArrayList<JoinedInfo>();
				mUserAdapter.notifyDataSetChanged();
				mSkipId = "0";
				hasMore = true;
				getPhoneListByPassword(mActivityId, mSkipId, passwordStr);
			}

			break;

		// Switches the screen into phone-list mode by hand, with the same text, tag, and hint that
		// a successful join sets.
		case R.id.tv_admin:
			btnSend.setText(R.string.party_phone_list);
			btnSend.setTag("1");
			tvAdmin.setVisibility(View.GONE);
			etInput.setHint(R.string.input_party_host);

			break;
		case R.id.btn_titlebar_left:

			// Result 10 carries the updated joinCount extra, and 20 reports no join; onBackPressed
			// mirrors this so both exits agree.
			if (isSuccessed) {
				Intent i = new Intent(this, PartyChildActivity.class);
				i.putExtra("joinCount", joinCount);
				setResult(10, i);
			} else {
				setResult(20);
			}
			finish();

			break;

		default:
			break;
		}
	}

	/**
	 * 报名
	 * 
	 * @param topicId
	 * @param activityId
	 * @param phone
	 */
	private void joinTheParty(String topicId, String activityId, String phone) {
		// A persistent cookie store is attached to the shared client before posting, so the join
		// request carries stored cookies.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);

		HttpUtil.client.setCookieStore(myCookieStore);
		String url = "/apijoin/activity";
		String absUrl = HttpUtil.getAbsoluteUrl(url);

		RequestParams params = new RequestParams();
		params.put("topic_id", topicId);
		params.put("activity_id", activityId);
		params.put("phone", phone);
		HttpUtil.client.post(absUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "success==" + response.toString());

				try {

					// Only a response that HttpErroToastUtil.isCodeEqual10000 accepts changes
					// state; otherwise nothing here runs.
					if (HttpErroToastUtil.isCodeEqual10000(
							PartyListActivity.this, response)) {

						ToastUtil.showToast(PartyListActivity.this, "报名成功");

						// After joining, the screen switches to phone-list mode so the next button
						// press asks for the host password.
						etInput.setText("");
						btnSend.setText(R.string.party_phone_list);
						btnSend.setTag("1");
						tvAdmin.setVisibility(View.GONE);
						etInput.setHint(R.string.input_party_host);

						isSuccessed = true;
						JoinedInfo info = new JoinedInfo();

						JSONObject dataJO = response.getJSONObject("data");
						joinCount = dataJO.getString("joincount");
						tvSignedCount.setText(joinCount);

						info.userName = dataJO.getString("user_name");
						info.id = dataJO.getString("id");
						info.time = dataJO.getString("time");

						// The new joiner is put at position 0 so it appears first; mSkipId is left
						// alone because it tracks the tail of the list.
						joinedInfos.add(0, info);

						mUserAdapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);

				HttpErroToastUtil.httpErrorFailed(PartyListActivity.this);

			}

		});
	}

	/**
	 * 获取通过密码加入者电话
	 * 
	 * @param password
	 */
	private void getPhoneListByPassword(String activityId, String skip,
			String password) {

		// This endpoint pages 10 at a time and passes the password as a query parameter alongside
		// skip in the path.
		String url = "/getactivityphone/id/" + activityId + "/skip/" + skip
				+ "/take/10";
		String absUrl = HttpUtil.getTopicUrl(url);

		Log.i(TAG, "absUrl==" + absUrl);
		RequestParams params = new RequestParams();
		params.put("password", password);
		HttpUtil.get(absUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "phonelist  success==" + response.toString());

				// The refresh indicator is stopped before the code check, so it also stops on a
				// rejected code or a JSON error.
				listView.onRefreshComplete();
				try {

					if (HttpErroToastUtil.isCodeEqual10000(
							PartyListActivity.this, response)) {
						// Clearing the field keeps the password off the screen, while passwordStr
						// still holds it for refreshes.
						etInput.setText("");
						isPasswordOK = true;

						JSONArray dataJA = response.getJSONArray("data");
						// An empty page ends paging; any non-empty page leaves hasMore unchanged.
						if (dataJA.length() == 0) {
							hasMore = false;
						}
						for (int i = 0; i < dataJA.length(); i++) {
							JoinedInfo info = new JoinedInfo();
							JSONObject temp = dataJA.getJSONObject(i);
							info.id = temp.getString("id");
							info.userName = temp.getString("user_name");
							info.phone = temp.getString("phone");
							// The cursor becomes the last row's own id; for example, rows with ids
							// 31 to 40 make the next request use skip/40.
							if (i == dataJA.length() - 1) {
								mSkipId = temp.getString("id");
							}
							joinedInfos.add(info);

						}

						mUserAdapter.notifyDataSetChanged();

					} else {
						// A rejected password drops back to the open list, as a failure does.
						isPasswordOK = false;
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				// A network failure drops back to the open list for later refreshes and row
				// binding.
				isPasswordOK = false;

				listView.onRefreshComplete();
				HttpErroToastUtil.httpErrorFailed(PartyListActivity.this);
			}

		});
	}

	/**
	 * 获取无密码加入者列表
	 */
	private void getUserListWithNoPassword(String activityId, String skip) {

		// The open list pages 20 at a time and sends no password.
		String url = "/getmoreactivity/id/" + activityId + "/skip/" + skip
				+ "/take/20";

		String absUrl = HttpUtil.getTopicUrl(url);

		HttpUtil.get(absUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "nopasswore  success==" + response.toString());

				listView.onRefreshComplete();
				try {

					if (HttpErroToastUtil.isCodeEqual10000(
							PartyListActivity.this, response)) {
						JSONArray dataJA = response.getJSONArray("data");

						if (dataJA.length() == 0) {
							hasMore = false;
						}

						for (int i = 0; i < dataJA.length(); i++) {
							JSONObject temp = dataJA.getJSONObject(i);
							JoinedInfo info = new JoinedInfo();

							info.id = temp.getString("id");
							info.userName = temp.getString("user_name");
							info.time = temp.getString("time");

							if (i == dataJA.length() - 1) {
								// Unlike the phone list, this cursor comes from the response's
								// top-level "skip" value, read once at the last row, not from a
								// row id.
								mSkipId = response.getString("skip");
							}

							joinedInfos.add(info);

						}

						mUserAdapter.notifyDataSetChanged();

					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				listView.onRefreshComplete();
				HttpErroToastUtil.httpErrorFailed(PartyListActivity.this);
			}

		});
	}

	@Override
	public void onBackPressed() {
		// Same result logic as the title-bar back button, so the system back key reports a join
		// too.
		if (isSuccessed) {
			Intent i = new Intent(this, PartyChildActivity.class);
			i.putExtra("joinCount", joinCount);
			setResult(10, i);
		} else {
			setResult(20);
		}
		super.onBackPressed();
	}

	/**
	 * Uses the same row layout as SignedListAdapter but always puts the phone in the second text
	 * view, whatever the mode.
	 */
	class PhoneListAdapter extends BaseAdapter {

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

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Row views are recycled; the holder caches the two TextViews so findViewById runs
			// only when a row is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_signed_list, null);

				holder = new ViewHolder();

				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_signed_username);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_signed_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JoinedInfo info = joinedInfos.get(position);

			holder.tvName.setText(info.userName);
			holder.tvTime.setText(info.phone);

			return convertView;
		}

		class ViewHolder {
			TextView tvName;
			TextView tvTime;
		}

	}

	/**
	 * 已报名的Adapter
	 * 
	 * 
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

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_signed_list, null);

				holder = new ViewHolder();

				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_signed_username);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.tv_signed_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JoinedInfo info = joinedInfos.get(position);

			holder.tvName.setText(info.userName);
			// The choice is made at bind time, so once isPasswordOK flips, notifyDataSetChanged
			// rebinds visible rows to show phones instead of times.
			if (isPasswordOK) {
				holder.tvTime.setText(info.phone);
			} else {
				holder.tvTime.setText(info.time);
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvName;
			TextView tvTime;
		}

	}

}
