/*
 * Sends the user to the posting screen for a module, or, when no user is logged in, shows a login
 * toast and opens the sliding menu's secondary menu instead.
 */
package com.telrino.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.telrino.entity.UserInfo;
import com.telrino.mainui.MoreOptionsActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.calverex.htcc.R;

public class IntentToAnnouce {
	public static void intentToAnnounce(final Activity mActivity,
			String moduleid, SlidingMenu mSlidingMenu) {

		final String userid;
		// getUserInfo returns null when neither the intent nor preferences hold a user; each call
		// also refreshes GetIntentCategory's static user and the client's cookie store.
		UserInfo userinfo = GetIntentCategory.getUserInfo(mActivity);
		if (userinfo == null) {
			userid = null;
		} else {
			userid = GetIntentCategory.getUserInfo(mActivity).userid;
		}

		if (userid == null) {
			Toast.makeText(mActivity, "请先登录", Toast.LENGTH_LONG).show();
			mSlidingMenu.showSecondaryMenu();
		} else {
			Intent intent_say_sth = new Intent(mActivity,
					MoreOptionsActivity.class);
			// The posting screen gets the module id under the moduleid extra and opens with a
			// right-to-left slide.
			intent_say_sth.putExtra("moduleid", moduleid);
			mActivity.startActivity(intent_say_sth);
			mActivity.overridePendingTransition(R.anim.anim_in_from_right,
					R.anim.anim_out_to_left);
		}
	}

}
