// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a small FrameLayout
// that takes over an activity's content and shows a right-hand menu over it. No drag gestures:
// the menu opens through showSecondaryMenu() and closes when the uncovered content strip is touched.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int RIGHT = 1;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private FrameLayout mContent;
	private View mSecondaryMenu;
	private int mMode = RIGHT;
	/** Kept for the caller; this stand-in has no drag, so it does not change touch handling. */
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private Drawable mSecondaryShadowDrawable;
	private OnOpenedListener mOpenedListener;
	/** True from the touch that closed the menu until that gesture ends. */
	private boolean mClosingTouch;

	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/**
	 * Moves the views of the activity's content frame into this menu and puts the menu in their
	 * place, so the activity's own views stay found by findViewById.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored: this always wraps the content frame, which the library does only
		// for SLIDING_CONTENT; for SLIDING_WINDOW the library wraps the window's decor content
		// instead.
		ViewGroup contentParent = (ViewGroup) activity
				.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			contentParent.removeViewAt(0);
			mContent.addView(child, params);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Read when the menu is inflated: RIGHT puts it at the right edge. */
	public void setMode(int mode) {
		// Any value is kept here; the library throws IllegalStateException for modes other than
		// LEFT, RIGHT and LEFT_RIGHT.
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** The width of content left uncovered when the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** Inflates the menu layout into this view, hidden, so its ids are in the activity at once. */
	public void setSecondaryMenu(int layoutResId) {
		if (mSecondaryMenu != null) {
			removeView(mSecondaryMenu);
		}
		mSecondaryMenu = LayoutInflater.from(getContext()).inflate(layoutResId,
				this, false);
		// Touches on the open menu must not reach the content below it.
		mSecondaryMenu.setClickable(true);
		mSecondaryMenu.setVisibility(View.GONE);
		addView(mSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, menuGravity()));
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	/**
	 * Opens at once and calls onOpened before returning; the library slides the menu in and calls
	 * the listener when the slide ends.
	 */
	public void showSecondaryMenu() {
		if (mSecondaryMenu == null || mSecondaryMenu.getVisibility() == View.VISIBLE) {
			return;
		}
		mSecondaryMenu.setVisibility(View.VISIBLE);
		invalidate();
		if (mOpenedListener != null) {
			mOpenedListener.onOpened();
		}
	}

	private void closeMenu() {
		mSecondaryMenu.setVisibility(View.GONE);
		invalidate();
	}

	private boolean isMenuShowing() {
		return mSecondaryMenu != null
				&& mSecondaryMenu.getVisibility() == View.VISIBLE;
	}

	private int menuGravity() {
		return (mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mSecondaryMenu != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec) - mBehindOffset;
			mSecondaryMenu.getLayoutParams().width = Math.max(width, 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** While the menu is open, a touch on the uncovered content closes it and goes no further. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isMenuShowing() && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			if (x < mSecondaryMenu.getLeft() || x >= mSecondaryMenu.getRight()) {
				closeMenu();
				mClosingTouch = true;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = mClosingTouch;
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mClosingTouch = false;
		}
		return consumed;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Drawable shadow = mSecondaryShadowDrawable != null ? mSecondaryShadowDrawable
				: mShadowDrawable;
		if (isMenuShowing() && shadow != null && mShadowWidth > 0) {
			int edge = mMode == RIGHT ? mSecondaryMenu.getLeft() - mShadowWidth
					: mSecondaryMenu.getRight();
			shadow.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}
}
