/*
 * Draws its picture through a circular clip rebuilt from the current size on every draw, so the
 * avatar stays round after any resize.
 */
package com.telrino.mywidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture clipped to the largest circle centred in the view, used for
 * the user's avatar in the side menu.
 */
public class CircularImage extends ImageView {
	private final Path mClipPath = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Skips drawing until layout has given the view a size.
		if (width == 0 || height == 0) {
			return;
		}
		mClipPath.reset();
		// Example: a 120 x 80 view gets centre (60, 40) and radius 40, cutting off both sides.
		mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f,
				Path.Direction.CW);
		int saved = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// Restores the canvas so the clip does not reach whatever draws after this view.
		canvas.restoreToCount(saved);
	}
}
