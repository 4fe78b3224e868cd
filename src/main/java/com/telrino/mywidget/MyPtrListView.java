/*
 * Makes a pull-to-refresh list measure itself at the full height of all its rows, so it can sit
 * inside a scrolling parent instead of scrolling on its own.
 */
package com.telrino.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 用来解决pulltorefresh listview测量问题
 * */
public class MyPtrListView extends PullToRefreshListView {

	public MyPtrListView(Context context) {
		super(context);
	}

	public MyPtrListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyPtrListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public MyPtrListView(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's size bits, and
		// with AT_MOST it lets the list grow as tall as its content.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
