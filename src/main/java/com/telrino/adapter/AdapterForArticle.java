package com.telrino.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telrino.mainui.ArticlePublishActivity;
import com.calverex.htcc.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows are prebuilt views supplied through setArrayList. getView returns them unchanged and
 * ignores the recycled view.
 */
public class AdapterForArticle extends BaseAdapter implements View.OnClickListener{
	private ArrayList<View> arr = new ArrayList<View>();
	private ImageView grid_child_pic_delete;
	private GridView grid;
	private ArrayList<File> files;

	/** Each publish screen hands in its own grid and picture files. */
	public AdapterForArticle(GridView grid, ArrayList<File> files) {
		this.grid = grid;
		this.files = files;
	}
	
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
		// both the rows and the picture files.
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
		arr.remove(Integer.parseInt(view.getTag() + ""));
		// Resetting the adapter redraws every row, so the remaining delete icons get new tags that
		// match the shortened list.
		grid.setAdapter(this);
		
		files.get( Integer.parseInt(view.getTag() + "")).delete();
		files.remove( Integer.parseInt(view.getTag() + "") );
		
		// Only the article screen counts its picture slots in pic_location.
		if (files == ArticlePublishActivity.article_img_file_arr) {
			ArticlePublishActivity.pic_location = ArticlePublishActivity.pic_location - 10 ;
		}
	}
}
