/*
 * Interprets the code field of JSON replies and shows toasts for server-reported and network
 * errors.
 */
package com.telrino.utils;

import android.content.Context;

import com.calverex.htcc.R;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpErroToastUtil {

	/**
	 * Returns false and toasts a non-empty msg when code equals "20000", true for any other code,
	 * and false when code or msg cannot be read as a string.
	 */
	public static boolean isCodeEqual10000(Context context, JSONObject response) {

		try {
			if ("20000".equals(response.getString("code"))) {

				String msg = response.getString("msg");
				if (!msg.isEmpty())
					ToastUtil.showToast(context, msg);
				return false;
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void httpErrorFailed(Context context) {
		ToastUtil.showToast(context, R.string.bad_network);
	}

}
