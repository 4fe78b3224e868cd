/*
 * Shows one test's details, fetched from the server, along with a numbered list of earlier tests,
 * and opens SubTestActivity to take a test. onCreate and onRestart both call getTestDetailData,
 * whose success callback fills mTestDetail, strTestResult and mIsTested, then builds the views
 * through initTestBeforeView and fills the history list. The click handlers read mTestDetail and
 * mHistoryList, so they depend on a prior successful response.
 */
package com.telrino.mainui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrino.common.BaseActivity;
import com.telrino.entity.TestDetail;
import com.telrino.entity.TestHistory;
import com.telrino.mywidget.MyListView;
import com.telrino.mywidget.TestSeekBar;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calverex.htcc.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private final String TAG = "TestActivity";

	private MyListView mLvHistory;	
	private TextView mTvTitle;
	private TextView mUserJoinNum;
	private TextView mTvAccurateNum;
	private TextView mTvInaccurateNum;
	private LinearLayout mLlTestBefore;
	private TextView mTvTestContent;
	private Button mBtnDoTest;
	private TestDetail mTestDetail;
	/**
	 * Replaced on every successful response; HistoryAdapter reads this field directly, so it
	 * always shows the latest list.
	 */
	private ArrayList<TestHistory> mHistoryList;
	private String strTestResult;
	private ImageView mImageView;
	/**
	 * Compared against "1" (already tested) and "0" (not tested); any other value matches neither
	 * branch in initTestBeforeView or onItemClick.
	 */
	private String mIsTested;
	private TestSeekBar mSeekBar;
	private View mProgress;
	private DisplayImageOptions options;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		// The request is asynchronous, so initImageLoader on the next line sets options before the
		// response callback reads them.
		getTestDetailData();
		initImageLoader();
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Fetches the data again when the user comes back, for example after finishing a test in
		// SubTestActivity, so the counts, the result and the history stay current.
		getTestDetailData();
	}


	//使用universalimageload加载图片
	private void initImageLoader() {
		// Display options that the tested == "0" branch passes to imageLoader.displayImage.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.build();
	}
	//初始化测试开始前的模块
	private void initTestBeforeView() {
		mProgress = findViewById(R.id.loading_layout_test);
		// Hides the loading view, since this method runs only after data has arrived.
		mProgress.setVisibility(View.GONE);
		mLlTestBefore = (LinearLayout)findViewById(R.id.include_test_before);
		mTvTitle = (TextView)findViewById(R.id.tv_test_detail_title);
		mTvTitle.setText(mTestDetail.title);
		mTvTitle.requestFocus();
		mTvTitle.setFocusable(true);
		mTvTitle.setFocusableInTouchMode(true);
		//参加测试的人数
		mUserJoinNum = (TextView)findViewById(R.id.tv_test_user_join_num);
		mUserJoinNum.setText(mTestDetail.count+"人测过");
		//准确次数
		mTvAccurateNum = (TextView)mLlTestBefore.findViewById(R.id.tv_accurate_num);
		mTvAccurateNum.setText(mTestDetail.nice);
		//不准确次数
		mTvInaccurateNum = (TextView)mLlTestBefore.findViewById(R.id.tv_inaccurate_num);
		mTvInaccurateNum.setText(mTestDetail.amiss);
		//seekbar显示准确与不准确的比例
		mSeekBar = (TestSeekBar)mLlTestBefore.findViewById(R.id.seekbar_proportion);
		// calcuProportion gives the share of "accurate" votes as a value from 0 to 100.
		mSeekBar.setProgress(calcuProportion());
		mImageView = (ImageView)mLlTestBefore.findViewById(R.id.iv_test_before);
		mTvTestContent = (TextView)mLlTestBefore.findViewById(R.id.tv_test_before_content);
		mBtnDoTest = (Button)mLlTestBefore.findViewById(R.id.btn_do_test_now);
		mBtnDoTest.setOnClickListener(this);
		// For "1", hides the image and shows the stored result text, and the button is relabelled
		// to retake the test. For "0", loads mTestDetail.img and shows the test content.
		if(mIsTested.equals("1")){
			 //测试过的以后需要将图片隐藏，显示我的答案
			mImageView.setVisibility(View.GONE);
			findViewById(R.id.tv_test_before_my_result).setVisibility(View.VISIBLE);
			mTvTestContent.setText(strTestResult);
			mBtnDoTest.setText(R.string.do_test_again);//修改按钮文字
		}else if(mIsTested.equals("0")){
			//没有测试过则显示图片 
			imageLoader.displayImage(mTestDetail.img, mImageView, options, null);
			mTvTestContent.setText("内容："+mTestDetail.content);
		}

		mLvHistory = (MyListView)findViewById(R.id.lv_test_history);
		
	}
	//计算精确和不精确数的比例
	private int calcuProportion(){
		// nice and amiss come from the server as strings and are trimmed before parsing.
		float accurate = Float.valueOf(mTestDetail.nice.trim());
		float inaccurate = Float.valueOf(mTestDetail.amiss.trim());
		int result;
		// Both zero gives a neutral midpoint of 50; one side zero pins the bar to 0 or 100 without
		// dividing.
		if(0==accurate&&0==inaccurate){
			result=50;
		}else if(0==accurate){
			result=0;
		}else if(0==inaccurate){
			result=100;
		}else{
			float proportion = accurate/(accurate+inaccurate);
			// Truncates rather than rounds: nice "2" and amiss "1" give 0.666…, which becomes 66.
			result = (int)(proportion*100);
		}
		return result;
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_do_test_now:
			// Starts the test shown at the top, passing its id and title.
			Intent intent = new Intent(TestActivity.this,SubTestActivity.class);
			intent.putExtra("testid", mTestDetail.testid);
			intent.putExtra("title", mTestDetail.title);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			break;
		}
	}
	//获取测试详情的数据
	private void getTestDetailData(){
		String url = HttpUtil.getTestUrl("/detail");
		Log.i(TAG, "获取测试的详情url:"+url);
		HttpUtil.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Stops silently when the response code check fails; the helper decides what
					// to show the user.
					if(!HttpErroToastUtil.isCodeEqual10000(TestActivity.this, response))
						return;
					JSONObject data = response.getJSONObject("data");
					JSONObject testdetail = data.getJSONObject("testdetail");
					mTestDetail = new TestDetail();
					mTestDetail.content = testdetail.getString("content");
					mTestDetail.title = testdetail.getString("title");
					mTestDetail.testtype = testdetail.getString("testtype");
					mTestDetail.count = testdetail.getString("count");
					mTestDetail.img = testdetail.getString("img");
					mTestDetail.nice = testdetail.getString("nice");
					mTestDetail.testid = testdetail.getString("testid");
					mTestDetail.amiss = testdetail.getString("amiss");
					strTestResult = data.getString("testresult");
					mIsTested = data.getString("tested");
					// Must run before the history loop below, because mLvHistory is assigned
					// inside initTestBeforeView.
					initTestBeforeView();
					//解析测试历史数据
					JSONArray history = data.getJSONArray("history");
					mHistoryList = new ArrayList<TestHistory>();
					for(int i=0;i<history.length();i++){
						TestHistory testHistory = new TestHistory();
						// Each entry needs testid, title and tested; a missing key throws
						// JSONException, which drops the rest of the parsing.
						testHistory.testid = history.getJSONObject(i).getString("testid");
						testHistory.title = history.getJSONObject(i).getString("title");
						testHistory.tested = history.getJSONObject(i).getString("tested");
						mHistoryList.add(testHistory);
					}
					// With an empty history, no new adapter or listener is set.
					if(mHistoryList.size()>0){
						mLvHistory.setAdapter(new HistoryAdapter());
						mLvHistory.setOnItemClickListener(TestActivity.this);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.i(TAG, "onFailure:"+responseString);
			}
		});
	}
	//历史测试的条目点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tested entries open SubTestActivity with hasTested set to true and no title. Untested
		// entries pass the title instead, like the main button does.
		if(mHistoryList.get(position).tested.equals("1")){ 
			//测试过从新测试
			Intent intent = new Intent(TestActivity.this,SubTestActivity.class);
			intent.putExtra("testid", mHistoryList.get(position).testid);
			intent.putExtra("hasTested", true);
			
			startActivity(intent);
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		}else if(mHistoryList.get(position).tested.equals("0")){
			//没测试过，开始未完成的测试
			Intent intent = new Intent(TestActivity.this,SubTestActivity.class);
			intent.putExtra("testid", mHistoryList.get(position).testid);
			intent.putExtra("title", mHistoryList.get(position).title);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		}
	}
	/**
	 * Feeds mHistoryList to mLvHistory, showing each test title as one numbered row.
	 */
	private class HistoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return mHistoryList.get(position);
		}

		
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so onItemClick relies on position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, which requires the item layout's root view to
			// be a TextView.
			TextView tvItem = (TextView)convertView;
			if(tvItem==null){
				tvItem = (TextView)getLayoutInflater().inflate(R.layout.test_before_history_item, null);
			}
			// Numbering starts at 1, so position 0 shows as "1. " followed by the title.
			tvItem.setText((position+1)+". "+mHistoryList.get(position).title); 
			return tvItem;
		}
		
	}

}
