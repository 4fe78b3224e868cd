/*
 * Starts the camera or the gallery picker for a result, offsetting the request code so the
 * caller's onActivityResult can tell them apart: camera replies arrive as requestCode + 1, gallery
 * replies as requestCode + 2. The camera path records its target file in the static mPhotoFile,
 * which the caller reads after the result arrives, because the camera writes the picture to that
 * file instead of returning it.
 */
package com.telrino.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetPicUtil {
	public static String imageBasePath;
	public static File mPhotoFile;
	
	public static void fromTakeAPhoto(Activity activity, int requestCode) {
		try {
			String temp = getPhotoFileName();

			File dirFile = new File(activity.getExternalFilesDir(
					Environment.DIRECTORY_PICTURES), "htcc");
			// If the htcc folder cannot be created the failure is only printed, and the capture
			// intent is still sent with a path inside it.
			if (!dirFile.exists()) {
				if (!dirFile.mkdir()) {
					try {
						throw new Exception("目录不存在，创建失败！");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			mPhotoFile = new File(dirFile.getPath() + File.separator + temp);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mPhotoFile));

			activity.startActivityForResult(intent, requestCode + 1);

		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public static void fromLocal(Activity activity,
			int requestCode) {
		// 选择图库
		Intent localIntent = new Intent();
		localIntent.setAction("android.intent.action.PICK");
		localIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

		activity.startActivityForResult(localIntent,
				requestCode + 2);
	}

}
