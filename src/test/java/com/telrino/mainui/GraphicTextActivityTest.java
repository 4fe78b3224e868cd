/*
 * Checks a picture-and-text topic page for the logged-in demo user. The body container alternates
 * images and captions, and liking and sharing update the page.
 */
package com.telrino.mainui;

import static com.telrino.mainui.VoteChildActivityTest.click;
import static com.telrino.mainui.VoteChildActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calverex.htcc.R;
import com.telrino.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicTextActivityTest {
	@Test
	public void picturesWithTextsLikeAndShare() {
		GraphicTextActivity graphic = AppHarness.openTopic(AppHarness.login(AppHarness.startMain(), "demo@example.com", "123456"), "桌面改造前后");
		LinearLayout body = (LinearLayout) graphic.findViewById(R.id.ll_graphic_text_container);
		// Only the captions carry text, so the container's joined texts are just the two captions
		// in order.
		assertEquals("改造前\n改造后\n", AppHarness.texts(body));
		// Positions 0 and 2 must be the pictures, which gives the order image, caption, image,
		// caption.
		assertTrue(body.getChildAt(0) instanceof ImageView);
		assertTrue(body.getChildAt(2) instanceof ImageView);

		// The liker line gains the demo user's name, and the count of 1 is read once the click has
		// finished.
		click(graphic, R.id.btn_graphic_zan, "演示用户  ");
		assertEquals("1", text(graphic, R.id.tv_zan_count));
		click(graphic, R.id.btn_share, "分享成功");
	}
}
