/*
 * Lets the user filter a list of subscriptions passed in by the intent, then subscribe or
 * unsubscribe from the results. onCreate reads the list and the ids already subscribed, then fills
 * each entry's pinyin field with the lowercase initials of its title. Each text change runs
 * doSearch, which matches Chinese input against titles and other input against those initials,
 * then refreshes the adapter. Row controls update mSubscrIdList and the row at once, then send a
 * request; a failed request reverses the id change and redraws the list.
 */
package com.telrino.mainui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrino.common.BaseActivity;
import com.telrino.entity.SubscriptionDetail;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calverex.htcc.R;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.Header;

public class SubscripSearchActivity extends BaseActivity implements View.OnClickListener{

	private TextView mTvCancel;
	private ArrayList<SubscriptionDetail> searchContentLists;
	private SearchResultAdapter mSearchResultAdapter;
	private ListView mListView;
	private ArrayList<SubscriptionDetail> searchResultLists;
	/**
	 * Set by the text watcher when the whole query is Chinese; doSearch reads it to choose title
	 * matching and then clears it, so each search uses initials matching unless the flag is set
	 * again.
	 */
	private boolean inputChinese=false;
	private DisplayImageOptions mImageOptions;
	/**
	 * Ids of modules the user has subscribed to. Rows read it to pick which control to show, and
	 * row clicks and request failures add and remove ids.
	 */
	private ArrayList<String> mSubscrIdList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscrip_search);
		searchContentLists=new ArrayList<SubscriptionDetail>();
		mSubscrIdList=new ArrayList<String>();
		searchContentLists=getIntent().getParcelableArrayListExtra("SearchData");
		mSubscrIdList=getIntent().getStringArrayListExtra("hasSubscriptionData");
		initView();
	    // Must run before any search, since doSearch compares queries with the pinyin field this
	    // fills. No text can be typed before onCreate returns, so running it after initView is
	    // enough.
	    title2PinYin();
		initImageLoader();
	}
	
	private void initView() {
		mTvCancel=(TextView) findViewById(R.id.tv_subscrip_search_cancel);
		mTvCancel.setOnClickListener(this);
		
		mListView=(ListView) findViewById(R.id.lv_search_result);
		final EditText etSearch=(EditText) findViewById(R.id.et_search_input);
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String inputStr = etSearch.getText().toString().trim();
				// An empty or blank query runs no search, so the list keeps its last results.
				if (!inputStr.isEmpty()) {
					// Only a query made wholly of characters in U+4E00..U+9FA5 is matched against
					// titles. Any other query is lowercased and matched against the initials: "XW"
					// becomes "xw" and finds "新闻频道" (initials "xwpd") at index 0.
					if (inputStr.matches("[\\u4E00-\\u9FA5]+")) {
						inputChinese = true;
						doSearch(inputStr);
					} else {
						doSearch(inputStr.toLowerCase());
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void initImageLoader() {
		mImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.build();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_subscrip_search_cancel:
			finish();
			// Called after finish so the closing screen slides out toward the bottom.
			overridePendingTransition(R.anim.anim_in_from_bottom, R.anim.anim_out_to_bottom);
			break;

		default:
			break;
		}
	}
	
	
	private void doSearch(String queryStr) {
		// A new list is built on every search. The adapter reads this field directly, so
		// notifyDataSetChanged shows the new results.
		searchResultLists = new ArrayList<SubscriptionDetail>();
		int index;
		for (int i = 0; i < searchContentLists.size(); i++) {
			if (inputChinese) {
				index = searchContentLists.get(i).title.indexOf(queryStr);
			} else {
				index = searchContentLists.get(i).pinyin.indexOf(queryStr);
			}
			if (-1 != index) {
				searchResultLists.add(searchContentLists.get(i));
			}
		}
		inputChinese = false;
		// The adapter is created on the first search because getCount reads searchResultLists,
		// which is null until then.
		if (mSearchResultAdapter == null) {
			mSearchResultAdapter = new SearchResultAdapter();
			mListView.setAdapter(mSearchResultAdapter);
		} else {
			mSearchResultAdapter.notifyDataSetChanged();
		}
	}
	
	
    /** 
     * Stores the pinyin initials of every title for searching.
     */  
    private  void title2PinYin() {
    	
    	// Overwrites each entry's pinyin in place, so the entries passed to doSearch carry their
    	// initials.
    	for (int i = 0; i < searchContentLists.size(); i++) {
            searchContentLists.get(i).pinyin=getFirstSpell(searchContentLists.get(i).title);
        }
    }  
    
	/** 
	 * @param chinese 字符串 
	 * @return 汉语拼音首字母 
	 */  
	public  String getFirstSpell(String chinese) {
		StringBuffer pybf = new StringBuffer();
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char curchar : arr) {
			// Characters above 128 are looked up in pinyin4j, and the first letter of their first
			// reading is kept. A character with no reading returns null and is dropped. Characters
			// up to 128 are appended unchanged.
			if (curchar > 128) {
				try {
					String[] temp = PinyinHelper.toHanyuPinyinStringArray(
							curchar, defaultFormat);
					if (temp != null) {
						pybf.append(temp[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pybf.append(curchar);
			}
		}
		// Non-word characters such as spaces and punctuation are removed, so "新闻 频道" becomes
		// "xwpd", and the query "pd" then matches at index 2. Latin letters are lowercased like
		// the query.
		String resultStr = pybf.toString().replaceAll("\\W", "").trim().toLowerCase();
		return resultStr;
	}
	
	private class SearchResultAdapter extends BaseAdapter {

		private class ViewHolder {
			ImageView imageView;
			TextView tvTitle;
			TextView tvNum;
			Button btnSubscription;
			TextView tvCancel;
		}

		@Override
		public int getCount() {
			return searchResultLists.size();
		}

		@Override
		public Object getItem(int position) {
			return searchResultLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and does not reuse convertView. It then shows the
			// cancel text if itemData.id is in mSubscrIdList, or the subscribe button otherwise.
			final ViewHolder holder = new ViewHolder();
			View view = getLayoutInflater().inflate(
					R.layout.subscription_category_detail_list_item, null);
			holder.imageView = (ImageView) view.findViewById(R.id.iv_subscription_category_child);
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_subscription_category_child_name);
			holder.tvNum = (TextView) view.findViewById(R.id.tv_subscription_category_child_num);
			holder.btnSubscription=(Button) view.findViewById(R.id.btn_subscription);
			holder.tvCancel=(TextView) view.findViewById(R.id.tv_subscription_cancel);
			
			final SubscriptionDetail itemData=searchResultLists.get(position);
			
			imageLoader.displayImage(searchResultLists.get(position).logo,
					holder.imageView, mImageOptions);
			holder.tvTitle.setText(itemData.title);
			holder.tvNum.setText(itemData.count + "人订阅");
			
			if(mSubscrIdList.contains(itemData.id)){
				holder.tvCancel.setVisibility(View.VISIBLE);
			}else{
				holder.btnSubscription.setVisibility(View.VISIBLE);
			}
			
			holder.btnSubscription.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The request is sent, and the id is added and the row switched, without
					// waiting for the reply; addModule's onFailure removes the id again.
					addModule(itemData.id);
					mSubscrIdList.add(itemData.id);
					holder.btnSubscription.setVisibility(View.GONE);
					holder.tvCancel.setVisibility(View.VISIBLE);
				}
			});
			
			holder.tvCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Mirrors the subscribe click: the id is removed before the reply arrives, and
					// cancelModule's onFailure adds it back.
					cancelModule(itemData.id);
					mSubscrIdList.remove(itemData.id);
					holder.tvCancel.setVisibility(View.GONE);
					holder.btnSubscription.setVisibility(View.VISIBLE);
				}
			});
			return view;
		}

	}
	
	private void addModule(String moduleId) {
		// A PersistentCookieStore is set on the shared HttpUtil client before each request, so the
		// call sends the cookies saved for this app.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		HttpUtil.client.setCookieStore(myCookieStore);
		String url = HttpUtil.getUserUrl("/addmodule/" + moduleId);
		HttpUtil.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				super.onSuccess(statusCode, headers, response);
					Toast.makeText(SubscripSearchActivity.this, "订阅成功",
							Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// The row already showed the module as subscribed; it is shown as it was.
				HttpErroToastUtil.httpErrorFailed(SubscripSearchActivity.this);
				// Reverses the add made by the row click, then notifyDataSetChanged redraws the
				// rows from mSubscrIdList.
				mSubscrIdList.remove(moduleId);
				mSearchResultAdapter.notifyDataSetChanged();
			}

		});
	}

	private void cancelModule(String moduleId) {
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		// Same cookie setup as addModule; the module id is appended to the cancel path.
		HttpUtil.client.setCookieStore(myCookieStore);
		String url = HttpUtil.getUserUrl("/cancelmodule/" + moduleId);
		HttpUtil.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				super.onSuccess(statusCode, headers, response);
					Toast.makeText(SubscripSearchActivity.this, "取消订阅成功",
							Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				// The row already showed the module as cancelled; it is shown as it was.
				HttpErroToastUtil.httpErrorFailed(SubscripSearchActivity.this);
				// Reverses the removal made by the row click before the rows are redrawn.
				mSubscrIdList.add(moduleId);
				mSearchResultAdapter.notifyDataSetChanged();
			}
		});
	}
}
