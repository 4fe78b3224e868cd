/*
 * Drives a screen for publishing a party: the user fills in title, content, expiry days and
 * password, and may attach up to eight pictures, each taken by camera or picked from the gallery
 * and then cropped to a 256 by 256 square. Each cropped picture becomes a grid cell and a JPEG
 * file under the app's pictures folder, and the two lists grow in step. On publish the fields are
 * checked; with no pictures the party is posted at once, otherwise every file is uploaded first
 * and the party post is sent only after the last upload succeeds. The shared fields picIndex,
 * imgStr and imgUnloadCount tie these steps together across activity results and asynchronous
 * callbacks.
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
 * 发表聚会
 */
public class PartyPublishActivity extends Activity implements View.OnClickListener{

	private Button btnBack;
	private TextView tvPublish;
	private EditText etTitle;
	private EditText etContent;
	private EditText etExpireDate;
	private EditText etPassword;
	private Button btnCamera;
	private ImageView grid_child_pic_img;
	private MyGridView mGridView;
	private AdapterForArticle adapterForPic;
	private Bitmap mBitmap;
	/**
	 * Base for the request codes: results at picIndex + 1 are treated as camera shots, at picIndex
	 * + 2 as gallery picks, and their crops come back at those codes plus 1000.
	 */
	private int picIndex = 0;
	/**
	 * The cell inflated most recently by makeANewPic; a crop result fills it and adds it to the
	 * grid.
	 */
	private View gridChild;
	/**
	 * Cells shown in the grid, kept in the same order as the saved files in article_img_file_arr;
	 * onDestroy empties both.
	 */
	private ArrayList<View> gridViewArr = new ArrayList<View>();
	private ArrayList<File> article_img_file_arr = new ArrayList<File>();
	/**
	 * Set as a side effect of getFinalPicFile; onActivityResult adds this field, not the return
	 * value, to the file list.
	 */
	private File mFinalPicFile;
	private String title,content,password;
	private View picUploading,allUploading;
	private String imgStr = "";//图片地址(如:img1);多个则为img1,img2
	private int imgUnloadCount = 0;//图片上传个数
	/**
	 * Template passed in the intent under "template"; when present it prefills title and content
	 * and, on a publish without pictures, supplies the image names.
	 */
	private PublishTemplateInfo info;
	/**
	 * Expiry in days, written by verifyInfomation before each publish and sent as the "time"
	 * parameter.
	 */
	private int expireDate;
	private static final String TAG = "PartyPublishActivity";

	// 模块ID
	private static final String MODULE_ID = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_publish);
		initWidget();
		addAdapter();
		addListener();
	}

	private void initWidget() {
		View barView = findViewById(R.id.title_my);
		btnBack = (Button) barView.findViewById(R.id.btn_titlebar_left);
		tvPublish = (TextView) barView.findViewById(R.id.tv_titlebar_right);
		tvPublish.setVisibility(View.VISIBLE);
		TextView tvTitle = (TextView) barView.findViewById(R.id.tv_titlebar_textcontent);
		tvTitle.setText(R.string.active);
		btnCamera = (Button) findViewById(R.id.btn_camera);
		etTitle = (EditText) findViewById(R.id.et_party_title);
		etContent = (EditText) findViewById(R.id.et_party_content);
		etExpireDate = (EditText) findViewById(R.id.et_expire_date);
		etPassword = (EditText) findViewById(R.id.et_paryt_password);
		mGridView = (MyGridView) findViewById(R.id.gv_add_img);
		// The adapter starts with the file list, but onActivityResult later hands it the cell list
		// through setArrayList.
		adapterForPic = new AdapterForArticle(mGridView, article_img_file_arr);
		picUploading = findViewById(R.id.pic_progressbar);
		allUploading = findViewById(R.id.activity_progressbar);
		// getSerializableExtra gives null when the intent carries no template, and the screen then
		// starts with empty fields.
		info = (PublishTemplateInfo) getIntent().getSerializableExtra("template");
		if(info != null){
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

	/**
	 * Inflates a fresh cell with no parent; it runs on every OK result, so a cell made at the
	 * camera or gallery step is replaced before the crop result fills one.
	 */
	private void makeANewPic(){
		gridChild = getLayoutInflater().inflate(
				R.layout.activity_article_child_layout, null);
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
			overridePendingTransition(R.anim.anim_in_from_bottom,
					R.anim.anim_out_to_bottom);
			break;
		case R.id.tv_titlebar_right:
			// HIDE_NOT_ALWAYS hides the soft keyboard unless it was forced open.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			title = etTitle.getText().toString();
			content = etContent.getText().toString();
			password = etPassword.getText().toString();
			String expireDate = etExpireDate.getText().toString();
			boolean suitable = verifyInfomation(title,content,password,expireDate);
			if(suitable){
				// With no pictures the upload step is skipped; a template's image names are sent
				// as they are, otherwise imgStr is sent as it stands.
				if(article_img_file_arr.size() == 0){
					if(info != null){
						imgStr = info.image;
					}
					goToAnnounceArticle(title,content,password,this.expireDate);//当没有图片发时可不通过图片
				}else{
					// Pictures go up first; goToAnnounce starts the party post itself once the
					// last upload succeeds.
					goToAnnounce(title,content,password);
				}
			}
			break;
		case R.id.btn_camera:
			// picIndex counts button presses less cancelled picks, so eight pictures reach 80.
			if(picIndex < 80){
				picIndex = picIndex + 10;
				SelectPicMethod.showDialog(this,picIndex);
			}else{
				ToastUtil.showToast(this, "最多上传八张图片");
			}
			break;
		}
	}

	/**
	 * Checks title, content and password in that order and toasts only the first empty one, so an
	 * empty title and an empty password show just the title message. Returns true only when all
	 * three are non-empty and the expiry text parses.
	 */
	private boolean verifyInfomation(String title, String content,
			String password, String expireDate) {
		boolean suitable = false;
		// This runs before the field checks, so expireDate is set even when validation fails. An
		// empty field means 15; text that is no int is refused.
		if(!expireDate.isEmpty()){
			try {
				// Reads the field again rather than the parameter; both hold the same text here.
				// For example "abc" throws, shows the bad-days toast and returns before the other
				// checks.
				this.expireDate = Integer.parseInt(etExpireDate.getText().toString());
			} catch (NumberFormatException e) {
				ToastUtil.showToast(this, "有效天数不正确");
				return false;
			}
		}else{
			this.expireDate = 15;
		}
		if(title.length() == 0){
			ToastUtil.showToast(this, "标题不能为空");
			suitable = false;
		}else if(content.length() == 0){
			ToastUtil.showToast(this, "内容不能为空");
			suitable = false;
		}else if(password.length() == 0){
			ToastUtil.showToast(this, "密码不能为空");
			suitable = false;
		}else{
			suitable = true;
		}
		return suitable;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code tells the step: with picIndex 20, code 21 is a camera result, 22 a
		// gallery pick, and 1021 or 1022 the crop of either.
		if(resultCode == Activity.RESULT_OK){
			makeANewPic();
			if(picIndex + 2 == requestCode){//图集
				if(data != null){
					Uri photoUri_2 = data.getData();
					// The gallery hands back the picked image's URI in the result intent; its crop
					// is started under picIndex + 1002.
					zoomPhoto(photoUri_2, picIndex + 2);
				}
			}else if(picIndex + 1 == requestCode){//照相机
				// The camera shot is read from GetPicUtil.mPhotoFile rather than from the result
				// intent, and cropped under picIndex + 1001.
				Uri photoUri_1 = Uri.fromFile(GetPicUtil.mPhotoFile);
				zoomPhoto(photoUri_1, picIndex + 1);
			}else{
				if(data != null){
					// zoomPhoto asks for return-data, so the cropped bitmap arrives in the extras
					// under "data".
					mBitmap = (Bitmap) data.getExtras().get("data");
					grid_child_pic_img.setImageBitmap(mBitmap);
				}else{
					// A crop that brings no picture adds no cell and no file.
					return;
				}
				gridViewArr.add(gridChild);
				Log.i(TAG,"grid_集合测试"+gridViewArr.size());
				adapterForPic.setArrayList(gridViewArr);
				adapterForPic.notifyDataSetInvalidated();
								
				// getFinalPicFile has to run before the add below, because that is where
				// mFinalPicFile is set.
				saveImage(mBitmap, getFinalPicFile());
				
				article_img_file_arr.add(mFinalPicFile);
				// Only the crop of a camera shot removes the temporary camera file; gallery
				// originals are left in place.
				if(picIndex + 1001 == requestCode){
					GetPicUtil.mPhotoFile.delete();
				}
			}			
		}else{
			// A cancelled camera, gallery or crop step gives its press back.
			picIndex = picIndex - 10;
		}
	}

	/**
	 * Uploads each picture file as "file1" to /release/photo using the stored cookies. Every 200
	 * reply appends its "img" name and raises imgUnloadCount; when the count equals the number of
	 * files, the party post starts. A failure only hides the progress bar and toasts the server's
	 * "msg", so the count never reaches the total and the party is not posted on that try.
	 */
	public void goToAnnounce(final String title, final String content,final String password) {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				this);
		HttpUtil.client.setCookieStore(myCookieStore);
		String relativeUrl = "/release/photo";
		String url = HttpUtil.getAbsoluteUrl(relativeUrl);
		// Each picture is posted on its own and the callbacks can arrive in any order, so imgStr
		// lists the returned names in arrival order, not selection order. Each try starts its
		// own count and names, so a failed try leaves none.
		imgUnloadCount = 0;
		imgStr = "";
		for(int i = 1; i <= article_img_file_arr.size(); i++)
		{
			try {
				RequestParams params = new RequestParams();
				// RequestParams.put with a File throws FileNotFoundException when the file is
				// missing; that picture is then skipped, and the count can no longer reach the
				// total.
				params.put("file1",article_img_file_arr.get(i - 1));
				Log.i(TAG, "i=="+i);
				picUploading.setVisibility(View.VISIBLE);
				HttpUtil.post(url, params, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							if(statusCode == 200){
								String strRead = new String(responseBody);
								JSONObject jsonObject = new JSONObject(strRead);
								Log.i(TAG, "success1=="+jsonObject.toString());
								picUploading.setVisibility(View.INVISIBLE);
								imgUnloadCount ++;
								if(imgStr.isEmpty()){
									imgStr = jsonObject.getString("img");
								}else{
									imgStr = imgStr + "," + jsonObject.getString("img");
								}
								Log.i(TAG, "上传成功的返回字符串" + imgStr);
								if(imgUnloadCount == article_img_file_arr.size()){
									// expireDate here is the field set by verifyInfomation, since
									// goToAnnounce has no parameter of that name.
									goToAnnounceArticle(title,content,password,expireDate);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}						
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						picUploading.setVisibility(View.INVISIBLE);
						if(responseBody != null){
							try {
								String errorStr = new String(responseBody);
								JSONObject jsonObject = new JSONObject(errorStr);
								String str = jsonObject.getString("msg");
								if(!str.isEmpty()){
									ToastUtil.showToast(PartyPublishActivity.this, str);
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
	}
	
	/**
	 * Posts the party to /release/activity with module id, title, content, image names, password
	 * and expiry days; the title and content sent are read from the edit fields, not from the
	 * parameters. When HttpErroToastUtil.isCodeEqual10000 accepts the reply, it reads the share
	 * title, url, description and logo from "data" and opens the WeChat share dialog.
	 */
	public void goToAnnounceArticle(String title, String content,
			final String password,final int expireDate) {
		String titleText = etTitle.getText()
				.toString();
		String contentText = etContent.getText()
				.toString();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(
				this);
		HttpUtil.client.setCookieStore(myCookieStore);
		String relativeUrl = "/release/activity";
		String url = HttpUtil.getAbsoluteUrl(relativeUrl);
		RequestParams params = new RequestParams();
		params.put("moduleid", MODULE_ID);
		params.put("title", titleText);
		params.put("content", contentText);
		params.put("img", imgStr);
		params.put("password", password);
		params.put("time", String.valueOf(expireDate));
		Log.i(TAG, "url="+url + " moduleid=" + MODULE_ID + " title=" + titleText + " content="
				+ contentText + " img="+imgStr + " password=***" + " time=" + expireDate);
		// The counters are cleared once the params already hold imgStr, so the next publish starts
		// with no names left over.
		imgUnloadCount = 0;
		imgStr = "";
		allUploading.setVisibility(View.VISIBLE);
		HttpUtil.post(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers,
								responseBody);
						Log.i(TAG, "success==" + new String(responseBody));
						try {
							allUploading.setVisibility(View.INVISIBLE);
							String strRead = new String(responseBody);
							JSONObject jsonObject = new JSONObject(strRead);
							if(HttpErroToastUtil.isCodeEqual10000(PartyPublishActivity.this, jsonObject)){
								Toast.makeText(PartyPublishActivity.this
										, "发表成功", Toast.LENGTH_SHORT).show();
								JSONObject dataJO = jsonObject.getJSONObject("data");
								String title = dataJO.getString("title");
								String shareUrl = dataJO.getString("url");
								String content = dataJO.getString("dec");
								String imgUrl = dataJO.getString("share_logo");
								WxShare.showDialogForPartyAndSign(PartyPublishActivity.this
										, title, shareUrl, content, imgUrl);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						super.onFailure(statusCode, headers,
								responseBody, error);
						// A network or server failure hides the progress bar and leaves the
						// message to HttpErroToastUtil.
						allUploading.setVisibility(View.GONE);
						HttpErroToastUtil.httpErrorFailed(PartyPublishActivity.this);
					}

				});
	}

	/**
	 * Builds a new file named by GetPicUtil.getPhotoFileName in the htcc folder under the app's
	 * external pictures directory, creating the folder and an empty file when they are absent. A
	 * failure to create either is only printed; the path is still stored in mFinalPicFile and
	 * returned.
	 */
	public File getFinalPicFile() {
		String temp =GetPicUtil.getPhotoFileName();
		File dirFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) , "htcc" );
		if (!dirFile.exists()){  
			   if (!dirFile.mkdir()) {
				   try {
					   throw new Exception("目录不存在，创建失败！");
				   } catch (Exception e) {
					   e.printStackTrace();
				   }
			   }
			  }
		mFinalPicFile = new File(dirFile.getPath() + File.separator + temp);  
		if(!mFinalPicFile.exists()){
			try {
				mFinalPicFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mFinalPicFile;
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100, then asks the media scanner to index the file.
	 * Errors while opening or writing the file are printed, not shown to the user.
	 */
	private void saveImage(Bitmap bmp,File file){
        file.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            if(!file.exists()){
                Toast.makeText(this, "文件路径出错", Toast.LENGTH_LONG).show();
            }
            MediaScannerConnection.scanFile(PartyPublishActivity.this, new String[] {file.getAbsolutePath()}, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes every saved picture file when the screen closes, lowering picIndex by 10 for
		// each one.
		for(int i = 0; i < article_img_file_arr.size(); i++){
			article_img_file_arr.get(i).delete();
			picIndex = picIndex - 10;
		}
		article_img_file_arr.clear();
		gridViewArr.clear();
		Log.i(TAG, "Log.静态集合删除情况"+article_img_file_arr.size());
	}
	
	/**
	 * Starts the system crop activity on the given image for a square 256 by 256 JPEG, returned as
	 * a bitmap in the result. The request code is num_position + 1000, so camera and gallery crops
	 * land at picIndex + 1001 and picIndex + 1002.
	 */
	public void zoomPhoto(Uri uri,int num_position) {
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// crop=true有这句才能出来最后的裁剪页面.
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
		intent.putExtra("aspectY", 1);// x:y=1:1
		intent.putExtra("outputX", 256);//图片输出大小
		intent.putExtra("outputY", 256);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", true);
		startActivityForResult(intent, num_position + 1000);
	}
	
	// 友盟的统计页面
	@Override
	public void onResume() {
	    super.onResume();
	    // MobclickAgent counts the page from here until the matching call in onPause.
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
