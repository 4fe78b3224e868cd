/*
 * Shows one module's topics as a paged pull-to-refresh list, with a subscribe or unsubscribe
 * button in the title bar. onCreate reads the module id from the intent, wires the listeners and
 * loads page 1. Each reply from getModuleListFromNet is appended to moduleAttris, which addAdapter
 * binds to the list. Pull-down empties moduleAttris and reloads page 1, while pull-up asks for the
 * next page using the shared counters toPageNumber and IsMore. The title-bar button's tag holds
 * the subscription state and decides whether addModule or cancelModule is sent.
 */
package com.telrino.mainui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrino.adapter.AdapterForMainActivity;
import com.telrino.common.AbsListViewBaseActivity;
import com.telrino.entity.ModuleAttri;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.telrino.utils.IntentUtil;
import com.telrino.utils.SetImageLoaderConfig;
import com.telrino.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calverex.htcc.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选栏目listview，二级推荐栏目<br>
 * 进入此界面，如果data:module_rss的值为0则显示订阅，否则显示取消订阅
 */
public class ModuleListActivity extends AbsListViewBaseActivity implements View.OnClickListener {
    /**
     * Read from the "moduleId" intent extra in initWidget and used in every request path; the
     * value "0" keeps the subscribe button from being made visible.
     */
    private String mModuleId;
    private static final String TAG = "ModuleListActivity";

    private Button btnBack;
    private AdapterForMainActivity mAdapter;
    private ImageLoader curtImageLoader;

    private TextView tvTitle;
    private TextView tvSub;
    private ArrayList<ModuleAttri> moduleAttris;

    private DisplayImageOptions options;

    /**
     * Becomes 1 after the first reply that holds at least one topic and is never set back, even by
     * pull-down, so the empty-module toast can appear only before that.
     */
    private int FLAG_NO_Part = 0;//判断是否加载过数据
    /**
     * Per screen, so each module starts at 1; a pull-down sets it back to 1. 1 means more pages
     * may follow; 2 means the last page was reached.
     */
    private int IsMore = 1;
    /**
     * Page last asked for; pull-up adds 1 before the request and a failed request takes 1 off, so
     * the same page is asked for again next time.
     */
    int toPageNumber = FIRST_PAGE;//用于判断当前页面
    private static final int FIRST_PAGE = 1;//第一页
    
    /**
     * Written on each scroll and used after each reply to put the list back at the row the user
     * was viewing.
     */
    private int firstItemPosition;// 刷新前第一个可见item的位置
    private View loadingView;
    private ListView ptrListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initWidget must run before addListener and the first load, because it creates
        // moduleAttris, finds the views and reads mModuleId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list);
        initWidget();
        addListener();
        getModuleListFromNet(mModuleId,FIRST_PAGE);
    }

    private void initWidget() {
        moduleAttris = new ArrayList<ModuleAttri>();
        // 标题栏
        View titleBarView = findViewById(R.id.titlebar_layout);
        btnBack = (Button)titleBarView.findViewById(R.id.btn_titlebar_left);
        tvTitle = (TextView)titleBarView.findViewById(R.id.tv_titlebar_textcontent);
        tvSub = (TextView)titleBarView.findViewById(R.id.tv_titlebar_right);
        listView = (PullToRefreshListView)findViewById(R.id.listview_recommend);
        ptrListView = listView.getRefreshableView();
        loadingView = findViewById(R.id.laodinglayout);
        mModuleId = getIntent().getStringExtra("moduleId");

        // imageLoader and listView are not declared here, so they come from the parent activity;
        // the loader is configured before any adapter can use it.
        curtImageLoader = imageLoader;
        curtImageLoader.init(SetImageLoaderConfig.goSet(getApplicationContext()));
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .build();

    }

    /**
     * 添加事件监听
     */
    private void addListener() {

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The date label is refreshed for both pull directions, before the mode is
                // checked.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);

                if ((PullToRefreshBase.Mode.PULL_FROM_START == listView.getCurrentMode())) {// 下拉刷新
                    listView.getLoadingLayoutProxy().setRefreshingLabel("正在为你加载最新内容...");
                    listView.getLoadingLayoutProxy().setPullLabel("下拉刷新...");
                    listView.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新...");
                    // The list is emptied before page 1 is fetched, so the reply replaces the
                    // topics instead of adding to them. The reply arrives later on the main
                    // thread, so resetting IsMore and toPageNumber after the call still comes
                    // first. The list is told of the emptied rows at once.
                    moduleAttris.clear();
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                    getModuleListFromNet(mModuleId, FIRST_PAGE);
                    IsMore = 1;
                    toPageNumber = FIRST_PAGE;
                } else if ((PullToRefreshBase.Mode.PULL_FROM_END == listView.getCurrentMode())) {// 上拉加载
                    // The counter is raised even when IsMore is 2; that state only swaps the
                    // labels to "no more" text, and the request is still sent.
                    toPageNumber++;// 数据加1页
                    if (1 == IsMore) {
                        listView.getLoadingLayoutProxy().setPullLabel("上拉刷新...");
                        listView.getLoadingLayoutProxy().setRefreshingLabel("正在为你加载最新内容...");
                        listView.getLoadingLayoutProxy().setReleaseLabel("松开自动刷新...");

                    } else {
                        listView.getLoadingLayoutProxy().setPullLabel("没有更多了哦...");
                        listView.getLoadingLayoutProxy().setRefreshingLabel("没有更多了哦...");
                        listView.getLoadingLayoutProxy().setReleaseLabel("没有更多了哦...");
                    }
                    getModuleListFromNet(mModuleId, toPageNumber);
                }

            }

        });

        // 为listview中的第一个数据对应的index赋值
        ptrListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // moduleAttris is set in initWidget before this listener is registered, so in
                // practice the position is recorded on every scroll.
                if (moduleAttris != null) {
                    firstItemPosition = firstVisibleItem;
                }
            }
        });

        // listview每个item的点击事件
        ptrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //根据url和type区分不同的webivew类型
                IntentUtil.startActivityByType(ModuleListActivity.this, moduleAttris.get(position - 1));
                overridePendingTransition(R.anim.anim_in,R.anim.anim_out);
            }
        });

        btnBack.setOnClickListener(this);
        tvSub.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // 返回
            case R.id.btn_titlebar_left:
                finish();
                break;

            // 订阅/ 取消订阅
            case R.id.tv_titlebar_right:
                // The tag is "0" only while the module is unsubscribed; any other tag, including
                // none before the first reply, sends cancelModule.
                if ("0".equals(v.getTag())) {
                    addModule(mModuleId);
                } else {
                    cancelModule(mModuleId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取栏目指定页的话题列表
     */
    private void getModuleListFromNet(String moduleId,int PageNumber) {

        // A PersistentCookieStore is built and set on the shared client for each request, so the
        // saved cookies go along with it.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        HttpUtil.client.setCookieStore(cookieStore);
        // 初始化参数
        String relativeUrl = "/topic/module/" + moduleId+"/limit/12/page/"+PageNumber;
        String absoluteUrl = HttpUtil.getAbsoluteUrl(relativeUrl);
        Log.i("moduleId", "moduleId==" + moduleId);
        Log.i("moduleId", "absoluteUrl==" + absoluteUrl);
        HttpUtil.client.get(absoluteUrl, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);

                Log.i(TAG, "success==" + response.toString());
                try {
                    // The pull header is closed first, so it collapses even when the reply is
                    // rejected or parsing throws.
                    listView.onRefreshComplete();
                    // The reply is read only when HttpErroToastUtil.isCodeEqual10000 returns true
                    // for it; otherwise this handler changes nothing else.
                    if (HttpErroToastUtil.isCodeEqual10000(ModuleListActivity.this,response)) {

                        JSONObject dataJO = response.getJSONObject("data");

                        // 标题文字
                        tvTitle.setText(dataJO.getString("module_title"));
                        // 订阅 or 取消订阅
                        if(!"0".equals(mModuleId)){
                            //精选栏目  不需要显示
                            tvSub.setVisibility(View.VISIBLE);
                        }
                        // The button label and tag follow the server's module_rss on every page
                        // loaded, not just the first, so they match the server after each reply.
                        if ("0".equals(dataJO.getString("module_rss"))) {
                            tvSub.setText(R.string.dingyue);
                            tvSub.setTag("0");
                        } else {
                            tvSub.setText(R.string.cancel_subscription);
                            tvSub.setTag("1");
                        }
                        // 话题
                        JSONArray topicJA = dataJO.getJSONArray("topic");
                        // Rows are appended, never replaced; a pull-down has already emptied the
                        // list before page 1 comes back. A missing key throws, which skips the
                        // rest of this block, so rows parsed before it stay in moduleAttris
                        // without the adapter being told.
                        for (int i = 0; i < topicJA.length(); i++) {
                            JSONObject jsonObject = topicJA.getJSONObject(i);
                            ModuleAttri moduleAttri = new ModuleAttri();
                            moduleAttri.id = jsonObject.getString("id");
                            moduleAttri.link = jsonObject.getString("link");
                            moduleAttri.title = jsonObject.getString("title");
                            moduleAttri.count = jsonObject.getString("count");
                            moduleAttri.time = jsonObject.getString("time");
                            moduleAttri.type = jsonObject.getString("type");
                            moduleAttri.image = jsonObject.getString("image"); 
                            moduleAttri.shareLogo = jsonObject.getString("share_logo");

                            moduleAttris.add(moduleAttri);

                        }
                        
                        //数据为空的提示
                        if(0 == topicJA.length() && 0==FLAG_NO_Part){
                            Toast.makeText(ModuleListActivity.this, "此模块暂无话题", Toast.LENGTH_LONG).show();
                        }
                        if ((0!= topicJA.length()) && (0==FLAG_NO_Part)) {
                            FLAG_NO_Part = 1;
                        }
                        loadingView.setVisibility(View.GONE);// 加载提示文字关掉
                        // Called on every successful reply; addAdapter creates the adapter on the
                        // first non-empty list and only notifies it after that.
                        addAdapter(moduleAttris);
                        // Restores the position recorded by onScroll, so appending a page does not
                        // jump the view back to the top.
                        ptrListView.setSelection(firstItemPosition);
                        //如果最后一页，topic为空值[]
                        if ((topicJA.isNull(0))) {//数组是否有值
                            IsMore = 2;//IsMore为2即加载到最后一页
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                super.onFailure(statusCode, e, errorResponse);
                // Failure also hides the loading view, so the first screen does not keep its
                // loading text after a network error.
                listView.onRefreshComplete();
                loadingView.setVisibility(View.GONE);
                HttpErroToastUtil.httpErrorFailed(ModuleListActivity.this);
                // Example: if the first load fails the counter drops from 1 to 0, and the next
                // pull-up raises it back to 1 and asks for page 1 again.
                toPageNumber--;//返回数据错误时将页数减1，以便重新加载
            }
        });
    }
    
    /**
     * 订阅栏目
     */
    private void addModule(String moduleId) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        HttpUtil.client.setCookieStore(myCookieStore);
        // Uses HttpUtil.getUserUrl rather than getAbsoluteUrl, unlike the topic list request.
        String url = HttpUtil.getUserUrl("/addmodule/"+moduleId);
        HttpUtil.get(url, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                super.onSuccess(statusCode, headers, response);
                // Only a successful reply flips the tag to "1", so the next click on the button
                // sends cancelModule.
                tvSub.setTag("1");
                tvSub.setText(R.string.cancel_subscription);
                Toast.makeText(ModuleListActivity.this, "订阅成功", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] errorResponse, Throwable error) {
                super.onFailure(statusCode, headers, errorResponse, error);
                // With a body, its "msg" field is toasted; an empty msg or a body that is not JSON
                // with that key shows nothing. With no body, a bad-network toast is shown.
                if (errorResponse != null) {
                    try {
                    String msg = new JSONObject(new String(errorResponse))
                    .getString("msg");
                        if (!msg.isEmpty()) {
                            ToastUtil.showToast(ModuleListActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast(ModuleListActivity.this, R.string.bad_network);
                }
            }
        });
        
    }

    /**
     * 取消订阅栏目
     */
    private void cancelModule(String moduleId) {
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        HttpUtil.client.setCookieStore(myCookieStore);
        String url = HttpUtil.getUserUrl("/cancelmodule/"+moduleId);
        HttpUtil.get(url, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                super.onSuccess(statusCode, headers, response);
                // Flips the tag back to "0", so the next click on the button sends addModule
                // again.
                tvSub.setTag("0");
                tvSub.setText(R.string.dingyue);
                Toast.makeText(ModuleListActivity.this, "取消订阅成功", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] errorResponse, Throwable error) {
                super.onFailure(statusCode, headers, errorResponse, error);
                // Errors are handled the same way as in addModule: the body's "msg" is toasted if
                // present and not empty, and a missing body gives the bad-network toast.
                if (errorResponse != null) {
                    try {
                    String msg = new JSONObject(new String(errorResponse))
                    .getString("msg");
                        if (!msg.isEmpty()) {
                            ToastUtil.showToast(ModuleListActivity.this, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToast(ModuleListActivity.this, R.string.bad_network);
                }
            }
        });
        
    }
    /**
     * 给ListView添加适配器
     */
    private void addAdapter(ArrayList<ModuleAttri> moduleAttris) {
        // An empty list never creates an adapter, so a module with no topics leaves the list
        // without one until some page returns rows.
        if (moduleAttris.size() != 0) {
            if (mAdapter == null) {
                mAdapter = new AdapterForMainActivity(moduleAttris, ModuleListActivity.this, options, curtImageLoader);
                listView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
