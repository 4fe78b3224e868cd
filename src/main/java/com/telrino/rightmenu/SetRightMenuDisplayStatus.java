/*
 * Switches the account area of a caller-supplied view between a logged-in and a logged-out
 * arrangement. The constructor looks up all eight widgets once and opens the stored third-party
 * binding flags, so the view must already contain every id used. setIsLogin shows the second
 * avatar block and the binding rows, hides the login buttons, and copies the stored QQ and Sina
 * flags into their check boxes. setIsLogout puts the first avatar block and the two login buttons
 * back.
 */
package com.telrino.rightmenu;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrino.thirdparty.BindThirdPartyStatus;
import com.calverex.htcc.R;

public class SetRightMenuDisplayStatus {
    private LinearLayout layout_bind_qq;
    private LinearLayout layout_bind_sina;
    private RelativeLayout avatar_layout;
    private RelativeLayout avatar_layout_2;
    private Button bt_login_by_qq;
    private Button bt_login_by_weibo;
    private CheckBox cb_qq_bind_status;
    private CheckBox cb_sina_bind_status;
    private BindThirdPartyStatus mThidPartyStatus;

    /**
     * Each lookup result is cast and kept. If an id is absent from the view, the field stays null
     * and the first visibility call on it throws NullPointerException.
     */
    public SetRightMenuDisplayStatus(Context context, View mMySettingViee) {
        mThidPartyStatus = new BindThirdPartyStatus(context);
        avatar_layout = (RelativeLayout) mMySettingViee.findViewById(R.id.avater_layout);
        avatar_layout_2 = (RelativeLayout) mMySettingViee.findViewById(R.id.avater_layout_2);
        layout_bind_qq = (LinearLayout) mMySettingViee.findViewById(R.id.layout_bind_qq);
        layout_bind_sina = (LinearLayout) mMySettingViee.findViewById(R.id.layout_bind_sina);
        bt_login_by_qq = (Button) mMySettingViee.findViewById(R.id.bt_login_by_qq);
        bt_login_by_weibo = (Button) mMySettingViee.findViewById(R.id.bt_login_by_weibo);
        cb_qq_bind_status = (CheckBox) mMySettingViee.findViewById(R.id.cb_qq_bind_status);
        cb_sina_bind_status = (CheckBox) mMySettingViee.findViewById(R.id.cb_sina_bind_status);
    }


    /**
     * 登录成功时，设置侧滑头像布局的显示状态
     */
    public boolean setIsLogin() {
        avatar_layout.setVisibility(RelativeLayout.INVISIBLE);
        avatar_layout_2.setVisibility(RelativeLayout.VISIBLE);
        layout_bind_qq.setVisibility(LinearLayout.VISIBLE);
        layout_bind_sina.setVisibility(LinearLayout.VISIBLE);
        bt_login_by_qq.setVisibility(RelativeLayout.INVISIBLE);
        bt_login_by_weibo.setVisibility(RelativeLayout.INVISIBLE);
        // A stored flag of 1 checks the box and 0 clears it. Any other value, such as the default
        // -1 when nothing was saved, leaves the box as it was.
        if (1 == mThidPartyStatus.getQQBindStatus()) {
            cb_qq_bind_status.setChecked(true);
        } else if (mThidPartyStatus.getQQBindStatus() == 0) {
            cb_qq_bind_status.setChecked(false);
        }

        if (1 == mThidPartyStatus.getSinaBindStatus()) {
            cb_sina_bind_status.setChecked(true);
        } else if (mThidPartyStatus.getSinaBindStatus() == 0) {
            cb_sina_bind_status.setChecked(false);
        }

        return true;
    }

    /**
     * 注销登录时，设置侧滑头像布局的显示状态
     */
    public boolean setIsLogout() {
        // These are the exact opposites of the visibility changes in setIsLogin. The check boxes
        // are left unchanged because their rows are hidden here.
        avatar_layout.setVisibility(RelativeLayout.VISIBLE);
        avatar_layout_2.setVisibility(RelativeLayout.INVISIBLE);
        layout_bind_qq.setVisibility(LinearLayout.INVISIBLE);
        layout_bind_sina.setVisibility(LinearLayout.INVISIBLE);
        bt_login_by_qq.setVisibility(RelativeLayout.VISIBLE);
        bt_login_by_weibo.setVisibility(RelativeLayout.VISIBLE);

        return true;
    }
}
