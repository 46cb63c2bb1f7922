/*
 * Shows the signed-in user's collected studios in a pull-to-refresh list and falls back to
 * recommended studios when the collection is empty. Worker threads and AsyncTasks call loadData or
 * loadRecommendData, which post a JSON query built from shared preferences and refill the buffer
 * mListMoreData. They then post message codes to mHandler, which on the UI thread copies the
 * buffer into listData and binds it through onSuccessMethod. A totalCount of zero switches refresh
 * and paging to the recommendation source. The paging fields and flags are written on worker
 * threads and read on the UI thread.
 */
package com.ralleno.photograph.control.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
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
import com.ralleno.photograph.common.widgets.LinearLayoutForListView;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.AddressItemData;
import com.ralleno.photograph.control.model.QueryListEntity;
import com.ralleno.photograph.control.model.QuerySearchEntity;
import com.ralleno.photograph.control.studio.StudioDetailActivity;
import com.ralleno.photograph.control.studio.StudioListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity  {

	private LinearLayout mBackLayout;
	private LinearLayoutForListView mListView;
	/**
	 * Rows the adapter is bound to; background loads never write it directly.
	 */
	private List<AddressItemData> listData = new ArrayList<AddressItemData>();
	/**
	 * Buffer each background load clears and refills before the UI thread copies or appends it
	 * into listData.
	 */
	private List<AddressItemData> mListMoreData = new ArrayList<AddressItemData>();
	private StudioListAdapter mAdapter;
	private final String TAG = MyCollectActivity.class.getSimpleName();
	/**
	 * Only the first loadData call posts the loading-dialog message; the initial load thread
	 * clears this after that call returns.
	 */
	private boolean isfirstLoad = true;
	private int start = 0;// 分页起始
	private int limit = 10;// 每页数量
	private int totalCount = 0;// 总数
	/**
	 * Total reported by the recommendation endpoint; stands in for totalCount whenever totalCount
	 * is 0.
	 */
	private int recommendCount = 0;
	/**
	 * Set by a pull-from-start refresh so the next onSuccessMethod removes the old row views
	 * before rebinding; cleared there or on a failed load.
	 */
	private boolean ispullrefresh = false;
	/**
	 * True during a pull-from-end load; it stops the loaders from posting the replace messages, so
	 * onPostExecute appends the buffer instead.
	 */
	private boolean isLoadMoreStudio = false;
	private TextView mTipsTV;
	private PullToRefreshScrollView mPullMoreView = null;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_collect);
		// Worker threads report back only through these message codes, so every view change here
		// runs on the UI thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Posted after a successful collected-list load while no load-more is running.
				case 4097:
					// 没有收藏时加载推荐列表
					if (totalCount == 0) {
						// With no collected studios, the tips view is shown and recommendations
						// load on a new thread, which later posts 4102 to bind them.
						mTipsTV.setVisibility(View.VISIBLE);
						new Thread(new Runnable() {
							public void run() {
								loadRecommendData(mListMoreData);
							};
						}).start();
					} else {
						// The loaders fill mListMoreData; the shown rows change only here.
						listData.clear();
						listData.addAll(mListMoreData);
						onSuccessMethod();
					}
					// Exceptions from hiding the dialog are ignored so the message still
					// completes.
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {

					}
					break;
				// Posted when a response reports failure or cannot be parsed; hides the dialog and
				// shows a connection toast.
				case 4098:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {

					}
					CommonUtils.showToast(MyCollectActivity.this, "服务器连接异常，请检查网络后重试");
					break;
				// Posted only by the first loadData call.
				case 4100:
					try {
						CommonUtils.showloadingDialog(MyCollectActivity.this,"正在加载中...");
					} catch (Exception e) {
					}
					break;
				// Posted after recommendations load; replaces the shown rows with the buffer just
				// as the non-empty branch of 4097 does.
				case 4102:
					listData.clear();
					listData.addAll(mListMoreData);
					onSuccessMethod();
					break;
				default:
					break;
				}
			};
		};
		mPullMoreView = (PullToRefreshScrollView) findViewById(R.id.pull_torefresh_scrollview);
		mListView = (LinearLayoutForListView) findViewById(R.id.mine_collect_listview);
		mBackLayout = (LinearLayout) findViewById(R.id.common_back_layout);
		mTipsTV = (TextView) findViewById(R.id.studio_search_tips);
		// The request blocks until the response arrives, so the first load runs off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				loadData(mListMoreData);
				isfirstLoad = false;
			};
		}).start();
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Binds listData to the list and sets the pull mode. If the adapter holds fewer rows than
	 * totalCount (recommendCount while the rows are recommendations), both ends are enabled so the
	 * user can load more; otherwise only pull-from-start (refresh) stays.
	 */
	private void onSuccessMethod() {
		// The adapter is created once; later binds hand it the same listData through initData.
		if (mAdapter == null) {
			mAdapter = new StudioListAdapter(true, listData,MyCollectActivity.this);
		} else {
			mAdapter.initData(listData);
		}
		// Example: totalCount 25 with 10 rows gives BOTH; totalCount 0, recommendCount 8 and 8
		// rows gives PULL_FROM_START.
		if (mAdapter.getCount() < (totalCount == 0 ? recommendCount : totalCount)) {
			mPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		if (ispullrefresh) {
			// The previously added row views are dropped so the refreshed rows are not shown after
			// the old ones.
			mListView.removeAllViews();
			ispullrefresh = false;
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
			@Override
			public void onItemClicked(View item, Object itemId, final int pos) {
				// The row is read from listData at click time, and its collect flag, company, id
				// and logo are passed to the detail screen.
				CommonUtils.L(TAG, "pos--" + pos);
				startActivity(new Intent(MyCollectActivity.this,
						StudioDetailActivity.class)
						.putExtra("isCollect",listData.get(pos).getIsCollect())
						.putExtra("name", listData.get(pos)
								.getCompany()).putExtra("studioId",
								listData.get(pos).getId()).putExtra("logo", listData.get(pos).getLogo()));
			}
		});
		
		mPullMoreView.setScrollingWhileRefreshingEnabled(true);
		mPullMoreView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AbScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<AbScrollView> refreshView) {

						// The label shows the current date and time in abbreviated form.
						String label = DateUtils.formatDateTime(
								MyCollectActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// 更新显示的label
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A totalCount of 0 means the list holds recommendations, so both refresh
						// and paging use the recommendation endpoint.
						if(totalCount==0){
							new LoadMoreRecommendDataTask().execute();
						}else{
							new LoadMoreDataTask().execute();
						}
					}
				});
	
	}

	// 加载数据
	private void loadData(List<AddressItemData> mListData) {
		if(isfirstLoad){
			mHandler.sendEmptyMessage(4100);
		}
		// The target list is emptied before the request. Every load passes mListMoreData, which the
		// UI thread then copies into listData, so a failed request leaves the shown rows as they were.
		mListData.clear();
		// The query carries the stored userId (default 0), the stored token and the current limit
		// and start, which callers set before calling.
		QueryListEntity entity = new QueryListEntity(mApplication.mSharedPreferences.getInt("userId",0), mApplication.mSharedPreferences.getString("secrettoken", null),limit, start);
		try {
			Gson gson = new Gson();
			String params = gson.toJson(entity);
			String result = HttpUtils.getHttpString(
					"https://api.photo-studio.example/website/collectsite/list", params);
			CommonUtils.L(TAG, result);
			// A non-JSON response throws JSONException and takes the same failure path as an
			// unsuccessful response.
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				String records = object.getString("records");
				// Updated on every successful response, including load-more pages, and it steers
				// onSuccessMethod, the tasks and calculate.
				totalCount = object.getInt("totalCount");
				Type listType = new TypeToken<List<AddressItemData>>() {
				}.getType();
				List<AddressItemData> listVo = gson.fromJson(records, listType);
				// Each record is copied field by field into a new item; null or empty records
				// leave the buffer empty.
				if (listVo != null && listVo.size() != 0) {
					for (int i = 0; i < listVo.size(); i++) {
						AddressItemData n = listVo.get(i);
						AddressItemData iData = new AddressItemData();
						iData.setId(n.getId());
						iData.setCompany(n.getCompany());
						iData.setLogo(n.getLogo());
						iData.setLat(n.getLat());
						iData.setIsCollect(n.getIsCollect());
						iData.setLon(n.getLon());
						iData.setAddress(n.getAddress());
						iData.setStar(n.getStar());
						iData.setThumbnail(n.getThumbnail());
						iData.setDistance(n.getDistance());
						iData.setSeriesContent(n.getSeriesContent());
						mListData.add(iData);
					}
				}
				// During load-more no message is posted; onPostExecute appends the buffer instead.
				if (!isLoadMoreStudio) {
					mHandler.sendEmptyMessage(4097);
				}
			} else {
				// Both flags are reset so the next bind neither clears rows nor treats the load as
				// an append.
				ispullrefresh = false;
				isLoadMoreStudio = false;
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ispullrefresh = false;
			isLoadMoreStudio = false;
			mHandler.sendEmptyMessage(4098);
		}

	}

	/**
	 * Mirrors loadData against the recommendation endpoint, using an empty keyword and the stored
	 * mylat and mylon values; it sets recommendCount and posts 4102 unless loading more, and on
	 * JSONException it only logs.
	 */
	private void loadRecommendData(List<AddressItemData> mListData) {
		mListData.clear();
		QuerySearchEntity entity = new QuerySearchEntity(mApplication.mSharedPreferences.getInt("userId",0), mApplication.mSharedPreferences.getString("secrettoken", null), limit, start, "",mApplication.mSharedPreferences.getString("mylat", null), mApplication.mSharedPreferences.getString("mylon", null));
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString(
				"https://api.photo-studio.example/website/recommendsite/list", params);
		
		CommonUtils.L(TAG, result);
		try {
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if (success) {
				mListData.clear();
				String records = object.getString("records");
				recommendCount  = object.getInt("totalCount");
				Type listType = new TypeToken<List<AddressItemData>>() {
				}.getType();
				List<AddressItemData> listVo = gson.fromJson(records, listType);
				if (listVo != null && listVo.size() != 0) {
					for (int i = 0; i < listVo.size(); i++) {
						AddressItemData n = listVo.get(i);
						AddressItemData iData = new AddressItemData();
						iData.setId(n.getId());
						iData.setCompany(n.getCompany());
						iData.setLogo(n.getLogo());
						iData.setLat(n.getLat());
						iData.setIsCollect(n.getIsCollect());
						iData.setThumbnail(n.getThumbnail());
						iData.setLon(n.getLon());
						iData.setAddress(n.getAddress());
						iData.setStar(n.getStar());
						iData.setDistance(n.getDistance());
						iData.setSeriesContent(n.getSeriesContent());
						mListData.add(iData);
					}
				}
				if (!isLoadMoreStudio) {
					mHandler.sendEmptyMessage(4102);
				}
			} else {
				mHandler.sendEmptyMessage(4098);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * doInBackground runs on a pool thread and picks refresh or load-more from the pull mode;
	 * onPostExecute runs afterwards on the UI thread.
	 */
	private class LoadMoreDataTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			// A pull from the top reloads the first page of 10, and ispullrefresh makes the
			// resulting 4097 rebind clear the old views.
			if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				ispullrefresh = true;
				isLoadMoreStudio = false;
				start = 0;
				limit = 10;
				loadData(mListMoreData);
			} else if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				ispullrefresh = false;
				isLoadMoreStudio = true;
				mListMoreData.clear();
				// calculate sets start to the rows already shown, so the page continues where the
				// list ends.
				calculate();
				loadData(mListMoreData);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Only a load-more appends here; a refresh replaces listData through the handler
			// message.
			if (isLoadMoreStudio) {
				listData.addAll(mListMoreData);
			}
			mAdapter.notifyDataSetChanged();
			mListView.addMoreViews();
			mListView.invalidate();
			// Example: totalCount 25 and 25 rows after the third page shows the all-loaded toast
			// and allows only refresh.
			if (totalCount <= mAdapter.getCount()) {
				// 加载更多内容完毕后，toast提示
				if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					CommonUtils.showToast(MyCollectActivity.this,"数据全部加载完毕");
					mPullMoreView.onRefreshComplete();
				}
				mPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mPullMoreView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Same flow as LoadMoreDataTask, but it pages the recommendation list and compares against
	 * recommendCount.
	 */
	private class LoadMoreRecommendDataTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				ispullrefresh = true;
				isLoadMoreStudio = false;
				start = 0;
				limit = 10;
				loadRecommendData(mListMoreData);
			} else if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				ispullrefresh = false;
				isLoadMoreStudio = true;
				mListMoreData.clear();
				calculateRecommend();
				loadRecommendData(mListMoreData);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (isLoadMoreStudio) {
				listData.addAll(mListMoreData);
			}
			mAdapter.notifyDataSetChanged();
			mListView.addMoreViews();
			mListView.invalidate();
			if (recommendCount <= mAdapter.getCount()) {
				// 加载更多内容完毕后，toast提示
				if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					CommonUtils.showToast(MyCollectActivity.this,"数据全部加载完毕");
					mPullMoreView.onRefreshComplete();
				}
				mPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mPullMoreView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Example: 20 rows, limit 10, totalCount 25 gives 30 >= 25, so start 20 and limit 5; the
	 * smaller limit stays until a refresh sets it back to 10.
	 */
	private void calculate() {
		int current = mAdapter.getCount();
		if (limit + current < totalCount) {
			start = current;
		} else {
			start = current;
			limit = totalCount - current;
		}
	}
	
	/**
	 * Same rule as calculate, bounded by recommendCount.
	 */
	private void calculateRecommend() {
		int current = mAdapter.getCount();
		if (limit + current < recommendCount) {
			start = current;
		} else {
			start = current;
			limit = recommendCount - current;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each page-start and resume call here pairs with the page-end and pause calls in onPause.
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Hides any loading dialog still shown when the user leaves the screen.
		CommonUtils.hideLoadingDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
