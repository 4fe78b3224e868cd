/*
 * Follows a logged-in user through a signature topic. The like count rises, signing bumps the
 * signer count and locks the button, and the signers list then shows the user.
 */
package com.telrino.mainui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.calverex.htcc.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrino.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureChildActivityTest {
	@Test
	public void signAddsTheSigner() {
		HTCCMainActivity main = AppHarness.login(AppHarness.startMain(), "demo@example.com", "123456");
		SignatureChildActivity sign = AppHarness.openTopic(main, "倡议光盘行动");
		String page = AppHarness.texts(sign.getWindow().getDecorView());
		// The page text is passed as the failure message, so a failed check prints everything the
		// page read.
		assertTrue(page, page.contains("0人签名") && page.contains("我要签名") && page.contains("1评论") && page.contains("支持光盘"));
		sign.findViewById(R.id.btn_zan).performClick();
		PartyChildActivityTest.waitText(sign, R.id.tv_zan_count, "1");

		sign.findViewById(R.id.btn_sign_or_not).performClick();
		PartyChildActivityTest.waitText(sign, R.id.tv_signed_count, "1人签名");
		assertEquals("已签名", ((TextView) sign.findViewById(R.id.btn_sign_or_not)).getText().toString());
		// After signing, the button reads as signed and is disabled, so a second signature can't
		// be sent from it.
		assertFalse(sign.findViewById(R.id.btn_sign_or_not).isEnabled());

		sign.findViewById(R.id.tv_signed_list).performClick();
		SignedListActivity list = AppHarness.startNext(sign);
		assertEquals("1", ((TextView) list.findViewById(R.id.tv_signed_count)).getText().toString());
		// A pull from the start reloads the list, which must now include the user who just signed.
		AppHarness.pull((PullToRefreshListView) list.findViewById(R.id.lv_signed_list), PullToRefreshBase.Mode.PULL_FROM_START);
		PartyChildActivityTest.waitRows(list, "演示用户");
	}
}
