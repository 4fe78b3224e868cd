/*
 * Overrides both startScroll forms to drop any requested duration and pass its own fixed one to
 * Scroller.
 */
package com.telrino.mywidget;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that always takes the same time, whatever distance or duration it is asked for. The
 * test pager puts it into ViewPager's private mScroller field, so every page change after an
 * answer slides at one steady speed.
 */
public class FixedSpeedScroller extends Scroller {
	/**
	 * Every scroll takes this long, so a one-pixel move and a full page move both last 500 ms.
	 */
	private int mDuration = 500; // 毫秒

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
