/*
 * Searches studios by the text in the search field and shows them in a pull-to-refresh list.
 * Creating the activity and every text change start LoadDataTask, which resets paging to the first
 * five rows and calls loadData on a background thread. loadData posts the parsed rows through
 * mHandler, which refills listData, builds or refreshes StudioListAdapter and picks the pull mode
 * by comparing the row count with totalCount. Pulling from the start reloads the first ten rows;
 * pulling from the end pages on from the adapter's count through calculate, and LoadMoreDataTask
 * appends mListMoreData on the main thread. The fields start, limit, totalCount and
 * isLoadMoreStudio are shared between these tasks and their background threads.
 */
package com.ralleno.photograph.control.studio;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.AbScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.widgets.AbListView;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.AddressItemData;
import com.ralleno.photograph.control.model.QuerySearchEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影楼查询类
 */
public class SearchListActivity extends BaseActivity {
	
	private AbListView mListView;
	private Button mNoneBtn;
    private TextView mTipsTV;
    private EditText searchET;
	private LinearLayout mBackLayout;//返回键
    private StudioListAdapter mAdapter;
    /**
     * The list the adapter shows. The handler replaces its contents and LoadMoreDataTask appends
     * to it. onDestroy sets it to null, and both callers check for that so they skip UI work after
     * the activity is gone.
     */
    private List<AddressItemData> listData = new ArrayList<AddressItemData>();
    /**
     * Holds the page fetched by a pull from the end. doInBackground assigns a new list before
     * loadData fills it, and onPostExecute appends it to listData.
     */
    private List<AddressItemData> mListMoreData =new ArrayList<AddressItemData>();
    /**
     * start and limit are the offset and page size sent in each query; totalCount is overwritten
     * from every successful response.
     */
    private int start=0;
    private int limit=5;
    private int totalCount=0;

	private final String TAG = SearchListActivity.class.getSimpleName();
	private InputMethodManager mInputMethodManager=null;
	private PullToRefreshScrollView mPullMoreView=null;
	
	/**
	 * The loading dialog is shown only for the first LoadDataTask, and that task's onPostExecute
	 * clears this flag.
	 */
	private boolean isfirstload=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        
        mInputMethodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // 4097 brings the rows loadData read for a fresh search or refresh, and 4098
                // means the server reported failure. Both reach the main thread through this
                // Handler because loadData runs in doInBackground.
                case 4097:
                	// listData is null only after onDestroy, so a late result is dropped.
                	if (listData == null) {
                		return;
                	}
                	// Clearing and refilling keeps the same list object that the adapter holds,
                	// rather than swapping in msg.obj.
                	listData.clear();
                	listData.addAll((List<AddressItemData>) msg.obj);
                	CommonUtils.L(TAG, "size--->" + listData.size());
                	 if(null == listData || listData.size() == 0){
                    	mNoneBtn.setVisibility(View.VISIBLE);
                    	mPullMoreView.setVisibility(View.GONE);
                    }else{
                    	mNoneBtn.setVisibility(View.GONE);
                    	mPullMoreView.setVisibility(View.VISIBLE);
                    	if (mAdapter == null) {
                    		mAdapter = new StudioListAdapter(true, listData,SearchListActivity.this);
                        } else {
                        	mAdapter.initData(listData);
                        	mAdapter.notifyDataSetChanged();
                        } 
                    	// More rows on the server allow pulling from the end as well. For example,
                    	// 5 shown of totalCount 12 gives BOTH, while 12 of 12 allows only a pull
                    	// from the start.
                    	if(mAdapter.getCount()<totalCount){
                        	mPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
                        	CommonUtils.L(TAG, "mAdapter.getCount()"+mAdapter.getCount()+"==totalCount="+totalCount);
                        }else{
                        	mPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } 
                    	mListView.setAdapter(mAdapter);
                    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							mInputMethodManager.hideSoftInputFromWindow(
											searchET.getWindowToken(), 0);
							
							CommonUtils.L(TAG, "position---->" + position);
							// position indexes listData directly, so it must match the adapter's
							// rows, which are backed by the same list.
							startActivity(new Intent(SearchListActivity.this,
									StudioDetailActivity.class)
									.putExtra("isCollect",listData.get(position).getIsCollect())
									.putExtra("name",listData.get(position).getCompany()).putExtra("name",listData
											.get(position).getCompany())
									.putExtra("logo",
											listData.get(position).getLogo())
									.putExtra("studioId",
											listData.get(position).getId()));
                    		  }
                    		});
                    	mPullMoreView.setScrollingWhileRefreshingEnabled(true);
                    	mPullMoreView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AbScrollView>() {
                    		@Override
                    		public void onRefresh(
                    				PullToRefreshBase<AbScrollView> refreshView) {
                    				// Update the LastUpdatedLabel
                    			String label = DateUtils.formatDateTime(
                    							SearchListActivity.this,
                    							System.currentTimeMillis(),
                    							DateUtils.FORMAT_SHOW_TIME
                    									| DateUtils.FORMAT_SHOW_DATE
                    									| DateUtils.FORMAT_ABBREV_ALL);
                    			refreshView.getLoadingLayoutProxy()
                    							.setLastUpdatedLabel(label);

                    			// Do work to refresh the list here.
                    			new LoadMoreDataTask().execute(searchET.getText().toString().trim());
                    		}
                    		});
                    	mPullMoreView.setOnTouchListener(new View.OnTouchListener() {
                    		@Override
                    		public boolean onTouch(View v, MotionEvent event) {
                    				mInputMethodManager.hideSoftInputFromWindow(
                    						searchET.getWindowToken(), 0);
                    				// Returning false lets the scroll view still handle the touch
                    				// after the keyboard is hidden.
                    				return false;
                    			}
                    		});
                    	}
                    	break;
                case 4098:
                    mNoneBtn.setVisibility(View.VISIBLE);
                	mPullMoreView.setVisibility(View.GONE);
                	break;
                default:
                    break;
                }
            }
		};
        mNoneBtn= (Button) findViewById(R.id.common_none_btn);
        mListView = (AbListView) findViewById(R.id.studio_search_listview);
		mBackLayout = (LinearLayout) findViewById(R.id.common_back_layout);//返回键监听
		mTipsTV=(TextView) findViewById(R.id.studio_search_tips);
		searchET = (EditText) findViewById(R.id.studio_search_edit);
		mPullMoreView = (PullToRefreshScrollView) findViewById(R.id.pull_torefresh_scrollview);
      	// Initial load, run after the views are found so the handler can use them when the result
      	// arrives.
      	new LoadDataTask().execute(searchET.getText().toString().trim());
		
		searchET.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mInputMethodManager.showSoftInput(searchET,0);
				// Returning false keeps the EditText's own touch handling, such as focus and
				// cursor placement.
				return false;
			}
		});
		 //注册一个文本改变监听事件   
        searchET.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }  

            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }
            
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
                if (s != null) {  
                    int len = s.length();
                    // An empty field labels the list as recommended studios; any text labels it as
                    // search results.
                    if (len > 0) {  
                    	mTipsTV.setText("搜索结果");  
					} else {
						mTipsTV.setText("推荐影楼");
					}
                    // Every change starts a new search from the first page, using the trimmed
                    // field text rather than s.
                    new LoadDataTask().execute(searchET.getText().toString().trim());
                }
            }  
        });

		// 返回键事件
		mBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();

			}
		});

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the lists is the signal that handler messages and load-more results must be
		// ignored.
		listData = null;
		mListMoreData = null;
	}
	/**
	 * 加载数据
	 * 
	 * @param mListData
	 */
	private void loadData(List<AddressItemData> mListData,String name) {
		// Builds the query from the stored user id, token, current limit and start, the search
		// name and the stored location, then posts it as JSON. A response with success true sets
		// totalCount and copies each record field by field into mListData. The rows are posted as
		// 4097 only for a fresh load or a refresh; for a pull from the end they stay in mListData
		// for LoadMoreDataTask. success false posts 4098, and a JSONException sends no message, so
		// the screen keeps its rows.
		mListData.clear();
		QuerySearchEntity mQuery = new QuerySearchEntity(
				mApplication.mSharedPreferences.getInt(
						"userId", 0),
				mApplication.mSharedPreferences.getString(
						"secrettoken", null),limit,start,
						name,mApplication.mSharedPreferences.getString(
								"mylat", null),
						mApplication.mSharedPreferences.getString(
								"mylon", null));
		Gson mGson = new Gson();
		String searchJson = mGson.toJson(mQuery);
		String responseString = HttpUtils.getHttpString(
				"https://api.service.example/website/recommendsite/list", searchJson);
		CommonUtils.L(TAG, responseString);
		try {
			JSONObject result = new JSONObject(responseString);
			boolean success = result.getBoolean("success");
			if (success) {
				mListData.clear();
				String records = result.getString("records");
				// Set on every successful load, including load-more pages, so the later count
				// checks use the latest total.
				totalCount =result.getInt("totalCount");
				Type type = new TypeToken<List<AddressItemData>>() {
				}.getType();
				List<AddressItemData> listVo = mGson.fromJson(records, type);
				if ((listVo != null) && listVo.size()!=0) {

					for (int i = 0; i < listVo.size(); i++) {
						AddressItemData n = listVo.get(i);
						AddressItemData mAddressItemData = new AddressItemData();
						mAddressItemData.setId(n.getId());
						mAddressItemData.setCompany(n.getCompany());
						mAddressItemData.setLogo(n.getLogo());
						mAddressItemData.setLat(n.getLat());
						mAddressItemData.setIsCollect(n.getIsCollect());
						mAddressItemData.setThumbnail(n.getThumbnail());
						mAddressItemData.setLon(n.getLon());
						mAddressItemData.setAddress(n.getAddress());
						mAddressItemData.setStar(n.getStar());
						mAddressItemData.setDistance(n.getDistance());
						mAddressItemData.setSeriesContent(n.getSeriesContent());
						mListData.add(mAddressItemData);
					}
				}
				// For a pull from the end, the handler must not replace listData; the page is
				// appended later instead.
				if(!isLoadMoreStudio){
					mHandler.obtainMessage(4097, mListData).sendToTarget();
				}
			} else {
				mHandler.sendEmptyMessage(4098);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
    /**
     * True only during a pull from the end. It is written on background threads and read by
     * loadData and onPostExecute.
     */
    private boolean isLoadMoreStudio=false;
	private class LoadDataTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Reset on the main thread before the load starts, so loadData posts the rows to the
			// handler.
			isLoadMoreStudio=false;
				try {
					if(isfirstload)
						CommonUtils.showloadingDialog(SearchListActivity.this, "正在加载中...");
				} catch (Exception e) {

				}
		}

		@Override
		protected Void doInBackground(String... params) {

			// A fresh search always asks for the first five rows.
			limit=5;
			start=0;
			loadData(new ArrayList<AddressItemData>(),params[0]);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			 if(isfirstload){
				 try {
					isfirstload=false;
					CommonUtils.hideLoadingDialog();
				} catch (Exception e) {
				}
			 }
		}

	}
	

	/**
	 * 加载更多
	 */
	private class LoadMoreDataTask extends AsyncTask<String, Void,String[]> {
		//加载更多数据
		@Override
		protected String[] doInBackground(String... params) {
			if(mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				isLoadMoreStudio=false;
				start=0;
				// Refresh reloads ten rows from offset zero. The results go through the handler,
				// which replaces listData. limit stays 10 for later pages until the next
				// LoadDataTask.
				limit=10;
				loadData(new ArrayList<AddressItemData>(),params[0]);
			}else if(mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				isLoadMoreStudio=true;
				calculate();
				// The field is replaced before loading so onPostExecute appends exactly this page.
				loadData(mListMoreData = new ArrayList<AddressItemData>(),params[0]);
			}
			return null;
		}

		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			if (listData == null) {
				return;
			}
			if(isLoadMoreStudio){
				listData.addAll(mListMoreData);
				mListView.requestLayout();
				mAdapter.notifyDataSetChanged();
				// Jumps just past the old end: with 5 rows shown, start is 5 and row 6 is
				// selected.
				mListView.setSelection(start+1);
				mListView.invalidate();
			}
			// When everything is shown, only pull-from-start stays enabled; the toast appears only
			// after a pull from the end.
			if(totalCount<=mAdapter.getCount()){
				if(mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
					CommonUtils.showToast(SearchListActivity.this, "数据全部加载完毕");
					mPullMoreView.onRefreshComplete();
				}
				mPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				mPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			// Ends the pull animation on every path through this method.
			mPullMoreView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	/**
	* 计算出新的起始位置
	*/
	private void calculate() {
		// Pages from the current row count and trims the last page. For example, with count 5,
		// limit 5 and totalCount 12, start becomes 5 and limit stays 5. With count 10, start
		// becomes 10 and limit becomes 2.
		int count=mAdapter.getCount();
		if(limit+count<totalCount){
		    start=count;
		}else{
		    start=count;
		    limit=totalCount-count;
		}
	}
	

    @Override
    protected void onPause() {
    	super.onPause();
    	// Hides the keyboard when the activity leaves the foreground.
    	mInputMethodManager.hideSoftInputFromWindow(
				searchET.getWindowToken(), 0);
    }

}
