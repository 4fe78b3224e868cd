/*
 * Shows one vote topic with its header, images, like list, options and comments, and lets the user
 * like it, vote and open the comment screen. onCreate looks up the widgets and reads ModuleAttri
 * from the launching Intent, then attaches listeners and requests the topic detail. The async
 * response is passed to showInfos, which fills every section and builds the option and reply
 * lists. optionInfos is shared by showInfos, the vote button handler and the vote response, and
 * its order must match the rows of mOptionsLV. Like and vote requests go out only when a user id
 * is stored in shared preferences, and each response updates the views in place.
 */
package com.telrino.mainui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telrino.adapter.VoteMultiOptionsAdapter;
import com.telrino.adapter.VoteReplyAdapter;
import com.telrino.adapter.VoteSingleOptionsAdapter;
import com.telrino.common.BaseActivity;
import com.telrino.entity.CommentInfo;
import com.telrino.entity.ImageTextOption;
import com.telrino.entity.ModuleAttri;
import com.telrino.entity.OptionInfo;
import com.telrino.mywidget.MyListView;
import com.telrino.thirdparty.WxShare;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.telrino.utils.ImageSizeAdjust;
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

public class VoteChildActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "VoteChildActivity";
	private Button btnBack;
	private Button btnShare;
	private TextView tvTitle; // 标题
	private TextView tvEditor; // 作者
	private TextView tvDate; // 日期
	private TextView tvTime; // 时间
	private TextView tvBowse; // 浏览次数
	private TextView tvShare; // 分享次数
	private TextView tvZan; // 赞次数
	private TextView tvContent; // 文章内容
	private TextView tvZanCount; // 赞次数
	private TextView tvZanUser; // 赞人列表
	private Button btnZan; // 赞按钮
	/**
	 * Read from the launching Intent in initWidget. Its id, title, description, link and shareLogo
	 * feed every request and the share action, and nothing checks it for null, so the
	 * "ModuleAttri" extra must be present.
	 */
	private ModuleAttri mModuleAttri;
	private List<ImageTextOption> mImgList; // 图片的容器
	private LinearLayout imgLayout; // 装载图片的条目
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	/**
	 * Entry i is taken to match row i of mOptionsLV. showInfos appends to this list, and a
	 * successful vote clears and refills it before the active adapter is notified.
	 */
	private List<OptionInfo> optionInfos;// 选项信息列表
	private TextView tvVoteCount; // 投票类型、投票数
	private MyListView mOptionsLV; // 选项条目
	private Button btnMore; // 查看更多评论按钮

	private TextView tvReplyCount; // 评论数
	private Button btnVote; // 投票按钮
	private EditText etContent; // 评论内容
	private Button btnSend; // 发表按钮
	/**
	 * Holds an empty string when USER_ID is not stored. topicZanOption and topicVoteOption treat
	 * empty as not logged in and send nothing.
	 */
	private String userId;
	private List<CommentInfo> commentInfos;
	private MyListView mReplyLV; // 回复列表
	/**
	 * showInfos creates only one of these two, chosen by votetype. The vote response notifies the
	 * single-choice adapter when it exists and otherwise the multi-choice one.
	 */
	private VoteSingleOptionsAdapter voteSOptionsAdapter; // 单选adapter
	private VoteMultiOptionsAdapter voteMOptionsAdapter; // 多选adapter
	private View loadingLayout; // loading界面

	/**
	 * Used as the type segment of the detail URL built in getVoteDetailFromNet.
	 */
	private static final String TYPE = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_child);

		// initWidget must run first, because addListener uses the buttons it looks up and the
		// request below reads mModuleAttri, which it sets.
		initWidget();

		addListener();

		getVoteDetailFromNet(mModuleAttri.id, TYPE);
	}

	private void initWidget() {
		View titleBarView = findViewById(R.id.titlebar);
		btnBack = (Button) titleBarView.findViewById(R.id.btn_back);
		btnShare = (Button) titleBarView.findViewById(R.id.btn_share);
		// Gives the title bar focus so etContent does not start out focused. Focus on etContent is
		// what opens the comment screen (see addListener).
		titleBarView.setFocusable(true);
		titleBarView.setFocusableInTouchMode(true);
		titleBarView.requestFocus();

		// 顶部标题头信息
		View titleInfoView = findViewById(R.id.title_info);
		tvTitle = (TextView) titleInfoView.findViewById(R.id.tv_title);
		tvEditor = (TextView) titleInfoView.findViewById(R.id.tv_editor);
		tvDate = (TextView) titleInfoView.findViewById(R.id.tv_date);
		tvBowse = (TextView) titleInfoView.findViewById(R.id.tv_browse_count);
		tvShare = (TextView) titleInfoView.findViewById(R.id.tv_share_count);
		tvZan = (TextView) titleInfoView.findViewById(R.id.tv_zan_total);
		tvTime = (TextView) titleInfoView.findViewById(R.id.tv_time);

		mImgList = new ArrayList<ImageTextOption>();
		commentInfos = new ArrayList<CommentInfo>();
		optionInfos = new ArrayList<OptionInfo>();

		mModuleAttri = (ModuleAttri) getIntent().getSerializableExtra(
				"ModuleAttri");
		mImageLoader = imageLoader;
		// The same options are used for the topic images in showImages and for the reply adapter.
		// They cache in memory and on disk and apply EXIF orientation.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		imgLayout = (LinearLayout) findViewById(R.id.ll_images_layout);
		tvContent = (TextView) findViewById(R.id.tv_vote_content);
		tvZanCount = (TextView) findViewById(R.id.tv_zan_count);
		tvZanUser = (TextView) findViewById(R.id.tv_zan_user);
		btnZan = (Button) findViewById(R.id.btn_zan);
		tvVoteCount = (TextView) findViewById(R.id.tv_vote_count);
		mOptionsLV = (MyListView) findViewById(R.id.mlv_options);
		// Built in code rather than in the layout so showInfos can add it as a list footer only
		// when there are comments. List footers need AbsListView.LayoutParams.
		btnMore = new Button(this);
		btnMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		btnMore.setText("\u70b9\u51fb\u67e5\u770b\u66f4\u591a\u8bc4\u8bba");
		btnMore.setTextColor(Color.WHITE);
		btnMore.setTextSize(18);
		btnMore.setBackgroundResource(R.drawable.btn_red_long_selector);
		btnVote = (Button) findViewById(R.id.btn_vote);

		// 底部评论信息
		View bottomView = findViewById(R.id.layout_bottom_comment);
		mReplyLV = (MyListView) bottomView.findViewById(R.id.mlv_reply);
		tvReplyCount = (TextView) bottomView.findViewById(R.id.tv_reply_count);
		etContent = (EditText) findViewById(R.id.et_send_content);
		btnSend = (Button) findViewById(R.id.btn_send_content);

		// 获取用户ID
		SharedPreferences userInfosSP = getSharedPreferences("USER_INFOS",
				Context.MODE_PRIVATE);
		userId = userInfosSP.getString("USER_ID", "");

		// loading界面
		loadingLayout = findViewById(R.id.loading_layout);
		// Stays visible until the detail request succeeds. Only onSuccess in getVoteDetailFromNet
		// hides it.
		loadingLayout.setVisibility(View.VISIBLE);

	}

	private void addListener() {
		btnBack.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnZan.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnVote.setOnClickListener(this);

		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the full comment list for this topic without the hasfocus extra.
				Intent intent = new Intent(VoteChildActivity.this,
						MoreCommentActivity.class);
				intent.putExtra("topicid", mModuleAttri.id);
				startActivity(intent);
			}
		});

		/**
		 * 当点击评论区域（即EditText获取焦点）时跳转到更多评论界面
		 */
		etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The id check makes sure the event came from the comment box itself.
				if (hasFocus && v.getId() == R.id.et_send_content) {
					Intent intent = new Intent(VoteChildActivity.this,
							MoreCommentActivity.class);
					intent.putExtra("topicid", mModuleAttri.id);
					intent.putExtra("hasfocus", true);
					startActivity(intent);

					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden and focus cleared so the box does not keep focus when
					// the user comes back. This lets the next tap fire the listener again.
					imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
					etContent.clearFocus();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share: {
			// Passes the topic's title, description, link and share logo to WxShare.shareCircle.
			WxShare.shareCircle(this, mModuleAttri.title,
					mModuleAttri.description, mModuleAttri.link,
					mModuleAttri.shareLogo);
			break;
		}
		case R.id.btn_zan:
			topicZanOption(mModuleAttri.id);
			break;

		case R.id.btn_vote:
			// 收集选中的选项信息
			List<OptionInfo> checkedInfos = new ArrayList<OptionInfo>();
			// 遍历所有ListView中的条目的RadioButton或CheckBox组件，判断状态
			for (int i = 0; i < optionInfos.size(); i++) {
				View child = mOptionsLV.getChildAt(i);
				RadioButton rdoBtn = (RadioButton) child
						.findViewById(R.id.rbtn_option);
				if (rdoBtn == null) {
					CheckBox cbox = (CheckBox) child
							.findViewById(R.id.cb_option);
					if (cbox.isChecked()) {
						OptionInfo info = optionInfos.get(i);
						checkedInfos.add(info);
					}
				} else {
					if (rdoBtn.isChecked()) {
						OptionInfo info = optionInfos.get(i);
						checkedInfos.add(info);
					}
				}
			}

			// An empty selection only shows a toast, and no request is sent.
			if (checkedInfos.size() > 0) {
				StringBuffer optionIds = new StringBuffer();
				for (int i = 0; i < checkedInfos.size(); i++) {
					// Every id gets a leading comma. For checked ids 3 and 7 this builds ",3,7",
					// and topicVoteOption drops the first character to send "3,7".
					optionIds.append("," + checkedInfos.get(i).id);
				}
				topicVoteOption(mModuleAttri.id, new String(optionIds));
			} else {
				Toast.makeText(this, "\u9009\u4e2a\u5148\u5457", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_send_content: {
			// Both branches only show a toast, and no comment request is made from here.
			String content = etContent.getText().toString();
			if (content.isEmpty()) {
				Toast.makeText(this, "\u8bf7\u8f93\u5165\u5185\u5bb9", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 赞一个
	 */
	private void topicZanOption(String topicId) {
		Log.i(TAG, "topicZanOption==");
		if (userId.isEmpty()) {
			Toast.makeText(this, "Sorry\uff0c\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55\u54df", Toast.LENGTH_SHORT).show();
		} else {
			// Sets a PersistentCookieStore on the shared HttpUtil.client so stored cookies go with
			// the post. The store stays on the client for later requests as well.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					this);
			HttpUtil.client.setCookieStore(myCookieStore);
			String relativeUrl = "/submittopicplus";
			String absUrl = HttpUtil.getTopicUrl(relativeUrl);

			RequestParams requestParams = new RequestParams();
			requestParams.put("topicid", topicId);

			HttpUtil.client.post(absUrl, requestParams,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								Log.i(TAG, "success==" + response.toString());
								// 请求成功
								if (HttpErroToastUtil.isCodeEqual10000(
										VoteChildActivity.this, response)) {
									JSONArray plusdetailJA = response
											.getJSONObject("data")
											.getJSONArray("plusdetail");
									// Views change only when plusdetail is non-empty. With an
									// empty array, the names and both counts keep their old
									// values.
									if (plusdetailJA.length() > 0) {
										StringBuffer userNames = new StringBuffer();
										for (int i = 0; i < plusdetailJA
												.length(); i++) {
											// Each name is followed by two spaces, so names a and
											// b show as "a  b  ".
											userNames.append(plusdetailJA
													.getJSONObject(i)
													.getString("user_name")
													+ "  ");
										}
										tvZanUser.setVisibility(View.VISIBLE);
										tvZanUser.setText(new String(
												userNames));
										// plus goes to the count next to the like button, and
										// topic_plus goes to the header total.
										tvZanCount.setText(response
												.getJSONObject("data")
												.getString("plus"));
										tvZan.setText(response
												.getJSONObject("data")
												.getString("topic_plus"));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Throwable e,
								JSONObject errorResponse) {
							// Network or HTTP failures are reported through
							// HttpErroToastUtil.httpErrorFailed, and no view is changed.
							super.onFailure(statusCode, e, errorResponse);
							HttpErroToastUtil
									.httpErrorFailed(VoteChildActivity.this);
						}
					});
		}
	}

	/**
	 * 投票
	 */
	private void topicVoteOption(String topicId, String optionId) {

		// Same login rule as topicZanOption: an empty userId means no request.
		if (userId.isEmpty()) {
			Toast.makeText(this, "Sorry\uff0c\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55\u54df", Toast.LENGTH_SHORT).show();
		} else {
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					this);
			HttpUtil.client.setCookieStore(myCookieStore);
			String relativeUrl = "/submitvote";
			String absUrl = HttpUtil.getTopicUrl(relativeUrl);

			RequestParams params = new RequestParams();
			params.put("topicid", topicId);
			// Strips the leading comma added in onClick, turning ",3,7" into "3,7".
			params.put("optionid", optionId.substring(1));

			HttpUtil.client.post(absUrl, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "success==" + response.toString());
					try {
						// The option list is replaced only when HttpErroToastUtil.isCodeEqual10000
						// accepts the response.
						if (HttpErroToastUtil.isCodeEqual10000(
								VoteChildActivity.this, response)) {
							// 请求成功
							JSONArray optionJA = response.getJSONObject("data")
									.getJSONArray("option");
							// Clearing first makes the returned sums and pre values replace the
							// old ones instead of being appended after them, and keeps the
							// server's order.
							optionInfos.clear();
							for (int i = 0; i < optionJA.length(); i++) {
								JSONObject temp = optionJA.getJSONObject(i);
								OptionInfo info = new OptionInfo();
								info.id = temp.getString("id");
								info.option = temp.getString("option");
								info.pre = temp.getString("pre");
								info.sum = temp.getString("sum");
								optionInfos.add(info);
							}
							if (voteSOptionsAdapter != null) {
								Toast.makeText(VoteChildActivity.this, "\u6295\u7968\u6210\u529f\uff01",
										Toast.LENGTH_SHORT).show();
								voteSOptionsAdapter.notifyDataSetChanged();
							} else {
								Toast.makeText(VoteChildActivity.this, "\u6295\u7968\u6210\u529f\uff01",
										Toast.LENGTH_SHORT).show();
								voteMOptionsAdapter.notifyDataSetChanged();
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
					HttpErroToastUtil
							.httpErrorFailed(VoteChildActivity.this);
				}
			});
		}
	}

	/**
	 * 获取投票详情子页面信息
	 */
	private void getVoteDetailFromNet(String topicId, String typeId) {
		// For topic id 42 and TYPE "1" this builds "/articlevotepk/topicid/42/type/1", which
		// HttpUtil.getTopicUrl then turns into the full URL.
		String relativeUrl = "/articlevotepk/topicid/" + topicId + "/type/"
				+ typeId;
		String absUrl = HttpUtil.getTopicUrl(relativeUrl);

		// Goes through HttpUtil.get, and unlike the like and vote requests, no cookie store is set
		// here.
		HttpUtil.get(absUrl, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The loading layout is hidden before the code check, so it goes away even
					// when the response is rejected.
					loadingLayout.setVisibility(View.GONE);
					if (HttpErroToastUtil.isCodeEqual10000(
							VoteChildActivity.this, response)) {
						// 请求成功
						JSONObject dataJO = response.getJSONObject("data");
						// Only the data object is handed on, so showInfos reads all keys relative
						// to it.
						showInfos(dataJO);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				HttpErroToastUtil.httpErrorFailed(VoteChildActivity.this);
			}
		});
	}

	/**
	 * 展示信息
	 */
	protected void showInfos(JSONObject data) {
		try {
			tvTitle.setText(data.getString("title"));
			tvEditor.setText(data.getString("editor"));
			// The time value is split at spaces, so "A B" shows A as the date and B as the time.
			// It needs at least one space, or reading time[1] throws
			// ArrayIndexOutOfBoundsException.
			String[] time = data.getString("time").split(" ");
			tvDate.setText(time[0]);
			tvTime.setText(time[1]);
			tvBowse.setText(data.getString("count"));
			tvShare.setText(data.getString("share"));
			tvZan.setText(data.getString("plus_sum"));
			// Two full-width spaces indent the first line of the content.
			tvContent.setText("\u3000\u3000" + data.getString("content"));
			tvZanCount.setText(data.getString("plus"));
			// 图片信息
			JSONArray imageArr = data.getJSONArray("image");
			for (int i = 0; i < imageArr.length(); i++) {
				JSONObject imageObj = imageArr.getJSONObject(i);
				ImageTextOption option = new ImageTextOption();
				option.width = imageObj.getString("width");
				option.height = imageObj.getString("heigh");
				option.url = imageObj.getString("url");
				mImgList.add(option);
			}
			// The image layout is shown only when there is at least one image.
			if (mImgList.size() > 0) {
				showImages(mImgList);
			}
			JSONArray plusdetailJA = data.getJSONArray("plusdetail");
			if (plusdetailJA.length() > 0) {
				StringBuffer userNames = new StringBuffer();
				for (int i = 0; i < plusdetailJA.length(); i++) {
					userNames.append(plusdetailJA.getJSONObject(i).getString(
							"user_name")
							+ "  ");
				}
				tvZanUser.setVisibility(View.VISIBLE);
				tvZanUser.setText(new String(userNames));
			}

			// 选项信息
			String voteSum = data.getString("votesum");
			String voteType = data.getString("votetype");
			// votesum and votetype are combined into one line by getVoteTypeAndCount.
			tvVoteCount.setText(getVoteTypeAndCount(voteSum, voteType));
			JSONArray optionJA = data.getJSONArray("option");
			for (int i = 0; i < optionJA.length(); i++) {
				JSONObject temp = optionJA.getJSONObject(i);
				OptionInfo info = new OptionInfo();
				info.id = temp.getString("id");
				info.option = temp.getString("option");
				info.pre = temp.getString("pre");
				info.sum = temp.getString("sum");
				optionInfos.add(info);
			}
			// Only "1" chooses the single-choice adapter. Any other value, including an empty
			// string, gives the multi-choice one.
			if ("1".equals(voteType)) {
				// 单选
				voteSOptionsAdapter = new VoteSingleOptionsAdapter(this,
						optionInfos);
				mOptionsLV.setAdapter(voteSOptionsAdapter);
			} else {
				// 多选
				voteMOptionsAdapter = new VoteMultiOptionsAdapter(this,
						optionInfos);
				mOptionsLV.setAdapter(voteMOptionsAdapter);
			}

			// 回复
			tvReplyCount.setText(data.getString("reply") + "\u8bc4\u8bba");
			JSONArray commentJA = data.getJSONArray("comment");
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
				commentInfos.add(info);
			}
			if (commentInfos.size() > 0) {
				// The footer is added before setAdapter, which older ListView versions require.
				// Passing false makes the footer row unselectable in the list, while the button
				// still handles its own clicks.
				mReplyLV.addFooterView(btnMore, null, false);
				mReplyLV.setAdapter(new VoteReplyAdapter(this, commentInfos,
						mImageLoader, options, etContent));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one ImageView and one spacer to imgLayout for each entry with a non-empty url, and
	 * shrinks images wider than the screen. Entries with an empty url are skipped without a view.
	 */
	protected void showImages(List<ImageTextOption> imgList) {
		imgLayout.setVisibility(View.VISIBLE);
		ImageSizeAdjust imgAjust = new ImageSizeAdjust(this);
		int screenWidth = imgAjust.getScreenWidth();
		for (int i = 0; i < imgList.size(); i++) {
			if (!imgList.get(i).url.equals("")) {

				ImageView iv = new ImageView(this);
				// The view is added before reading its layout params, because a fresh ImageView
				// has none until the LinearLayout supplies defaults.
				imgLayout.addView(iv);
				ViewGroup.LayoutParams params = iv
						.getLayoutParams();
				// width and height must be integer strings. Integer.parseInt throws
				// NumberFormatException otherwise, and nothing here catches it.
				int imgWidth = Integer.parseInt(imgList.get(i).width);
				int imgHeight = Integer.parseInt(imgList.get(i).height);
				// With a 720 px screen, a 1080 px wide image is set to width 720 and a height from
				// getAdjustHeight(1080, height). A 500 by 300 image is used at exactly 500 by 300.
				if (imgWidth > screenWidth) {
					params.width = screenWidth;
					params.height = imgAjust.getAdjustHeight(imgWidth,
							imgHeight);
				} else {
					params.width = imgWidth;
					params.height = imgHeight;
				}
				iv.setLayoutParams(params);
				mImageLoader.displayImage(imgList.get(i).url, iv, options);
				// 图片之间的间隔
				View view = new View(this);
				// A 10 px high, full-width spacer follows every shown image, including the last
				// one.
				imgLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, 10);
			}
		}
	}

	/**
	 * 获取投票类型和总的投票数
	 */
	private String getVoteTypeAndCount(String voteSum, String voteType) {
		// Same rule as in showInfos: only "1" gives the single-choice text, and everything else
		// gives the multi-choice text, with voteSum inserted unchanged.
		if ("1".equals(voteType)) {
			return "\u5355\u9009\u6295\u7968\uff0c\u5df2\u6709" + voteSum + "\u4eba\u6295\u7968";
		} else {
			return "\u591a\u9009\u6295\u7968\uff0c\u5df2\u6709" + voteSum + "\u4eba\u6295\u7968";
		}
	}

}
