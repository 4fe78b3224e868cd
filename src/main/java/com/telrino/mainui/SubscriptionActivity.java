/*
 * Shows a two-pane subscription screen: a list of categories on the left and the modules of the
 * chosen category on the right. Category 0 from the server holds the modules the user has already
 * subscribed to. The activity fetches every category with one request, parses it into
 * mCategoryList and mDetailLists, and builds both adapters only once that parse succeeds.
 * Subscribe and cancel taps change mSubscrIdList and the category 0 list at once, then call the
 * server; a failed call puts those changes back.
 */
package com.telrino.mainui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrino.common.BaseActivity;
import com.telrino.entity.SubscriptionCategory;
import com.telrino.entity.SubscriptionDetail;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calverex.htcc.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private final String TAG = "SubscriptionActivity";
	private ListView mLvCategory;
	private ListView mLvDetail;
	private CategoryAdapter mCategoryAdapter;
	private DetailAdapter mDetailAdapter;
	private TextView mTvFinish;
	private TextView mTvHint;
	private Button mBtnSearch;
	/**
	 * Index of the category whose modules are shown; DetailAdapter reads it to choose which
	 * buttons each row shows.
	 */
	private int currCategoryPos = 0;
	
	private ArrayList<SubscriptionCategory> mCategoryList;
	private ArrayList<SubscriptionDetail> mDetailList;
	/**
	 * One module list per category, in server order, so index 0 is the subscribed list;
	 * mDetailList always points at one of these lists rather than a copy.
	 */
	private ArrayList<ArrayList<SubscriptionDetail>> mDetailLists;
	private DisplayImageOptions options;
	/**
	 * Ids of subscribed modules; rows outside category 0 show the cancel control when their id is
	 * in here.
	 */
	private ArrayList<String> mSubscrIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription);
		// The request is asynchronous, so the list on the next line is created before the response
		// handler adds the subscribed ids to it.
		getAllCategoryData();
		mSubscrIdList = new ArrayList<String>();
		mTvFinish = (TextView) findViewById(R.id.tv_subscription_finish);
		mTvFinish.setOnClickListener(this);
		initImageLoader();
	}
	
	/**
	 * Returning to the screen refetches everything and starts a new id list, so subscriptions
	 * changed on the search screen are reflected here.
	 */
	protected void onRestart() {
		super.onRestart();
		getAllCategoryData();
		mSubscrIdList = new ArrayList<String>();
		mTvFinish = (TextView) findViewById(R.id.tv_subscription_finish);
		mTvFinish.setOnClickListener(this);
		initImageLoader();
	}
	
	private void initImageLoader(){
		options = new DisplayImageOptions.Builder()  
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)  
		.build(); 
	}

	/**
	 * Called only from a successful parse, because it reads mDetailLists.get(0) and needs at least
	 * one category. Calling it again replaces both adapters with new instances over the fresh
	 * data.
	 */
	private void initView() {
		mBtnSearch = (Button) findViewById(R.id.btn_subscription_search);
		mLvCategory = (ListView) findViewById(R.id.lv_subscription_category);
		mLvDetail = (ListView) findViewById(R.id.lv_subscription_category_detail);
		mTvHint = (TextView) findViewById(R.id.tv_subcription_none_hint);
		mBtnSearch.setOnClickListener(this);

		mLvCategory = (ListView) findViewById(R.id.lv_subscription_category);
		mLvDetail = (ListView)  findViewById(R.id.lv_subscription_category_detail);
		mLvCategory.setOnItemClickListener(this);

		mCategoryAdapter = new CategoryAdapter();
		mLvCategory.setAdapter(mCategoryAdapter);

		mDetailList = new ArrayList<SubscriptionDetail>();

		mDetailList = mDetailLists.get(0);
		currCategoryPos = 0;

		mDetailAdapter = new DetailAdapter();
		mLvDetail.setAdapter(mDetailAdapter);
		
		// The hint is shown only when the subscribed list is empty on first display.
		if(mDetailList.size() == 0){
			mTvHint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		mTvHint.setVisibility(View.GONE);
		currCategoryPos = position;
		mCategoryAdapter.setSelectedPos(position);
		
		// Swapping the reference is enough: DetailAdapter reads mDetailList on every call, so
		// notifying it redraws the new category.
		mDetailList = mDetailLists.get(position);
		mDetailAdapter.notifyDataSetChanged();
		
		// Only an empty subscribed category shows the hint; other empty categories show a blank
		// list.
		if(position == 0 && mDetailList.size() == 0){
			mTvHint.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_subscription_finish:
			finish();
			overridePendingTransition(R.anim.anim_in_from_bottom, R.anim.anim_out_to_bottom);
			break;
		case R.id.btn_subscription_search:

			// The search screen gets every module except the subscribed list, plus the subscribed
			// ids so it can mark them.
			ArrayList<SubscriptionDetail> searchContentLists = flattenDetailLists(mDetailLists);
			Intent intent = new Intent(SubscriptionActivity.this, SubscripSearchActivity.class);
			intent.putParcelableArrayListExtra("SearchData", searchContentLists);
			intent.putStringArrayListExtra("hasSubscriptionData", mSubscrIdList);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts at index 1 to skip the subscribed list. For example, [[a], [b, c], [d]] gives [b, c,
	 * d]; a module listed in two categories appears twice.
	 */
	private ArrayList<SubscriptionDetail> flattenDetailLists(ArrayList<ArrayList<SubscriptionDetail>> originalList){
		ArrayList<SubscriptionDetail> newLists = new ArrayList<SubscriptionDetail>();
		for (int i = 1;i < originalList.size();i++) {
			for (int j = 0; j < originalList.get(i).size(); j++) {
				newLists.add(originalList.get(i).get(j));
			}
		}
		
		return newLists;
	}

	private void getAllCategoryData(){
		String url = HttpUtil.getAbsoluteUrl("/category/allcategory");

		// A persistent cookie store is set on the shared client before each request, so the
		// session cookies go with it.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		HttpUtil.client.setCookieStore(myCookieStore);
		HttpUtil.get(url, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				super.onSuccess(statusCode, headers, response);

				try {
					Log.i(TAG, "response" + (new String(response)));
					JSONObject object = new JSONObject(new String(response));
					// Only code "10000" is parsed and shown; "20000" only logs the message.
					if("20000".equals(object.getString("code"))){
						Log.i(TAG, object.getString("msg"));
					}else if("10000".equals(object.getString("code"))){
						JSONArray categoryArray = object.getJSONObject("data").getJSONArray("category");
						mCategoryList = new ArrayList<SubscriptionCategory>();
						mDetailLists = new ArrayList<ArrayList<SubscriptionDetail>>();
						for (int i = 0; i < categoryArray.length(); i++) {
							// Each category object must have id, name, logo and module_data; a
							// missing key throws and the parse stops with no views built.
							JSONObject moduleObject = (JSONObject) categoryArray.get(i);
							SubscriptionCategory category = new SubscriptionCategory();
							category.id = moduleObject.getString("id");
							category.name = moduleObject.getString("name");
							category.logo = moduleObject.getString("logo");
							mCategoryList.add(category);

							JSONArray moduleData = moduleObject.getJSONArray("module_data");

							ArrayList<SubscriptionDetail> detailList = new ArrayList<SubscriptionDetail>();
							for (int j = 0; j < moduleData.length(); j++) {
								JSONObject moduleDetail = (JSONObject) moduleData.get(j);
								SubscriptionDetail subscriDetail = new SubscriptionDetail();
								subscriDetail.id = moduleDetail.getString("id");
								subscriDetail.title = moduleDetail.getString("title");
								subscriDetail.logo = moduleDetail.getString("logo");
								subscriDetail.count = moduleDetail.getString("count");
								detailList.add(subscriDetail);
								// the first category holds the modules already subscribed
								if(i == 0){
									mSubscrIdList.add(subscriDetail.id);
								}
							}

							mDetailLists.add(detailList);
						}
						// The adapters are rebuilt each time the data is fetched.
						initView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				try {
					// The broad catch also covers a missing body, a body that is not JSON, and a
					// body without "msg", so the user sees no toast then.
					String str = new String(responseBody);
					if (str != null && !"".equals(str)) {
						JSONObject object = new JSONObject(new String(responseBody));
						String msg = object.getString("msg"); 
						Toast.makeText(SubscriptionActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The caller has already marked the module as subscribed; this method only tells the server
	 * and, on failure, reverses that change.
	 */
	private void addModule(String moduleId){
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		HttpUtil.client.setCookieStore(myCookieStore);
		String url = HttpUtil.getUserUrl("/addmodule/"+moduleId);
		HttpUtil.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response){
				super.onSuccess(statusCode, headers, response);
				Toast.makeText(SubscriptionActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// The row already showed the module as subscribed; it is taken back out.
				HttpErroToastUtil.httpErrorFailed(SubscriptionActivity.this);
				mSubscrIdList.remove(moduleId);
				// Walks backwards so removing an entry does not shift the index of entries still
				// to check; every copy with that id is removed.
				for (int i = mDetailLists.get(0).size() - 1; i >= 0; i--) {
					if (mDetailLists.get(0).get(i).id.equals(moduleId)) {
						mDetailLists.get(0).remove(i);
					}
				}
				mDetailAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * The caller has already removed the module from the subscribed data; on failure the handler
	 * restores it.
	 */
	private void cancelModule(String moduleId){
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		HttpUtil.client.setCookieStore(myCookieStore);
		String url = HttpUtil.getUserUrl("/cancelmodule/"+moduleId);
		HttpUtil.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response){
				super.onSuccess(statusCode, headers, response);
				Toast.makeText(SubscriptionActivity.this, "取消订阅成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// The row already showed the module as cancelled; it is put back from its own
				// category.
				HttpErroToastUtil.httpErrorFailed(SubscriptionActivity.this);
				mSubscrIdList.add(moduleId);
				// Category 0 is skipped so only the original entries are added back. A module
				// listed in two categories is added twice.
				for (int i = 1; i < mDetailLists.size(); i++) {
					for (SubscriptionDetail detail : mDetailLists.get(i)) {
						if (detail.id.equals(moduleId)) {
							mDetailLists.get(0).add(detail);
						}
					}
				}
				mDetailAdapter.notifyDataSetChanged();
			}
		});
	}

	private class CategoryAdapter extends BaseAdapter {
		/**
		 * -1 means no category has been tapped yet, in which case row 0 is highlighted.
		 */
		private int onClickPos = -1;

		@Override
		public int getCount() {
			return mCategoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCategoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no old row state
			// carries over.
			View view = getLayoutInflater().inflate(R.layout.subscription_category_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.mTvCategory = (TextView) view.findViewById(R.id.tv_subscription_category_item);
			holder.mIvCategory = (ImageView) view.findViewById(R.id.iv_subscription_category_item);
			SubscriptionCategory category = mCategoryList.get(position);

			// Highlights row 0 before any tap and the tapped row afterwards; for example, after
			// tapping row 2, only row 2 is highlighted.
			if(-1 == onClickPos && position == 0){
				view.setBackgroundColor(getResources().getColor(R.color.color_d72625));
			}else if(position == onClickPos){
				view.setBackgroundColor(getResources().getColor(R.color.color_d72625));
			}else{
				view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}

			imageLoader.displayImage(category.logo, holder.mIvCategory,options);
			holder.mTvCategory.setText(category.name);
			return view;
		}
		
		public void setSelectedPos(int pos){
			this.onClickPos = pos;
			notifyDataSetChanged();
		}
		
		private class ViewHolder{
			private TextView mTvCategory;
			private ImageView mIvCategory;
		}
	}

	private class DetailAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDetailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.subscription_category_detail_list_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.mImageView = (ImageView) view.findViewById(R.id.iv_subscription_category_child);
			holder.mTvName = (TextView) view.findViewById(R.id.tv_subscription_category_child_name);
			holder.mTvSubscriptionNum = (TextView) view.findViewById(R.id.tv_subscription_category_child_num);
			holder.mBtnSubscription = (Button)	view.findViewById(R.id.btn_subscription);
			holder.mTvCancelSubscription = (TextView) view.findViewById(R.id.tv_subscription_cancel);
			
			// Because mDetailList is mDetailLists.get(currCategoryPos), this is the same object
			// that the click handlers below fetch through that index.
			final SubscriptionDetail itemData = mDetailList.get(position);
			
			// Every row in the subscribed category offers cancel; other rows offer cancel or
			// subscribe depending on whether the id is in mSubscrIdList. Only one control is made
			// visible here.
			if(currCategoryPos == 0){
				holder.mTvCancelSubscription.setVisibility(View.VISIBLE);
			}else{
				if(mSubscrIdList.contains(itemData.id)){
					holder.mTvCancelSubscription.setVisibility(View.VISIBLE);
				}else{
					holder.mBtnSubscription.setVisibility(View.VISIBLE);
				}
			}

			holder.mTvName.setText(itemData.title);
			holder.mTvSubscriptionNum.setText(itemData.count + "人订阅");

			imageLoader.displayImage(itemData.logo, holder.mImageView,options, null);

			holder.mBtnSubscription.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addModule(itemData.id);
					holder.mBtnSubscription.setVisibility(View.GONE);
					holder.mTvCancelSubscription.setVisibility(View.VISIBLE);
					mSubscrIdList.add(mDetailLists.get(currCategoryPos).get(position).id);
					mDetailLists.get(0).add(mDetailLists.get(currCategoryPos).get(position));
				}
			});

			holder.mTvCancelSubscription.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(currCategoryPos == 0){
						cancelModule(itemData.id);
						mSubscrIdList.remove(mDetailLists.get(0).get(position).id);
						mDetailList.remove(mDetailLists.get(0).get(position));
						mDetailAdapter.notifyDataSetChanged();
					}else{
						cancelModule(itemData.id);
						holder.mBtnSubscription.setVisibility(View.VISIBLE);
						holder.mTvCancelSubscription.setVisibility(View.GONE);
						// Outside category 0, the row stays and just flips to subscribe, while
						// every subscribed entry with the same id is dropped from category 0.
						mSubscrIdList.remove(mDetailLists.get(currCategoryPos).get(position).id);
						for (int i = 0; i < mDetailLists.get(0).size(); i++) {
							if(mDetailLists.get(0).get(i).id.equals(mDetailLists.get(currCategoryPos).get(position).id)){
								mDetailLists.get(0).remove(i);
							}
						}
					}
				};
			});

			return view;
		}

		private class ViewHolder{
			ImageView mImageView;
			TextView mTvName;
			TextView mTvSubscriptionNum;
			Button mBtnSubscription;
			TextView mTvCancelSubscription;
		}

	}
}
