/*
 * Shows the detail screen for one party-building activity topic: it fetches the topic with type
 * "5" from the server and fills the title, counts, body text, images, likes, comments and sign-up
 * state. onCreate reads the ModuleAttri extra in initWidget, wires listeners, then requests the
 * detail, whose success callback hands the "data" object to showInfos. Likes are posted through
 * topicZanOption and update the same count views that showInfos filled. Sign-up and the
 * participant list are handled on PartyListActivity, which is fed the admin and joined flags, the
 * activity id and the joinedInfos list that showInfos collected; its result is applied in
 * onActivityResult.
 */
package com.telrino.mainui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrino.adapter.VoteReplyAdapter;
import com.telrino.common.BaseActivity;
import com.telrino.entity.CommentInfo;
import com.telrino.entity.ImageTextOption;
import com.telrino.entity.JoinedInfo;
import com.telrino.entity.ModuleAttri;
import com.telrino.mywidget.MyListView;
import com.telrino.thirdparty.WxShare;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.telrino.utils.ImageSizeAdjust;
import com.telrino.utils.SetImageLoaderConfig;
import com.telrino.utils.ToastUtil;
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

public class PartyChildActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "PartyChildActivity";

	/**
	 * Sent as the "type" path segment of the detail URL.
	 */
	private static final String TYPE = "5";// 党建活动type

	private DisplayImageOptions options;// 图片缓存
	private ImageLoader mImageLoader;

	private Button btnBack;// 返回按钮
	private TextView tvTitle, tvEditor, tvDate, tvTime;
	private TextView tvBowse, tvShare, tvZan;// 浏览 分享 点赞

	private Button btnShare;// 分享按钮

	private LinearLayout imgLayout;// 内容里的图片布局

	private List<ImageTextOption> imgLists;// 图片数据

	private TextView tvContent;// 内容

	private TextView tvZanCount;// 点赞人数
	private TextView tvZanUser;// 赞过的人
	private Button btnZan;// 点赞按钮

	private TextView tvExpireDate;// 报名截止时间

	private TextView tvJoinedCount;// 已报名人数
	private TextView tvJoinedList;// 报名人员列表

	private Button btnJoin;// 是否报名

	private List<CommentInfo> commentInfos;// 评论数据

	private MyListView mReplyLV;// 评论listView
	private TextView tvReplyCount;// 评论人数

	private EditText etContent;// 评论输入内容
	private Button btnSend;// 评论按钮

	private Button btnMore;// 更多评论

	private View loadingLayout;// loading layout

	/**
	 * Read from the launching intent in initWidget; every request and share uses it, so the intent
	 * must carry a ModuleAttri under the key "ModuleAttri".
	 */
	private ModuleAttri mModuleAttri;

	/**
	 * Filled only by showInfos from "activityid"; it stays null until the detail request succeeds.
	 */
	private String mActivityId;// 报名ID

	private ArrayList<JoinedInfo> joinedInfos;// 已参与人员列表

	/**
	 * The server sends these as strings, and "1" means true. joined is read only for non-admin
	 * users, so for admins it stays null.
	 */
	private String isAdmin;// 是否为管理员
	private String joined;// 是否已报名
	private String joinedCount;// 已报名人数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_child);
		initWidget();
		addListener();
		// Both branches load the same detail. A logged-in user first gets a PersistentCookieStore
		// on the shared HttpUtil.client, so the request carries the saved session cookies.
		if(UserOperate.getInstance().isUserOnline(this, false)){
			PersistentCookieStore myCookies=new PersistentCookieStore(this);
			HttpUtil.client.setCookieStore(myCookies);
			getVoteDetailFromNet(mModuleAttri.id,TYPE);
		}else {
			getVoteDetailFromNet(mModuleAttri.id,TYPE);
		}
	}

	private void initWidget() {
		View title = findViewById(R.id.titlebar);
		btnBack = (Button) title.findViewById(R.id.btn_back);
		btnShare = (Button) title.findViewById(R.id.btn_share);

		// Taking focus onto the title bar keeps the comment EditText from starting focused. Its
		// focus listener would otherwise open the comment screen at once.
		title.setFocusable(true);
		title.setFocusableInTouchMode(true);
		title.requestFocus();

		View titleInfo = findViewById(R.id.title_info);
		tvTitle = (TextView) titleInfo.findViewById(R.id.tv_title);
		tvEditor = (TextView) titleInfo.findViewById(R.id.tv_editor);
		tvDate = (TextView) titleInfo.findViewById(R.id.tv_date);
		tvBowse = (TextView) titleInfo.findViewById(R.id.tv_browse_count);
		tvShare = (TextView) titleInfo.findViewById(R.id.tv_share_count);
		tvZan = (TextView) titleInfo.findViewById(R.id.tv_zan_total);
		tvTime = (TextView) titleInfo.findViewById(R.id.tv_time);
		// 数据
		imgLists = new ArrayList<ImageTextOption>();
		commentInfos = new ArrayList<CommentInfo>();
		joinedInfos = new ArrayList<JoinedInfo>();
		mModuleAttri = (ModuleAttri) getIntent().getSerializableExtra(
				"ModuleAttri");
		// 初始化图片缓存
		mImageLoader = imageLoader;
		mImageLoader.init(SetImageLoaderConfig.goSet(getApplicationContext()));
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		imgLayout = (LinearLayout) findViewById(R.id.ll_images_layout);

		tvContent = (TextView) findViewById(R.id.tv_vote_content);

		tvZanCount = (TextView) findViewById(R.id.tv_zan_count);// 点赞人数
		tvZanUser = (TextView) findViewById(R.id.tv_zan_user);// 赞过的人
		btnZan = (Button) findViewById(R.id.btn_zan);// 赞按钮

		tvExpireDate = (TextView) findViewById(R.id.tv_expire_date);
		tvJoinedCount = (TextView) findViewById(R.id.tv_signed_count);
		tvJoinedList = (TextView) findViewById(R.id.tv_signed_list);
		tvJoinedList.setText(R.string.party_list);
		btnJoin = (Button) findViewById(R.id.btn_sign_or_not);

		// The "more comments" button is built in code with AbsListView.LayoutParams because
		// showInfos adds it as a ListView footer.
		btnMore = new Button(this);
		btnMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		btnMore.setText("点击查看更多评论");
		btnMore.setTextColor(Color.WHITE);
		btnMore.setTextSize(18);
		btnMore.setBackgroundResource(R.drawable.btn_red_long_selector);

		View bottom = findViewById(R.id.layout_bottom_comment);
		mReplyLV = (MyListView) bottom.findViewById(R.id.mlv_reply);
		tvReplyCount = (TextView) bottom.findViewById(R.id.tv_reply_count);
		etContent = (EditText) findViewById(R.id.et_send_content);
		btnSend = (Button) findViewById(R.id.btn_send_content);

		loadingLayout = findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	private void addListener() {
		btnBack.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnZan.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnJoin.setOnClickListener(this);
		tvJoinedList.setOnClickListener(this);
		btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PartyChildActivity.this, MoreCommentActivity.class);
				intent.putExtra("topicid", mModuleAttri.id);
				startActivity(intent);
			}
		});
		// The inline field is not used for typing. Gaining focus opens MoreCommentActivity with
		// "hasfocus" set, then hides the keyboard and clears focus so the listener can fire again
		// when the user returns.
		etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (v.getId() == R.id.et_send_content) {
						Intent intent = new Intent(PartyChildActivity.this, MoreCommentActivity.class);
						intent.putExtra("topicid", mModuleAttri.id);
						intent.putExtra("hasfocus", true);
						startActivity(intent);
						// 隐藏软键盘
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
						etContent.clearFocus();

					}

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
		case R.id.btn_share:

			WxShare.shareCircle(this, mModuleAttri.title,
					mModuleAttri.description, mModuleAttri.link,
					mModuleAttri.shareLogo);
			break;
		case R.id.btn_zan:
			topicZanOption(mModuleAttri.id);
			break;
		case R.id.btn_send_content:
			String content = etContent.getText().toString();

			// Empty input stops here with a prompt.
			if (content.isEmpty()) {
				ToastUtil.showToast(PartyChildActivity.this, "请输入内容");
				return;
			}
			ToastUtil.showToast(PartyChildActivity.this, "请输入回复内容");
			break;
		// The sign-up button and the list label both open the same list screen.
		case R.id.btn_sign_or_not:
		case R.id.tv_signed_list:
			startIntentToList();
			break;
		}
	}

	/**
	 * Values are whatever showInfos has stored so far; before the detail loads they are null and
	 * the user list is empty. Request code 200 is passed, but onActivityResult checks only the
	 * result code.
	 */
	private void startIntentToList() {
		Intent intent = new Intent(this, PartyListActivity.class);
		intent.putExtra("joincount", joinedCount);
		intent.putExtra("isJoined", joined);
		intent.putExtra("isAdmin", isAdmin);
		intent.putExtra("avtivityId", mActivityId);
		intent.putExtra("topicId", mModuleAttri.id);
		intent.putParcelableArrayListExtra("users", joinedInfos);
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any child screen that returns result code 10 switches
		// this screen into the joined state.
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 from the list screen marks the user as joined. The count text shows the
		// returned "joinCount" value as showInfos does, and the button is locked in the joined state.
		if (resultCode == 10) {
			tvJoinedCount.setText(data.getStringExtra("joinCount") + "人报名");

			btnJoin.setText(R.string.joined);
			btnJoin.setSelected(true);
			btnJoin.setEnabled(false);
		}
	}

	/**
	 * Nothing is sent unless isUserOnline(this, true) reports the user as online.
	 */
	private void topicZanOption(String topicId) {
		Log.i(TAG, "topicZanOption==");
		boolean isOnline =UserOperate.getInstance().isUserOnline(this, true);
		if(isOnline){
			// A fresh cookie store is set on the shared client before each post so the like is
			// sent with the session cookies.
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			HttpUtil.client.setCookieStore(myCookieStore);
			String relativeUrl = "/submittopicplus";
			String absUrl = HttpUtil.getTopicUrl(relativeUrl);
			RequestParams requestParams = new RequestParams();
			requestParams.put("topicid", topicId);
			HttpUtil.client.post(absUrl, requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						Log.i(TAG, "success==" + response.toString());
						// Views change only when the server code is 10000 and the returned
						// plusdetail list is not empty. For two entries named A and B the liker
						// text becomes "A  B  ", with two spaces after each name.
						if(HttpErroToastUtil.isCodeEqual10000(PartyChildActivity.this, response)){
							JSONArray plusdetailJA = response.getJSONObject("data")
									.getJSONArray("plusdetail");
							if (plusdetailJA.length() > 0) {
								StringBuffer userNames = new StringBuffer();
								for (int i = 0; i < plusdetailJA.length(); i++) {
									userNames.append(plusdetailJA.getJSONObject(i)
											.getString("user_name") + "  ");
								}
								tvZanUser.setVisibility(View.VISIBLE);
								tvZanUser.setText(new String(userNames));
								tvZanCount.setText(response.getJSONObject("data")
										.getString("plus"));
								// Here the topic total comes from "topic_plus", while showInfos
								// reads the same view from "plus_sum".
								tvZan.setText(response.getJSONObject("data")
										.getString("topic_plus"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
					super.onFailure(statusCode, e, errorResponse);
					HttpErroToastUtil.httpErrorFailed(PartyChildActivity.this);
				}
			});
		}

	}

	/**
	 * 从服务端获取投票的详情
	 * 
	 * @param topicId
	 * @param type
	 */
	private void getVoteDetailFromNet(String topicId, String type) {
		// For topicId "12" and the constant type this builds "/articlevotepk/topicid/12/type/5"
		// before HttpUtil.getTopicUrl turns it into a full URL.
		String relativeUrl = "/articlevotepk" + "/topicid/" + topicId
				+ "/type/" + type;
		String absUrl = HttpUtil.getTopicUrl(relativeUrl);
		HttpUtil.get(absUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "success==" + response.toString());
				try {
					// The loading overlay is hidden on code 10000 or on a network failure. Any
					// other server code leaves it visible.
					if(HttpErroToastUtil.isCodeEqual10000(PartyChildActivity.this, response)){
						loadingLayout.setVisibility(View.GONE);
						JSONObject dataJO = response.getJSONObject("data");
						showInfos(dataJO);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				Log.i(TAG, "fail==" + errorResponse);
				HttpErroToastUtil.httpErrorFailed(PartyChildActivity.this);
				loadingLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Fills the views in response order. A missing key throws JSONException, which is caught
	 * below, so every field before it stays set and the rest are skipped.
	 */
	protected void showInfos(JSONObject data) {
		try {
			isAdmin = data.getString("is_admin");
			// 判断是否为管理员
			if ("1".equals(isAdmin)) {
				btnJoin.setText(R.string.party_list);
				tvJoinedList.setVisibility(View.GONE);
			} else {
				joined = data.getString("joined");
				// 是否已报名
				if ("1".equals(joined)) {
					btnJoin.setText(R.string.joined);
					btnJoin.setSelected(true);
					btnJoin.setEnabled(false);
				} else {
					btnJoin.setText(R.string.join_party);
				}
			}

			mActivityId = data.getString("activityid");
			tvTitle.setText(data.getString("title"));
			tvEditor.setText(data.getString("editor"));
			// "time" must contain a space. The part before it goes to the date view and the part
			// after it goes to the time view. Without a space, time[1] throws
			// ArrayIndexOutOfBoundsException, which the JSONException handler does not catch.
			String[] time = data.getString("time").split(" ");
			tvDate.setText(time[0]);
			tvTime.setText(time[1]);
			tvBowse.setText(data.getString("count"));
			tvShare.setText(data.getString("share"));
			tvZan.setText(data.getString("plus_sum"));

			// The two full-width spaces indent the first line of the body text.
			tvContent.setText("　　" + data.getString("content"));
			tvZanCount.setText(data.getString("plus"));

			// Image entries are appended to imgLists, so each load adds to what is already there.
			// The height is read from the key "heigh" as the server sends it.
			JSONArray imagesJA = data.getJSONArray("image");
			for (int i = 0; i < imagesJA.length(); i++) {
				JSONObject imageObject = imagesJA.getJSONObject(i);
				ImageTextOption imageInfo = new ImageTextOption();
				imageInfo.width = imageObject.getString("width");
				imageInfo.height = imageObject.getString("heigh");
				imageInfo.url = imageObject.getString("url");
				imgLists.add(imageInfo);
			}
			if (imgLists.size() > 0) {
				showImages(imgLists);
			}

			// Built the same way as in topicZanOption. With no likers the liker view keeps its
			// layout visibility.
			JSONArray plusdetailJA = data.getJSONArray("plusdetail");
			if (plusdetailJA.length() > 0) {
				StringBuffer userNames = new StringBuffer();
				for (int i = 0; i < plusdetailJA.length(); i++) {
					userNames
							.append(plusdetailJA.getJSONObject(i).getString(
									"user_name") + "  ");
				}
				tvZanUser.setVisibility(View.VISIBLE);
				tvZanUser.setText(new String(userNames));
			}

			// Only the part of "end_time" before the first space is shown.
			tvExpireDate.setText("截止时间："
					+ data.getString("end_time").split(" ")[0]);

			joinedCount = data.getString("joincount");
			tvJoinedCount.setText(joinedCount + "人报名");

			// 评论
			tvReplyCount.setText(data.getString("reply") + "评论");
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
			// The footer is added before setAdapter, which older ListView versions require. It is
			// non-selectable and is added only when there is at least one comment.
			if (commentInfos.size() > 0) {
				mReplyLV.addFooterView(btnMore, null, false);
				mReplyLV.setAdapter(new VoteReplyAdapter(this, commentInfos,
						mImageLoader, options, etContent));
			}

			// The "option" entries are the signed-up users handed to PartyListActivity as the
			// "users" parcelable list.
			JSONArray optionJA = data.getJSONArray("option");
			for (int i = 0; i < optionJA.length(); i++) {
				JSONObject temp = optionJA.getJSONObject(i);
				JoinedInfo info = new JoinedInfo();
				info.id = temp.getString("id");
				info.time = temp.getString("time");
				info.userName = temp.getString("user_name");
				joinedInfos.add(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Entries with an empty url are skipped. width and height must parse as integers, or
	 * Integer.parseInt throws NumberFormatException.
	 */
	protected void showImages(List<ImageTextOption> imgUrls) {
		imgLayout.setVisibility(View.VISIBLE);
		ImageSizeAdjust imgAjust = new ImageSizeAdjust(PartyChildActivity.this);

		for (int i = 0; i < imgUrls.size(); i++) {
			if (!imgUrls.get(i).url.equals("")) {

				ImageView iv = new ImageView(PartyChildActivity.this);

				// Adding the view first makes the LinearLayout give it default LayoutParams, so
				// getLayoutParams below returns an object to edit.
				imgLayout.addView(iv);

				android.view.ViewGroup.LayoutParams params = iv
						.getLayoutParams();

				int screenWidth = imgAjust.getScreenWidth();
				int originalWidth = Integer.parseInt(imgUrls.get(i).width);
				int originalHeight = Integer.parseInt(imgUrls.get(i).height);
				// Images wider than the screen are fitted to screen width, with the height taken
				// from ImageSizeAdjust. Narrower ones keep their size, so an 800x600 image on a
				// 1080-wide screen stays 800x600.
				if (originalWidth > screenWidth) {
					params.width = screenWidth;
					params.height = imgAjust.getAdjustHeight(originalWidth,
							originalHeight);
				} else {
					params.width = originalWidth;
					params.height = originalHeight;
				}

				iv.setLayoutParams(params);

				imageLoader.displayImage(imgUrls.get(i).url, iv, options);
				// A 10-pixel-high full-width spacer follows each shown image.
				View view = new View(PartyChildActivity.this);
				imgLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, 10);
			}

		}
	}

}
