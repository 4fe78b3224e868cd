/*
 * Routes a module or a publish template to the matching activity by its numeric type code.
 * startActivityByType opens a module's child screen with the ModuleAttri attached and falls back
 * to a web view for unknown codes. startIntentToPublishByType turns a template JSON object into a
 * PublishTemplateInfo, joins its image ids and URLs into comma lists through setImageUrl, and
 * starts the publishing screen only when UserOperate reports the user online.
 */
package com.telrino.utils;

import android.content.Context;
import android.content.Intent;

import com.telrino.entity.ModuleAttri;
import com.telrino.entity.PublishTemplateInfo;
import com.telrino.mainui.ArticleChildActivity;
import com.telrino.mainui.ArticlePublishActivity;
import com.telrino.mainui.GraphicTextActivity;
import com.telrino.mainui.MainChildActivity;
import com.telrino.mainui.PKChildActivity;
import com.telrino.mainui.PKPublishActivity;
import com.telrino.mainui.PartyChildActivity;
import com.telrino.mainui.PartyPublishActivity;
import com.telrino.mainui.SignatureChildActivity;
import com.telrino.mainui.SignaturePublishActivity;
import com.telrino.mainui.VoteChildActivity;
import com.telrino.mainui.VotePublishActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntentUtil {
	
	/**
	 * Type codes shared by both routing methods; info.type and the template's type field are
	 * parsed and matched against them.
	 */
	private static final int VOTE_TYPE = 1;
	private static final int ARTICLE_TYPE = 2;
	private static final int PK_TYPE = 3;
	private static final int IMAGE_TEXT_TYPE = 4;
	private static final int ACITVE_TYPE = 5;
	private static final int SIGNATURE_TYPE = 6;
	private static final String MODULEATTRI = "ModuleAttri";
	private static final String TEMPLATE = "template";
	/***
	 * 启动模版Child页面
	 * @param context
	 * @param info
	 */
	public static void startActivityByType(Context context , ModuleAttri info){
		Intent intent = null;
		// info.type must be a decimal string; a null or non-numeric value throws
		// NumberFormatException, which nothing here catches.
		int type = Integer.parseInt(info.type);
		switch(type){
		case VOTE_TYPE:
			intent = new Intent(context , VoteChildActivity.class);
			intent.putExtra(MODULEATTRI, info);
			break;
		case ARTICLE_TYPE:
			intent = new Intent(context , ArticleChildActivity.class);
			intent.putExtra(MODULEATTRI, info);
			break;
		case PK_TYPE:
			intent = new Intent(context , PKChildActivity.class);
			intent.putExtra(MODULEATTRI, info);
			break;
		case IMAGE_TEXT_TYPE:
			intent = new Intent(context , GraphicTextActivity.class);
			intent.putExtra(MODULEATTRI, info);
			break;
		case ACITVE_TYPE:
			intent = new Intent(context , PartyChildActivity.class);
			intent.putExtra(MODULEATTRI, info);
			break;
		case SIGNATURE_TYPE:
			intent = new Intent(context, SignatureChildActivity.class);
			intent.putExtra(MODULEATTRI, info);
			break;
		default:
			// Unknown codes open a web view of info.link with a fixed query string appended, so
			// the link should not already carry one.
			intent = new Intent(context, MainChildActivity.class);
			intent.putExtra("WEBVIEW_URL", info.link+"?v=7.0.3&sv=1.0&dev=1");
			intent.putExtra("TITLE", info.title);
			break;
		}
		if(intent!=null){
			context.startActivity(intent);
		}
	}
	
	/***
	 * 通过type 来判断并且启动相应的发布接口
	 * @param context
	 * @param jo
	 */
	public static void startIntentToPublishByType(Context context , JSONObject jo){
		Intent intent = null;
		// title, content, Title and type are required; a missing one jumps to the catch with
		// intent still null, so no screen opens, though the online check below still runs.
		PublishTemplateInfo info = new PublishTemplateInfo();
		try {
			info.title=jo.getString("title");
			info.content = jo.getString("content");
			info.outerTitle = jo.getString("Title");
			info.type=jo.getString("type");
			// Both start empty so setImageUrl can append to them.
			info.image = "";
			info.imgUrl = "";
			// A non-numeric type throws NumberFormatException, which the JSONException handler
			// does not catch.
			switch (Integer.parseInt(info.type)) {
				
			    // Vote templates need image, optiontype and option; each option string is appended
			    // to optionStrList in array order.
			    case VOTE_TYPE:

			      JSONArray ja = jo.getJSONArray("image");
			      info = setImageUrl(ja, info);
			      info.optiontype = jo.getString("optiontype");
			      JSONArray joption = jo.getJSONArray("option");
			      for(int i =0;i<joption.length();++i){
			    	  info.optionStrList.add(joption.getString(i));
			      }
			      
			      intent = new Intent(context , VotePublishActivity.class);
			      break;
			    case ARTICLE_TYPE:
			      // The intent exists before the image array is read, so a missing image field
			      // still opens the article screen, with no images.
			      intent = new Intent(context , ArticlePublishActivity.class);
			      JSONArray jo_pic= jo.getJSONArray("image");
			      info = setImageUrl(jo_pic, info);
			      
			      break;
			    case PK_TYPE:
			    	// PK templates take images from option_image rather than image; if option or
			    	// option_image is missing the intent is never created.
			    	JSONArray jo_opt = jo.getJSONArray("option");
			        for(int i =0;i<jo_opt.length();++i){
			        	info.optionStrList.add(jo_opt.getString(i));
			      }
			    	JSONArray opt_img = jo.getJSONArray("option_image");
					info = setImageUrl(opt_img, info);
					intent = new Intent(context , PKPublishActivity.class);
			      break;
			    // No intent is set for image-text templates, so nothing starts for them.
			    case IMAGE_TEXT_TYPE:
			      
			      break;
			    case ACITVE_TYPE:
			    	JSONArray jArray=jo.getJSONArray("image");
					info=setImageUrl(jArray,info);
					intent = new Intent(context , PartyPublishActivity.class);
			      break;
			    case SIGNATURE_TYPE:
			    	// As with articles, the intent is created first, so a missing image field
			    	// still opens the signature screen.
			    	intent = new Intent(context, SignaturePublishActivity.class);
			    	JSONArray jo_pic2= jo.getJSONArray("image");
					info = setImageUrl(jo_pic2, info);
					break;
			    default : 
			      break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The online check runs before the null test, so it is called even when no screen will
		// open; the template is attached only when both pass.
		if(UserOperate.getInstance().isUserOnline(context, true)&&intent!=null){
			intent.putExtra(TEMPLATE, info);
			context.startActivity(intent);
		}
	}
	/***
	 * 将图片Id和图片url加入到info中
	 * @param jArray
	 * @param info
	 * @return info
	 */
	private static PublishTemplateInfo setImageUrl(JSONArray jArray,PublishTemplateInfo info){
		JSONObject imageObject;
			try {
				// Appends ids and URLs as parallel comma lists, e.g. ids 5 and 9 give image "5,9"
				// with no trailing comma after the last one. An element lacking id or url ends the
				// loop, keeping what was already appended, and the same info object is returned.
				for(int i=0;i<jArray.length();i++){
					 imageObject=jArray.getJSONObject(i);
					 if(i==jArray.length()-1){
				      info.image=info.image+imageObject.getString("id");
				      info.imgUrl+=imageObject.getString("url");
					 }
					 else{
						 info.image=info.image+imageObject.getString("id")+",";
					      info.imgUrl+=imageObject.getString("url")+",";
					 }
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return info;
	}
}
