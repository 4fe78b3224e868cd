/*
 * Turns each chooser tap into navigation: the five topic buttons pass a login check before opening
 * their publish screen, the templates button swaps this screen for the template screen, and close
 * just leaves. Every registered button ends in finish(), so the chooser never stays on the back
 * stack under the screen it opened.
 */
package com.telrino.mainui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telrino.utils.UserOperate;
import com.calverex.htcc.R;

/**
 * Publish chooser: one entry per topic type opening its publish screen, "more templates" opening
 * the server templates (MoreOptions2Activity), and close.
 */
public class MoreOptionsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_options);
		findViewById(R.id.tv_more_options_close).setOnClickListener(this);
		findViewById(R.id.btn_publish_vote).setOnClickListener(this);
		findViewById(R.id.btn_publish_article).setOnClickListener(this);
		findViewById(R.id.btn_publish_pk).setOnClickListener(this);
		findViewById(R.id.btn_publish_party).setOnClickListener(this);
		findViewById(R.id.btn_publish_signature).setOnClickListener(this);
		findViewById(R.id.btn_more_templates).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_publish_vote:
			toPublish(VotePublishActivity.class);
			break;
		case R.id.btn_publish_article:
			toPublish(ArticlePublishActivity.class);
			break;
		case R.id.btn_publish_pk:
			toPublish(PKPublishActivity.class);
			break;
		case R.id.btn_publish_party:
			toPublish(PartyPublishActivity.class);
			break;
		case R.id.btn_publish_signature:
			toPublish(SignaturePublishActivity.class);
			break;
		case R.id.btn_more_templates:
			// MoreOptions2Activity's back button starts this screen again.
			startActivity(new Intent(this, MoreOptions2Activity.class));
			// Finishing right after the start keeps only one of the two chooser screens alive at a
			// time.
			finish();
			// Must follow startActivity and finish so the slide-left pair applies to this switch.
			overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);
			break;
		case R.id.tv_more_options_close:
			finish();
			// Fades the next screen in and slides this one down, unlike the publish path.
			overridePendingTransition(R.anim.anim_in_alpha, R.anim.anim_out_to_bottom);
			break;
		default:
			break;
		}
	}

	/**
	 * Publishing needs a login. Without one, isUserOnline shows the hint and opens the right
	 * menu, and this screen closes so that menu is seen.
	 */
	private void toPublish(Class<? extends Activity> publishActivity) {
		if (UserOperate.getInstance().isUserOnline(this, true)) {
			startActivity(new Intent(this, publishActivity));
			// Reached only when a publish screen was really started, so the animation belongs to
			// that start.
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		}
		// Runs whether or not the check passed, so the chooser closes in both cases.
		finish();
	}
}
