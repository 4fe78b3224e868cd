/*
 * Ignores the height limit its parent gives and measures with an at-most spec of the largest
 * possible size, so the list's height is the sum of all its rows.
 */
package com.telrino.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Comment, option and history lists placed inside scrolling pages. It measures all of its
 * rows instead of fitting the parent's height, so the page around it scrolls and every row
 * exists as a child.
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec can hold; AT_MOST lets it take the
		// full height of its rows.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		// The parent's width spec is kept as given; only the height is replaced, so rows never get
		// clipped.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
