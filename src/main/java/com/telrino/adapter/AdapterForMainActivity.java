/*
 * Fills each row of a list with one module entry: its image, title, visit count, shortened time
 * and, when the entry belongs to a module, a bracketed module label. A tap on that label opens
 * ModuleListActivity with the entry's module id and title. Rows reuse recycled views through a
 * ViewHolder stored in the view's tag.
 */
package com.telrino.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrino.entity.ModuleAttri;
import com.telrino.mainui.ModuleListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calverex.htcc.R;

import java.util.ArrayList;

public class AdapterForMainActivity extends BaseAdapter{
	ArrayList<ModuleAttri> moduleAttris;
	Context mContext;
	ImageLoader imageLoader;
	DisplayImageOptions options ;
	
	int holderFlag;
	public AdapterForMainActivity( ArrayList<ModuleAttri> moduleAttris,Context mContext
			,DisplayImageOptions options ,ImageLoader imageLoader)
	{
		this.options = options;
		this.moduleAttris = moduleAttris;
		this.imageLoader = imageLoader;
		this.mContext = mContext;
	}
	
	@Override
	public int getCount() {
		return moduleAttris.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder holder =null;
		if(view == null)
		{
			// A new row is inflated only when no recycled view is passed in, and the holder is
			// saved as the tag so later binds skip the findViewById lookups.
			view = LayoutInflater.from(mContext).inflate( R.layout.activity_main_item, null );
			holder = new ViewHolder();
			holder.module_type_img = (ImageView) view.findViewById(R.id.module_type_image);
			holder.module_tittle = (TextView) view.findViewById(R.id.module_tittle);
			holder.module_look_number = (TextView) view.findViewById(R.id.module_look_number);
			holder.module_title_special = (TextView) view.findViewById(R.id.module_title_special);
			holder.module_time = (TextView) view.findViewById(R.id.module_time);
			view.setTag(holder);
		}else
		{
			holder = (ViewHolder) view.getTag();
		}
		// Positions at or past the list size leave the row's views as they were.
		if(position < moduleAttris.size())
		{
			final ModuleAttri attri = moduleAttris.get(position);
			imageLoader.displayImage(attri.image, holder.module_type_img);
			holder.module_tittle.setText(attri.title);
			holder.module_look_number.setText(attri.count+"访问");
			holder.module_time.setText(getTargetTime(attri.time));
			// Entries without a module id hide the label with GONE, which also removes it from
			// layout, so a recycled row does not keep a label from an earlier entry.
			if(attri.moduleId != null)
			{
				holder.module_title_special.setVisibility(View.VISIBLE);
				holder.module_title_special.setText("【"+attri.moduleTitle+"】");
			}
			else
			{
				holder.module_title_special.setVisibility(View.GONE);
			}
			// The listener is set again on every bind so that a recycled row opens the module of
			// the entry now shown, not the one it showed before.
			holder.module_title_special.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, ModuleListActivity.class);
					intent.putExtra("moduleId", attri.moduleId);
					intent.putExtra("moduleTitle" , attri.moduleTitle);
					mContext.startActivity(intent);
				}
			});
		}
		return view;
	}

	/**
	 * Drops the first five and the last three characters of the source. A 19-character value in
	 * yyyy-MM-dd HH:mm:ss form becomes MM-dd HH:mm. Values shorter than eight characters make
	 * substring throw StringIndexOutOfBoundsException, and a null source throws
	 * NullPointerException.
	 */
	private String getTargetTime(String source)
	{
		String dest = source.substring(5 , source.length()-3);
		return dest;
	}
	private class ViewHolder{
		public ImageView module_type_img;
		public TextView module_tittle;
		public TextView module_look_number;
		public TextView module_title_special;
		public TextView module_time;
	}
}
