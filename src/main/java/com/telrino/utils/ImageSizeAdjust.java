/*
 * Scales image heights to fit the screen width, which is measured once from the activity's display
 * when the object is built.
 */
package com.telrino.utils;

import android.app.Activity;
import android.graphics.Point;

public class ImageSizeAdjust {
	private int screenWidthPx;

	public ImageSizeAdjust(Activity mActivity) {
		Point size = new Point();
		mActivity.getWindowManager().getDefaultDisplay().getSize(size);
		screenWidthPx=size.x;
	}

	/*
	 * 判断图像的宽度是否大于屏幕的宽度
	 */
	public boolean imageBiggerscreen(int mWidth) {

		if (mWidth > screenWidthPx) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 获得调整后的高度
	 */
	public int getAdjustHeight(int mWidth, int mHeight) {
		// Example: a 2160x1000 image on a 1080-pixel screen gives zoom 2.0 and height 500; smaller
		// images get zoom below 1 and are enlarged, and the result is truncated to int.
		float zoom = (float) mWidth / screenWidthPx;
		int adjust_height = (int) (mHeight / zoom);
		return adjust_height;
	}
	
	/*
	 * 获得屏幕的宽度
	 */
	public int getScreenWidth() {
		return screenWidthPx;
	}
}
