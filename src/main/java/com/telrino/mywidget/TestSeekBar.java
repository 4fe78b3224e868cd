/*
 * Keeps a SeekBar's look but refuses every touch, so the thumb moves only through progress set in
 * code.
 */
package com.telrino.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Bar that shows the share of "accurate" votes of a test. It only displays the progress set in
 * code; touches do not move it.
 */
public class TestSeekBar extends SeekBar {

	public TestSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the touch unconsumed for the parent.
		return false;
	}
}
