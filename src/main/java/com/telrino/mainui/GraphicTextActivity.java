/*
 * Shows one graphic-text topic whose id arrives in the intent as a ModuleAttri, fetches its detail
 * JSON, and builds the screen from it. onCreate reads the extra, sets up image options, looks up
 * views, wires listeners, then starts the request. On a successful reply the activity stores the
 * topic info and liker names, fills the header, parses image/text options and comments, hides the
 * loading layout, and appends the content views. The like button posts to a separate endpoint and
 * rewrites the like views from that reply, while the share button and the comment box hand off to
 * WeChat sharing and MoreCommentActivity.
 */
package com.telrino.mainui;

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

public class GraphicTextActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = "GraphicTextActivity";
	/**
	 * Intent extra key under which the caller passes the ModuleAttri; its id drives every request
	 * and hand-off in this screen.
	 */
	private final String MODULEATTRI = "ModuleAttri";
	private RelativeLayout mRlTitlebBar;
	private Button mBtnBack, mBtnShare;
	private RelativeLayout mRlTitleLayout;
	private TextView mTvTitle, mTvEditor, mTvDate, mTvTime, mTvBrowseCount, mTvShareCount;
	private TextView mTvZanTotal, tvZanCount, tvZanUser;//点赞 
	private Button btnZan;
	private LinearLayout mLlContainer;//内容视图容器
	private DisplayImageOptions mImageOptions;//图片加载设置
	private ModuleAttri mModuleAttri;
	private GraphicTextInfo mGraphicTextInfo;
	/**
	 * Liker names joined with two spaces each; must be set before fillView, which calls trim() on
	 * it.
	 */
	private String mPlusDetail;//图文点赞人
	/**
	 * Filled by getDataFromNet and consumed by addViewToContainer, one entry per image/text block.
	 */
	private ArrayList<ImageTextOption> mOptionList;
	
	//投票回复
	private MyListView mReplyLV;
	private TextView tvReplyCount;
	private ArrayList<CommentInfo> mCommentList;
	private EditText etContent ;//输入内容
	private Button btnSend;//发表
	/**
	 * Built in code rather than from the layout and attached as the comment list's footer only
	 * when comments exist.
	 */
	private Button btnMore;//点击查看更多评论
	private RelativeLayout mProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graphic_text);
		
		// Read before getDataFromNet runs, since the request URL is built from mModuleAttri.id.
		mModuleAttri = (ModuleAttri)getIntent().getSerializableExtra(MODULEATTRI);
		initImageLoader();
		// initView must come before initListener, because the listeners attach to views and to
		// btnMore that initView creates.
		initView();
		initListener();
		getDataFromNet();
	}

	/**
	 * 初始化布局
	 */
	private void initView(){
		mProgress  = (RelativeLayout) findViewById(R.id.loading_layout);
		//标题栏初始化
		mRlTitlebBar = (RelativeLayout)findViewById(R.id.titbar_graphic_text);
		mLlContainer = (LinearLayout)findViewById(R.id.ll_graphic_text_container);
		
		mBtnBack = (Button)mRlTitlebBar.findViewById(R.id.btn_back);
		mBtnShare = (Button)mRlTitlebBar.findViewById(R.id.btn_share);
		
		mRlTitleLayout = (RelativeLayout)findViewById(R.id.include_graphic_text_title);
		mTvTitle = (TextView)mRlTitleLayout.findViewById(R.id.tv_title);
		mTvEditor = (TextView)mRlTitleLayout.findViewById(R.id.tv_editor);
		mTvDate = (TextView)mRlTitleLayout.findViewById(R.id.tv_date);
		mTvTime = (TextView)mRlTitleLayout.findViewById(R.id.tv_time);
		mTvBrowseCount = (TextView)mRlTitleLayout.findViewById(R.id.tv_browse_count);
		mTvShareCount = (TextView)mRlTitleLayout.findViewById(R.id.tv_share_count);
		mTvZanTotal = (TextView)findViewById(R.id.tv_zan_total);
		
		tvZanCount = (TextView)findViewById(R.id.tv_zan_count);
		tvZanUser = (TextView)findViewById(R.id.tv_zan_user);
		btnZan = (Button)findViewById(R.id.btn_graphic_zan);
		btnZan.setOnClickListener(this);
		
		//底部评论列表
		View bottomView = findViewById(R.id.layout_bottom_comment);
		mReplyLV = (MyListView) bottomView.findViewById(R.id.mlv_reply);
		tvReplyCount = (TextView) bottomView.findViewById(R.id.tv_reply_count);
		etContent = (EditText)findViewById(R.id.et_send_content);
		btnSend = (Button)findViewById(R.id.btn_send_content);
		
		//查看更多评论按钮
		btnMore = new Button(this);
		btnMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		btnMore.setText("点击查看更多评论");
		btnMore.setTextColor(Color.WHITE);
		btnMore.setTextSize(18);
		btnMore.setBackgroundResource(R.drawable.btn_red_long_selector);
	}
	private void initListener(){
		mBtnBack.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到评论列表页面
				Intent intent = new Intent(GraphicTextActivity.this, MoreCommentActivity.class);
				intent.putExtra("topicid", mModuleAttri.id);
				startActivity(intent);
			}
		});
		// Typing here is not handled in this screen: gaining focus opens MoreCommentActivity with
		// "hasfocus" set, hides the keyboard and clears focus, so a later focus gain triggers the
		// redirect again.
		etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && v.getId() == R.id.et_send_content) {
					Intent intent = new Intent(GraphicTextActivity.this, MoreCommentActivity.class);
					intent.putExtra("topicid", mModuleAttri.id);
					intent.putExtra("hasfocus", true);
					startActivity(intent);
					//隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
					etContent.clearFocus();
				}
			}
		});
	}
	
	/**
	 * 创建ImageLoader的显示。缓存配置
	 */
	private void initImageLoader(){
		// Images are cached in memory and on disk and rotated according to their EXIF orientation.
		mImageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		 .considerExifParams(true)
		.build();
	}
	
	/**
	 * 填充标题栏数据
	 * @param info
	 */
	private void fillView(GraphicTextInfo info){
		mTvTitle.setText(info.title);
		// The time string must contain a space: the first token goes to the date view and the
		// second to the time view, otherwise time[1] throws.
		String[] time = info.time.split(" ");
		mTvDate.setText(time[0]);
		mTvTime.setText(time[1]);
		mTvEditor.setText(info.editor);
		mTvBrowseCount.setText(info.count);
		mTvShareCount.setText(info.share);
		mTvZanTotal.setText(info.plus_sum);
		tvZanCount.setText(info.plus);
		// Liker names are shown only when the joined string has non-whitespace content; otherwise
		// the view keeps its layout visibility.
		if (mPlusDetail.trim().length() > 0) {
			tvZanUser.setVisibility(View.VISIBLE);
			tvZanUser.setText(mPlusDetail);
		}
	}
	/**
	 * 添加图文到容器中
	 */
	private void addViewToContainer(){
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 5, 10, 5);
		ImageSizeAdjust imgAjust = new ImageSizeAdjust(this);
		int screenWidth = imgAjust.getScreenWidth();
		for (int i = 0; i < mOptionList.size(); i++) {
			//add images
			if (!mOptionList.get(i).url.equals("")) {
				//设置图片显示
				ImageView iv = new ImageView(this);
				// The view is added first so the container assigns it default layout params;
				// getLayoutParams would otherwise return null.
				mLlContainer.addView(iv);
				ViewGroup.LayoutParams params = iv.getLayoutParams();
				int orignalWidth = Integer.parseInt(mOptionList.get(i).width);
				int originalHeight = Integer.parseInt(mOptionList.get(i).height);
				// Wider images are scaled to screen width with height from ImageSizeAdjust;
				// narrower ones keep their size. Either way 10 pixels are added to the height,
				// e.g. 480x300 on a 720-wide screen becomes 480x310.
				if (orignalWidth > screenWidth) {
					params.width = screenWidth;
					params.height = imgAjust.getAdjustHeight(orignalWidth, originalHeight) + 10;
				} else {
					params.width = orignalWidth;
					params.height = originalHeight + 10;
				}
				iv.setLayoutParams(params);
				// Uses the imageLoader field with the cache options from initImageLoader.
				imageLoader.displayImage(mOptionList.get(i).url, iv, mImageOptions);
				
			}
			//add content
			if (!mOptionList.get(i).content.equals("")) {
				String strContent = mOptionList.get(i).content;
				TextView tv = new TextView(this);
				tv.setText(strContent);
				tv.setTextSize(16);
				tv.setLayoutParams(layoutParams);
				mLlContainer.addView(tv);
			}
			
		}
	}
	
	/**
	 * 从网络获取数据
	 */
	private void getDataFromNet(){
		String topicId = mModuleAttri.id;
		String relativeUrl = "/articlevotepk/topicid/" + topicId + "/type/4" ;
		String url = HttpUtil.getTopicUrl(relativeUrl);
		Log.i(TAG, "URL:" + url);
		HttpUtil.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The body is parsed here only for the code check and parsed again below for
					// "data"; nothing on the screen changes unless the check passes.
					if (HttpErroToastUtil.isCodeEqual10000(GraphicTextActivity.this, new JSONObject(new String(response)))) {
						JSONObject dataObject = new JSONObject(new String(response)).getJSONObject("data");
						mGraphicTextInfo = new GraphicTextInfo();
						mGraphicTextInfo.topicid = dataObject.getString("topicid");
						mGraphicTextInfo.editor = dataObject.getString("editor");
						mGraphicTextInfo.count = dataObject.getString("count");
						mGraphicTextInfo.share = dataObject.getString("share");
						mGraphicTextInfo.plus = dataObject.getString("plus");
						mGraphicTextInfo.reply = dataObject.getString("reply");
						mGraphicTextInfo.time = dataObject.getString("time");
						mGraphicTextInfo.url = dataObject.getString("url");
						mGraphicTextInfo.plus_sum = dataObject.getString("plus_sum");
						mGraphicTextInfo.title = dataObject.getString("title");
						
						//获取点赞人名字
						JSONArray plusdetail = dataObject.getJSONArray("plusdetail");
						StringBuffer buf = new StringBuffer();
						for (int i = 0; i < plusdetail.length(); i++) {
							String userName = plusdetail.getJSONObject(i).getString("user_name");
							buf.append(userName + "  ");
						}
						mPlusDetail = new String(buf);
						fillView(mGraphicTextInfo);
						
						//获取内容详情视图
						JSONArray optionArray = dataObject.getJSONArray("option");
						mOptionList = new ArrayList<ImageTextOption>();
						for (int i = 0; i < optionArray.length(); i++) {
							ImageTextOption  option = new ImageTextOption();
							option.id = optionArray.getJSONObject(i).getString("id");
							option.content = optionArray.getJSONObject(i).getString("content");
							JSONObject imageObject = optionArray.getJSONObject(i).getJSONObject("image");
							option.width = imageObject.getString("width");
							// The height key is "heigh", as the response delivers it.
							option.height = imageObject.getString("heigh");
							option.url = imageObject.getString("url");
							mOptionList.add(option);
						}
						
						//获取评论数据
						parseComment(dataObject);
						// Any missing key throws JSONException before this point, leaving the
						// loading layout visible and the content unbuilt.
						mProgress.setVisibility(View.GONE);
						
						// Content views are appended only after every option parsed, so a bad
						// option leaves the container empty.
						addViewToContainer();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Builds CommentInfo entries from the "comment" array; with an empty array no count text,
	 * footer or adapter is set.
	 */
	private void parseComment(JSONObject data){
		try {
			mCommentList = new ArrayList<CommentInfo>();
			JSONArray commentArray = data.getJSONArray("comment");
			for (int i = 0; i < commentArray.length(); i++) {
				JSONObject commentObject = commentArray.getJSONObject(i);
				CommentInfo comment = new CommentInfo();
				comment.id = commentObject.getString("id");
				comment.content = commentObject.getString("content");
				comment.plus = commentObject.getString("plus");
				comment.down = commentObject.getString("down");
				comment.time = commentObject.getString("time");
				comment.userId = commentObject.getString("user_id");
				comment.userName = commentObject.getString("user_name");
				comment.userImg = commentObject.getString("user_img");
				mCommentList.add(comment);
			}
			if (mCommentList.size() > 0) {
				tvReplyCount.setText(mGraphicTextInfo.reply + " 评论");
				// The footer is added before setAdapter, which older ListView versions require; it
				// is passed as non-selectable.
				mReplyLV.addFooterView(btnMore, null, false);
				// etContent is handed to the adapter along with the shared image loader and
				// options.
				mReplyLV.setAdapter(new VoteReplyAdapter(this, mCommentList, imageLoader, mImageOptions, etContent ));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches clicks by view id for the send, like, back and share buttons; btnMore has its
		// own listener.
		switch (v.getId()) {
		//发送内容，回复
		case R.id.btn_send_content:
			String content = etContent.getText().toString();
			// An empty box shows a prompt to enter content.
			if (content.isEmpty()) {
				Toast.makeText(GraphicTextActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "请输入回复内容", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_graphic_zan:
			// Liking uses the topic id from the intent, not the fetched topicid.
			topicZanOption(mModuleAttri.id);
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share:
			//默认微信分享 
			WxShare.shareCircle(this, mModuleAttri.title, mModuleAttri.description, 
					mModuleAttri.link, mModuleAttri.shareLogo);
			break;
		default:
			break;
		}
	}
	/**
	 * 点赞操作
	 */
	private void topicZanOption(String topicId){
		// An empty USER_ID in the USER_INFOS preferences is treated as not logged in, and no
		// request is sent.
		SharedPreferences preferences = getSharedPreferences("USER_INFOS", MODE_PRIVATE);
		String userId = preferences.getString("USER_ID", "");
		if (userId.isEmpty()) {
			Toast.makeText(GraphicTextActivity.this, "Sorry，您还没有登录哟", Toast.LENGTH_SHORT).show();
		}else{
			//set cookiestore
			PersistentCookieStore  myCookieStore = new PersistentCookieStore(this);
			// Sets a PersistentCookieStore on the shared HttpUtil.client so the post carries
			// stored cookies.
			HttpUtil.client.setCookieStore(myCookieStore);
			String relativeUrl = "/submittopicplus";
			String absUrl = HttpUtil.getTopicUrl(relativeUrl);
			RequestParams requestParams = new RequestParams();
			requestParams.put("topicid", topicId);
			HttpUtil.client.post(absUrl, requestParams, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						Log.i(TAG, "success==" + response.toString());
						if(HttpErroToastUtil.isCodeEqual10000(GraphicTextActivity.this, response)){
							JSONArray plusdetailJA = response.getJSONObject("data").getJSONArray("plusdetail");
							// The like views are rewritten only when the returned liker list is
							// non-empty; otherwise they keep their previous values.
							if (plusdetailJA.length() > 0) {
								StringBuffer userNames = new StringBuffer();
								for (int i = 0; i < plusdetailJA.length(); i++) {
									userNames.append(plusdetailJA.getJSONObject(i).getString("user_name") + "  ");
								}
								tvZanUser.setVisibility(View.VISIBLE);
								tvZanUser.setText(new String(userNames));
								tvZanCount.setText(response.getJSONObject("data").getString("plus"));
								// The total comes from "topic_plus" here, while the initial load
								// used "plus_sum".
								mTvZanTotal.setText(response.getJSONObject("data").getString("topic_plus"));
								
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
					// Without an error body nothing is shown; with one, its "msg" is toasted only
					// when non-empty.
					if (null != errorResponse) {
						Log.i(TAG, "fail==" + errorResponse.toString());
						try {
							String msg = errorResponse.getString("msg");
							if (!msg.isEmpty()) {
								Toast.makeText(GraphicTextActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			});
		}
	}
}
