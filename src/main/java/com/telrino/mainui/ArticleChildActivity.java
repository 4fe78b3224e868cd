/*
 * Shows one article from a module. onCreate takes the ModuleAttri passed in the intent and
 * requests the article by its id; the response callback then parses the data and fills the title
 * block, the image-and-text body and the comment list, in that order. Parsed results are kept in
 * fields (mGraphicTextInfo, mPlusDetail, mOptionList, mCommentList) that the fill methods read, so
 * parsing has to come first. The like button posts to the server and rewrites the liker names and
 * counts from the reply. Focusing the comment box or tapping the list footer hands the topic id to
 * MoreCommentActivity, and sharing uses the intent's ModuleAttri fields.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrino.adapter.VoteReplyAdapter;
import com.telrino.common.BaseActivity;
import com.telrino.entity.CommentInfo;
import com.telrino.entity.GraphicTextInfo;
import com.telrino.entity.ImageTextOption;
import com.telrino.entity.ModuleAttri;
import com.telrino.mywidget.MyListView;
import com.telrino.thirdparty.WxShare;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.telrino.utils.ImageSizeAdjust;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calverex.htcc.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//文章模块二级界面
public class ArticleChildActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = "ArticleChildActivity";
	/**
	 * Intent extra key under which the launching screen must put a Serializable ModuleAttri;
	 * onCreate casts it without a null check, and every later use of mModuleAttri depends on it.
	 */
	private final String MODULEATTRI = "ModuleAttri";
	private ModuleAttri mModuleAttri;
	private Button mBtnBack;
	private Button mBtnShare;
	private TextView mTvTitle;
	private TextView mTvEditor;
	private TextView mTvDate;
	private TextView mTvTime;
	private TextView mTvBrowseCount;
	private TextView mTvShareCount;
	private TextView mTvZanTotal;
	private LinearLayout llZanUser;
	private TextView tvZanUser;
	private TextView tvZanCount;
	private RelativeLayout mProgress;
	private RelativeLayout mRlTitleLayout;
	private LinearLayout mLlContainer;
	private MyListView mReplyLV;
	private EditText etContent;
	private Button btnSend;
	private Button btnZan;
	private DisplayImageOptions mImageOptions;
	private GraphicTextInfo mGraphicTextInfo;
	/**
	 * Body blocks in server order; each one can add an image, a text line or both to the
	 * container.
	 */
	private ArrayList<ImageTextOption> mOptionList;
	/**
	 * Liker names from the article's plusdetail array, each followed by two spaces; it is empty
	 * when nobody has liked the article, and then the liker row is not made visible.
	 */
	private String mPlusDetail;
	private ArrayList<CommentInfo> mCommentList;
	private TextView tvReplyCount;
	/**
	 * Footer of the comment list, built in code in initView and attached only when comments exist;
	 * it opens the full comment screen.
	 */
	private Button btnMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_child);
		Intent intent = getIntent();
		mModuleAttri = (ModuleAttri) intent.getSerializableExtra(MODULEATTRI);
		// The request is asynchronous and its handler runs later on the UI thread, after onCreate
		// has returned, so the views and image options set up below are ready by the time the
		// response is handled.
		getArticleData(); // 网络获取详情数据
		initImageLoader(); // 初始化图片加载器ImageLodaer
		initView(); // 初始化界面View
		initListener(); // 添加监听器
	}

	/** 初始化图片加载器ImageLodaer **/
	private void initImageLoader() {
		// Images are cached in memory and on disk and rotated by their EXIF orientation;
		// addViewToContainer passes these options for every body image.
		mImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build(); // 创建配置过得Options
	}

	/** 初始化界面View **/
	private void initView() {
		// 初始化标题栏
		View titlebar = findViewById(R.id.titlebar);
		// Lets the title bar hold focus in touch mode, so focus can sit somewhere other than the
		// input field, whose listener opens another screen whenever that field gains focus.
		titlebar.setFocusableInTouchMode(true);
		mBtnBack = (Button) titlebar.findViewById(R.id.btn_back);
		mBtnShare = (Button) titlebar.findViewById(R.id.btn_share);

		// 初始化中间加载loading部分
		mProgress = (RelativeLayout) findViewById(R.id.loading_layout);

		// 初始化文章内容父容器
		mLlContainer = (LinearLayout) findViewById(R.id.ll_article_container);

		// 初始化标题信息
		mRlTitleLayout = (RelativeLayout) findViewById(R.id.title_info);
		mTvTitle = (TextView) mRlTitleLayout.findViewById(R.id.tv_title);
		mTvEditor = (TextView) mRlTitleLayout.findViewById(R.id.tv_editor);
		mTvDate = (TextView) mRlTitleLayout.findViewById(R.id.tv_date);
		mTvTime = (TextView) mRlTitleLayout.findViewById(R.id.tv_time);
		mTvBrowseCount = (TextView) mRlTitleLayout
				.findViewById(R.id.tv_browse_count);
		mTvShareCount = (TextView) mRlTitleLayout
				.findViewById(R.id.tv_share_count);

		// 初始化点赞部分
		mTvZanTotal = (TextView) findViewById(R.id.tv_zan_total);
		tvZanCount = (TextView) findViewById(R.id.tv_zan_count);
		tvZanUser = (TextView) findViewById(R.id.tv_zan_user);
		llZanUser = (LinearLayout) findViewById(R.id.ll_zan_user);
		btnZan = (Button) findViewById(R.id.btn_zan);
		btnZan.setOnClickListener(this);

		// 初始化底部评论布局
		View bottom = findViewById(R.id.layout_bottom_comment);
		mReplyLV = (MyListView) bottom.findViewById(R.id.mlv_reply);
		tvReplyCount = (TextView) bottom.findViewById(R.id.tv_reply_count);
		// 初始化输入框布局
		etContent = (EditText) findViewById(R.id.et_send_content);
		btnSend = (Button) findViewById(R.id.btn_send_content);
		
		// 初始化更多评论按钮
		btnMore = new Button(this);
		// AbsListView.LayoutParams are used because this button becomes a ListView footer, and
		// list rows take that params type.
		btnMore.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		btnMore.setText("点击查看更多评论");
		btnMore.setTextColor(Color.WHITE);
		btnMore.setTextSize(18);
		btnMore.setBackgroundResource(R.drawable.btn_red_long_selector);
	}

	/** 添加监听器 **/
	private void initListener() {
		mBtnBack.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArticleChildActivity.this, MoreCommentActivity.class);
				intent.putExtra("topicid", mModuleAttri.id); // 传递当前topicid到更多评论界面
				startActivity(intent); 
			}
		});
		
		etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() { // 焦点改变监听器	
			
			@Override
			public void onFocusChange(View v,boolean hasfocus) {
				// On focus the comment screen opens with hasfocus=true, then the keyboard is
				// hidden and focus is cleared here, so text is entered on the other screen and a
				// later focus can fire this listener again.
				if(hasfocus && v.getId() == R.id.et_send_content){
					Intent intent = new Intent(ArticleChildActivity.this, MoreCommentActivity.class);
					intent.putExtra("topicid", mModuleAttri.id); // 传递当前topicid到更多评论界面
					intent.putExtra("hasfocus",true);
					startActivity(intent);
					InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(etContent.getWindowToken(),0); 
					etContent.clearFocus();
				}
			}
		});
		
	}

	/** 填充标题布局部分 **/
	private void fillTitleDetial() {
		// Reads mGraphicTextInfo and mPlusDetail, so it must run only after parseArticleData has
		// succeeded.
		mTvTitle.setText(mGraphicTextInfo.title);
		mTvEditor.setText(mGraphicTextInfo.editor);
		// The time needs a space between the date and clock parts; a value shaped like "yyyy-MM-dd
		// HH:mm" sends the first part to the date view and the second to the time view, and with
		// no space time[1] throws.
		String[] time = mGraphicTextInfo.time.split(" ");
		mTvDate.setText(time[0]);
		mTvTime.setText(time[1]);
		mTvBrowseCount.setText(mGraphicTextInfo.count);
		mTvShareCount.setText(mGraphicTextInfo.share);
		mTvZanTotal.setText(mGraphicTextInfo.plus_sum);
		tvZanCount.setText(mGraphicTextInfo.plus);
		// The liker row is shown only when at least one name was parsed; otherwise it keeps the
		// visibility set by the layout.
		if (mPlusDetail.trim().length() > 0) {
			llZanUser.setVisibility(View.VISIBLE);
			tvZanUser.setText(mPlusDetail);
		}
	}

	/** 添加图片和文字内容到父容器 **/
	private void addViewToContainer() {
		// This one params object is reused for every text view, so each text block shares the same
		// margins; changing it later would affect all of them.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 5, 10, 5); // 文字左右边缘10，上下边缘5
		ImageSizeAdjust imgAjust = new ImageSizeAdjust(this);

		// For each option, a non-empty url adds an image and a 10-pixel spacer, then non-empty
		// content adds a text view, so an option with both shows its image above its text.
		for (int i = 0; i < mOptionList.size(); i++) {
			if (!mOptionList.get(i).url.equals("")) { // 图片加载部分

				ImageView iv = new ImageView(this);
				// The ImageView is added before its params are read because LinearLayout.addView
				// fills in default layout params; before that, getLayoutParams would return null.
				mLlContainer.addView(iv);

				ViewGroup.LayoutParams params = iv.getLayoutParams();
				int screenW = imgAjust.getScreenWidth();
				// Width and height must be integer strings; parseInt throws NumberFormatException
				// otherwise, and the response handler only catches JSONException.
				int imgW = Integer.parseInt(mOptionList.get(i).width);
				int imgH = Integer.parseInt(mOptionList.get(i).height);
				// Images wider than the screen are narrowed to the screen width, with a height
				// from ImageSizeAdjust; narrower ones keep their own size. Both get 10 extra
				// pixels of height, so a 400×300 image on a 720-pixel-wide screen is laid out at
				// 400×310.
				if (imgW > screenW) {
					params.width = screenW;
					params.height = imgAjust.getAdjustHeight(imgW, imgH) + 10;
				} else {
					params.width = imgW;
					params.height = imgH + 10;
				}
				iv.setLayoutParams(params);

				// 使用ImageLodaer加载图片
				imageLoader.displayImage(mOptionList.get(i).url, iv,
						mImageOptions);

				View view = new View(this); // 此view用来显示图片和文字行间距
				mLlContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, 10);
			}
			if (!mOptionList.get(i).content.equals("")) { // 文字加载部分
				TextView tv = new TextView(this);
				tv.setText(mOptionList.get(i).content);
				tv.setTextSize(16);
				tv.setLayoutParams(layoutParams);
				mLlContainer.addView(tv);
			}
		}
	}

	/** 请求网络获取文章数据 **/
	private void getArticleData() {
		String id = mModuleAttri.id;
		// The intent's topic id goes into the path, so an id of 57 gives
		// /articlevotepk/topicid/57/type/2, which getTopicUrl turns into the absolute URL.
		String requestUrl = "/articlevotepk/topicid/" + id + "/type/2";
		String absUrl = HttpUtil.getTopicUrl(requestUrl);

		Log.i(TAG, "文章内容url：" + absUrl);
		HttpUtil.get(absUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				try {
					// Nothing is parsed or shown unless the helper accepts the response's code; in
					// that case the loading overlay stays visible.
					if (HttpErroToastUtil.isCodeEqual10000(
							ArticleChildActivity.this, new JSONObject(
									new String(responseBody)))) {
						String responseStr = new String(responseBody);
						JSONObject responsejo = new JSONObject(responseStr);
						JSONObject data = responsejo.getJSONObject("data");
						// Order matters: parseArticleData fills the fields that fillTitleDetial
						// and parseComment's reply count read, and parseImages must run before
						// addViewToContainer builds views from mOptionList. A JSONException from
						// parseArticleData skips every later step.
						parseArticleData(data);
						fillTitleDetial(); // 填充标题布局
						parseImages(data); // 解析图片和文字
						parseComment(data); // 解析评论信息
						mProgress.setVisibility(View.GONE);
						addViewToContainer(); // 填充内容布局
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/** 解析文章数据 **/
	private void parseArticleData(JSONObject data) throws JSONException {
		// Every key is required: getString throws on a missing field and getJSONArray on a missing
		// plusdetail, and either one ends parsing.
		try {
			mGraphicTextInfo = new GraphicTextInfo();
			mGraphicTextInfo.topicid = data.getString("topicid");// 列表id
			mGraphicTextInfo.editor = data.getString("editor");// 来源
			mGraphicTextInfo.count = data.getString("count");// 浏览次数
			mGraphicTextInfo.share = data.getString("share");// 分享次数
			mGraphicTextInfo.plus = data.getString("plus");// 点赞次数
			mGraphicTextInfo.reply = data.getString("reply");// 回复次数
			mGraphicTextInfo.time = data.getString("time");// 文章发布时间
			mGraphicTextInfo.url = data.getString("url");// 当前文章链接
			mGraphicTextInfo.plus_sum = data.getString("plus_sum");// 给此文章点赞的次数
			mGraphicTextInfo.title = data.getString("title");// 标题
			mGraphicTextInfo.topicid = data.getString("topicid");// 列表id

			// 解析已点赞这名字
			JSONArray ja = data.getJSONArray("plusdetail");
			// Each name is followed by two spaces, so likers A and B give "A  B  "; the trim in
			// fillTitleDetial sees an empty array as no likers.
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < ja.length(); i++) {
				String name = ja.getJSONObject(i).getString("user_name");
				buf.append(name + "  ");
			}
			mPlusDetail = new String(buf);

		} catch (JSONException e) {
			e.printStackTrace();
			// The caller stops too: the title fill needs every field and the liker names.
			throw e;
		}
	}

	/** 解析内容 **/
	private void parseImages(JSONObject data) {
		try {
			// A missing key in any option ends the loop. The list then keeps only the options read
			// before it, because an option is added only after all its keys are read.
			JSONArray ja = data.getJSONArray("option");
			mOptionList = new ArrayList<ImageTextOption>();
			for (int i = 0; i < ja.length(); i++) {
				ImageTextOption option = new ImageTextOption();
				option.id = ja.getJSONObject(i).getString("id");
				option.content = ja.getJSONObject(i).getString("content");
				JSONObject image = ja.getJSONObject(i).getJSONObject("image");
				option.width = image.getString("width");
				option.height = image.getString("heigh");
				option.url = image.getString("url");
				mOptionList.add(option);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 解析文章评论信息 **/
	private void parseComment(JSONObject data) {
		try {
			// A new list is made on each call. A comment with a missing key ends parsing, and the
			// display step below is skipped too, since it sits inside the same try.
			mCommentList = new ArrayList<CommentInfo>();
			JSONArray array = data.getJSONArray("comment");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				CommentInfo comment = new CommentInfo();

				comment.id = jo.getString("id");
				comment.content = jo.getString("content");
				comment.plus = jo.getString("plus");
				comment.down = jo.getString("down");
				comment.time = jo.getString("time");
				comment.userId = jo.getString("user_id");
				comment.userName = jo.getString("user_name");
				comment.userImg = jo.getString("user_img");

				mCommentList.add(comment);
			}
			// 有评论时才显示评论列表
			if (mCommentList.size() > 0) {	
				tvReplyCount.setText(mGraphicTextInfo.reply + " 评论");
				// The footer is added before setAdapter, the order ListView needs on older Android
				// versions; false keeps the footer from being selected as a list item, while its
				// own click listener still fires.
				mReplyLV.addFooterView(btnMore, null, false);
				VoteReplyAdapter adapter = new VoteReplyAdapter(
						ArticleChildActivity.this, mCommentList, imageLoader,
						mImageOptions, etContent);
				mReplyLV.setAdapter(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 返回
			finish();
			break;

		case R.id.btn_share: // 分享到微信

			/** 分享内容及参数 **/
			String title = mModuleAttri.title; // 分享到朋友圈标题
			String description = mModuleAttri.description; // 分享到朋友圈描述
			String link = mModuleAttri.link; // 分享到朋友圈链接
			String shareLogo = mModuleAttri.shareLogo; // 分享到朋友圈logo
			WxShare.shareCircle(ArticleChildActivity.this, title, description,
					link, shareLogo);
			break;

		case R.id.btn_zan: // 点赞
			topicZanOption(mModuleAttri.id);
			break;

		case R.id.btn_send_content: // 发送评论
			String content = etContent.getText().toString();
			if (content.isEmpty()) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "请输入回复内容", Toast.LENGTH_SHORT).show();
			}
			break;
		
		default:
			break;
		}
	}

	/** 点赞 **/
	private void topicZanOption(String topicId) {
		// Login is judged only by a stored USER_ID; an empty or absent value shows a toast and no
		// request is sent.
		SharedPreferences sp = getSharedPreferences("USER_INFOS", MODE_PRIVATE);
		String user_id = sp.getString("USER_ID", "");
		if (user_id.isEmpty()) {
			Toast.makeText(ArticleChildActivity.this, "Sorry，您还没有登录哟",
					Toast.LENGTH_SHORT).show();
		} else {
			// 设置Cookie
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					ArticleChildActivity.this);
			// The shared client gets a persistent cookie store before the post, so cookies saved
			// by earlier requests are sent with it.
			HttpUtil.client.setCookieStore(myCookieStore);

			String requestUrl = "/submittopicplus";
			String absUrl = HttpUtil.getTopicUrl(requestUrl);

			RequestParams params = new RequestParams();
			params.put("topicid", topicId);
			HttpUtil.client.post(absUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						Log.i(TAG, "success==" + response.toString());
						if (HttpErroToastUtil.isCodeEqual10000(
								ArticleChildActivity.this, response)) {
							JSONArray plusdetailJA = response
									.getJSONObject("data").getJSONArray(
											"plusdetail");
							// Views change only when the reply's code is accepted and its
							// plusdetail list is non-empty; then plus goes to the count beside the
							// likers and topic_plus to the total.
							if (plusdetailJA.length() > 0) {
								StringBuffer userNames = new StringBuffer();
								for (int i = 0; i < plusdetailJA.length(); i++) {
									userNames.append(plusdetailJA
											.getJSONObject(i).getString(
													"user_name")
											+ "  ");
								}
								llZanUser.setVisibility(View.VISIBLE);
								tvZanUser.setText(new String(userNames));
								tvZanCount.setText(response.getJSONObject(
										"data").getString("plus"));
								mTvZanTotal.setText(response
										.getJSONObject("data").getString(
												"topic_plus"));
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
					// A failure with no JSON body is dropped without a message; only one that has
					// a body is logged and shown the shared error toast.
					if (errorResponse != null) {
						Log.i(TAG, "fail==" + errorResponse.toString());
						HttpErroToastUtil
								.httpErrorFailed(ArticleChildActivity.this);
					}
				}
			});
		}
	}

}
