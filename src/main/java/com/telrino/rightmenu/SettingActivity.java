/*
 * Settings screen that shows the app version and offers an about page, feedback, an update check
 * and, for a logged-in user, sign-out. onCreate first gets user info through GetIntentCategory,
 * then inflates the layout and binds one click handler for all buttons. The exit row is revealed
 * only when a user was found. Signing out clears the stored session and cookie preferences plus
 * the static state in HttpUtilModule. It then returns result code 20 to the caller and closes.
 */
package com.telrino.rightmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrino.entity.UserInfo;
import com.telrino.utils.GetIntentCategory;
import com.telrino.utils.HttpUtilModule;
import com.telrino.utils.UserOperate;
import com.calverex.htcc.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class SettingActivity extends Activity implements View.OnClickListener {
    private Button bt_navbar_back;
    private Button bt_about;
    private Button bt_check_update;
    private Button bt_application_recommend;
    private Button bt_user_feedback;
    private Button bt_exit;
    private RelativeLayout exit_Layout;
    private TextView tvVersion;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentValues();
        initWiget();
        // setLoginStatus uses exit_Layout, so it must run after initWiget has bound the views.
        // When no user is found, the exit row keeps whatever visibility the layout declares.
        addMyListener();
        if (userInfo != null) {
            setLoginStatus();
        }
    }

    private void initWiget() {
        setContentView(R.layout.activity_setting);
        bt_navbar_back = (Button) findViewById(R.id.bt_navbar_back);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        // If the package lookup fails getVersionName returns an empty string and the label reads
        // just "V".
        tvVersion.setText("V" + getVersionName());

        bt_user_feedback = (Button) findViewById(R.id.user_feedback);
        bt_check_update = (Button) findViewById(R.id.bt_check_update);
        bt_about = (Button) findViewById(R.id.about);
        bt_exit = (Button) findViewById(R.id.btn_exit);
        exit_Layout = (RelativeLayout) findViewById(R.id.setting_exit_layout);

    }

    public void addMyListener() {
        bt_navbar_back.setOnClickListener(this);
        bt_user_feedback.setOnClickListener(this);
        bt_check_update.setOnClickListener(this);
        bt_about.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
    }

    public void getIntentValues() {
        //获取用户信息
        userInfo = GetIntentCategory.getUserInfo(this);
    }

    /**
     * Passes the page address under "url" and the title under "tittle_name", keys spelled exactly
     * as here.
     */
    public void gotoWebView(String url, String tittle_name) {
        Intent intent = new Intent(this, RightMenuWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("tittle_name", tittle_name);
        startActivity(intent);
    }

    public void setLoginStatus() {
        exit_Layout.setVisibility(RelativeLayout.VISIBLE);
    }

    public void exitLoginStatus() {
        // After the logout call, both preference files are emptied with commit. commit writes
        // synchronously, so the cleared state is stored before the activity finishes.
        UserOperate.loginOut();

        SharedPreferences sharedPreferences = getSharedPreferences(
                "USER_INFOS", Context.MODE_PRIVATE);
        Editor USER_SESSION_EDITOR = sharedPreferences.edit();
        USER_SESSION_EDITOR.clear();
        USER_SESSION_EDITOR.commit();

        SharedPreferences session_cookie = getSharedPreferences(
                "CookiePrefsFile", Context.MODE_PRIVATE);
        Editor SESSION_COOKIE_EDITOR = session_cookie.edit();
        SESSION_COOKIE_EDITOR.clear();
        SESSION_COOKIE_EDITOR.commit();

        // The static module list and flag are reset too, so they do not carry the previous
        // account's values into the next session.
        HttpUtilModule.userModuleAttris.clear();
        HttpUtilModule.FLAG_MY_MODULE = 0;
        Toast.makeText(this, "账户信息已清空", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_navbar_back:
                finish();
                // overridePendingTransition is called right after finish or startActivity so its
                // animation applies to that transition.
                overridePendingTransition(R.anim.anim_in_from_bottom,
                        R.anim.anim_out_to_bottom);
                break;
            case R.id.about:

                String about = "http://bbs.forum.example/topic/appabout";
                gotoWebView(about, "关于");
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                break;

            case R.id.user_feedback:
                FeedbackAgent agent = new FeedbackAgent(this);
                agent.startFeedbackActivity();
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                break;
            case R.id.bt_check_update:
                UmengUpdateAgent.update(this);
                break;
            case R.id.btn_exit:
                exitLoginStatus();
                // The result code is set before finish so the calling activity receives 20 and can
                // tell that the user signed out.
                setResult(20);
                Log.i("exit", "setResult");
                finish();
                overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                break;
        }
    }

    /**
     * 获取当前应用的版本名称
     */
    private String getVersionName() {
        // Starts as an empty string so any exception during the package lookup yields an empty
        // name instead of propagating.
        String version = "";
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

}
