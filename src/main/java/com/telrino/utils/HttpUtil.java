/*
 * Wraps one shared AsyncHttpClient and builds request URLs for the forum API. Every URL builder
 * appends the same query suffix with the Android release, the app version given to setVersionName
 * and a dev flag, so setVersionName must run before URLs are built. The client is public and
 * static, so a cookie store set on it elsewhere applies to every request sent here.
 */
package com.telrino.utils;

import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HttpUtil {
	// 接口地址，可用系统属性 htcc.api 指向别的服务器（例如本机上的替代服务器）
	private static final String API_URL = System.getProperty("htcc.api", "http://api.forum.example/v1");
	private static final String BASE_URL = API_URL + "/microbbs";
	private static final String TEST_URL = API_URL + "/test";
	private static final String TOPIC_BASE_URL = API_URL + "/topic";
	private static final String USER_URL = API_URL + "/user";
	static public String versionName;

	/**
	 * Single client shared by all callers; its 11-second timeout is applied once when the class
	 * loads.
	 */
	public static AsyncHttpClient client= new AsyncHttpClient();// 实例话对象

	static {
		client.setTimeout(11000);// 设置链接超时
	}
	
	

	/**
	 * These overloads pass the URL through unchanged, so callers supply absolute URLs, usually
	 * from the get*Url builders below.
	 */
	public static void get(String urlString, AsyncHttpResponseHandler res) // 用一个完整url获取一个string对象
	{
		
		client.get(urlString, res);
	}
	
	

	public static void post(String urlString, RequestParams params, AsyncHttpResponseHandler res) // 用一个完整url提交参数
	{
		client.post(urlString, params, res);
	}

	public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler res) // url里面带参数
	{

		client.get(urlString, params, res);
	}

	public static void get(String urlString, JsonHttpResponseHandler res) // 不带参数，获取json对象或者数组
	{
		client.get(urlString, res);
	}

	public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res) // 带参数，获取json对象或者数组
	{
		
		client.get(urlString, params, res);
	}

	public static void get(String uString, BinaryHttpResponseHandler bHandler) // 下载数据使用，会返回byte数据
	{
		client.get(uString, bHandler);
	}
	
	public static void setVersionName(String versionName) // 设置versionName
	{
		HttpUtil.versionName = versionName;
	}

	public static String getAbsoluteUrl(String relativeUrl) {
		// Example: getAbsoluteUrl("/list") gives API_URL + "/microbbs/list?v=...&sv=...&dev=2";
		// the suffix starts with "?", so relativeUrl must not carry its own query string.
		String absUrl = BASE_URL + relativeUrl + getEndInfoForUrl();
		
		return absUrl;
	}
	
	public static String getTopicUrl(String relativeUrl) {
		String absUrl = TOPIC_BASE_URL + relativeUrl + getEndInfoForUrl();
		
		return absUrl;
	}
	
	public static String getUserUrl(String relativeUrl) {
		String absUrl = USER_URL + relativeUrl + getEndInfoForUrl();
		
		return absUrl;
	}
	
	public static String getTestUrl(String relativeUrl) {
		String absUrl = TEST_URL + relativeUrl + getEndInfoForUrl() ;
		
		return absUrl;
	}

	public static AsyncHttpClient getClient() {
		return client;
	}
	
	/*
	 * v：系统版本；sv：客户端App版本；
	 */
	private static String getEndInfoForUrl() {

		// versionName is concatenated as-is, so before setVersionName runs the text "null" is sent
		// as sv.
		String endUrlStr = "?v="+Build.VERSION.RELEASE+"&sv="+HttpUtil.versionName+"&dev=2";

		return endUrlStr;
	}
	

}
