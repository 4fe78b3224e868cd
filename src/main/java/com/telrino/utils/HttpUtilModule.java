/*
 * Subscribes to, unsubscribes from and lists the user's modules through the user API on the shared
 * HttpUtil client. Replies to subscribe and cancel are only logged and never reach the caller.
 * getMyModule fills the static userModuleAttris list from a JSON array reply, and FLAG_MY_MODULE
 * lets only the first successful reply add entries, so later calls leave the list as it is until
 * the flag is reset. Requests are asynchronous: the list is filled on a later callback, not by the
 * time getMyModule returns.
 */
package com.telrino.utils;

import android.app.Activity;
import android.util.Log;

import com.telrino.entity.UserModuleAttri;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtilModule {
	/**
	 * Shared cache of subscribed modules, written only by getMyModule's array callback.
	 */
	public static ArrayList<UserModuleAttri> userModuleAttris = new ArrayList<UserModuleAttri>();
	/**
	 * 0 until getMyModule receives its first array reply, 1 afterwards.
	 */
	public static int FLAG_MY_MODULE=0;
	
	public static void addModuleId(String moduleid){
		// The id goes into the path unencoded, e.g. id 12 becomes USER_URL + "/addmodule/12" plus
		// the version suffix.
		String relativeUrl = "/addmodule/" + moduleid;
		String absoluteUrl = HttpUtil.getUserUrl(relativeUrl);
		HttpUtil.get(absoluteUrl, new JsonHttpResponseHandler(){


			

			@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					super.onSuccess(statusCode, headers, response);
					Log.i("订阅成功返回值测试", statusCode+"~~~~~"+ response+"~~~");
				}
				
				
			// Object replies are also only logged.
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				
				super.onSuccess(statusCode, response);
				Log.i("订阅成功返回值测试", statusCode+"~~~~~"+ response+"~~~");
			}

			

		});
	}

	public static void cancelModuleId(String moduleid){
		String relativeUrl = "/cancelmodule/" + moduleid;
		String absoluteUrl = HttpUtil.getUserUrl(relativeUrl);
		HttpUtil.get(absoluteUrl, new JsonHttpResponseHandler(){
			
			@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					super.onSuccess(statusCode, headers, response);
					Log.i("取消订阅成功返回值测试", statusCode+"~~~~~"+ response+"~~~");
				}
				
				public void onSuccess(int statusCode, JSONObject response) {
					
					super.onSuccess(statusCode, response);
					Log.i("取消订阅成功返回值测试", statusCode+"~~~~~"+ response+"~~~");
				}

		});
	}
	
	
	public static void getMyModule(final Activity activity){
		// Installs a cookie store tied to this activity before sending, so the stored session
		// cookies go with the request.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				activity);
		HttpUtil.client.setCookieStore(myCookieStore);
		final String relativeUrl = "/mymodule";
		final String absoluteUrl = HttpUtil.getUserUrl(relativeUrl);
		HttpUtil.get(absoluteUrl, new JsonHttpResponseHandler(){


			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("获取用户已订阅模块", statusCode+"~~~~~"+ response+"~~~");
				try {
					// Each element must be an object with all eight string fields; a missing one
					// ends the loop, keeping entries already added, and skips setting the flag.
					for (int i = 0; i < response.length(); i++) {

						JSONObject jsonObject = (JSONObject) response.get(i);
						UserModuleAttri userModuleAttri = new UserModuleAttri();
						
						userModuleAttri.plus = jsonObject.getString("plus");
						userModuleAttri.count = jsonObject.getString("count");
						userModuleAttri.name = jsonObject.getString("name");
						userModuleAttri.categoryname = jsonObject
								.getString("categoryname");
						userModuleAttri.reply = jsonObject.getString("reply");
						userModuleAttri.sum = jsonObject.getString("sum");
						userModuleAttri.moduleid = jsonObject
								.getString("moduleid");
						userModuleAttri.avatar = jsonObject
								.getString("avatar");
						// Entries are appended only while the flag is 0; the list is never cleared
						// or deduplicated here.
						if(FLAG_MY_MODULE==0){
						userModuleAttris.add(userModuleAttri);
						}
					}
					// Set even for an empty array, so an empty first reply still stops later
					// replies from filling the list.
					FLAG_MY_MODULE=1;
					userModuleAttris.size();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			
			// An object reply is treated as a failure and only logged.
			public void onSuccess(int statusCode, JSONObject response) {
				
				super.onSuccess(statusCode, response);
				Log.i("获取用户已订阅模块失败", statusCode+"~~~~~"+ response+"~~~");
			}

			
		});
		
		
	}
}
