/*
 * Builds the screen for publishing a poll: a title, a description, single or multiple choice, and
 * a growing list of option fields, optionally prefilled from a template passed in the intent. The
 * option fields live in a static list that is handed to a static adapter, so adding a field and
 * invalidating the adapter is how a new row appears. Publishing reads the fields, joins the
 * non-empty options, checks the title and the option count, and posts the data to /release/vote
 * with the shared HTTP client. A successful reply opens a share dialog with the returned title and
 * url, and onDestroy clears the shared option list.
 */
package com.telrino.mainui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.telrino.adapter.AdapterForVote;
import com.telrino.entity.PublishTemplateInfo;
import com.telrino.mywidget.MyEditText;
import com.telrino.thirdparty.WxShare;
import com.telrino.utils.HttpUtil;
import com.telrino.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.calverex.htcc.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表调查页面
 */
public class VotePublishActivity extends Activity implements
		OnClickListener, OnCheckedChangeListener {
	private TextView tv_announce;
	private EditText vote_tittle, vote_content;
	private RadioGroup choice_radio_group;
	private RadioButton single_choice, many_choices;
	/**
	 * Static, like the list below, so both outlive this activity; onCreate makes a new adapter but
	 * gives it the same list object.
	 */
	public static AdapterForVote adapter;
	private ListView choice_listview;
	private Button add_choice, btn_back;
	/**
	 * Only onDestroy empties this list, so until then any new instance adds its options after the
	 * ones already in it.
	 */
	public static ArrayList<EditText> choice_edittext_arr = new ArrayList<EditText>();
	/**
	 * Holds only the most recently added option field.
	 */
	private MyEditText move_edittext;
	/**
	 * Both are filled by getVoteContent; goToAnnounce reads choice_num to refuse publishing with
	 * fewer than two options.
	 */
	private String mVoteContent = null;
	private int choice_num = 0;
	/**
	 * Written by the scroll listener and read when a new option is added, to scroll the list.
	 */
	private int firstItemPosition;
	private View progressbar;
	/**
	 * Sent unchanged as the moduleid parameter of every publish request.
	 */
	private static final String MODULE_ID = "0";
	/**
	 * "1" means single choice and "2" multiple. onCreate sets it from the checked radio button.
	 */
	private static String votetype = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_vote_layout);
		// initWidget runs before addListener, so radio buttons checked from a template reach no
		// listener; votetype is taken from the checked button once the listener is set.
		initWidget();
		addListener();
		onCheckedChanged(choice_radio_group, choice_radio_group.getCheckedRadioButtonId());
		addAdapter();
	}

	/**
	 * 初始化控件、view以及其它参数
	 * */
	public void initWidget() {
		View bar_view = findViewById(R.id.title_my);
		// 返回按钮
		btn_back = (Button) bar_view.findViewById(R.id.btn_titlebar_left);
		// 发布按钮
		tv_announce = (TextView) bar_view.findViewById(R.id.tv_titlebar_right);
		tv_announce.setVisibility(View.VISIBLE);
		// 标题
		TextView tv_name = (TextView) bar_view
				.findViewById(R.id.tv_titlebar_textcontent);
		tv_name.setText(R.string.vote);
		vote_tittle = (EditText) findViewById(R.id.vote_tittle);
		vote_content = (EditText) findViewById(R.id.vote_content);
		choice_radio_group = (RadioGroup) findViewById(R.id.choice_radio_group);
		single_choice = (RadioButton) findViewById(R.id.single_choice);
		many_choices = (RadioButton) findViewById(R.id.many_choices);
		choice_listview = (ListView) findViewById(R.id.choice_listview);
		add_choice = (Button) findViewById(R.id.add_choice);
		adapter = new AdapterForVote();
		adapter.setArrayList(choice_edittext_arr);
		adapter.notifyDataSetInvalidated();
		progressbar = findViewById(R.id.progressbar);
		// 从PublishTemplateActivity传过来的对象
		PublishTemplateInfo templateInfo = (PublishTemplateInfo) getIntent()
				.getSerializableExtra("template");
		// Null when the activity was started without a "template" extra; the fields then start
		// blank.
		if (templateInfo != null) {
			// 把模板设置到view
			setTemplateToView(templateInfo);
		}
	}

	/**
	 * 把模板设置到view
	 * 
	 * @param templateInfo
	 *            模板信息
	 * */
	private void setTemplateToView(PublishTemplateInfo templateInfo) {
		vote_tittle.setText(templateInfo.title);
		vote_content.setText(templateInfo.content);
		// Any other optiontype, null included, selects multiple choice.
		if ("1".equals(templateInfo.optiontype)) {
			single_choice.setChecked(true);
		} else {
			many_choices.setChecked(true);
		}
		// Each template option becomes a prefilled field in the shared list; the list view gets
		// its adapter later, in addAdapter.
		for (int i = 0; i < templateInfo.optionStrList.size(); i++) {
			addChoice(templateInfo.optionStrList.get(i));
		}
	}

	/**
	 * 给控件添加监听器
	 * */
	public void addListener() {
		btn_back.setOnClickListener(this);
		tv_announce.setOnClickListener(this);
		choice_radio_group.setOnCheckedChangeListener(this);
		add_choice.setOnClickListener(this);
		choice_listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (choice_edittext_arr != null) {
					// Runs on every scroll, so the value is always the row currently at the top.
					firstItemPosition = choice_listview
							.getFirstVisiblePosition();

				}
			}
		});
	}

	/**
	 * 给ListView添加Adapter
	 * 
	 * */
	public void addAdapter() {
		choice_listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_choice:
			// Appends a blank field, then scrolls two rows past the recorded top row; for example,
			// with row 3 at the top the list is moved to row 5.
			this.addChoice(null);
			adapter.setArrayList(choice_edittext_arr);
			adapter.notifyDataSetInvalidated();
			choice_listview.setSelection(firstItemPosition + 2);
			break;
		case R.id.btn_titlebar_left:
			finish();
			overridePendingTransition(R.anim.anim_in_from_bottom,
					R.anim.anim_out_to_bottom);
			break;
		case R.id.tv_titlebar_right:
			// 在发布完成时，隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before goToAnnounce runs, so its validation toasts are not
			// covered.
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			goToAnnounce();
			break;

		default:
			break;
		}

	}

	/**
	 * 添加一个选项
	 * 
	 * @param optionStr
	 *            添加选项的内容，如果为null，则添加空白选项
	 */
	public void addChoice(String optionStr) {
		// The field is only added to the list here; a caller that wants it shown must refresh the
		// adapter, as onClick does.
		move_edittext = new MyEditText(this);
		move_edittext.setBackgroundResource(R.drawable.input_text_gray);
		if (optionStr != null) {
			move_edittext.setText(optionStr);
		}
		choice_edittext_arr.add(move_edittext);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the group rather than checkedId, so the direct call from onCreate and the listener
		// callbacks behave the same; with nothing checked (-1) votetype keeps its value, which,
		// being static, may come from an earlier instance.
		switch (group.getCheckedRadioButtonId()) {
		case R.id.single_choice:
			// The checked button gets white text and the other one the red color.
			single_choice.setTextColor(getResources().getColor(R.color.white));
			many_choices.setTextColor(getResources()
					.getColor(R.color.color_d72625));
			votetype = "1";
			break;

		case R.id.many_choices:
			single_choice.setTextColor(getResources().getColor(
					R.color.color_d72625));
			many_choices.setTextColor(getResources().getColor(R.color.white));
			votetype = "2";
			break;
		default:
			break;
		}
	}

	/**
	 * 得到vote数组，返回#qtx$分割的字符串 voteA#qtx$voteB#qtx$voteC#qtx$voteD
	 */
	public String getVoteContent() {
		// Joins the non-empty option texts with "#qtx$" and counts them. For example, "", "A", "",
		// "B" gives "A#qtx$B" with choice_num 2. Both fields are rebuilt on every call.
		mVoteContent = null;
		choice_num = 0;
		for (int i = 0; i < choice_edittext_arr.size(); i++) {
			if (mVoteContent == null && !choice_edittext_arr.get(i).getText().toString().isEmpty()) {
				// 第一个选项直接赋值，mVoteContent为null时不能用+=
				mVoteContent = choice_edittext_arr.get(i).getText().toString();
				choice_num = 1;
			} else {
				if (!choice_edittext_arr.get(i).getText().toString().isEmpty()) {
					mVoteContent += "#qtx$"
							+ choice_edittext_arr.get(i).getText().toString();
					choice_num++;
				}
			}

		}

		return mVoteContent;

	}

	/**
	 * 点击发表按钮，发表投票 /release/vote POST参数: moduleid title
	 * content votecontent votetype img POST返回: { msg : '信息' title : '帖子标题' url :
	 * '帖子地址' }
	 **/
	public void goToAnnounce() {
		// Installs a persistent cookie store for this context on the shared client before posting,
		// so the request carries the stored session cookies.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				VotePublishActivity.this);
		HttpUtil.client.setCookieStore(myCookieStore);
		String tittle = vote_tittle.getText().toString();
		String content = vote_content.getText().toString();
		// Must run before the choice_num check below, since that count is set by this call;
		// voteContent is null when no option has text.
		String voteContent = this.getVoteContent();
		String url = "/release/vote";
		url = HttpUtil.getAbsoluteUrl(url);
		RequestParams params = new RequestParams();
		params.put("moduleid", MODULE_ID);
		params.put("title", tittle);
		params.put("content", content);
		params.put("votecontent", voteContent);
		params.put("votetype", votetype);
		// The parameters are built before validation but are only sent when both checks below
		// pass.
		params.put("img", "");
		if (tittle.length() == 0) {
			Toast.makeText(VotePublishActivity.this, "标题不能为空", Toast.LENGTH_LONG)
					.show();
		} else if (choice_num < 2) {
			Toast.makeText(VotePublishActivity.this, "选项必须大于2个  ",
					Toast.LENGTH_LONG).show();
		} else {
			progressbar.setVisibility(View.VISIBLE);
			HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					super.onSuccess(statusCode, headers, responseBody);
					// Only a 200 hides the progress bar, shows the success toast and parses the
					// reply.
					if (statusCode == 200) {
						progressbar.setVisibility(View.INVISIBLE);
						Toast.makeText(VotePublishActivity.this, "发表成功",
								Toast.LENGTH_LONG).show();
						String jsonString = new String(responseBody);
						try {
							// The reply must hold "title" and "url"; if either is missing, the
							// JSONException is only printed after the success toast has already
							// shown.
							JSONObject json = new JSONObject(jsonString);
							WxShare.showDialog(VotePublishActivity.this,
									json.getString("title"), json
											.getString("url"));
							Log.i("发表成功测试~",
									json.getString("title")
											+ json.getString("url"));

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable arg3) {
					super.onFailure(statusCode, headers, responseBody, arg3);
					progressbar.setVisibility(View.INVISIBLE);
					// Clears the counters; getVoteContent rebuilds them on the next publish
					// anyway.
					mVoteContent = null;
					choice_num = 0;
					Log.i("失败返回码", String.valueOf(responseBody) + "statusCode:"
							+ statusCode);
					// The body can be null when no reply arrived; a non-empty "msg" from a JSON
					// body is shown to the user.
					if (responseBody != null) {
						try {
							JSONObject json = new JSONObject(new String(
									responseBody));
							String msg = json.getString("msg");
							if (!msg.isEmpty()) {
								ToastUtil.showToast(VotePublishActivity.this,
										msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the MobclickAgent.onResume call so the Umeng analytics session is timed
		// correctly.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared list so the next poll screen starts without options; the static
		// adapter still points at this same list.
		choice_edittext_arr.clear();
	}
}
