/*
 * Collects a title, body text and a number of valid days for a signature post, lets the user add
 * up to eight square pictures, and publishes them to the server. Each picture goes through a pick
 * step (camera or gallery) and then a crop activity. The crop is saved as a JPEG file in
 * article_img_file_arr, with a matching grid cell in gridViewArr. Publishing first uploads each
 * listed file in its own request to /release/photo and gathers the returned names into imgStr.
 * Only when every upload has succeeded does it post the text and names to /release/sign. With no
 * pictures, the text goes straight to /release/sign, carrying a template's image when one was
 * passed in.
 */
package com.telrino.mainui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrino.adapter.AdapterForArticle;
import com.telrino.entity.PublishTemplateInfo;
import com.telrino.mywidget.MyGridView;
import com.telrino.thirdparty.WxShare;
import com.telrino.utils.GetPicUtil;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.telrino.utils.SelectPicMethod;
import com.telrino.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.calverex.htcc.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发签名页面
 *
 */
public class SignaturePublishActivity extends Activity implements View.OnClickListener {
	private Button btnBack;
	private TextView tvPublish;
	private Button btnCamera;
	private EditText etTitle;
	private EditText etContent;
	private EditText etExpireDate;
	private View gridChild;
	/**
	 * Set by getFinalPicFile as a side effect; onActivityResult reads it right after that call to
	 * list the saved crop.
	 */
	private File mFinalPicFile;
	private MyGridView mGridView;
	private ImageView grid_child_pic_img;
	private Bitmap mBitmap;
	/**
	 * Grows by 10 per picture, so each pick gets its own request-code band: camera is picIndex+1,
	 * gallery picIndex+2, and their crops add 1000 (for picIndex 10: 11, 12, 1011, 1012).
	 */
	private int picIndex = 0; // 区分request-code,小心有隐患
	private AdapterForArticle adapterForPic;
	/**
	 * Grid cells of cropped pictures, kept in step with article_img_file_arr: each successful crop
	 * adds one cell and one file.
	 */
	private ArrayList<View> gridViewArr = new ArrayList<View>();
	private ArrayList<File> article_img_file_arr = new ArrayList<File>();
	private static final String TAG = "SignaturePublishActivity"; // 调试用
	/**
	 * Comma-joined picture names returned by the photo upload, or a template's image;
	 * goToAnnounceArticle sends it and then empties it.
	 */
	private String imgStr = ""; // 用于存储多张图片地址的字符串
	private View picUploading;
	private View allUploading;
	/**
	 * Counts successful photo uploads in one publish try; the post is sent only when it equals the
	 * number of files.
	 */
	private int imgUploadCounter = 0; // 计算上传图片的次数
	private static final String MODULE_ID = "0";
	private PublishTemplateInfo info;
	/**
	 * Days the post stays valid, written by verifyInfomation before each publish.
	 */
	private int expireDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_publish);

		initWidget();
		addAdapter();
		addListener();
	}

	private void initWidget() {
		View my_title_barView = findViewById(R.id.title_my);
		btnBack = (Button) my_title_barView.findViewById(R.id.btn_titlebar_left);
		tvPublish = (TextView) my_title_barView.findViewById(R.id.tv_titlebar_right);
		tvPublish.setVisibility(View.VISIBLE);
		TextView tv_textContent = (TextView) my_title_barView.findViewById(R.id.tv_titlebar_textcontent);
		tv_textContent.setText(R.string.sign_nature);

		btnCamera = (Button) findViewById(R.id.btn_camera);
		etTitle = (EditText) findViewById(R.id.et_signature_title);
		etContent = (EditText) findViewById(R.id.et_signature_content);
		etExpireDate = (EditText) findViewById(R.id.et_expire_date);

		mGridView = (MyGridView) findViewById(R.id.gv_add_img);
		adapterForPic = new AdapterForArticle(mGridView, article_img_file_arr);
		picUploading = findViewById(R.id.pic_progressbar);
		allUploading = findViewById(R.id.activity_progressbar);

		// A template passed under the "template" extra pre-fills title and content; its image is
		// used only when the user adds no picture.
		info = (PublishTemplateInfo) getIntent().getSerializableExtra("template");
		if (info != null) {
			setTemplateToView(info);
		}
	}

	private void setTemplateToView(PublishTemplateInfo info) {
		etTitle.setText(info.title);
		etContent.setText(info.content);
	}

	private void addAdapter() {
		mGridView.setAdapter(adapterForPic);
	}

	private void makeANewPic() {
		// A fresh cell is inflated for each result, so cells already in gridViewArr keep their own
		// ImageView.
		gridChild = getLayoutInflater().inflate(R.layout.activity_article_child_layout, null);
		grid_child_pic_img = (ImageView) gridChild.findViewById(R.id.pic_grid_child);
	}

	private void addListener() {
		btnBack.setOnClickListener(this);
		tvPublish.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_titlebar_left:
			finish();
			overridePendingTransition(R.anim.anim_in_from_bottom, R.anim.anim_out_to_bottom);
			break;
		case R.id.tv_titlebar_right:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			String title = etTitle.getText().toString();
			String content = etContent.getText().toString();
			String expireDateStr = etExpireDate.getText().toString();

			// verifyInfomation also sets expireDate, which both publish paths pass on.
			if (verifyInfomation(title, content, expireDateStr)) {
				// 判断有无图片
				if (article_img_file_arr.size() == 0) {
					if (info != null) {
						// 如果有传递过来的模版
						this.imgStr = info.image;
					}
					goToAnnounceArticle(title, content, expireDate);
					return;
				}
				// 将图片发布，图片传输成功才执行第二个方法
				goToAnnounce(title, content);
			}
			break;
		case R.id.btn_camera:
			// picIndex runs 10, 20, … 80; at 80 eight slots are taken and the dialog is not shown.
			if (picIndex < 80) {
				picIndex += 10; // 保证每次调用 picINdex 不重复
				SelectPicMethod.showDialog(SignaturePublishActivity.this, picIndex);
			} else {
				ToastUtil.showToast(SignaturePublishActivity.this, "最多上传八张图片");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			// A cancelled camera, gallery or crop step gives its slot back.
			picIndex -= 10;
			return;
		} else {
			makeANewPic();
			// Gallery result: the picked image's Uri comes in the intent and goes on to the crop
			// step.
			if (picIndex + 2 == requestCode) {
				if (data != null) {
					Uri photoUri_2 = data.getData();
					zoomPhoto(photoUri_2, picIndex + 2);
				}
			} else if (picIndex + 1 == requestCode ) {
				Uri photoUri_1 = Uri.fromFile(GetPicUtil.mPhotoFile); // 直接获取保存到sd卡上的照片
				// Passing picIndex+1 makes the crop's request code picIndex+1001, which is how the
				// crop branch below knows to delete the camera file.
				zoomPhoto(photoUri_1, picIndex + 1);
			} else {
				// 返回的是剪裁的图片
				if (data != null) {
					Bundle bundle = data.getExtras();
					// Because zoomPhoto sets return-data, the cropped 256x256 bitmap comes back
					// under the "data" extra.
					mBitmap = (Bitmap) bundle.get("data");
					grid_child_pic_img.setImageBitmap(mBitmap);
				} else {
					// A crop that brings no picture adds no cell and no file.
					return;
				}
				gridViewArr.add(gridChild);
				Log.i(TAG, "grid_集合测试" + gridViewArr.size());
				// The adapter is handed the whole cell list and told to redraw.
				adapterForPic.setArrayList(gridViewArr);
				adapterForPic.notifyDataSetInvalidated();
				// getFinalPicFile must run before the add below, since it is what points
				// mFinalPicFile at the new file.
				saveImage(mBitmap, getFinalPicFile());
				// 将剪裁之后得到的图片存入集合
				article_img_file_arr.add(mFinalPicFile);
				// 删除直接拍照生成的图片
				if (picIndex + 1001 == requestCode) {
					// Only a crop of a camera shot (code picIndex+1001) removes its source file;
					// gallery sources are left alone.
					GetPicUtil.mPhotoFile.delete();
				}
			}
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param title
	 * @param content
	 */
	public void goToAnnounce(final String title, final String content) {
		// The cookie store is kept on disk, so the session cookie goes with each request.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		HttpUtil.client.setCookieStore(myCookieStore);
		final String relativeUrl = "/release/photo";
		String url = HttpUtil.getAbsoluteUrl(relativeUrl);
		// Each try starts its own count and names, so a failed try leaves none.
		imgUploadCounter = 0;
		imgStr = "";
		// 上传图片开始
		for (int i = 1; i <= article_img_file_arr.size(); i++) {
			try {
				RequestParams params = new RequestParams();
				// A FileNotFoundException here skips only this file, so the counter can never
				// reach the list size and the text is never posted.
				params.put("file1", article_img_file_arr.get(i - 1));
				Log.i(TAG, "i==" + i);
				picUploading.setVisibility(View.VISIBLE);
				HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						picUploading.setVisibility(View.INVISIBLE);
						try {
							// A non-200 success neither counts nor shows a message, so the post is
							// not sent.
							if (statusCode == 200) {
								String strRead = new String(responseBody);
								JSONObject jsonObject = new JSONObject(strRead);
								imgUploadCounter++;
								if (imgStr.isEmpty()) {
									imgStr = jsonObject.getString("img");
								} else {
									imgStr = imgStr + "," + jsonObject.getString("img");
								}

								Log.i(TAG, imgStr + "");

								// 所有图片上传完成后调用发布接口
								if (imgUploadCounter == article_img_file_arr.size())
									goToAnnounceArticle(title, content, expireDate);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast(SignaturePublishActivity.this, "图片发表失败,请稍后重试...");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						picUploading.setVisibility(View.INVISIBLE);
						// A failed upload only shows the server's "msg"; the counter stays short,
						// so this try never posts the text.
						if (responseBody != null) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(new String(responseBody));
								String msg = jsonObject.getString("msg");
								if (!msg.isEmpty()) {
									ToastUtil.showToast(SignaturePublishActivity.this, msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// 上传图片结束

	}

	/**
	 * 公告
	 * 
	 */
	public void goToAnnounceArticle(String title, String content, int expireDate) {
		// Title and content are read again from the fields; the parameters passed in are not used.
		final String titleText = etTitle.getText().toString();
		final String contentText = etContent.getText().toString();
		imgUploadCounter = 0;

		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		HttpUtil.client.setCookieStore(myCookieStore);
		final String relativeUrl = "/release/sign";
		String url = HttpUtil.getAbsoluteUrl(relativeUrl);
		RequestParams params = new RequestParams();
		params.put("moduleid", MODULE_ID);
		params.put("title", titleText);
		params.put("content", contentText);
		params.put("img", imgStr);
		params.put("time", String.valueOf(expireDate));
		// Cleared once it is copied into params, so a later publish does not reuse these names.
		imgStr = "";
		allUploading.setVisibility(View.VISIBLE);
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				super.onSuccess(statusCode, headers, responseBody);
				allUploading.setVisibility(View.INVISIBLE);
				if (statusCode == 200) {
					try {
						String strRead = new String(responseBody);
						JSONObject jsonObject = new JSONObject(strRead);
						// When isCodeEqual10000 accepts the reply, its data object supplies the
						// title, link, description and logo passed to
						// WxShare.showDialogForPartyAndSign.
						if (HttpErroToastUtil.isCodeEqual10000(SignaturePublishActivity.this, jsonObject)) {
							Toast.makeText(SignaturePublishActivity.this, "发表成功", Toast.LENGTH_LONG).show();
							JSONObject dataObj = jsonObject.getJSONObject("data");
							String title = dataObj.getString("title");
							String url = dataObj.getString("url");
							String dec = dataObj.getString("dec");
							String share_logo = dataObj.getString("share_logo");
							
							WxShare.showDialogForPartyAndSign(SignaturePublishActivity.this, title, url, dec, share_logo);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				allUploading.setVisibility(View.INVISIBLE);
				if (responseBody != null) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(new String(responseBody));
						String msg = jsonObject.getString("msg");
						if (!msg.isEmpty()) {
							ToastUtil.showToast(SignaturePublishActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private boolean verifyInfomation(String title, String content, String expireDateStr) {
		boolean flag = false;
		// A blank field gives expireDate 15; text that is no int is refused.
		if (!expireDateStr.isEmpty()) {
			try {
				// Example: "30" gives 30; "3a" shows a toast and returns false before the title is
				// checked.
				expireDate = Integer.parseInt(etExpireDate.getText().toString());
			} catch (NumberFormatException e) {
				ToastUtil.showToast(this, "有效天数不正确");
				return false;
			}
		} else {
			expireDate = 15;
		}

		// Title is checked before content, so only the first empty field gets a toast.
		if (title.length() == 0) {
			ToastUtil.showToast(this, "标题不能为空");
		} else if (content.length() == 0) {
			ToastUtil.showToast(this, "内容不能为空");
		} else {
			flag = true;
		}

		return flag;
	}

	public File getFinalPicFile() {
		// The file name comes from GetPicUtil; the folder is "htcc" under the app's external
		// pictures directory.
		String temp = GetPicUtil.getPhotoFileName();

		File bmpFileDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "htcc");
		// A failed mkdir is only logged; the file path below is still built inside that folder.
		if (!bmpFileDir.exists() && !bmpFileDir.mkdir()) {
			try {
				throw new Exception("目录不存在，创建失败！");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mFinalPicFile = new File(bmpFileDir.getPath() + File.separator + temp);

		// Creates the empty file now, so it exists before saveImage writes to it.
		if (!mFinalPicFile.exists()) {
			try {
				mFinalPicFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mFinalPicFile;
	}

	/**
	 * 保存图片
	 */
	private void saveImage(Bitmap bmp, File file) {
		FileOutputStream fos = null;
		file.mkdirs();
		try {
			fos = new FileOutputStream(file);
			// Writes the whole bitmap at JPEG quality 100 before the stream is flushed and closed.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

			if (!file.exists())
				Toast.makeText(this, "文件路径出错", Toast.LENGTH_LONG).show();
			// Hands the path to the media scanner so the system indexes the new picture.
			MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出的时候删除存入的图片文件
		for (int i = 0; i < article_img_file_arr.size(); i++) {
			article_img_file_arr.get(i).delete();
			picIndex -= 10;
		}
		article_img_file_arr.clear(); // 清空集合
		gridViewArr.clear();
		Log.i(TAG, "Log.静态集合删除情况" + article_img_file_arr.size());
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 * @param num_position
	 *            区分每次调用时num区分
	 */
	public void zoomPhoto(Uri uri, int num_position) {
		// Asks a crop activity for a 1:1 picture scaled to 256x256 and returned as a bitmap in the
		// result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", true);
		startActivityForResult(intent, num_position + 1000); // 为了当前值区分
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports page resume and pause to the Umeng MobclickAgent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
