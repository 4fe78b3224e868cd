/*
 * Turns off both touch paths of ViewPager, intercepting and handling, so only page changes made in
 * code move between questions.
 */
package com.telrino.mywidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Question pager of a test. Swiping is turned off: the page only changes in code, when an option
 * is answered or the previous-question button is pressed.
 */
public class TestViewPager extends ViewPager {

	public TestViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Lets the touch reach the option buttons on the page.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A drag on empty page space is neither turned into a swipe nor consumed here.
		return false;
	}
}
