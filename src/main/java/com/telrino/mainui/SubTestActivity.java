/*
 * Runs a multiple-choice test screen in two modes chosen by the intent's "hasTested" flag. In a
 * new test, the questions for the intent's test id are fetched, one ViewPager page is built per
 * question, and each option choice is recorded by question position; submitting posts the joined
 * option ids and shows the returned result. In an already-taken test, the answering views are
 * skipped and the stored result, title, user count and earlier vote are fetched. In both modes,
 * the done layout lets the user cast one accurate/inaccurate vote per visit and share the link
 * returned with the result. The network callbacks fill the shared lists and fields
 * (mQuestionTitleList, mOptionLists, mCount, testtype, mShareLink) that the adapter and click
 * handlers read later.
 */
package com.telrino.mainui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrino.entity.TestQuestionOption;
import com.telrino.mywidget.FixedSpeedScroller;
import com.telrino.mywidget.TestViewPager;
import com.telrino.thirdparty.WxShare;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.calverex.htcc.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubTestActivity extends Activity implements View.OnClickListener
{
	private final String TAG = "SubTestActivity";

	private TextView mTvBarTitle;
	private Button mBtnBack;
	private String mTestid;
	private String mTitle;
	private String mCount;
	private View mProgress;
	private Button mBtnSubmit;

	private RelativeLayout mLlTitleBar;
	private LinearLayout mLlTestDoing;
	private ArrayList<View> mViewLists; // 答题界面的问题的数组
	private TestViewPager mViewPager;
	/**
	 * Index of the page the next "advance" or "previous" step starts from. It is incremented in
	 * onOptionClickOperate and re-read from the pager in the previous-question handler.
	 */
	private int currPositon; // 当前显示的videpager的item的序号
	/**
	 * Set from the question list size in initTestDoingView, so it stays 0 until the questions have
	 * loaded.
	 */
	private int questionNum;
	private TextView mTvQuestionPercent; // 答题的进度百分比
	private ProgressBar mProgressBar; // 答题的进度条
	private TextView mTvTestTitle; // 答题界面的测试标题
	private TextView mTvUserJoinNum; // 已经有这么多人测过
	private TextView mTvPrevQuestion;// 上一题

	// 答题完成后的view
	private LinearLayout mLlTestDone;
	private TextView mTvTestResult;
	private TextView mTvResultAccurate;
	private TextView mTvResultInaccurate;
	private Button mBtnInvitate;

	// 存储所有试题的数组
	private ArrayList<String> mQuestionTitleList;
	// 存储所有试题的选项
	private ArrayList<ArrayList<TestQuestionOption>> mOptionLists;
	private String testtype;
	/**
	 * Chooses between the two flows in onCreate and initTestDoneView.
	 */
	private boolean hasTested = false;

	// 分享链接
	private String mShareLink;

	// 每道题已选择的选项id
	private ArrayList<String> mOptionIdList = new ArrayList<String>();
	private int completeNum = 0; // 已做完的题目的数量
	/**
	 * Highest page index that has already counted toward completeNum. Starting at -1 lets the
	 * first answer on page 0 count.
	 */
	private int tempFlag = -1;

	private Handler mTimeHandler = new Handler();
	/**
	 * Posted 600 ms after submit, the same length as the fade-out started there, so the done
	 * layout fades in just as the answering layout finishes fading out.
	 */
	private Runnable mRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			mLlTestDoing.setVisibility(View.GONE);
			mLlTestDone.setVisibility(View.VISIBLE);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(600);
			mLlTestDone.startAnimation(alphaAnimation);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_test);
		// The test id is used in every request this screen makes, as a URL segment or a post
		// parameter.
		mTestid = getIntent().getStringExtra("testid");
		hasTested = getIntent().getBooleanExtra("hasTested", false);

		// In this branch initTestDoingView is never called, so the pager, progress views and
		// mLlTestDoing are never bound here.
		if (hasTested)
		{
			initTestTitleBarView();
			initTestDoneView();

			getTestedResult(mTestid);
		}
		else
		{
			// The title is read from the intent only for a new test; in the tested branch it comes
			// from the server response instead.
			mTitle = getIntent().getStringExtra("title");
			initTestTitleBarView();
			// 获取问题 和 问题的选项
			getTestQuestionData(mTestid);

			// The question request is asynchronous, so the done-view fields are bound here before
			// its response is handled on the main thread.
			initTestDoneView();
		}
	}

	/**
	 * 初始化标题布局
	 */
	private void initTestTitleBarView()
	{
		this.mLlTitleBar = (RelativeLayout) findViewById(R.id.include_test_titlebar);
		this.mBtnBack = (Button) mLlTitleBar.findViewById(R.id.btn_titlebar_left);
		this.mBtnBack.setOnClickListener(this);
		this.mTvBarTitle = (TextView) findViewById(R.id.tv_titlebar_textcontent);
		this.mTvBarTitle.setText(R.string.test);

	}

	/**
	 * 初始化答题布局
	 */
	private void initTestDoingView()
	{
		// Hides the loading layout now that the question data has arrived.
		mProgress = findViewById(R.id.loading_layout_test);
		mProgress.setVisibility(View.GONE);
		this.mTvTestTitle = (TextView) findViewById(R.id.tv_test_doing_title);
		this.mTvTestTitle.setText(this.mTitle);
		this.mTvUserJoinNum = (TextView) findViewById(R.id.tv_test_doing_user_num);
		this.mTvUserJoinNum.setText(mCount + "人测过");

		this.mLlTestDoing = (LinearLayout) findViewById(R.id.include_test_doing);
		this.mTvQuestionPercent = (TextView) mLlTestDoing.findViewById(R.id.tv_test_complete_percent);
		// Shows "0/N" before any answer, where N is the number of questions loaded.
		this.mTvQuestionPercent.setText("0/" + this.mQuestionTitleList.size());
		this.mProgressBar = (ProgressBar) mLlTestDoing.findViewById(R.id.progressbar_test_question);

		this.mViewPager = (TestViewPager) mLlTestDoing.findViewById(R.id.viewpager_test_doing);

		this.mTvPrevQuestion = (TextView) mLlTestDoing.findViewById(R.id.tv_test_doing_question_prev);
		this.mTvPrevQuestion.setOnClickListener(this);

		this.mBtnSubmit = (Button) mLlTestDoing.findViewById(R.id.btn_submit_test_result);
		this.mBtnSubmit.setOnClickListener(this);
		
		this.mViewLists = new ArrayList<View>();
		questionNum = this.mQuestionTitleList.size();

		// 把问题添加到viewList里
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflates empty pages only; the title, option texts and tags are filled later in the
		// adapter's instantiateItem.
		for (int i = 0; i < this.mQuestionTitleList.size(); i++)
		{
			View questionView = inflater.inflate(R.layout.viewpager_test_doing_item, null);
			this.mViewLists.add(questionView);
		}
		this.mViewPager.setAdapter(new TestViewPagerAdapter());
		// Swaps the scroller after the adapter is set; see setViewPagerScrollSpeed.
		setViewPagerScrollSpeed();
	}

	private void initTestDoneView()
	{
		// The tested mode shows the done layout at once and binds the title and count views
		// itself, because initTestDoingView, which binds them otherwise, does not run.
		// getTestedResult writes into these views.
		if (hasTested)
		{
			findViewById(R.id.include_test_doing).setVisibility(View.GONE);
			findViewById(R.id.include_test_done).setVisibility(View.VISIBLE);

			this.mTvTestTitle = (TextView) findViewById(R.id.tv_test_doing_title);
			this.mTvUserJoinNum = (TextView) findViewById(R.id.tv_test_doing_user_num);
		}

		this.mLlTestDone = (LinearLayout) findViewById(R.id.include_test_done);

		this.mTvTestResult = (TextView) mLlTestDone.findViewById(R.id.tv_test_done_result_content);
		this.mTvResultAccurate = (TextView) mLlTestDone.findViewById(R.id.tv_test_result_accurate);

		this.mTvResultInaccurate = (TextView) mLlTestDone.findViewById(R.id.tv_test_result_inaccurate);
		// Both vote options start clickable; a vote, or an earlier vote reported by the server,
		// disables both.
		this.mTvResultAccurate.setClickable(true);
		this.mTvResultInaccurate.setClickable(true);
		this.mTvResultAccurate.setOnClickListener(this);
		this.mTvResultInaccurate.setOnClickListener(this);

		this.mBtnInvitate = (Button) findViewById(R.id.btn_test_done_invite_friends);
		mBtnInvitate.setOnClickListener(this);
	}

	/**
	 * 获取问题的数据
	 */
	private void getTestQuestionData(final String testid)
	{
		String url = HttpUtil.getTestUrl("/question/" + testid);
		Log.i(TAG, "获取问题的数据url:" + url);
		HttpUtil.get(url, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				super.onSuccess(statusCode, headers, response);

				try
				{

					// Only when HttpErroToastUtil.isCodeEqual10000 returns true for the parsed
					// body are the lists built. A JSONException anywhere below skips
					// initTestDoingView, so no question pages appear.
					if (HttpErroToastUtil.isCodeEqual10000(SubTestActivity.this, new JSONObject(new String(response))))
					{

						// Index i of mQuestionTitleList and index i of mOptionLists describe the
						// same question, which the adapter relies on.
						mQuestionTitleList = new ArrayList<String>();
						mOptionLists = new ArrayList<ArrayList<TestQuestionOption>>();

						JSONObject dataObject = new JSONObject(new String(response)).getJSONObject("data");
						JSONArray questionArray = dataObject.getJSONArray("question");
						mCount = dataObject.getString("count");
						testtype = dataObject.getString("testtype");

						for (int i = 0; i < questionArray.length(); i++)
						{
							JSONObject quesObjct = (JSONObject) questionArray.get(i);
							mQuestionTitleList.add(quesObjct.getString("question"));

							JSONArray optionArray = quesObjct.getJSONArray("option");
							ArrayList<TestQuestionOption> optionList = new ArrayList<TestQuestionOption>();
							for (int j = 0; j < optionArray.length(); j++)
							{
								JSONObject optionObject = (JSONObject) optionArray.get(j);
								TestQuestionOption testQuestionOption = new TestQuestionOption();
								testQuestionOption.content = optionObject.getString("content");
								testQuestionOption.id = optionObject.getString("id");
								optionList.add(testQuestionOption);
							}
							mOptionLists.add(optionList);
						}

						// Called only after both lists are complete, because the adapter and the
						// progress counter read their sizes.
						initTestDoingView();
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Handles a choice on the current page: it updates progress, advances the pager and stores the
	 * option id for that question.
	 */
	private void onOptionClickOperate(View v)
	{
		int index = mViewPager.getCurrentItem();
		// 一旦答题 上一题按钮就可见
		mTvPrevQuestion.setVisibility(View.VISIBLE);

		// 做题完成进度的显示
		if (completeNum < questionNum && tempFlag < index)
		{
			tempFlag = index;
			completeNum++;
			mTvQuestionPercent.setText(completeNum + "/" + questionNum);
			mProgressBar.setProgress((int) ((float) completeNum / questionNum * 100.0f));
			// The submit button becomes visible only once every question has been counted.
			if (completeNum == questionNum)
			{
				mBtnSubmit.setVisibility(View.VISIBLE);
			}
		}

		// Advances unless the current page is the last one, so answering the final question leaves
		// the pager in place.
		if (index < (questionNum - 1))
		{
			mViewPager.setCurrentItem(++currPositon);
		}

		// 保存选择
		String optionId = (String) (v.getTag(R.id.test_option_id));
		int pos = (Integer) v.getTag(R.id.test_option_position);
		// Replaces the entry at pos: an existing one is removed, then the new id is inserted if
		// the list is at least pos long. With [a,b], pos 1 gives [a,x] and pos 2 appends to give
		// [a,b,x]. With pos 3, nothing is stored.
		if (mOptionIdList.size() > pos)
			mOptionIdList.remove(pos);
		if (mOptionIdList.size() >= pos)
			mOptionIdList.add(pos, optionId);
	}

	/**
	 * Serves the pre-inflated views in mViewLists. Each page object is the view itself, which is
	 * why isViewFromObject compares by identity.
	 */
	public class TestViewPagerAdapter extends PagerAdapter
	{

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{

			// Detaches the view from the pager but keeps it in mViewLists, so the same view is
			// added again if the page is re-created.
			container.removeView(mViewLists.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{

			// Runs each time a page is (re)attached, so the title, texts, tags and listeners are
			// reapplied every time.
			container.addView(mViewLists.get(position));
			// 改变界面的值
			final TextView tvTitle = (TextView) mViewLists.get(position).findViewById(R.id.tv_test_question_title);
			tvTitle.setText(mQuestionTitleList.get(position));

			// Option counts of 2, 3 or 4 fill radio buttons A to D. Option C, option D and the
			// divider are made visible only in the larger branches, and any other count leaves the
			// page's buttons untouched.
			int itemOptionNum = mOptionLists.get(position).size();
			if (2 == itemOptionNum)
			{
				RadioButton radioButtonA = (RadioButton) mViewLists.get(position).findViewById(R.id.rb_test_option_a);
				RadioButton radioButtonB = (RadioButton) mViewLists.get(position).findViewById(R.id.rb_test_option_b);

				radioButtonA.setText(mOptionLists.get(position).get(0).content);
				radioButtonB.setText(mOptionLists.get(position).get(1).content);

				// The position tag locates the answer slot in mOptionIdList, and the id tag is the
				// value that is submitted.
				radioButtonA.setTag(R.id.test_option_position, position);
				radioButtonA.setTag(R.id.test_option_id, mOptionLists.get(position).get(0).id);

				radioButtonB.setTag(R.id.test_option_position, position);
				radioButtonB.setTag(R.id.test_option_id, mOptionLists.get(position).get(1).id);

				radioButtonA.setOnClickListener(SubTestActivity.this);
				radioButtonB.setOnClickListener(SubTestActivity.this);
			}
			else if (3 == itemOptionNum)
			{
				RadioButton radioButtonA = (RadioButton) mViewLists.get(position).findViewById(R.id.rb_test_option_a);
				RadioButton radioButtonB = (RadioButton) mViewLists.get(position).findViewById(R.id.rb_test_option_b);
				RadioButton radioButtonC = (RadioButton) mViewLists.get(position).findViewById(R.id.rb_test_option_c);
				radioButtonC.setVisibility(View.VISIBLE);

				radioButtonA.setText(mOptionLists.get(position).get(0).content);
				radioButtonB.setText(mOptionLists.get(position).get(1).content);
				radioButtonC.setText(mOptionLists.get(position).get(2).content);

				radioButtonA.setTag(R.id.test_option_position, position);
				radioButtonA.setTag(R.id.test_option_id, mOptionLists.get(position).get(0).id);

				radioButtonB.setTag(R.id.test_option_position, position);
				radioButtonB.setTag(R.id.test_option_id, mOptionLists.get(position).get(1).id);

				radioButtonC.setTag(R.id.test_option_position, position);
				radioButtonC.setTag(R.id.test_option_id, mOptionLists.get(position).get(2).id);

				radioButtonA.setOnClickListener(SubTestActivity.this);
				radioButtonB.setOnClickListener(SubTestActivity.this);
				radioButtonC.setOnClickListener(SubTestActivity.this);

			}
			else if (4 == itemOptionNum)
			{
				RadioButton radioButtonA = (RadioButton) mViewLists.get(position).findViewById(R.id.rb_test_option_a);
				RadioButton radioButtonB = (RadioButton) mViewLists.get(position).findViewById(R.id.rb_test_option_b);
				RadioButton radioButtonC = (RadioButton) mViewLists.get(position).findViewById(R.id.rb_test_option_c);
				RadioButton radioButtonD = (RadioButton) mViewLists.get(position).findViewById(R.id.rb_test_option_d);

				// With four options the layout also reveals the divider used for the fourth row.
				mViewLists.get(position).findViewById(R.id.view_divider_option4).setVisibility(View.VISIBLE);
				radioButtonC.setVisibility(View.VISIBLE);
				radioButtonD.setVisibility(View.VISIBLE);

				radioButtonA.setText(mOptionLists.get(position).get(0).content);
				radioButtonB.setText(mOptionLists.get(position).get(1).content);
				radioButtonC.setText(mOptionLists.get(position).get(2).content);
				radioButtonD.setText(mOptionLists.get(position).get(3).content);

				radioButtonA.setTag(R.id.test_option_position, position);
				radioButtonA.setTag(R.id.test_option_id, mOptionLists.get(position).get(0).id);

				radioButtonB.setTag(R.id.test_option_position, position);
				radioButtonB.setTag(R.id.test_option_id, mOptionLists.get(position).get(1).id);

				radioButtonC.setTag(R.id.test_option_position, position);
				radioButtonC.setTag(R.id.test_option_id, mOptionLists.get(position).get(2).id);

				radioButtonD.setTag(R.id.test_option_position, position);
				radioButtonD.setTag(R.id.test_option_id, mOptionLists.get(position).get(3).id);

				radioButtonA.setOnClickListener(SubTestActivity.this);
				radioButtonB.setOnClickListener(SubTestActivity.this);
				radioButtonC.setOnClickListener(SubTestActivity.this);
				radioButtonD.setOnClickListener(SubTestActivity.this);
			}

			return mViewLists.get(position);
		}

		@Override
		public int getCount()
		{
			// One page per question.
			return mViewLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}

	/**
	 * Replaces ViewPager's private mScroller field by reflection with a FixedSpeedScroller,
	 * changing how long page transitions take. If any of the caught exceptions occur, they are
	 * swallowed and the default scroller stays in place.
	 */
	private void setViewPagerScrollSpeed()
	{
		try
		{
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext());
			mScroller.set(mViewPager, scroller);
		}
		catch (NoSuchFieldException e)
		{}
		catch (IllegalArgumentException e)
		{}
		catch (IllegalAccessException e)
		{}
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.btn_titlebar_left:
			this.finish();
			// Closes the screen with the slide-to-bottom exit animation.
			this.overridePendingTransition(R.anim.anim_in_from_bottom, R.anim.anim_out_to_bottom);
			break;
		case R.id.tv_test_doing_question_prev:
			// Re-reads the real current page before stepping back. The previous-question button is
			// hidden once page 0 is reached.
			currPositon = mViewPager.getCurrentItem();
			// 如果position不是第0个index 就上一个
			if (currPositon > 0)
			{
				mViewPager.setCurrentItem(--currPositon);
			}
			if (currPositon == 0)
			{
				mTvPrevQuestion.setVisibility(View.GONE);
			}

			break;
		case R.id.btn_submit_test_result:
			// Submission is accepted only after every question has counted toward completeNum;
			// otherwise a toast is shown.
			if (completeNum == this.questionNum)
			{
				// The result request and the fade-out start together, and the result text is
				// filled in on the done layout whenever the response arrives.
				getTestResult();
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
				alphaAnimation.setDuration(600);
				mLlTestDoing.startAnimation(alphaAnimation);
				mTimeHandler.postDelayed(mRunnable, 600);
				
			}
			else
			{
				Toast.makeText(SubTestActivity.this, R.string.not_complete_test, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_test_result_accurate:
			// Greys the chosen option and disables both options, allowing one vote per visit. Mark
			// "1" means accurate and mark "2" means inaccurate.
			mTvResultAccurate.setBackgroundResource(R.color.color_eeeeee);
			mTvResultAccurate.setClickable(false);
			mTvResultInaccurate.setClickable(false);
			getAccurateNum("1");
			break;
		case R.id.tv_test_result_inaccurate:
			mTvResultInaccurate.setBackgroundResource(R.color.color_eeeeee);
			mTvResultAccurate.setClickable(false);
			mTvResultInaccurate.setClickable(false);
			getAccurateNum("2");
			break;
		case R.id.btn_test_done_invite_friends:
			// Shares using mTitle and mShareLink. mShareLink is set only by a successful result
			// response.
			WxShare.shareCircle(SubTestActivity.this, mTitle, mShareLink);
			break;
		case R.id.rb_test_option_a:
			onOptionClickOperate(v);
			break;
		case R.id.rb_test_option_b:
			onOptionClickOperate(v);
			break;
		case R.id.rb_test_option_c:
			onOptionClickOperate(v);
			break;
		case R.id.rb_test_option_d:
			onOptionClickOperate(v);
			break;

		}

	}

	/**
	 * 获取测试的结果
	 */
	private void getTestResult()
	{

		// Joins the stored ids with commas in question order, so [3,7,9] gives "3,7,9"; an empty
		// list gives an empty string.
		String strOptionId = "";
		for (int i = 0; i < mOptionIdList.size(); i++)
		{
			if (i < mOptionIdList.size() - 1)
			{
				strOptionId += mOptionIdList.get(i) + ",";
			}
			else
			{
				strOptionId += mOptionIdList.get(i);
			}
		}

		Log.i(TAG, "STROptionId==" + strOptionId + "  testtype:" + testtype + "  testId:" + mTestid);

		String url = HttpUtil.getTestUrl("/getresult");
		RequestParams params = new RequestParams();
		params.put("optionid", strOptionId);
		params.put("testid", mTestid);
		// testtype comes from the question response, so this request depends on
		// getTestQuestionData having succeeded.
		params.put("testtype", testtype);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				super.onSuccess(statusCode, headers, response);
				String result;
				try
				{
					// The share link is stored here for the invite button, and the result text is
					// shown on the done layout.
					if (HttpErroToastUtil.isCodeEqual10000(SubTestActivity.this, new JSONObject(new String(response))))
					{
						JSONObject object = new JSONObject(new String(response));
						result = object.getJSONObject("data").getString("result");
						mShareLink = object.getJSONObject("data").getString("share_link");
						mTvTestResult.setText(result);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable)
			{
				super.onFailure(statusCode, headers, response, throwable);

				// A failure is only logged; the done layout keeps whatever result text it already
				// had.
				Log.i(TAG, "测试结果onFailure" + (response == null ? "" : new String(response)));

			}
		});

	}

	/**
	 * 设置准确率
	 * 
	 * @param mark
	 *            1准 2不准
	 */
	private void getAccurateNum(final String mark)
	{
		// Posts the vote mark for this test; the response's data field is shown as the number of
		// users who agree.
		String url = HttpUtil.getTestUrl("/niceamiss");
		RequestParams params = new RequestParams();
		params.put("testid", mTestid);
		params.put("mark", mark);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				super.onSuccess(statusCode, headers, response);

				try
				{

					if (HttpErroToastUtil.isCodeEqual10000(SubTestActivity.this, new JSONObject(new String(response))))
					{
						String agreeNum = new JSONObject(new String(response)).getString("data");

						// Only the option matching the vote that was sent has its text updated.
						if ("1".equals(mark))
						{
							mTvResultAccurate.setText("A 准    " + agreeNum + "人和你一样认为测试很准确");
						}
						else if ("2".equals(mark))
						{
							mTvResultInaccurate.setText("B 不准  " + agreeNum + "人和你一样认为测试不准确");
						}

					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		});
	}

	private void getTestedResult(final String testid)
	{
		String url = HttpUtil.getTestUrl("/gettestresult" + "/" + testid);

		// Installs a PersistentCookieStore on the shared HttpUtil client before the request, so
		// cookies saved by the library are sent with it and with later calls through that client.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		HttpUtil.client.setCookieStore(myCookieStore);

		HttpUtil.get(url, new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response)
			{
				super.onSuccess(statusCode, headers, response);

				try
				{
					if (HttpErroToastUtil.isCodeEqual10000(SubTestActivity.this, new JSONObject(new String(response))))
					{
						// The data object supplies the result, title, user count, share link and
						// the user's earlier vote under "nice".
						JSONObject data = new JSONObject(new String(response)).getJSONObject("data");

						String result = data.getString("result");
						mTitle = data.getString("title");
						String userCount = data.getString("count");
						mShareLink = data.getString("share_link");
						JSONObject nice = data.getJSONObject("nice");
						String niceType = nice.getString("type");
						String count = nice.getString("count");

						mTvTestTitle.setText(mTitle);
						mTvUserJoinNum.setText(userCount + "人测过");
						mTvTestResult.setText(result);
						// The loading layout is hidden only on a successful, well-formed response.
						findViewById(R.id.loading_layout_test).setVisibility(View.GONE);

						// An empty type means no vote was cast yet, so both options stay
						// clickable. "nice" highlights accurate, "amiss" highlights inaccurate,
						// and any other non-empty value disables both without highlighting either.
						if (!niceType.equals(""))
						{
							mTvResultAccurate.setClickable(false);
							mTvResultInaccurate.setClickable(false);
							if (niceType.equals("nice"))
							{
								mTvResultAccurate.setBackgroundResource(R.color.color_eeeeee);
								mTvResultAccurate.setText("A 准    " + count + "人和你一样认为测试很准确");

							}
							else if (niceType.equals("amiss"))
							{
								mTvResultInaccurate.setBackgroundResource(R.color.color_eeeeee);
								mTvResultInaccurate.setText("B 不准  " + count + "人和你一样认为测试不准确");

							}

						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		});

	}

}
