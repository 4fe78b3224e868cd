/*
 * Lists the casual templates fetched from the server and opens the one the user picks. On create
 * the response's data array is kept as mJsonArray, and its typetitle values are copied in the same
 * order into mTitles, which the inner adapter shows as numbered rows. A tap hands the JSON object
 * at the tapped position to IntentUtil and closes this screen. Back reopens MoreOptionsActivity
 * with a left-to-right slide, while close just finishes with its own animation.
 */
package com.telrino.mainui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrino.common.BaseActivity;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.telrino.utils.IntentUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.calverex.htcc.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreOptions2Activity extends BaseActivity implements
		View.OnClickListener {
	private ImageView btnBack;
	private ImageView btnClose;
	private ListView lvArticals;
	/**
	 * Set in the same response as mTitles, so one list position indexes both arrays.
	 */
	private JSONArray mJsonArray;
	private String[] mTitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_options2);
		initWidget();
		addListener();
		getArticalListFromNet();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initWidget() {
		btnBack = (ImageView) findViewById(R.id.iv_back);
		btnClose = (ImageView) findViewById(R.id.iv_more_close);
		lvArticals = (ListView) findViewById(R.id.lv_more_option2);
	}

	/**
	 * 添加监听事件
	 */
	private void addListener() {
		btnBack.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		lvArticals.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The position matches the array index because mTitles was filled in array
					// order; this screen finishes once the next one is started.
					IntentUtil.startIntentToPublishByType(
							MoreOptions2Activity.this,
							mJsonArray.getJSONObject(position));
					finish();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// finish runs before startActivity so this screen is removed, and the transition makes
			// the switch look like going back.
			finish();
			startActivity(new Intent(this, MoreOptionsActivity.class));
			overridePendingTransition(R.anim.anim_in_from_left,
					R.anim.anim_out_to_right);
			break;
		case R.id.iv_more_close:
			finish();
			overridePendingTransition(R.anim.anim_in_alpha, R.anim.anim_out_from_top);
			break;
		default:
			break;
		}
	}

	/**
	 * 从网络获取数据
	 */
	private void getArticalListFromNet() {
		String urlStr = "/gettemplate/casual";
		String url = HttpUtil.getAbsoluteUrl(urlStr);
		HttpUtil.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (HttpErroToastUtil.isCodeEqual10000(
							MoreOptions2Activity.this, response)) {
						mJsonArray = response.getJSONArray("data");
						mTitles = new String[mJsonArray.length()];
						for (int i = 0; i < mJsonArray.length(); i++) {
							mTitles[i] = mJsonArray.getJSONObject(i).getString(
									"typetitle");
						}
						// The adapter is set only after both fields are filled, because getCount
						// reads mTitles.length; an error code or failed request leaves the list
						// without an adapter.
						lvArticals.setAdapter(new MyAdapter());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				HttpErroToastUtil.httpErrorFailed(MoreOptions2Activity.this);
			}
		});

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return mTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View root = getLayoutInflater().inflate(
					R.layout.item_more_options2, null);
			TextView tvTitle = (TextView) root
					.findViewById(R.id.tv_recommend_title);
			// Rows are numbered from 1, so position 0 with title T shows as 1.T.
			tvTitle.setText(position + 1 + "." + mTitles[position]);
			return root;
		}
		
	}

}
