/*
 * Builds the app's main screen: four child activities are hosted as tabs of a TabHost and switched
 * by radio buttons, a right-hand SlidingMenu carrying a RightMenu fragment slides over the
 * content, and three title-bar buttons open further screens or that menu. onCreate starts an Umeng
 * update check and passes the installed version name to HttpUtil. It then runs initWidget,
 * setMyTabHost, setLeftAndRightMenu and addListener in that order, since later steps use fields
 * that earlier ones fill in. The SlidingMenu is kept both in mSlidingMenu and in MyApplication,
 * and onResume and onPause report the session to Umeng analytics.
 */
package com.telrino.mainui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.telrino.common.MyApplication;
import com.telrino.rightmenu.RightMenu;
import com.telrino.utils.HttpUtil;
import com.telrino.utils.ToastUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.calverex.htcc.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class HTCCMainActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Public and static so other classes can reach the activity; assigned at the start of
	 * initWidget, so it holds the most recently created instance.
	 */
	public static HTCCMainActivity instance = null;

	/**
	 * Intents for the four tab contents; built in initWidget and handed to the tab specs in
	 * setMyTabHost, so they must exist before that call.
	 */
	private Intent mMineIntent;
	private Intent mRecommendIntent;
	private Intent mRankIntent;
	private Intent mTestIntent;

	private TabHost mTabHost;
	private RadioButton rbtnMine;
	private RadioButton rbtnRecommend;
	private RadioButton rbtnMore;
	private RadioButton rbtnRank;
	private RadioButton rbtnTest;

	private Button btnMore;
	private Button btnSubscription;
	private Button btnUserCenter;
	private TextView tvTittle;

	/**
	 * Underline views under the tab buttons; onCheckedChanged paints the one for the checked tab
	 * with color_d72625 and the others with color_bfbfbf.
	 */
	private View line0;
	private View line1;
	private View line2;
	private View line3;
	private View line4;

	/** 是否执行过onCreate方法，防止重复创建SlidingMenu实例 */
	private boolean isExecuteOnCreate = false;

	/** 左右菜单实例 */
	public SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 检查更新（不限于WiFi）
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);
		
		
		// 获取当前版本号
		HttpUtil.setVersionName(getVersionName());

		// initWidget must run first, because setMyTabHost needs the mTabHost, intents and tvTittle
		// it assigns. addListener runs last, so the radio buttons get listeners only after every
		// tab tag they switch to has been added.
		initWidget();
		setMyTabHost();
		setLeftAndRightMenu();
		addListener();
		// Set after the menu is built, so the onStart that follows does not create a second
		// SlidingMenu for this instance.
		isExecuteOnCreate = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Builds the menu only when onCreate has not already done so for this instance; a menu
		// built here would also replace the one stored in MyApplication.
		if (!isExecuteOnCreate)
			setLeftAndRightMenu();
	}

	private void initWidget() {
		instance = this;

		tvTittle = (TextView) findViewById(R.id.tv_tittle_main);
		btnMore = (Button) findViewById(R.id.btn_more);
		btnSubscription = (Button) findViewById(R.id.btn_subscription);
		btnUserCenter = (Button) findViewById(R.id.btn_usercenter);
		mTabHost = getTabHost();
		rbtnMine = (RadioButton) findViewById(R.id.rbtn_mine);
		rbtnRecommend = (RadioButton) findViewById(R.id.rbtn_recommend);
		rbtnMore = (RadioButton) findViewById(R.id.rbtn_more);
		rbtnRank = (RadioButton) findViewById(R.id.rbtn_rank);
		rbtnTest = (RadioButton) findViewById(R.id.rbtn_test);

		line0 = findViewById(R.id.line0);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);

		mMineIntent = new Intent(HTCCMainActivity.this, MineActivity.class);
		mRecommendIntent = new Intent(HTCCMainActivity.this, RecommendActivity.class);
		mRankIntent = new Intent(HTCCMainActivity.this, RankActivity.class);
		mTestIntent = new Intent(HTCCMainActivity.this, TestActivity.class);

	}

	/**
	 * Each call creates a new SlidingMenu in RIGHT mode that wraps the activity content
	 * (SLIDING_CONTENT), opens by swiping anywhere on the screen, and leaves part of the content
	 * visible by the width in R.dimen.view_size_60.
	 */
	private void setLeftAndRightMenu() {
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMode(SlidingMenu.RIGHT);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setShadowWidth(1);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
		mSlidingMenu.setBehindOffsetRes(R.dimen.view_size_60);
		// Inflates the secondary (right) menu layout; the transaction below puts a RightMenu,
		// given this menu and this activity, into the left_menu_fragment container.
		mSlidingMenu.setSecondaryMenu(R.layout.right_menu_fragment);
		getFragmentManager().beginTransaction()
				.replace(R.id.left_menu_fragment, new RightMenu(mSlidingMenu, this))
				.commit();
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {

			}
		});
		// Stores the menu on the application object, so the instance reachable there is always the
		// one built last.
		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.setSlidingMenu(mSlidingMenu);
	}

	private void setMyTabHost() {
		// Each tab is identified by its tag string, and onCheckedChanged switches by tag. The
		// addTab order (mine, recommend, test, rank) therefore sets only tab indices, not which
		// radio button shows which screen.
		TabHost.TabSpec mineSpec = mTabHost.newTabSpec("mine");
		mineSpec.setIndicator("我的");
		mineSpec.setContent(mMineIntent);

		TabHost.TabSpec recommendSpec = mTabHost.newTabSpec("recommend");
		recommendSpec.setIndicator("推荐");
		recommendSpec.setContent(mRecommendIntent);

		TabHost.TabSpec rankSpec = mTabHost.newTabSpec("rank");
		rankSpec.setIndicator("排行");
		rankSpec.setContent(mRankIntent);

		TabHost.TabSpec testSpec = mTabHost.newTabSpec("test");
		testSpec.setIndicator("测试");
		testSpec.setContent(mTestIntent);

		mTabHost.addTab(mineSpec);
		mTabHost.addTab(recommendSpec);
		mTabHost.addTab(testSpec);
		mTabHost.addTab(rankSpec);

		// The title starts on my_talk to match the initial "mine" tab; after this, only
		// onCheckedChanged changes it.
		tvTittle.setText(R.string.my_talk);
		mTabHost.setCurrentTabByTag("mine");
	}

	private void addListener() {
		rbtnMine.setOnCheckedChangeListener(this);
		rbtnRecommend.setOnCheckedChangeListener(this);
		// rbtnMore gets the listener too, but onCheckedChanged has no case for its id, so checking
		// it leaves the tab, title and underlines as they were.
		rbtnMore.setOnCheckedChangeListener(this);
		rbtnRank.setOnCheckedChangeListener(this);
		rbtnTest.setOnCheckedChangeListener(this);

		btnMore.setOnClickListener(this);
		btnUserCenter.setOnClickListener(this);
		btnSubscription.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The callback fires on unchecking as well as checking; only the button that became
		// checked switches the tab, so an uncheck never changes the screen.
		if (isChecked) {
			switch (buttonView.getId()) {
			// 我的
			case R.id.rbtn_mine:
				// Each case paints its own underline red and the other four gray, shows the tab
				// with the matching tag and sets the title; for example, checking rbtn_rank turns
				// line3 red and shows the "rank" tab.
				line0.setBackgroundColor(getResources().getColor(R.color.color_d72625));
				line1.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				line2.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				line3.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				line4.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));

				mTabHost.setCurrentTabByTag("mine");
				tvTittle.setText(R.string.my_talk);
				break;

			// 推荐
			case R.id.rbtn_recommend:
				line0.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				line1.setBackgroundColor(getResources().getColor(R.color.color_d72625));
				line2.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				line3.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				line4.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				mTabHost.setCurrentTabByTag("recommend");
				tvTittle.setText(R.string.recommend);
				break;

			// 排行
			case R.id.rbtn_rank:
				line0.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				line1.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				line2.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				line3.setBackgroundColor(getResources().getColor(R.color.color_d72625));
				line4.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				mTabHost.setCurrentTabByTag("rank");
				tvTittle.setText(R.string.rank);
				break;

			// 测试
			case R.id.rbtn_test:
				line0.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				line1.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				line2.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				line3.setBackgroundColor(getResources()
						.getColor(R.color.color_bfbfbf));
				line4.setBackgroundColor(getResources().getColor(R.color.color_d72625));
				mTabHost.setCurrentTabByTag("test");
				tvTittle.setText(R.string.test);
				break;

			}
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_more: {
			Intent intent = new Intent(HTCCMainActivity.this, MoreOptionsActivity.class);
			startActivity(intent);
			// Must follow startActivity directly to apply to it: the new screen slides in from the
			// bottom while the current one fades out.
			overridePendingTransition(R.anim.anim_in_from_bottom, R.anim.anim_out_alpha);
			break;
		}
		case R.id.btn_usercenter: {
			// Opens the right-hand menu built in setLeftAndRightMenu.
			mSlidingMenu.showSecondaryMenu();
			break;
		}
		case R.id.btn_subscription: {

			SharedPreferences sharedPreferences = getSharedPreferences("USER_INFOS",
					Activity.MODE_PRIVATE);

			// Without a stored USER_ID, the user gets a toast and the right-hand menu instead of
			// the subscription screen.
			if (sharedPreferences.getString("USER_ID", "").isEmpty()) {
				ToastUtil.showToast(this, "还没登录，先去登录吧");
				mSlidingMenu.showSecondaryMenu();
			} else {
				Intent intent = new Intent(this, SubscriptionActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
			}
			break;
		}
		}

	}

	// 返回版本号
	private String getVersionName() {
		// Falls back to "" if the package lookup throws.
		String versionName = "";
		try {
			// Flag 0 requests no extra package details; only versionName is read.
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
			// 版本号
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionName;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking pairs this call with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
}
