/*
 * Shows a signature topic loaded from the server and lets the user like it, sign up for it, share
 * it, and open the comment and signer screens. onCreate first binds views and reads the
 * ModuleAttri extra in initWidget, then wires listeners. It then calls getVoteDetailFromNet, whose
 * success handler hides the loading view and passes the data object to showInfos. showInfos fills
 * the text views, images, comment list and signer list, and stores mSignId and joinedCount. Later
 * sign-up requests and the signer-list screen read those two values, so they depend on the detail
 * load having finished. Requests that need a session first install a PersistentCookieStore on the
 * shared HttpUtil client.
 */
package com.telrino.mainui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

/**
 * 签名活动
 *
 */
public class SignatureChildActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Sent as the type path segment of the detail request made in onCreate.
	 */
	private static final String TYPE = "6";
	
	/**
	 * Filled only by showInfos and handed to VoteReplyAdapter; entries are appended and never
	 * cleared.
	 */
	private List<CommentInfo> commentInfos;   // 评论列表
	/**
	 * Built from the option array in showInfos and passed whole to SignedListActivity as a
	 * parcelable list extra.
	 */
	private ArrayList<JoinedInfo> joinedInfos;   // 参与者列表

	private MyListView mReplyLV;

	private Button btnBack,btnShare,btnZan,btnSign,btnSend,btnMore;
	private TextView tvTitle, tvEditor, tvDate, tvBowse, tvShare, tvTime,tvContent,tvZanUser,
		tvZan, tvZanCount, tvExpireDate, tvSignedCount, tvSignedList, tvReplyCount;

	private EditText etContent;
	
	private LinearLayout imgLayout;  // 文章图片列表布局

	private ImageLoader mImageLoader;  
	private DisplayImageOptions options;  // 图片加载配置
	private ModuleAttri mModuleAttri;   // 模块信息
	
	private List<ImageTextOption> imgLists;   // 文章图片列表
	
	/**
	 * Set from the joined field; only the exact string "1" puts the sign button into its signed,
	 * disabled state.
	 */
	private String joined;   //  是否已经参与：1-是
	/**
	 * Null until showInfos runs; joinTheParty and the signer-list intent send whatever value it
	 * holds at that moment.
	 */
	private String mSignId;   // 报名Id

	private View loadingLayout;  // 加载页
	
	/**
	 * Signer count as text: first set by the detail load, then replaced by the count returned
	 * after a successful sign-up, and also forwarded to SignedListActivity.
	 */
	private String joinedCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_child);
		initWidget();
		addListener();
		// Only a logged-in user gets the persistent cookie store attached before the fetch; both
		// branches then request the same details.
		if(UserOperate.getInstance().isUserOnline(this, false)){ // 如果已经登录
			//  初始化cookie
			PersistentCookieStore cookieStore = new PersistentCookieStore(this);
			HttpUtil.client.setCookieStore(cookieStore);
			
			getVoteDetailFromNet(mModuleAttri.id, TYPE);  // 网络获取数据
			
		}else{
			getVoteDetailFromNet(mModuleAttri.id, TYPE);  // 网络获取数据
		}
			
	}
	
	/** 
	 * 初始化控件 
	 */
	private void initWidget(){
		View titleBarView = findViewById(R.id.titlebar);
		btnBack = (Button) titleBarView.findViewById(R.id.btn_back);
		btnShare = (Button) titleBarView.findViewById(R.id.btn_share);
		// Giving the title bar focus stops the comment box from taking initial focus. Initial
		// focus would fire its focus listener and open the comment page straight away.
		titleBarView.setFocusable(true);
		titleBarView.setFocusableInTouchMode(true);
		titleBarView.requestFocus();
		
		View titleInfoView = findViewById(R.id.title_info);
		tvTitle = (TextView) titleInfoView.findViewById(R.id.tv_title);
		tvEditor = (TextView) titleInfoView.findViewById(R.id.tv_editor);
		tvDate = (TextView) titleInfoView.findViewById(R.id.tv_date);
		tvBowse = (TextView) titleInfoView.findViewById(R.id.tv_browse_count);
		tvShare = (TextView) titleInfoView.findViewById(R.id.tv_share_count);
		tvZan = (TextView) titleInfoView.findViewById(R.id.tv_zan_total);
		tvTime = (TextView) titleInfoView.findViewById(R.id.tv_time);
		

		imgLists = new ArrayList<ImageTextOption>();
		commentInfos = new ArrayList<CommentInfo>();
		joinedInfos = new ArrayList<JoinedInfo>();
		// Every later request reads mModuleAttri.id, so the launching intent must carry this
		// extra. It is read here, before addListener and the fetch use it.
		mModuleAttri = (ModuleAttri) getIntent().getSerializableExtra("ModuleAttri");
		
		// 图片加载
		mImageLoader = imageLoader;
		// Initialises the inherited loader with the app configuration; the options below cache
		// images in memory and on disk and apply EXIF orientation.
		mImageLoader.init( SetImageLoaderConfig.goSet(getApplicationContext()) );
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
		imgLayout = (LinearLayout) findViewById(R.id.ll_images_layout);
		tvContent = (TextView) findViewById(R.id.tv_vote_content);
		tvZanCount = (TextView) findViewById(R.id.tv_zan_count);
		tvZanUser = (TextView) findViewById(R.id.tv_zan_user);
		btnZan = (Button) findViewById(R.id.btn_zan);
		tvExpireDate = (TextView) findViewById(R.id.tv_expire_date);
		tvSignedCount = (TextView) findViewById(R.id.tv_signed_count);
		tvSignedList = (TextView) findViewById(R.id.tv_signed_list);
		tvSignedList.setText(R.string.signed_list);
		btnSign = (Button) findViewById(R.id.btn_sign_or_not);
		
		// Built in code and attached as the comment list footer only when at least one comment
		// exists; see showInfos.
		btnMore = new Button(this);
		btnMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		btnMore.setText("点击查看更多评论");
		btnMore.setTextColor(Color.WHITE);
		btnMore.setTextSize(18);
		btnMore.setBackgroundResource(R.drawable.btn_red_long_selector);

		View bottomView = findViewById(R.id.layout_bottom_comment); 
		mReplyLV = (MyListView) bottomView.findViewById(R.id.mlv_reply);
		tvReplyCount = (TextView) bottomView.findViewById(R.id.tv_reply_count);
		
		etContent = (EditText) findViewById(R.id.et_send_content);
		
		btnSend = (Button) findViewById(R.id.btn_send_content);
		
		loadingLayout = findViewById(R.id.loading_layout);
		// Stays visible until the detail request ends; both its success and failure handlers hide
		// it.
		loadingLayout.setVisibility(View.VISIBLE);
	}
	
	/** 
	 * 添加监听器 
	 */
	private void addListener(){
		btnBack.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnZan.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnSign.setOnClickListener(this);
		tvSignedList.setOnClickListener(this);

		btnMore.setOnClickListener(new View.OnClickListener() {  // 更多评论 按钮
			
			@Override
			public void onClick(View v) {   // 跳转到更多评论页面
				// Opens the full comment page for this topic, keyed by the topic id under
				// "topicid".
				Intent intent = new Intent(SignatureChildActivity.this, MoreCommentActivity.class);
				intent.putExtra("topicid", mModuleAttri.id);
				startActivity(intent);
			}
		});
		
		// 评论框获取焦点时
		etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Tapping the comment box does not start editing here. Instead it opens the
				// comment page with hasfocus set, hides the keyboard, and clears focus so the next
				// tap fires this listener again.
				if(hasFocus){
					if(v.getId() == R.id.et_send_content){
						Intent intent = new Intent(SignatureChildActivity.this, MoreCommentActivity.class);
						intent.putExtra("topicid", mModuleAttri.id);
						intent.putExtra("hasfocus", true);
						startActivity(intent);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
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
			// Shares the title, description, link and logo taken from the launching ModuleAttri,
			// not from the fetched details.
			WxShare.shareCircle(this, mModuleAttri.title, mModuleAttri.description, mModuleAttri.link,
					mModuleAttri.shareLogo);
			break;
		case R.id.btn_send_content:  // 发送
			String reply = etContent.getText().toString();  // 获取评论内容
			
			if(reply.isEmpty()){
				ToastUtil.showToast(this, "请输入内容");
			}else{
				ToastUtil.showToast(this, "请输入回复内容");
			}
			
			break;
		case R.id.btn_zan:  // 点赞
			topicZanOption(mModuleAttri.id);
			break;
		case R.id.btn_sign_or_not:  // 报名
			// A sign-up request is sent only when the login check passes.
			if( UserOperate.getInstance().isUserOnline(this, true) ){  // 如果已登录
				
				joinTheParty(mModuleAttri.id, mSignId);  
				
			}
			
			break;
		case R.id.tv_signed_list:   // 显示报名人列表
			// Passes the signer count, isParty set to false, the sign id and the signer list that
			// showInfos loaded.
			Intent intent = new Intent(this, SignedListActivity.class);
			intent.putExtra("joincount", joinedCount);
			intent.putExtra("isParty", false);
			intent.putExtra("sign_id", mSignId);
			intent.putParcelableArrayListExtra("users", joinedInfos);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/** 
	 * 报名：点击报名按钮
	 *	@param topicId  -- 文章ID
	 *	@param signId  -- 报名ID
	 */
	private void joinTheParty(String topicId, String signId) {
		// 初始化cookie
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		// The stored cookies are attached before the POST so the session goes with the sign-up.
		HttpUtil.client.setCookieStore(cookieStore);

		String relativeUrl = "/apijoin/sign";
		String absUrl = HttpUtil.getAbsoluteUrl(relativeUrl);
		RequestParams params = new RequestParams();
		params.put("topic_id", topicId);
		params.put("sign_id", signId);
		// Posts topic_id and sign_id to a URL built by getAbsoluteUrl, whereas the like and detail
		// requests use getTopicUrl.
		HttpUtil.client.post(absUrl, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// On a 10000 code the button is locked into the signed state, matching what
					// showInfos does when joined is "1". The count text becomes the returned
					// joincount plus the suffix, e.g. joincount 12 shows "12人签名".
					if(HttpErroToastUtil.isCodeEqual10000(SignatureChildActivity.this, response)){
						btnSign.setText(R.string.signed);
						btnSign.setSelected(true);
						btnSign.setEnabled(false);
						JSONObject dataJO = response.getJSONObject("data");
						joinedCount = dataJO.getString("joincount");
						tvSignedCount.setText(new StringBuilder().append(joinedCount).append("人签名").toString());
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				// A network failure only shows the shared error toast, and the button stays
				// enabled so the user can try again.
				HttpErroToastUtil.httpErrorFailed(SignatureChildActivity.this);
			}
		});
	}
	
	/** 
	 * 为文章点赞
	 * @param topicId  文章Id
	 */
	private void topicZanOption(String topicId){
		// The like request is sent only for a logged-in user; otherwise this method sends nothing.
		if( UserOperate.getInstance().isUserOnline(this, true) ){ // 如果已经登录
			// 初始化cookie
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			HttpUtil.client.setCookieStore(myCookieStore);
			String relativeUrl = "/submittopicplus";
			String absUrl = HttpUtil.getTopicUrl(relativeUrl);
			RequestParams requestParams = new RequestParams();
			requestParams.put("topicid", topicId);
			HttpUtil.client.post(absUrl, requestParams, new JsonHttpResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if(HttpErroToastUtil.isCodeEqual10000(SignatureChildActivity.this, response)){  // 点赞成功

							JSONArray plusdetailJA = response.getJSONObject("data").getJSONArray("plusdetail");
							// The liker names, per-article like count and topic total are
							// refreshed only when the returned plusdetail array is non-empty. Each
							// name is followed by two spaces, so names A and B display as "A  B
							// ".
							if(plusdetailJA.length() > 0){
								StringBuffer userNames = new StringBuffer();
								for(int i = 0; i < plusdetailJA.length(); ++i){
									userNames.append(plusdetailJA.getJSONObject(i).getString("user_name")).append("  ");
								}
								tvZanUser.setVisibility(View.VISIBLE);
								tvZanUser.setText(new String(userNames));
								tvZanCount.setText(response.getJSONObject("data").getString("plus"));
								tvZan.setText(response.getJSONObject("data").getString("topic_plus"));
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
					super.onFailure(statusCode, e, errorResponse);
					HttpErroToastUtil.httpErrorFailed(SignatureChildActivity.this);
				}
			});
		}
		
	}
	


	/** 
	 * 网络获取文章详情
	 *	@param topicId  文章Id
	 * @param typeId 文章类别
	 */
	private void getVoteDetailFromNet(String topicId, String typeId) {
		// Builds the path from the topic id and type, e.g. id 42 with type 6 gives
		// /articlevotepk/topicid/42/type/6, then resolves it with getTopicUrl.
		String relativeUrl = "/articlevotepk/topicid/" + topicId + "/type/" + typeId;
		String absUrl = HttpUtil.getTopicUrl(relativeUrl);

		HttpUtil.get(absUrl, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The loading view is hidden before the code check, so a response whose code
					// is not 10000 still removes it.
					loadingLayout.setVisibility(View.GONE);
					if (HttpErroToastUtil.isCodeEqual10000(SignatureChildActivity.this, response)) {  // 表示请求成功
						// 展示详细信息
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
				HttpErroToastUtil.httpErrorFailed(SignatureChildActivity.this);
				loadingLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/** 
	 * 显示详细信息： 标题、作者、时间、点击量、点赞总量、赞过你的人、赞的总数、截止时间、已经参与的人数、报名的用户列表、评论信息
	 */
	protected void showInfos(JSONObject data) {
		// Fields are read in order inside one try block. A missing key throws JSONException and
		// stops at that point, leaving earlier views filled and later ones at their layout
		// defaults.
		try{
			
			joined = data.getString("joined");
			if("1".equals(joined)){  // 如果已经参与
				btnSign.setText(R.string.signed);
				btnSign.setSelected(true);
				btnSign.setEnabled(false);
			}else{   // 未参与
				btnSign.setText(R.string.to_sign);
			}
			
			mSignId = data.getString("signid");
			
			tvTitle.setText(data.getString("title"));
			tvEditor.setText(data.getString("editor"));
			// Expects a space in time: the part before it goes to tvDate and the part after it to
			// tvTime.
			String[] time = data.getString("time").split(" ");
			tvDate.setText(time[0]);
			tvTime.setText(time[1]);
			tvBowse.setText(data.getString("count"));
			tvShare.setText(data.getString("share"));
			tvZan.setText(data.getString("plus_sum"));
			// Two full-width spaces are prepended as a paragraph indent.
			tvContent.setText("　　" + data.getString("content"));
			tvZanCount.setText(data.getString("plus"));
			JSONArray imagesJA = data.getJSONArray("image");
			for(int i = 0; i < imagesJA.length(); ++i){   // 保存图片信息
				JSONObject imgObject = imagesJA.getJSONObject(i);
				ImageTextOption imageInfo = new ImageTextOption();
				imageInfo.width = imgObject.getString("width");
				// The server key read here is spelled heigh.
				imageInfo.height = imgObject.getString("heigh");
				imageInfo.url = imgObject.getString("url");
				imgLists.add(imageInfo);
			}
			// Images are laid out only when at least one entry was parsed. imgLists is appended
			// to, so it also keeps entries from any earlier call.
			if (imgLists.size() > 0) {
				showImages(imgLists);
			}
			
			JSONArray plusdetailJA = data.getJSONArray("plusdetail");
			if(plusdetailJA.length() > 0){
				StringBuffer userNames = new StringBuffer();
				for(int i = 0; i < plusdetailJA.length(); ++i){
					userNames.append(plusdetailJA.getJSONObject(i).getString("user_name")).append("  ");
				}
				tvZanUser.setVisibility(View.VISIBLE);
				tvZanUser.setText(new String(userNames));
			}
			// Keeps only the part of end_time before its first space.
			tvExpireDate.setText("截止时间：" + data.getString("end_time").split(" ")[0]);
			joinedCount = data.getString("joincount");
			tvSignedCount.setText(new StringBuilder().append(joinedCount).append("人签名").toString());
			tvReplyCount.setText(new StringBuilder().append(data.getString("reply")).append("评论").toString());
			
			// 评论信息
			JSONArray commentJA = data.getJSONArray("comment");
			// Each comment object must carry every key read below; one missing key ends the whole
			// parse, including the signer list after it.
			for(int i = 0; i < commentJA.length(); ++i){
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
			// With no comments, neither the footer nor the adapter is set. The footer is added as
			// not selectable, so taps on it reach only btnMore's own listener.
			if(commentInfos.size() > 0){
				mReplyLV.addFooterView(btnMore, null, false); // 添加按钮到ListView
				VoteReplyAdapter voteReplyAdapter = new VoteReplyAdapter(SignatureChildActivity.this, commentInfos, mImageLoader, options,etContent);
				mReplyLV.setAdapter(voteReplyAdapter);
			}

			// Each option entry becomes one signer; this list is read only when SignedListActivity
			// is opened.
			JSONArray optionJA = data.getJSONArray("option");
			for(int i = 0; i < optionJA.length(); ++i){
				JSONObject temp = optionJA.getJSONObject(i);
				JoinedInfo info = new JoinedInfo();
				info.id = temp.getString("id");
				info.time = temp.getString("time");
				info.userName = temp.getString("user_name");
				info.userId = temp.getString("user_id");
				joinedInfos.add(info);
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/** 
	 * 显示图片数据
	 */
	protected void showImages(List<ImageTextOption> imgUrls) {
		imgLayout.setVisibility(View.VISIBLE);
		ImageSizeAdjust imgAjust = new ImageSizeAdjust(this);
		for (int i = 0; i < imgUrls.size(); ++i) {
			// Entries with an empty url get neither an image view nor a spacer.
			if (imgUrls.get(i).url.equals("")) {
				continue;
			}
			ImageView iv = new ImageView(this);
			// The view is added first so getLayoutParams returns the params the layout assigned,
			// which are then resized below.
			imgLayout.addView(iv);
			ViewGroup.LayoutParams params = iv.getLayoutParams();
			int screenWidth = imgAjust.getScreenWidth();
			// Width and height arrive as strings and are parsed here; a non-numeric value throws
			// NumberFormatException.
			int originalWidth = Integer.parseInt(imgUrls.get(i).width);
			int originalHeight = Integer.parseInt(imgUrls.get(i).height);
			
			// Images wider than the screen are set to the screen width and take their height from
			// getAdjustHeight; smaller ones keep their own size. On a 720-pixel screen a 500×300
			// image stays 500×300, while a 1080-wide one becomes 720 wide.
			if( originalWidth > screenWidth){ // 如果原始宽度大于手机屏幕宽度
				params.width = screenWidth;
				params.height = imgAjust.getAdjustHeight(originalWidth, originalHeight);
			}else{
				params.width = originalWidth;
				params.height = originalHeight;
			}
			iv.setLayoutParams(params);
			imageLoader.displayImage(imgUrls.get(i).url, iv, options);

			// A blank view 10 pixels high follows each image, separating consecutive images.
			View view = new View(this);
			imgLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, 10);
		}
	}

}
