/*
 * Lets the user write an article title and body, attach up to eight cropped pictures, and publish
 * the article, then offers a sharing dialog. Each picture goes through a picker dialog and then a
 * 1:1 crop. The returned bitmap is saved as a JPEG file, shown as a new grid cell and queued in
 * the static file list. Publishing uploads each queued file to /release/photo and joins the
 * returned image names with commas; once every upload has answered, it posts title, content and
 * names to /release/article. The static fields pic_location, gridView_arr, article_img_file_arr
 * and the upload counters outlive any one instance, so onDestroy deletes the saved files, clears
 * the lists and gives back the picture slots.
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

import com.telrino.adapter.AdapterForArticle;
import com.telrino.common.BaseActivity;
import com.telrino.entity.PublishTemplateInfo;
import com.telrino.mywidget.MyGridView;
import com.telrino.thirdparty.WxShare;
import com.telrino.utils.GetPicUtil;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.telrino.utils.SelectPicMethod;
import com.telrino.utils.SetImageLoaderConfig;
import com.telrino.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class ArticlePublishActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = "ArticlePublishActivity";
    /**
     * Sent as the moduleid parameter with every article post.
     */
    private final static String MODULE_ID = "0";
    private ImageLoader mImageLoader;
    private View grid_child;
    private ImageView grid_child_pic_img;

    private Button btn_back;
    private Button bt_ico_camera;
    private EditText article_content;
    private EditText article_tittle;
    private TextView tv_announce;

    private DisplayImageOptions mOptions;
    /**
     * Picture slot counter. It rises by 10 before each pick, drops by 10 on any cancelled result,
     * and drops by 10 per saved file in onDestroy. It is also the base of the request codes: with
     * pic_location 30, pick results use 31 and 32 and their crops use 1031 and 1032.
     */
    public static int pic_location = 0;
    private View pic_progressbar;
    private View article_progressbar;

    public static  MyGridView gridView;
    public static AdapterForArticle adapterForArticle;
    /**
     * Grid cells for the saved pictures, handed whole to the adapter after each addition.
     */
    public static ArrayList<View> gridView_arr = new ArrayList<View>();

    /**
     * Saved crop files in the order they were added. Its size decides whether publishing uploads
     * first, and it is the total that the upload loop and counter compare against.
     */
    public static ArrayList<File> article_img_file_arr = new ArrayList<File>();
    /**
     * 1-based position of the next file for goToAnnounce's loop; it is set back to 1 before each
     * loop and after each article post.
     */
    private static int uploadIndex = 1;
    /**
     * Upload responses received in the current try; when it reaches the file count, the article
     * post is triggered.
     */
    private static int imgUploadCounter = 0;

    private String title;
    private String content;

    /**
     * Value sent as the article's img parameter: either the comma-joined upload results or the
     * template's image when no files were added.
     */
    private String img_pic = "";

    private Bitmap bitmap;

    /**
     * Last file made by getFinalPicFile. onActivityResult reads it right after saveImage, so that
     * call must come first.
     */
    private File mFinalPicFile;

    /**
     * Optional template from the launching Intent's "template" extra. It prefills the fields and
     * supplies the image when no pictures are added.
     */
    private PublishTemplateInfo info;


    /**
     * Order matters: initWidget creates the grid and adapter that addAdapter attaches, and the
     * buttons that addListener wires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_article_layout);
        initWidget();
        addAdapter();
        addListener();

    }

    /**
     * Finds the views, builds the adapter over the shared file list and sets up the image loader.
     * When a template came with the Intent, it also copies the template into the fields.
     */
    public void initWidget(){
        View barView = findViewById(R.id.title_my);
        btn_back = (Button) barView.findViewById(R.id.btn_titlebar_left);
        tv_announce = (TextView) barView.findViewById(R.id.tv_titlebar_right);
        // The right side of the title bar acts as the publish button, so it is made visible here.
        tv_announce.setVisibility(View.VISIBLE);
        TextView titlebar_textcontent = (TextView)barView.findViewById(R.id.tv_titlebar_textcontent);
        titlebar_textcontent.setText(R.string.article);
        bt_ico_camera = (Button) findViewById(R.id.bt_ico_camera);
        article_tittle = (EditText) findViewById(R.id.article_tittle);
        article_content = (EditText) findViewById(R.id.article_content);

        gridView = (MyGridView) findViewById(R.id.gridview);
        adapterForArticle = new AdapterForArticle(gridView, article_img_file_arr);

        mImageLoader = imageLoader;
        mImageLoader.init(SetImageLoaderConfig.goSet(getApplicationContext()));
        // Display options cache images in memory and on disc and honour EXIF orientation.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();

        pic_progressbar = findViewById(R.id.pic_progressbar);
        article_progressbar = findViewById(R.id.activity_progressbar);
        info = (PublishTemplateInfo) getIntent().getSerializableExtra("template");
        if(info != null){
            setTemplateToView(info);
        }

    }

    /**
     * Copies the template's title and content into the two edit fields.
     */
    private void setTemplateToView(PublishTemplateInfo info) {
        article_tittle.setText(info.title);
        article_content.setText(info.content);
        String[] urls = info.imgUrl.split(",");

    }

    public void addAdapter(){
        gridView.setAdapter(adapterForArticle);

    }

    /**
     * Inflates a fresh grid cell and keeps its image view, so each accepted crop gets its own
     * cell. It is called on every OK result, though only a crop result puts the cell to use.
     */
    public void makeANewPic(){
        grid_child = getLayoutInflater().inflate(R.layout.activity_article_child_layout, null);
        grid_child_pic_img = (ImageView) grid_child.findViewById(R.id.pic_grid_child);

    }

    public void addListener(){
        btn_back.setOnClickListener(this);
        tv_announce.setOnClickListener(this);
        bt_ico_camera.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_titlebar_left:
                finish();
                overridePendingTransition(R.anim.anim_in_from_bottom, R.anim.anim_out_to_bottom);
                break;
            case R.id.tv_titlebar_right:
                // Hides the soft keyboard before any publish request starts.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // With no saved pictures there is nothing to upload, so the article is posted at
                // once, taking its image from the template if one was given; otherwise the
                // pictures are uploaded first.
                if(article_img_file_arr.size() == 0){
                    if(info != null){
                        img_pic = info.image;
                    }
                    goToAnnounceArticle();

                }else {
                    goToAnnounce();
                }
                break;
            case R.id.bt_ico_camera:
                // Slots move in steps of 10 below 80, so eight picks pass (0 through 70 become 10
                // through 80) and a ninth shows the limit toast. The raised value is passed to the
                // dialog as the base of its request codes.
                if(pic_location<80) {
                    pic_location+=10;
                    SelectPicMethod.showDialog(this, pic_location);
                }else {
                    Toast.makeText(this, "最多上传八张图片", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }

    }



    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            makeANewPic();
            Uri photoUri_1 = null;
            Uri photoUri_2;

            // Pick results are sent on to cropping with their own code. With pic_location 20, code
            // 22 takes the Uri from the Intent data, code 21 reads GetPicUtil.mPhotoFile, and
            // their crops return as 1022 and 1021.
            if (pic_location + 2 == requestCode) {
                if (data != null) {
                    photoUri_2 = data.getData();
                    zoomPhoto(photoUri_2, pic_location + 2);
                }
            } else if (pic_location + 1 == requestCode) {
                photoUri_1 = Uri.fromFile(GetPicUtil.mPhotoFile);
                zoomPhoto(photoUri_1, pic_location + 1);
            } else {
                // Any other OK code is handled as a crop result, whose bitmap the crop intent
                // returns in the "data" extra.
                if (data != null) {
                    bitmap = (Bitmap) data.getExtras().get("data");
                    grid_child_pic_img.setImageBitmap(bitmap);
                } else {
                    // A crop that brings no picture adds no cell and no file.
                    return;
                }
                gridView_arr.add(grid_child);
                Log.i("grid_集合测试",gridView_arr.size() + "");
                adapterForArticle.setArrayList(gridView_arr);
                adapterForArticle.notifyDataSetInvalidated();
                // getFinalPicFile sets mFinalPicFile, so it has to run before the add on the next
                // line.
                saveImage(bitmap, getFinalPicFile());
                article_img_file_arr.add(mFinalPicFile);
                // Crop code pic_location+1001 means the crop started from GetPicUtil.mPhotoFile,
                // which is deleted once the cropped copy is saved.
                if (pic_location + 1001 == requestCode) {
                    GetPicUtil.mPhotoFile.delete();
                }
            }

        } else {
            // A cancelled camera, gallery or crop step gives its slot back.
            pic_location -= 10;
        }
    }

    /**
     * Validates the fields, then sends one upload per saved picture and leaves the article post to
     * the last successful response.
     */
    public void goToAnnounce(){
        title = article_tittle.getText().toString();
        content = article_content.getText().toString();
        // Attaching a persistent cookie store to the shared client makes requests carry the stored
        // cookies.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        HttpUtil.client.setCookieStore(myCookieStore);
        String relativeUrl = "/release/photo";
        String url = HttpUtil.getAbsoluteUrl(relativeUrl);
        if(title.length() == 0){
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
        }else if(content.length() == 0){
            Toast.makeText(this, "文章内容不能为空", Toast.LENGTH_LONG).show();
        }else {
            // Each try starts its own count and names, so a failed or refused try leaves none.
            imgUploadCounter = 0;
            img_pic = "";
            uploadIndex = 1;

            // Uploads start one request per file without waiting, using the 1-based index
            // uploadIndex. Each request carries a single part named file1.
            while (uploadIndex <= article_img_file_arr.size()) {
                try{
                    RequestParams params = new RequestParams();
                    params.put("file1", article_img_file_arr.get(uploadIndex - 1));
                    pic_progressbar.setVisibility(View.VISIBLE);
                    HttpUtil.post(url, params, new AsyncHttpResponseHandler() {


                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            // The count rises before the status check, so every success callback
                            // counts toward the total.
                            imgUploadCounter = imgUploadCounter+1;
                            try {
                                if(statusCode == 200){
                                    String strRead = new String(responseBody);

                                    JSONObject jsonObject = new JSONObject(strRead);
                                    // Example: responses naming a.jpg and then b.jpg leave img_pic
                                    // as a.jpg,b.jpg.
                                    if(img_pic.isEmpty()){
                                        img_pic = jsonObject.getString("img");
                                    }else {
                                        img_pic = img_pic+","+jsonObject.getString("img");
                                    }

                                    // imgUploadCounter counts finished uploads. The article is posted
                                    // only when that count equals the number of files, and img_pic
                                    // then holds every returned name joined by commas. Names are
                                    // joined in the order the responses arrive, not in file order.
                                    // A failed upload never raises the count.
                                    if(article_img_file_arr.size() == imgUploadCounter){
                                        goToAnnounceArticle();
                                        Log.i("上传成功的返回字符串",img_pic+"");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
                        super.onFailure(statusCode, headers, responseBody, arg3);

                        // A failure hides the progress bar. When the body is JSON with a non-empty
                        // msg field, that message is shown as a toast.
                        pic_progressbar.setVisibility(View.INVISIBLE);
                        if(responseBody != null){
                            try {
                                JSONObject jsonObject = new JSONObject(new String(responseBody));
                                String msg = jsonObject.getString("msg");
                                if(!msg.isEmpty()) {
                                    ToastUtil.showToast(ArticlePublishActivity.this, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                }catch (FileNotFoundException e){
                    e.printStackTrace();
                }
                uploadIndex++;
            }

        }
    }


    /**
     * Checks title and content again because onClick can call this directly. It then posts module
     * id, title, content and img_pic, and offers to share the result.
     */
    public void goToAnnounceArticle(){
        title = article_tittle.getText().toString();
        content = article_content.getText().toString();

        if(title.length() == 0){
            Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
        }else if(content.length() == 0){
            Toast.makeText(this, "文章内容不能为空", Toast.LENGTH_LONG).show();
        }else {
            PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
            HttpUtil.client.setCookieStore(myCookieStore);
            String relativeUrl = "/release/article";
            String url = HttpUtil.getAbsoluteUrl(relativeUrl);
            RequestParams params = new RequestParams();
            params.put("moduleid", MODULE_ID);
            params.put("title", title);
            params.put("content", content);
            params.put("img",img_pic);

            // The img parameter was already added above, so clearing img_pic, imgUploadCounter and
            // uploadIndex here only resets state for the next publish.
            uploadIndex = 1;
            img_pic = "";
            imgUploadCounter = 0;
            article_progressbar.setVisibility(View.VISIBLE);
            HttpUtil.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    String strRead = new String(responseBody);

                    try {
                        Log.i(TAG, new String(responseBody));
                        // The progress bar is hidden and the success toast shown only once the
                        // body parses as JSON. The response's title, url, dec and share_logo then
                        // feed the share dialog.
                        JSONObject jsonObject = new JSONObject(strRead);
                        article_progressbar.setVisibility(View.INVISIBLE);
                        Toast.makeText(ArticlePublishActivity.this, "发表成功", Toast.LENGTH_LONG).show();
                        String title = jsonObject.getString("title");
                        String url = jsonObject.getString("url");
                        String content =  jsonObject.getString("dec");
                        String share_logo = jsonObject.getString("share_logo");
                        WxShare.showDialogForPartyAndSign(ArticlePublishActivity.this,title,url,content,share_logo);
                        Log.i("发表成功测试~", jsonObject.getString("title") + jsonObject.getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable arg3) {
                    super.onFailure(statusCode, headers, responseBody, arg3);

                    // Any failure hides the progress bar and shows the shared HTTP error message.
                    article_progressbar.setVisibility(View.INVISIBLE);
                    HttpErroToastUtil.httpErrorFailed(ArticlePublishActivity.this);

                }
            });
        }
    }

    /**
     * Makes an empty file, named by GetPicUtil.getPhotoFileName, in an htcc folder under the app's
     * external Pictures directory. It stores the file in mFinalPicFile and returns it.
     */
    public File getFinalPicFile(){
        String temp = GetPicUtil.getPhotoFileName();

        File imageCacheDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"htcc");
        if (!imageCacheDirectory.exists()) {
            // A failed mkdir only prints a stack trace; the method still goes on to build and
            // create the file.
            if (!imageCacheDirectory.mkdir()) {
                try {
                    throw new Exception("目录不存在，创建失败！");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        mFinalPicFile = new File(imageCacheDirectory.getPath() + File.separator+ temp);
        // createNewFile errors are printed, not thrown, so the caller always gets a File object
        // back.
        if (!mFinalPicFile.exists()) {
            try {
                mFinalPicFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mFinalPicFile;
    }
    /*
 保存裁剪的图片
  */
    private void saveImage(Bitmap bmp, File file) {

        file.mkdirs();

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // Writes the bitmap as JPEG at quality 100; the stream is flushed and closed before
            // the existence check.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            if(!file.exists()){
                Toast.makeText(this,"文件路径出错",Toast.LENGTH_LONG).show();
            }

            // Asks the media scanner to index the new file so that gallery apps can list it.
            MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null, null);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes every saved picture and gives back 10 slots per file, so three files take
     * pic_location from 30 to 0. Clearing the static lists keeps the next instance from showing
     * old cells.
     */
    protected void onDestroy() {
        super.onDestroy();
        for(int i = 0;i<article_img_file_arr.size();i++){
            article_img_file_arr.get(i).delete();
            pic_location = pic_location - 10;
        }
        article_img_file_arr.clear();
        gridView_arr.clear();
        Log.i("Log.静态集合删除情况",article_img_file_arr.size()+"");

    }

    /**
     * Starts the system crop activity for a 1:1 crop scaled to 256 by 256, with the bitmap
     * returned in the result. The request code num_position+1000 is how onActivityResult tells a
     * crop from a pick.
     */
    public void zoomPhoto(Uri uri, int num_position) {

        // 裁剪图片意图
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
        startActivityForResult(intent, num_position + 1000);
    }

    /**
     * Reports the session's resume to the analytics agent along with the activity lifecycle.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    /**
     * Reports the pause to the analytics agent so the session time is closed.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
