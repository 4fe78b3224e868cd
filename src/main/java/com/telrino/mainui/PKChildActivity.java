/*
 * Shows one two-sided vote topic: onCreate reads the ModuleAttri extra, starts an asynchronous GET
 * for the topic and binds the views. When the reply carries the success code, three parsers fill
 * mPKInfo, the two options and the comment list, and fillView copies them onto the screen. Tapping
 * either option name posts a vote and refreshes only the percentages and counts from the reply.
 * The comment box and the footer button both open MoreCommentActivity with the topic id, and the
 * share button passes the ModuleAttri fields to WxShare.
 */
package com.telrino.mainui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrino.adapter.VoteReplyAdapter;
import com.telrino.common.BaseActivity;
import com.telrino.entity.CommentInfo;
import com.telrino.entity.ModuleAttri;
import com.telrino.entity.PKInfo;
import com.telrino.entity.PKOptionInfo;
import com.telrino.mywidget.MyListView;
import com.telrino.thirdparty.WxShare;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.calverex.htcc.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PK详情界面
 */
public class PKChildActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	private final String TAG = PKChildActivity.class.getSimpleName();
	/**
	 * Intent extra key under which the caller passes the ModuleAttri for this screen.
	 */
	private final String MODULEATTRI = "ModuleAttri";

	/**
	 * Its id builds the topic URL and is forwarded to MoreCommentActivity, and its title,
	 * description, link and shareLogo feed the share action.
	 */
	private ModuleAttri mModuleAttri;
	/**
	 * Filled by parsePKInfo from the detail reply; fillView, parseComment and submitPK read it
	 * afterwards.
	 */
	private PKInfo mPKInfo;
	/**
	 * Filled by parsePKOption; submitPK later overwrites only per and sum from the vote reply.
	 */
	private PKOptionInfo mLeftOption;
	private PKOptionInfo mRightOption;
	/**
	 * Names from the plusdetail array, each followed by two spaces, so names a and b give "a  b
	 * ".
	 */
	private String mPlusDetail;
	private ArrayList<CommentInfo> mCommentList;

	private RelativeLayout mRlTitleLayout;//列表的title的头标签
	private TextView mTvTitle;//topic的Title
	private TextView mTvEditor;//文章编写者
	private TextView mTvDate;//发布日期
	private TextView mTvTime;//发布时间
	private TextView mTvBrowseCount;
	private TextView mTvShareCount;
	private Button mBtnBack;
	private Button mBtnShare;

	private Button mBtnCommMore;

	private TextView mTvZanTotal;
	private TextView mTvContent;

	private ImageView mIvLeft;
	private TextView mTvLeftName;
	private TextView mTvLeftPercent;
	private TextView mTvLeftPlus;
	private ImageView mIvRight;
	private TextView mTvRightName;
	private TextView mTvRightPercent;
	private TextView mTvRightPlus;

	private MyListView mLvComment;
	private TextView mTvCommCount;
	private EditText mEtCommContent;
	private Button mBtnCommSend;


	private DisplayImageOptions mImageOptions;//图像加载标签
	private DisplayImageOptions mRoundImageOptions;//具有弧度的加载标签

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pk_child);
		mModuleAttri = (ModuleAttri) getIntent()
				.getSerializableExtra(MODULEATTRI);
		// The request is asynchronous, so its handler runs after onCreate has returned; by then
		// initView and initImageOption have set the views and image options that parseComment and
		// fillView use.
		getPKData();
		initView();
		initImageOption();
	}


	private void initImageOption() {
		mImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		// 设置圆角的图像
		mRoundImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
	}

	private void initView() {
		// The title bar takes focus first so the comment EditText does not start focused, which
		// would fire onFocusChange and immediately open MoreCommentActivity.
		View mTitleBar = findViewById(R.id.titbar);
		mTitleBar.setFocusable(true);
		mTitleBar.setFocusableInTouchMode(true);
		mTitleBar.requestFocus();
		mBtnBack = (Button) mTitleBar.findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mBtnShare = (Button) mTitleBar.findViewById(R.id.btn_share);
		mBtnShare.setOnClickListener(this);

		mRlTitleLayout = (RelativeLayout) findViewById(R.id.include_pk_child_title);
		mTvTitle = (TextView) mRlTitleLayout.findViewById(R.id.tv_title);
		mTvEditor = (TextView) mRlTitleLayout.findViewById(R.id.tv_editor);
		mTvDate = (TextView) mRlTitleLayout.findViewById(R.id.tv_date);
		mTvTime = (TextView) mRlTitleLayout.findViewById(R.id.tv_time);
		mTvBrowseCount = (TextView) mRlTitleLayout.
				findViewById(R.id.tv_browse_count);
		mTvShareCount = (TextView) mRlTitleLayout.
				findViewById(R.id.tv_share_count);

		mTvZanTotal = (TextView) findViewById(R.id.tv_zan_total);

		mTvContent = (TextView) findViewById(R.id.tv_pk_content);

		mIvLeft = (ImageView) findViewById(R.id.iv_pk_left_image);

		mTvLeftName = (TextView) findViewById(R.id.tv_pk_left_name);
		mTvLeftPercent = (TextView) findViewById(R.id.tv_pk_left_per);
		// Tapping an option's name casts the vote for that option; onClick maps the two ids to the
		// two options.
		mTvLeftName.setOnClickListener(this);

		mTvLeftPlus = (TextView) findViewById(R.id.tv_pk_left_plus);

		mIvRight = (ImageView) findViewById(R.id.iv_pk_right_image);

		mTvRightName = (TextView) findViewById(R.id.tv_pk_right_name);
		mTvRightPercent = (TextView) findViewById(R.id.tv_pk_right_per);
		mTvRightName.setOnClickListener(this);
		mTvRightPlus = (TextView) findViewById(R.id.tv_pk_right_plus);

		View mBottomView = findViewById(R.id.layout_bottom_comment);
		mLvComment = (MyListView) mBottomView.findViewById(R.id.mlv_reply);
		mTvCommCount = (TextView) mBottomView.findViewById(R.id.tv_reply_count);

		mBtnCommSend = (Button) findViewById(R.id.btn_pk_send_content);
		mBtnCommSend.setOnClickListener(this);

		mEtCommContent = (EditText) findViewById(R.id.et_pk_send_content);
		// The edit box never takes typing here: gaining focus redirects to MoreCommentActivity in
		// onFocusChange.
		mEtCommContent.setOnFocusChangeListener(this);

		// Built in code because it becomes a list footer in parseComment, and only when at least
		// one comment exists.
		mBtnCommMore = new Button(this);
		// A list footer needs AbsListView.LayoutParams.
		mBtnCommMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mBtnCommMore.setText("点击查看更多评论");
		mBtnCommMore.setTextColor(Color.WHITE);
		mBtnCommMore.setTextSize(18);
		mBtnCommMore.setBackgroundResource(R.drawable.btn_red_long_selector);
		mBtnCommMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the full comment list for the same topic, without the hasfocus flag that
				// onFocusChange adds.
				Intent i = new Intent(PKChildActivity.this,
						MoreCommentActivity.class);
				i.putExtra("topicid", mModuleAttri.id);
				startActivity(i);
			}
		});
	}

	private void fillView() {
		mTvTitle.setText(mPKInfo.title);
		mTvEditor.setText(mPKInfo.editor);
		// The time string must contain a space, so a value "D T" shows D as the date and T as the
		// time; without a space, time[1] throws.
		String[] time = mPKInfo.time.split(" ");
		mTvDate.setText(time[0]);
		mTvTime.setText(time[1]);
		mTvBrowseCount.setText(mPKInfo.count);
		mTvShareCount.setText(mPKInfo.share);

		mTvZanTotal.setText(mPKInfo.plus_sum);
		// The server sends line breaks as "<br/>" tags, which a plain TextView would show
		// literally.
		String strContent=mPKInfo.content.replace("<br/>", "\n");
		mTvContent.setText(strContent);

		imageLoader.displayImage(mLeftOption.image, mIvLeft,
		 mRoundImageOptions);
		mTvLeftName.setText(mLeftOption.option);
		// per arrives as a bare number, so "40" is shown as "40%".
		mTvLeftPercent.setText(mLeftOption.per + "%");
		mTvLeftPlus.setText(mLeftOption.sum);

		imageLoader.displayImage(mRightOption.image, mIvRight,
				 mRoundImageOptions);
		mTvRightName.setText(mRightOption.option);
		mTvRightPercent.setText(mRightOption.per + "%");
		mTvRightPlus.setText(mRightOption.sum);

	}

	private void getPKData() {
		String topicId = mModuleAttri.id;
		// The topic id is embedded in the path rather than sent as a parameter.
		String topicUrl=HttpUtil.getTopicUrl("/articlevotepk/topicid/" + topicId + "/type/3");
		HttpUtil.get(topicUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] response) {
				super.onSuccess(arg0, arg1, response);
				try {
					JSONObject txtResponse=new JSONObject(new String(response));
					// Parsing and display happen only when the helper accepts the reply's code,
					// and the loading overlay stays visible otherwise.
					if(HttpErroToastUtil.isCodeEqual10000(PKChildActivity.this,
							txtResponse)){
						JSONObject data = new JSONObject(new String(response))
								.getJSONObject("data");
						// Order matters: parseComment reads mPKInfo.reply, which parsePKInfo sets
						// first.
						parsePKInfo(data);
						parsePKOption(data);
						parseComment(data);
						findViewById(R.id.loading_layout).setVisibility(View.GONE);
						fillView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				// Network-level failures go to the shared error toast; the loading overlay is left
				// as is.
				HttpErroToastUtil.httpErrorFailed(PKChildActivity.this);
			}
		});
	}

	private void parsePKInfo(JSONObject data) {
		mPKInfo = new PKInfo();
		// A missing key throws at that point, so the fields after it stay null while mPKInfo
		// itself already exists.
		try {
			mPKInfo.topicid = data.getString("topicid");
			mPKInfo.editor = data.getString("editor");
			mPKInfo.count = data.getString("count");
			mPKInfo.share = data.getString("share");
			mPKInfo.plus = data.getString("plus");
			mPKInfo.reply = data.getString("reply");
			mPKInfo.time = data.getString("time");
			mPKInfo.url = data.getString("url");
			mPKInfo.plus_sum = data.getString("plus_sum");
			mPKInfo.title = data.getString("title");
			mPKInfo.content = data.getString("content");
			mPKInfo.pkid = data.getString("pkid");

			String userName;
			// If plusdetail is absent, the exception skips this loop and mPlusDetail keeps its
			// previous value.
			JSONArray plusdetail = data.getJSONArray("plusdetail");
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < plusdetail.length(); i++) {
				userName = plusdetail.getJSONObject(i).getString("user_name");
				buf.append(userName + "  ");
			}
			mPlusDetail = new String(buf);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void parsePKOption(JSONObject data) {
		try {
			// Both options are required: if either key is missing, neither option object is
			// created.
			JSONObject leftOption = data.getJSONObject("leftoption");
			JSONObject rightOption = data.getJSONObject("rightoption");

			mLeftOption = new PKOptionInfo();
			mLeftOption.id = leftOption.getString("id");
			mLeftOption.option = leftOption.getString("option");
			mLeftOption.image = leftOption.getString("image");
			mLeftOption.sum = leftOption.getString("sum");
			mLeftOption.created_at = leftOption.getString("created_at");
			mLeftOption.updated_at = leftOption.getString("updated_at");
			mLeftOption.per = leftOption.getString("per");

			mRightOption = new PKOptionInfo();
			mRightOption.id = rightOption.getString("id");
			mRightOption.option = rightOption.getString("option");
			mRightOption.image = rightOption.getString("image");
			mRightOption.sum = rightOption.getString("sum");
			mRightOption.created_at = rightOption.getString("created_at");
			mRightOption.updated_at = rightOption.getString("updated_at");
			mRightOption.per = rightOption.getString("per");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseComment(JSONObject data) {
		try {
			// The list is recreated on each call, so a repeated load replaces rather than appends
			// comments.
			mCommentList = new ArrayList<CommentInfo>();
			JSONArray comment = data.getJSONArray("comment");
			JSONObject itemComment;
			for (int i = 0; i < comment.length(); i++) {
				itemComment = comment.getJSONObject(i);

				CommentInfo commentInfo = new CommentInfo();
				commentInfo.id = itemComment.getString("id");
				commentInfo.content = itemComment.getString("content");
				commentInfo.plus = itemComment.getString("plus");
				commentInfo.down = itemComment.getString("down");
				commentInfo.time = itemComment.getString("time");
				commentInfo.userId = itemComment.getString("user_id");
				commentInfo.userName = itemComment.getString("user_name");
				commentInfo.userImg = itemComment.getString("user_img");
				mCommentList.add(commentInfo);
			}
			// With zero comments the count, footer and adapter are all left unset, so the list
			// area stays empty.
			if (mCommentList.size() > 0) {
				mTvCommCount.setText(mPKInfo.reply + " 评论");
				// The footer is added before setAdapter, which older ListView versions require;
				// the false flag makes it unselectable as a list item.
				mLvComment.addFooterView(mBtnCommMore, null, false);
				// The adapter receives the comment EditText, so replies started from a row can act
				// on the same input box.
				mLvComment.setAdapter(new VoteReplyAdapter(PKChildActivity.this,
						mCommentList, imageLoader, mImageOptions,
						mEtCommContent));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the topic id from the loaded details and the chosen option id, so it relies on
	 * getPKData having filled mPKInfo and both options.
	 */
	private void submitPK(String optionId) {
		String topicUrl=HttpUtil.getTopicUrl("/submitpk");
		RequestParams params = new RequestParams();
		params.put("topicid", mPKInfo.topicid);
		params.put("optionid", optionId);
		HttpUtil.post(topicUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] response) {
				super.onSuccess(arg0, arg1, response);
				try {
					JSONObject txtResponse=new JSONObject(new String(response));
					if(HttpErroToastUtil.isCodeEqual10000(PKChildActivity.this,
							txtResponse)){
						JSONObject data = new JSONObject(new String(response))
								.getJSONObject("data");
						JSONObject leftObject = data
								.getJSONObject("leftoption");
						JSONObject rightObject = data
								.getJSONObject("rightoption");
						mLeftOption.per = leftObject.getString("per");
						// The vote reply names the count "num", while the detail reply names it
						// "sum"; both end up in the option's sum field.
						mLeftOption.sum = leftObject.getString("num");
						mRightOption.per = rightObject.getString("per");
						mRightOption.sum = rightObject.getString("num");
						// Only the percentages and counts are redrawn, since titles, names and
						// images do not change after a vote.
						mTvLeftPercent.setText(mLeftOption.per + "%");
						mTvLeftPlus.setText(mLeftOption.sum);
						mTvRightPercent.setText(mRightOption.per + "%");
						mTvRightPlus.setText(mRightOption.sum);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] response,
					Throwable arg3) {
				super.onFailure(arg0, arg1, response, arg3);
				HttpErroToastUtil.httpErrorFailed(PKChildActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The view id picks the action; ids not listed fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.tv_pk_right_name:
			submitPK(mRightOption.id);
			break;
		case R.id.tv_pk_left_name:
			submitPK(mLeftOption.id);
			break;
		case R.id.btn_pk_send_content:
			String content = mEtCommContent.getText().toString();
			// Empty input shows one prompt, and non-empty input shows the other prompt.
			if (content.isEmpty()) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "请输入回复内容", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:
			// Shares the topic using the values the caller passed in, not the fetched PKInfo.
			WxShare.shareCircle(this, mModuleAttri.title, mModuleAttri.description,
					mModuleAttri.link, mModuleAttri.shareLogo);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only gaining focus matters; losing focus, including the clearFocus call below, falls
		// through without action.
		if (hasFocus) {
			switch (v.getId()) {
			case R.id.et_pk_send_content:
				Intent i = new Intent(PKChildActivity.this,
						MoreCommentActivity.class);
				i.putExtra("topicid", mModuleAttri.id);
				// hasfocus tells MoreCommentActivity that the user came from the comment box.
				i.putExtra("hasfocus", true);
				startActivity(i);

				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden and focus cleared so this box is not left active behind
				// the new screen, and a later tap can focus it again and repeat the hand-off.
				imm.hideSoftInputFromWindow(mEtCommContent.getWindowToken(), 0);
				mEtCommContent.clearFocus();
				break;
			}
		}
	}
}
