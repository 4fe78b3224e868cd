/*
 * Runs the screen for composing a two-sided post: a title, left and right option names, body text
 * and an optional picture for each side. A picture tap opens a picker with base code 110 (left) or
 * 120 (right). onActivityResult crops each returned image through zoomPhoto, which requests again
 * with the code plus 1000. The cropped bitmap is saved to a new file and put in the static list
 * PKshow_img_file_arr, index 0 for left and index 1 for right. Publishing with no pictures posts
 * the article directly; with two pictures it uploads the files first, then posts the article with
 * the returned picture reference. onDestroy deletes the listed files.
 */
package com.telrino.mainui;

import android.app.Activity;
import android.content.Context;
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

import com.telrino.entity.PublishTemplateInfo;
import com.telrino.thirdparty.WxShare;
import com.telrino.utils.GetPicUtil;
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

public class PKPublishActivity extends Activity implements View.OnClickListener {

	private Button btn_back;
	private TextView tv_announce;
	private EditText write_tittle,left_camera_name,right_camera_name,pk_content;
	
	private ImageView camera_left,camera_right;
	private View ico_camera_left,ico_camera_right;
	
	private View pic_progressbar,article_progressbar;
	
	private String title,left_name,right_name,content;
	/**
	 * Picture reference sent as "img" to /release/pk: "0,0" when no pictures are set, otherwise
	 * the server's "img" value from the upload response.
	 */
	private String img_pic;
	
	
	/**
	 * mFinalPicFile is the file most recently created by getFinalPicFile, which result handlers
	 * add to the list right after saveImage writes it; the left and right fields hold the kept
	 * entry while the list is rebuilt.
	 */
	private File  mFinalPicFile,mFinalPicFile_left,mFinalPicFile_right;
	
	//左右图片
	public static ArrayList<File> PKshow_img_file_arr = new ArrayList<File>();//静态文件集合，随着activity的destroy而随之置空	
	
	
	
	/**
	 * Sent unchanged as the "moduleid" parameter of the article post.
	 */
	private static final String MODULE_ID = "0";//模块id
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_theme_pk_layout);
		
		initWidget();
		addListener();
	}
	
	public void  initWidget(){
		View rootView = findViewById(R.id.title_my);
		btn_back = (Button) rootView.findViewById(R.id.btn_titlebar_left);
		tv_announce = (TextView) rootView.findViewById(R.id.tv_titlebar_right);
		tv_announce.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) rootView.findViewById(R.id.tv_titlebar_textcontent);
		tv_title.setText(R.string.pk);		
		
		write_tittle = ( EditText )findViewById(R.id.write_tittle);	
		
		left_camera_name = (EditText) findViewById(R.id.left_camera_name);
		right_camera_name = (EditText) findViewById(R.id.right_camera_name);
		
		pk_content = (EditText) findViewById(R.id.pk_content);
		
		camera_left = (ImageView) findViewById(R.id.camera_left);
		camera_right = (ImageView) findViewById(R.id.camera_right);
		
		ico_camera_left = findViewById(R.id.ico_camera_left);
		ico_camera_right = findViewById(R.id.ico_camera_right);
		
		pic_progressbar = findViewById(R.id.pic_progressbar);
		article_progressbar = findViewById(R.id.activity_progressbar);
		
		
		//从上一个activity获取抓取出来的模板标题和内容
				Intent intent = getIntent();
				// A template passed under the "template" extra pre-fills the form; without it the
				// fields start empty.
				PublishTemplateInfo templateInfo = (PublishTemplateInfo) intent.getSerializableExtra("template");
				if(templateInfo != null){
			    	setTemplateToView(templateInfo);
			    }

	}
	private void setTemplateToView(PublishTemplateInfo template){
    	write_tittle.setText(template.title);
    	// Reads option indices 0 and 1, so the template's optionStrList must hold at least two
    	// entries or this throws.
    	left_camera_name.setText(template.optionStrList.get(0));
    	right_camera_name.setText(template.optionStrList.get(1));
    	pk_content.setText(template.content);
    }
	
	public void addListener() {
		btn_back.setOnClickListener(this);
		tv_announce.setOnClickListener(this);
		ico_camera_left.setOnClickListener(this);
		ico_camera_right.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ico_camera_left:
			// The base codes 110 and 120 tell the two sides apart; onActivityResult handles
			// first-stage codes 111/112 for the left picture and 121/122 for the right.
			SelectPicMethod.showDialog(PKPublishActivity.this, 110);
			break;
		case R.id.ico_camera_right:
			SelectPicMethod.showDialog(PKPublishActivity.this, 120);
			break;
		case R.id.btn_titlebar_left:
			finish();
			overridePendingTransition(R.anim.anim_in_from_bottom, R.anim.anim_out_to_bottom);
			break;
			
		case R.id.tv_titlebar_right:			
			InputMethodManager imm = (InputMethodManager)   
		            getSystemService(Context.INPUT_METHOD_SERVICE);    
		    //关闭软键盘
		     imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),    
		    InputMethodManager.HIDE_NOT_ALWAYS);    
		     // A single listed picture is always the left one, because the right-side handlers
		     // refuse to add when the list is empty; so size 1 means the right picture is missing
		     // and nothing is sent.
		     if (PKshow_img_file_arr.size() == 0 ) {
		    	 // With no pictures the upload is skipped and the article goes out with the
		    	 // placeholder reference.
		    	 img_pic = "0,0";
		    	 goToAnnounceArticle();
			}else if (PKshow_img_file_arr.size() == 1 ) {
				Toast.makeText(PKPublishActivity.this, "请设置右边图片", Toast.LENGTH_LONG).show();
			}
			else{
				goToAnnounce();		     
			}
		     
			 break;
		default:
			break;
		}
	}
	//获取拍照或者相册选择照片后返回的结果data，进行裁剪
	
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
			super.onActivityResult(requestCode, resultCode, data);
			// Cancelled picks and crops are ignored.
			if (resultCode == RESULT_OK) {
				
				// Two stages share this switch: first-stage codes hand the image to zoomPhoto,
				// which adds 1000, so 112 comes back as 1112 carrying the cropped bitmap. Results
				// other than RESULT_OK are ignored in both stages.
				switch (requestCode) {
				case 111:  //选择相机拍照结果,左边按钮
					
					
					//裁剪图片
					Uri photoUri_111 = Uri.fromFile(GetPicUtil.mPhotoFile);	
					// The camera result is read from GetPicUtil.mPhotoFile rather than from data.
					zoomPhoto(photoUri_111, requestCode);					
					break;
					
				case 112:  //选择手机的照片结果,左边按钮
					
					// Gallery picks carry the chosen image's Uri in data; a null data skips the
					// crop.
					if (data != null) {
						//裁剪图片
						Uri photoUri_112 = data.getData();
						zoomPhoto(photoUri_112, requestCode);
						
					}					
					break;
					
				case 121:  //选择相机拍照结果,右边按钮
					Uri photoUri_121 = Uri.fromFile(GetPicUtil.mPhotoFile);	
					zoomPhoto(photoUri_121, requestCode);
					
					break;
					
				case 122:  //如果选择选择手机照片
					if (data != null) {
						//裁剪图片
						Uri photoUri_122 = data.getData();
						zoomPhoto(photoUri_122, requestCode);
					}					
					break;
				
				case 1111:  //相机拍照 - 左边按钮
					
					if (data != null) {
						// The cropped bitmap arrives in the "data" extra because zoomPhoto sets
						// return-data to true.
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						camera_left.setImageBitmap(bitmap);
						
						//保存获得的图片为最终文件
						saveImage(bitmap, getFinalPicFile());
						
						//向静态数组里面添加文件
						if (PKshow_img_file_arr.size() == 0) {
							// Left update rules: at size 0 the new file is appended; at size 1 the
							// old left file is deleted and replaced. At size 2, for example [L1,
							// R1], L1 is deleted and the list is rebuilt as [L2, R1].
							PKshow_img_file_arr.add(mFinalPicFile);
						}else if(PKshow_img_file_arr.size() == 1){
							
							// The replaced left picture's file is removed from storage, not just
							// dropped from the list.
							PKshow_img_file_arr.get(0).delete();
							PKshow_img_file_arr.clear();
							
							PKshow_img_file_arr.add(mFinalPicFile);
						}
						else if (PKshow_img_file_arr.size() == 2) {
							// The right entry is saved before clear so it can be re-added after
							// the new left one, keeping index order.
							mFinalPicFile_right = PKshow_img_file_arr.get(1);
							
							PKshow_img_file_arr.get(0).delete();
							PKshow_img_file_arr.clear();
														
							PKshow_img_file_arr.add(mFinalPicFile);
							PKshow_img_file_arr.add(mFinalPicFile_right);
							
						}			
						//删除
						GetPicUtil.mPhotoFile.delete();
					}			
					
					break;
					
				case 1112: //选择手机相册 - 左边按钮
					
					if (data != null) {
						
						// Same list rules as the camera case, but this gallery branch leaves
						// GetPicUtil.mPhotoFile in place.
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						camera_left.setImageBitmap(bitmap);
						
						//保存获得的图片为最终文件
						saveImage(bitmap, getFinalPicFile());
						
						//向静态数组里面添加文件
						if (PKshow_img_file_arr.size() == 0) {	
							PKshow_img_file_arr.add(mFinalPicFile);					
							
						}
						else if (PKshow_img_file_arr.size() == 1) {			
							
							PKshow_img_file_arr.get(0).delete();
							PKshow_img_file_arr.clear();
							
							PKshow_img_file_arr.add(mFinalPicFile);
						}
						
						else if (PKshow_img_file_arr.size() == 2) {				
							mFinalPicFile_right = PKshow_img_file_arr.get(1);
							
							PKshow_img_file_arr.get(0).delete();
							PKshow_img_file_arr.clear();
							
							PKshow_img_file_arr.add(mFinalPicFile);
							PKshow_img_file_arr.add(mFinalPicFile_right);					
							
						}			
						
					}				
					
					break;
					
				case 1121: //相机拍照 - 右边按钮
					if (data != null) {
						
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						//保存获得的图片为最终文件
						saveImage(bitmap, getFinalPicFile());
						
						//向静态数组里面添加文件
						if (PKshow_img_file_arr.size() == 0) {
							Toast.makeText(PKPublishActivity.this, "请先设置左边图片", Toast.LENGTH_LONG).show();//左边图片为空
							// A right picture chosen before a left one is saved and then deleted
							// at once; the list and the right image view stay unchanged.
							mFinalPicFile.delete();	
							
						}
						else if (PKshow_img_file_arr.size() == 1) {
							PKshow_img_file_arr.add(mFinalPicFile);	
							camera_right.setImageBitmap(bitmap);
							
						}
						else if (PKshow_img_file_arr.size() == 2) {				
							// Right update at size 2: the left entry is kept, the old right file
							// deleted, and the list rebuilt as [left, new right].
							mFinalPicFile_left = PKshow_img_file_arr.get(0);
							
							//删除原来的右边图片文件
							PKshow_img_file_arr.get(1).delete();
							
							PKshow_img_file_arr.clear();
														
							PKshow_img_file_arr.add(mFinalPicFile_left);
							PKshow_img_file_arr.add(mFinalPicFile);
							camera_right.setImageBitmap(bitmap);
						}
						
						
						//删除原来的缓存照片
						GetPicUtil.mPhotoFile.delete();
					}					
					break;
					
				case 1122: //选择手机相册 - 右边按钮
					
					if (data != null) {
						
						// Same right-side rules as case 1121; the bitmap is shown only when it is
						// actually added.
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						//保存获得的图片为最终文件
						saveImage(bitmap, getFinalPicFile());
						
						//向静态数组里面添加文件
						if (PKshow_img_file_arr.size() == 0) {
							Toast.makeText(PKPublishActivity.this, "请先设置左边图片", Toast.LENGTH_LONG).show();//左边图片为空
							mFinalPicFile.delete();	
							
						}
						
						else if (PKshow_img_file_arr.size() == 1){
							
							PKshow_img_file_arr.add(mFinalPicFile);
							
							camera_right.setImageBitmap(bitmap);
						}					
						else if (PKshow_img_file_arr.size() == 2) {		
							mFinalPicFile_left = PKshow_img_file_arr.get(0);
							PKshow_img_file_arr.get(1).delete();
							PKshow_img_file_arr.clear();
							
							PKshow_img_file_arr.add(mFinalPicFile_left);
							PKshow_img_file_arr.add(mFinalPicFile);	
							camera_right.setImageBitmap(bitmap);
							
						}					

					}		
					
					
					break;
					
				default:
					break;				
				}				
			}		
		}		
	
	
		
		//上传到后台
		//定义网络访问类,上传图片到后台
		public void goToAnnounce() {
			// Builds the upload from the current list, then validates the text fields. Any empty
			// title or option name shows a toast and sends nothing, so the built parameters are
			// discarded.
			title = write_tittle.getText().toString();
			left_name = left_camera_name.getText().toString();
			right_name = right_camera_name.getText().toString();
			content = pk_content.getText().toString();
			
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					PKPublishActivity.this);
			// Attaches a persistent cookie store to the shared HttpUtil.client before the upload
			// request.
			HttpUtil.client.setCookieStore(myCookieStore);
			
			String relativeUrl = "/release/photo";
			String url = HttpUtil.getAbsoluteUrl(relativeUrl);
			//请求参数，这里主要是上传的文件
			RequestParams params = new RequestParams();
 
			// Parts are numbered from 1, so with two pictures "file1" is the left file and "file2"
			// the right one.
			for (int i = 1; i <= PKshow_img_file_arr.size(); i++) {			
				try {
					params.put("file"+ i,PKshow_img_file_arr.get(i-1));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}  
			}
			
			
			if (title.length() == 0) {
				Toast.makeText(PKPublishActivity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
			}

			else if (left_name.length() == 0) {
				Toast.makeText(PKPublishActivity.this, "正方名字不能为空", Toast.LENGTH_LONG).show();
			}
			else if (right_name.length() == 0) {
				Toast.makeText(PKPublishActivity.this, "反方名字不能为空", Toast.LENGTH_LONG).show();
			}
			
			else {
				//progressbar进度条设置显示
				pic_progressbar.setVisibility(View.VISIBLE);				
				HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

					/*
					 * 当响应成功时调用该方法，statusCode为http请求状态码，headers为响应头 responseBody
					 */
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						// Only a 200 status hides the bar and goes on to the article post.
						if (statusCode == 200) {
							//progressbar进度条设置不显示
							pic_progressbar.setVisibility(View.GONE);
							
							Toast.makeText(PKPublishActivity.this, "图片上传成功", Toast.LENGTH_LONG).show();
							String strRead = new String(responseBody);
							
							//获取上传图片再网络上的路径
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(strRead);
								// The "img" value returned here is what goToAnnounceArticle sends
								// as the picture reference. If parsing fails, nothing is sent.
								img_pic = jsonObject.getString("img");
								
								//跳转到发表文章端口，上传数据
								goToAnnounceArticle();
								
								Log.i("上传成功的返回字符串", img_pic);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(PKPublishActivity.this, "图片发表失败,请稍后重试...", Toast.LENGTH_LONG).show();
							}
						}

					}


					/*
					 * responseBody - 服务器响应的内容，如果请求没有成功则是null error - 响应失败的异常。
					 */
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,error);
						// Any failed upload hides the bar and shows a retry message; the article
						// is not posted.
						Toast.makeText(PKPublishActivity.this, "图片发表失败,请稍后重试...", Toast.LENGTH_LONG).show();
						pic_progressbar.setVisibility(View.GONE);
						
					}

				});

			}

		}
		
		//定义网络访问类，上传数据
				public void goToAnnounceArticle() {
					// Fields are read again here because the no-picture path calls this method
					// directly without going through goToAnnounce.
					title = write_tittle.getText().toString();
					left_name = left_camera_name.getText().toString();
					right_name = right_camera_name.getText().toString();
					content = pk_content.getText().toString();

					Log.d("content测试", content);

					String relativeUrl = "/release/pk";
					String url = HttpUtil.getAbsoluteUrl(relativeUrl);
					
					RequestParams params = new RequestParams();
					params.put("moduleid", MODULE_ID);
					 
					params.put("title", title);
					params.put("leftoption", left_name);
					params.put("rightoption", right_name);
					params.put("content", content);
					// Either "0,0" from the no-picture path or the value parsed from the upload
					// response.
					params.put("img",img_pic);//发送图片地址
			
					// The same validation is repeated since this method can be reached without
					// goToAnnounce.
					if (title.length() == 0) {
						Toast.makeText(PKPublishActivity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
					}

					else if (left_name.length() == 0) {
						Toast.makeText(PKPublishActivity.this, "正方名字不能为空", Toast.LENGTH_LONG).show();
					}
					else if (right_name.length() == 0) {
						Toast.makeText(PKPublishActivity.this, "反方名字不能为空", Toast.LENGTH_LONG).show();
					}
					
					else {
						//进度条设置显示
						article_progressbar.setVisibility(View.VISIBLE);
						
						HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

							/*
							 * 当响应成功时调用该方法，statusCode为http请求状态码，headers为响应头 responseBody
							 */
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								super.onSuccess(statusCode, headers, responseBody);
								if (statusCode == 200) {
									
									article_progressbar.setVisibility(View.GONE);
									
									Toast.makeText(PKPublishActivity.this, "发表成功", Toast.LENGTH_LONG).show();
									String strRead = new String(responseBody);

									try {
										JSONObject jsonObject = new JSONObject(strRead);
										
										// A successful response supplies "title" and "url" for the
										// share dialog; if either key is missing the JSONException
										// is caught and no dialog appears.
										WxShare.showDialog(PKPublishActivity.this, jsonObject.getString("title"), jsonObject.getString("url"));
										Log.i("发表成功测试~",jsonObject.getString("title")+jsonObject.getString("url") );
											
									} catch (JSONException e) {
										e.printStackTrace();
									}



								}

							}

							
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								super.onFailure(statusCode, headers, responseBody,error);

								// The progress bar is hidden before any early return so it never
								// stays visible after a failure.
								article_progressbar.setVisibility(View.GONE);
								
								Log.i("失败返回码", responseBody +"statusCode:" +statusCode);	
								//请求未成功时没有响应内容
								if (responseBody == null) {
									return;
								}
								try {
									JSONObject jsonObject = new JSONObject(new String(responseBody));
									String msg = jsonObject.getString("msg");									
									// A non-empty "msg" from the error body is shown to the user;
									// an empty one is skipped.
									if(!msg.isEmpty()){
										ToastUtil.showToast(PKPublishActivity.this, msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}

						});

					}

				}
		
		//获取照片的保存路径
		public File getFinalPicFile() {
			
			// Creates a new empty file in an "htcc" folder under the app's external pictures
			// directory and also stores it in mFinalPicFile, which the result handlers read
			// afterwards. The name comes from GetPicUtil.getPhotoFileName.
			String temp = GetPicUtil.getPhotoFileName();
			
		
			File dir_old = new File(				
					getExternalFilesDir(Environment.DIRECTORY_PICTURES), "htcc");
			
			
			if (!dir_old.exists()) {
				try {

					// mkdir creates one level only, which is enough under getExternalFilesDir; a
					// failure is only logged and the method goes on.
					if (!dir_old.mkdir()) {						
						throw new Exception("目录不存在，创建失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	
			mFinalPicFile = new File(dir_old.getPath() +File.separator + temp);
			// The file is created empty so it exists before saveImage writes into it; an
			// IOException is only logged.
			if (!mFinalPicFile.exists()) {
				try {
					//创建该文件
					mFinalPicFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	
			return mFinalPicFile;
		}
	
		
		private void saveImage(Bitmap bmp, File file) {
			file.mkdirs();
			try {				
				FileOutputStream out = new FileOutputStream(file);
				// Writes the bitmap as JPEG at quality 100.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				
				out.flush();
				out.close();
				if (!file.exists()) {
					Toast.makeText(PKPublishActivity.this, "文件路径出错", Toast.LENGTH_LONG).show();
				}
				// Asks the media scanner to index the saved file.
				MediaScannerConnection.scanFile(PKPublishActivity.this, new String[] { file.getAbsolutePath() }, null, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	    /**
		       * 方法描述：调用系统相机剪裁图片
		       * @param uri：         拍照或选择照片后返回的Uri
		       * @param num_position: 在主页面activity中点击调用相机的哪一个按钮    
		       * 
		       * */
		      public  void zoomPhoto(Uri uri, int num_position) {	
		    	  
		    	  // Starts the system crop screen on the given image with a 2:2 (square) aspect
		    	  // and a 256x256 output. The bitmap is returned in the result extras under
		    	  // "data".
		    	  Intent intent = new Intent("com.android.camera.action.CROP");
		    	  intent.setDataAndType(uri, "image/*");
		    	  // crop为true是设置在开启的intent中设置显示的view可以剪裁
		    	  intent.putExtra("crop", "true");
		    	  // 1:1 宽高比例    		    	     

		    	  intent.putExtra("aspectX", 2);
		    	  intent.putExtra("aspectY", 2);

		    	   		    	   
		    	  //裁剪的区域的宽度和高度     		    	     
		    	  intent.putExtra("outputX", 256);
		    	  intent.putExtra("outputY", 256);

		    	    		    	   
		    	  // return-data为true时,会直接返回bitmap数据
		    	  intent.putExtra("return-data", true);

		    	  // Adding 1000 turns a first-stage code into its crop code, for example 121 into
		    	  // 1121, so onActivityResult can tell the stages apart.
		    	  startActivityForResult(intent, num_position+1000);
		    	   
		    
		      }
		      
		      
		      
		@Override
		protected void onDestroy() {
			super.onDestroy();
			
			//删除缓存
			
			for (int i = 0; i < PKshow_img_file_arr.size(); i++) {

				// The list is static and outlives this instance, so its files are deleted and the
				// list cleared here so the next screen starts with no pictures.
				PKshow_img_file_arr.get(i).delete();
			}
			PKshow_img_file_arr.clear();
			
			Log.d("Log.静态集合删除情况", PKshow_img_file_arr.size()+"");
		}
		
		@Override
		public void onResume() {
		    super.onResume();
		    // Umeng analytics calls paired with onPause.
		    MobclickAgent.onResume(this);
		}

		@Override
		public void onPause() {
		    super.onPause();
		    MobclickAgent.onPause(this);
		}

	
}
