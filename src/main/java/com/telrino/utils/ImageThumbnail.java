/*
 * Computes bitmap scaling: PicZoom returns a new bitmap stretched to an exact size, and
 * reckonThumbnail picks an integer sample factor for a source image against a target box.
 */
package com.telrino.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageThumbnail {
	public static Bitmap PicZoom(Bitmap bmp, int width, int height) {
		int bmpWidth = bmp.getWidth();
		int bmpHeght = bmp.getHeight();

		Matrix matrix = new Matrix();

		// Width and height scale independently, so the aspect ratio is not kept; e.g. 200x100 to
		// 50x50 scales x by 0.25 and y by 0.5.
		if (bmpWidth < bmpHeght) {
			matrix.postScale((float) width / bmpWidth, (float) height
					/ bmpHeght);
		} else {
			matrix.postScale((float) width / bmpWidth,
					(float) height / bmpHeght);
		}
		return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeght, matrix, true);
	}
	
	/**
	 *
	 * @param rw（图片原始宽）
	 * @param rh（图片原始高）
	 * @param w（裁剪图片宽）
	 * @param h（裁剪图片高）
	 * @return accuracy(缩放倍率)
	 */
	public static int reckonThumbnail(int rw, int rh, int w, int h) {
		/* 计算缩放比例 */
		int accuracy = 1;
		// The condition reduces to rw > w, so an overflowing width always decides: 1000x3000 into
		// 100x100 gives 10, not 30. Only when the width fits is the height ratio used, and any
		// result below 1 is raised to 1.
		if ((rh > h && rw > w) || (rh <= h && rw > w)) {
			accuracy = (int) ((float) rw / w);
			if (accuracy <= 1) {
				accuracy = 1;
			}
		} else if (rh > h && rw <= w) {
			accuracy = (int) ((float) rh / h);
			if (accuracy <= 1) {
				accuracy = 1;
			}
		}
		return accuracy;
	}
}
