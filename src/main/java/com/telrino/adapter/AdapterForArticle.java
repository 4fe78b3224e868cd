package com.telrino.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telrino.mainui.ArticlePublishActivity;
import com.calverex.htcc.R;

import java.util.ArrayList;

/**
 * Rows are prebuilt views supplied through setArrayList. getView returns them unchanged and
 * ignores the recycled view.
 */
public class AdapterForArticle extends BaseAdapter implements View.OnClickListener{
	private ArrayList<View> arr = new ArrayList<View>();
	private ImageView grid_child_pic_delete;
	
	public int getCount() {
		return arr.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int i, View arg1, ViewGroup arg2) 
	{
		View view = arr.get(i);
		grid_child_pic_delete = (ImageView) arr.get(i).findViewById(R.id.pic_grid_delete);
		Log.d("测试对象~", grid_child_pic_delete.toString());
		// The tag is the row's current index. onClick uses it to remove the matching entry from
		// both gridView_arr and article_img_file_arr.
		grid_child_pic_delete.setTag(i);
		grid_child_pic_delete.setOnClickListener(this);
		return view;
	}
	
	public void setArrayList(ArrayList<View> arrayList)
	{
		this.arr = arrayList;
	}

	public void onClick(View view) 
	{
		Log.d("删除点击测试~", view.getTag() + "");
		ArticlePublishActivity.gridView_arr.remove(Integer.parseInt(view.getTag() + ""));
		// Resetting the adapter redraws every row, so the remaining delete icons get new tags that
		// match the shortened list.
		ArticlePublishActivity.adapterForArticle.setArrayList(ArticlePublishActivity.gridView_arr);
		ArticlePublishActivity.gridView.setAdapter(ArticlePublishActivity.adapterForArticle);
		
		ArticlePublishActivity.article_img_file_arr.get( Integer.parseInt(view.getTag() + "")).delete();
		ArticlePublishActivity.article_img_file_arr.remove( Integer.parseInt(view.getTag() + "") );
		
		ArticlePublishActivity.pic_location = ArticlePublishActivity.pic_location - 10 ;
	}
}
