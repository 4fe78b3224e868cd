/*
 * Shows a two-item list dialog and passes the chosen source with the caller's request code to
 * GetPicUtil, which starts the matching picker.
 */
package com.telrino.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks where a picture comes from. The camera answers the activity with requestCode + 1 and the
 * gallery with requestCode + 2 (see GetPicUtil), which the publish screens tell apart.
 */
public class SelectPicMethod {

	public static void showDialog(final Activity activity, final int requestCode) {
		String[] items = new String[] { "拍照", "从相册选择" };
		new AlertDialog.Builder(activity).setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the first item, the camera; any other index, here only 1,
						// picks from local storage.
						if (which == 0) {
							GetPicUtil.fromTakeAPhoto(activity, requestCode);
						} else {
							GetPicUtil.fromLocal(activity, requestCode);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
