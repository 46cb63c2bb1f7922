/*
 * Shows the user's orders in a pull-to-refresh expandable list with five status tabs (1, 2, 3, 4
 * and 6). Pages load from the order service on worker threads and are drawn through mHandler on
 * the UI thread. The first resume, and any later resume with Constants.REFRESH_ORDER_LIST set,
 * fetches the unread orders first. Their success message 4097 then starts loading the current
 * tab's first page, which the handler copies into orderDataList before rebuilding the adapter.
 * Pulling the list runs LoadMore, which reloads page one or fetches the next page using start,
 * limit and totalCount. A long press on an order in tabs 1, 2 and 6 asks to delete it, and a
 * successful delete removes it through message 557.
 */
package com.ralleno.photograph.control.mine;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.mine.adapter.MyExpandableListAdapter;
import com.ralleno.photograph.control.model.OrderData;
import com.ralleno.photograph.control.model.QueryAlbumListEntity;
import com.ralleno.photograph.control.model.ShopData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderMineActivity extends BaseActivity {
	/**
	 * Orders the adapter shows; status pages and LoadMore results are copied in here only on the
	 * UI thread.
	 */
	private List<OrderData> orderDataList = new ArrayList<OrderData>();
	private MyExpandableListAdapter mAdapter;
	private PullToRefreshExpandableListView pullListView;
	/**
	 * Scratch list that LoadMore fills on its background thread before onPostExecute merges it
	 * into orderDataList.
	 */
	private List<OrderData> orderDataListMore = new ArrayList<OrderData>();
	private ExpandableListView mListView;
	private List<ShopData> shopData = new ArrayList<ShopData>();
	private String TAG = OrderMineActivity.class.getSimpleName();
	private LinearLayout mNoneBtn;
	private LinearLayout commonback;

	/**
	 * Shared slot for the record being parsed; a new instance is made for each record before it is
	 * added.
	 */
	private OrderData orderData;
	private TextView noPayCard;
	private TextView tradingCard;
	private TextView noUsedText;
	private TextView refundOrder;
	private TextView finished;

	/**
	 * Page size sent as limit; calculate may shrink it for the last page, and each tab click or
	 * pull from the top sets it back to 10.
	 */
	private int limit = 10;
	/**
	 * Offset of the next page; 0 means the loaded page replaces the shown list instead of being
	 * appended.
	 */
	private int start = 0;
	/**
	 * Order count for the current status as last reported by the server; decides whether pulling
	 * from the end stays enabled.
	 */
	private int totalCount;
	/**
	 * True until a page loads successfully.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Set by onPause; after the first pause, onResume reloads only when
	 * Constants.REFRESH_ORDER_LIST is set.
	 */
	private boolean isOnpause = false;

	/**
	 * One flag per tab, true when a click on that tab should load it; the clicked tab's flag turns
	 * false and the others true, so a second click on the open tab only restyles it. trading
	 * starts false because tab 1 counts as open at start.
	 */
	private boolean trading = false;
	private boolean noPay = true;
	private boolean noUsed = true;
	private boolean refund = true;
	private boolean finsh = true;
	private int tabFlag = -1;
	/**
	 * Status of the tab currently shown; -1 until the first status page arrives, which makes
	 * message 4097 load status 1.
	 */
	private int adapterType = -1;
	/**
	 * Unread orders from the last LoadNoReadOrder, handed to each new adapter.
	 */
	private List<OrderData> noReadOrderList;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		// Only the value 2 changes behaviour: the unread-list handler then opens the status 3 tab
		// instead of the tab shown (status 1 on entry).
		tabFlag = getIntent().getIntExtra("tabFlag", -1);
		CommonUtils.L(TAG, "tabFlag==========" + tabFlag);
		findViewById();
		// Message codes 1, 2, 3, 4 and 6 carry a loaded status page, because loadOrderData uses
		// the status as the code. 4097 follows a loaded unread list, 4100 shows the loading
		// dialog, 4098 reports a failure and 557 a deleted order.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The screen was left while a request was pending.
				if (orderDataList == null) {
					return;
				}
				// A status page comes as msg.obj, filled on the loading thread; it replaces the
				// shown orders here, on the UI thread.
				if (msg.obj != null) {
					orderDataList.clear();
					orderDataList.addAll((List<OrderData>) msg.obj);
				}
				switch (msg.what) {
				case 3:
					// Any exception from the dialog helper is ignored, so the list is still
					// rebuilt.
					try {
						CommonUtils.hideLoadingDialog();
						
					} catch (Exception e) {
					}
					// Remembered so a later unread reload refreshes the same tab.
					adapterType = 3;
					loadAdadpter(adapterType);
					break;
				case 4:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					adapterType = 4;
					loadAdadpter(adapterType);
					
					break;
				case 6:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					adapterType = 6;
					loadAdadpter(adapterType);
					break;
				
				case 1:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					adapterType = 1;
					loadAdadpter(adapterType);
					break;
				case 2:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					adapterType = 2;
					loadAdadpter(adapterType);
					break;

				case 4097:
					// tabFlag keeps its value for the activity's life, so each unread reload from
					// onResume switches to the status 3 tab again; the flags and colours set here
					// match a click on noUsedText.
					if (tabFlag == 2) {
						trading = true;
						noPay = true;
						noUsed = false;
						refund = true;
						finsh = true;
						
						noUsedText.setTextColor(getResources().getColor(
								R.color.white));
						noUsedText.setBackgroundColor(getResources().getColor(
								R.color.reddeep));

						noPayCard.setTextColor(getResources().getColor(
								R.color.reddeep));
						noPayCard.setBackgroundResource(0);
						finished.setBackgroundResource(0);
						finished.setTextColor(getResources().getColor(
								R.color.reddeep));
						refundOrder.setTextColor(getResources().getColor(
								R.color.reddeep));
						refundOrder.setBackgroundResource(0);
						tradingCard.setTextColor(getResources().getColor(
								R.color.reddeep));
						// Paging restarts at the first page of the tab being opened.
						limit = 10;
						start = 0;
						tradingCard.setBackgroundResource(0);
						new Thread(new Runnable() {

							@Override
							public void run() {
								LoadOrderDate(3);
							}
						}).start();
					} else {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// -1 means no page has been shown yet, so the first load asks for
								// status 1; later reloads refresh the tab last shown.
								LoadOrderDate(adapterType == -1 ? 1 : adapterType);
							}
						}).start();
					}

					
					// With no unread orders the stored orderNum is cleared; commit writes it
					// synchronously.
					if(noReadOrderList.size() == 0){
						mApplication.mSharedPreferences.edit().putString("orderNum", "").commit(); 
					}
					break;
				case 4100:
					// 弹框，提示正在加载中
					try {
						CommonUtils.showloadingDialog(OrderMineActivity.this,
								"正在加载中...");
					} catch (Exception e) {
					}
					break;	
				case 4098:
					// 加载失败
					try {
						CommonUtils.hideLoadingDialog();
						CommonUtils.showToast(OrderMineActivity.this, "加载失败，请检查网络后重试");
					} catch (Exception e) {}

					break;
				case 557:
					// arg1 is the cancelled order's id: it leaves the list before the list is redrawn.
					for (int i = orderDataList.size() - 1; i >= 0; i--) {
						if (orderDataList.get(i).getId() == msg.arg1) {
							orderDataList.remove(i);
						}
					}
					CommonUtils.showToast(OrderMineActivity.this, "删除成功");
					mAdapter.refresh(orderDataList);
					CommonUtils.hideMsgDialog();
					CommonUtils.hideLoadingDialog();
					break;

				default:
					break;
				}
			}
		};

	}

	/**
	 * Binds the tab views and their click handlers. Each tab handler colours its own tab white on
	 * red and the others red on plain, resets paging to limit 10 and start 0, and loads its status
	 * on a new thread only when its flag allows it. Tabs map to statuses as tradingCard 1,
	 * noPayCard 2, noUsedText 3, refundOrder 4 and finished 6.
	 */
	private void findViewById() {

		pullListView = (PullToRefreshExpandableListView) findViewById(R.id.auctionShop_list);
		commonback = (LinearLayout) findViewById(R.id.common_top_back_layout);
		finished = (TextView)findViewById(R.id.all);
		noPayCard = (TextView) findViewById(R.id.noPayCard);
		noUsedText = (TextView) findViewById(R.id.noUsedText);
		refundOrder = (TextView) findViewById(R.id.refundOrder);
		tradingCard = (TextView) findViewById(R.id.tradingCard);
		mNoneBtn = (LinearLayout) findViewById(R.id.order_list_none_text);
		tradingCard.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				tradingCard.setTextColor(getResources().getColor(R.color.white));
				tradingCard
						.setBackgroundResource(R.drawable.border_radius_left);
				finished.setTextColor(getResources().getColor(R.color.reddeep));
				noPayCard.setTextColor(getResources().getColor(R.color.reddeep));
				noPayCard.setBackgroundResource(0);
				noUsedText.setTextColor(getResources()
						.getColor(R.color.reddeep));
				noUsedText.setBackgroundResource(0);
				refundOrder.setTextColor(getResources().getColor(R.color.reddeep));
				refundOrder.setBackgroundResource(0);
				finished.setBackgroundResource(0);
				limit = 10;
				start = 0;
				adapterType = 1;
				if (trading) {
					trading = false;
					noPay = true;
					noUsed = true;
					refund = true;
					finsh = true;
					// The worker thread reads adapterType when it runs, and the page comes back
					// through mHandler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							LoadOrderDate(adapterType);
						}
					}).start();
				}
			}
		});
		finished.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finished.setBackgroundResource(R.drawable.border_radius_right);
				finished.setTextColor(getResources().getColor(R.color.white));
				noPayCard.setTextColor(getResources().getColor(R.color.reddeep));
				noPayCard.setBackgroundResource(0);
				noUsedText.setTextColor(getResources()
						.getColor(R.color.reddeep));
				noUsedText.setBackgroundResource(0);
				refundOrder.setTextColor(getResources().getColor(R.color.reddeep));
				refundOrder.setBackgroundResource(0);
				tradingCard.setTextColor(getResources().getColor(R.color.reddeep));
				tradingCard.setBackgroundResource(0);
				limit = 10;
				start = 0;
				adapterType = 6;
				if (finsh) {
					trading = true;
					noPay = true;
					noUsed = true;
					refund = true;
					finsh = false;
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							LoadOrderDate(adapterType);
						}
					}).start();
				}
			}
		});
		noPayCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				noPayCard.setTextColor(getResources().getColor(R.color.white));
				noPayCard.setBackgroundColor(getResources().getColor(
						R.color.reddeep));
				noUsedText.setTextColor(getResources().getColor(R.color.reddeep));
				noUsedText.setBackgroundResource(0);
				refundOrder.setTextColor(getResources().getColor(R.color.reddeep));
				refundOrder.setBackgroundResource(0);
				tradingCard.setTextColor(getResources().getColor(R.color.reddeep));
				tradingCard.setBackgroundResource(0);
				finished.setTextColor(getResources().getColor(R.color.reddeep));
				finished.setBackgroundResource(0);
				limit = 10;
				start = 0;
				adapterType = 2;
				if (noPay) {
					trading = true;
					noPay = false;
					noUsed = true;
					refund = true;
					finsh = true;
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							LoadOrderDate(adapterType);
						}
					}).start();
				}

			}
		});
		noUsedText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Here adapterType is set only inside the check; when this tab is already open it
				// still holds 3.
				if (noUsed) {
					trading = true;
					noPay = true;
					noUsed = false;
					refund = true;
					finsh = true;
					adapterType = 3;
					new Thread(new Runnable() {

						@Override
						public void run() {
							LoadOrderDate(adapterType);
						}
					}).start();
				}
				noUsedText.setTextColor(getResources().getColor(R.color.white));
				noUsedText.setBackgroundColor(getResources().getColor(
						R.color.reddeep));

				noPayCard.setTextColor(getResources().getColor(R.color.reddeep));
				noPayCard.setBackgroundResource(0);
				finished.setBackgroundResource(0);
				finished.setTextColor(getResources().getColor(R.color.reddeep));
				refundOrder.setTextColor(getResources().getColor(R.color.reddeep));
				refundOrder.setBackgroundResource(0);
				tradingCard.setTextColor(getResources().getColor(R.color.reddeep));
				limit = 10;
				start = 0;
				tradingCard.setBackgroundResource(0);
			}
		});
		refundOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refundOrder
						.setTextColor(getResources().getColor(R.color.white));
				refundOrder.setBackgroundColor(getResources().getColor(
						R.color.reddeep));
				finished.setBackgroundResource(0);
				finished.setTextColor(getResources().getColor(R.color.reddeep));
				noUsedText.setTextColor(getResources()
						.getColor(R.color.reddeep));
				noUsedText.setBackgroundResource(0);
				noPayCard.setTextColor(getResources().getColor(R.color.reddeep));
				noPayCard.setBackgroundResource(0);
				tradingCard.setTextColor(getResources().getColor(R.color.reddeep));
				tradingCard.setBackgroundResource(0);
				limit = 10;
				start = 0;
				adapterType = 4;
				if (refund) {
					trading = true;
					noPay = true;
					noUsed = true;
					refund = false;
					finsh = true;
					new Thread(new Runnable() {

						@Override
						public void run() {
							LoadOrderDate(adapterType);
						}
					}).start();
				}
			}
		});

		commonback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回按钮
				finish();
			}
		});

	}


	/**
	 * Starts a first-page load into a new list on the calling worker thread; the result reaches
	 * the handler as the status message.
	 */
	private void LoadOrderDate(final int type) {
		// The very first load skips 4100 because LoadNoReadOrder has already shown the loading
		// dialog.
		if (!isFirstLoad) {
			mHandler.sendEmptyMessage(4100);
		}
		loadOrderData(new ArrayList<OrderData>(), type, false);

	}

	/**
	 * Blocking request for one page of orders with this status, using the current start and limit;
	 * it must run off the UI thread. Parsed orders go into orderList. When fromLoadMore is false
	 * the list is also sent to mHandler with the status as the message code; otherwise the caller
	 * reads orderList itself. A failed response or a JSON error sends 4098 instead.
	 */
	private void loadOrderData(List<OrderData> orderList, final int status,
			boolean fromLoadMore) {

		try {
			orderList.clear();
			
			JSONObject paramObj = new JSONObject();
			paramObj.put(
					"secrettoken",
					mApplication.mSharedPreferences.getString("secrettoken",
							null));
			paramObj.put("userId",
					mApplication.mSharedPreferences.getInt("userId", 0));
			paramObj.put("limit", limit);
			paramObj.put("start", start);
			paramObj.put("status", status);
			// A copy without secrettoken is logged, so the token stays out of the log line.
			JSONObject logObj = new JSONObject(paramObj.toString());
			logObj.remove("secrettoken");
			CommonUtils.L(
					TAG,
					"请求获取订单记录》》》》》》》》》》》》》"
							+ logObj.toString());

			String result = HttpUtils.getHttpString("https://api.album-service.example/website/userorder/list",
					paramObj.toString());

			CommonUtils.L(
					TAG,
					"获取订单记录》》》》》》》》》》》》》"
							+ result);
			JSONObject response = new JSONObject(result);
			Boolean success = response.getBoolean("success");
			if (success) {
				isFirstLoad = false;
				// totalCount is refreshed on pulls too; calculate and the pull-mode choice both
				// rely on it.
				totalCount = response.getInt("totalCount");
				final JSONArray array = response.getJSONArray("records");
				 if(array != null){
					 for(int i=0;i<array.length();i++){
						 // Every field is read with a throwing getter, so one missing or mistyped
						 // field sends the whole page to the JSONException path with 4098, and no
						 // status message is sent.
						 JSONObject obj = array.optJSONObject(i);
						 orderData = new OrderData();
						 orderData.setId(obj.getInt("id"));
						 orderData.setOrderNum(obj.getString("orderno"));
						 orderData.setTime(obj.getString("createTime"));
						 orderData.setType(obj.getString("name"));
						 orderData.setPrice(obj.getString("pricename"));
						 orderData.setShopCount(obj.getInt("count"));
						 orderData.setStatus(obj.getInt("status"));
						 orderData.setCode(obj.getString("code"));
						 JSONArray arr = array.optJSONObject(i).getJSONArray("siteOrders");

						 if(arr != null){
							 // A new list for each record keeps each order's shops separate, since
							 // shopData is a shared field.
							 shopData = new ArrayList<ShopData>();
							 shopData.clear();
							 for(int j = 0;j<arr.length();j++){
								 JSONObject json = arr.optJSONObject(j);
								 
								 ShopData shops = new ShopData();
								 shops.setName(json.getString("company"));
								 shops.setId(json.getInt("id"));
								 shops.setIcon(json.getString("logo"));
								 shops.setOfferprice(json.getString("dealPrice"));
								 shops.setAdvancepayment(json.getString("prePrice"));
								 shops.setPhone(json.getString("phone"));
								 shops.setContent(json.getString("content"));
								 shops.setImages(json.getString("images"));
								 shopData.add(shops);
							 }
							 orderData.setShopDataList(shopData);
							 CommonUtils.L(TAG, "抢单商家》》》》"+orderData.getShopDataList().size());
						 }
						
						 orderList.add(orderData);
					 }
				 }
				 // Pull loads return through LoadMore.onPostExecute instead of the handler.
				 if(!fromLoadMore)
				mHandler.obtainMessage(status, orderList).sendToTarget();
			} else {
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4098);
		}

	}

	/**
	 * Moves paging to the next page: start becomes the number of groups already shown and limit is
	 * cut to what remains. Example: totalCount 25, 20 groups shown and limit 10 give start 20 and
	 * limit 5; with 10 shown, start becomes 10 and limit stays 10.
	 */
	private void calculate() {
		int current = mAdapter.getGroupCount();

		if ((limit + current) < totalCount) {
			start = current;
		} else {
			start = current;
			limit = totalCount - current;
		}
	}

	/**
	 * Rebuilds the list for the given status from orderDataList, or shows the empty view when it
	 * has no orders. A new adapter is made each time, so group expansion and listeners are set
	 * again here.
	 */
	private void loadAdadpter(final int adapterType) {
		 
		if (orderDataList.size() == 0) {
			mNoneBtn.setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.GONE);
		} else {
			mAdapter = null;
			mNoneBtn.setVisibility(View.GONE);
			pullListView.setVisibility(View.VISIBLE);
			mAdapter = new MyExpandableListAdapter(OrderMineActivity.this,
					orderDataList,adapterType,mApplication,noReadOrderList);
			mListView = pullListView.getRefreshableView();

			mListView.setAdapter(mAdapter);

			// Pulling from the end is offered only while fewer orders are shown than totalCount;
			// 10 of 25 allows both directions, 25 of 25 only a pull from the top.
			if (mAdapter.getGroupCount() < totalCount) {
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			pullListView.setScrollingWhileRefreshingEnabled(true);

			pullListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ExpandableListView> refreshView) {

							// 更新上次拉动的时间
							String label = DateUtils.formatDateTime(
									OrderMineActivity.this,
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							// adapterType here is this method's parameter, so a pull reloads the
							// status the adapter was built for.
							new LoadMore().execute(adapterType);
						}
					});
			// Status 1 keeps normal expand and collapse; every other status shows each order
			// expanded and consumes group clicks so the groups cannot collapse.
			if (adapterType != 1) {
				// Taken once before the loop, because expanding groups adds child rows to the
				// count.
				int groupCount = mListView.getCount();
				if (groupCount != 0) {
					for (int i = 0; i < groupCount; i++) {
						mListView.expandGroup(i);
					}
				}
				mListView
						.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

							@Override
							public boolean onGroupClick(
									ExpandableListView parent, View v,
									int groupPosition, long id) {
								return true;
							}
						});
			}else{
				mListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(
							ExpandableListView parent, View v,
							int groupPosition, long id) {
						return false;
					}
				});
				
			}
			// Orders in statuses 3 and 4 have no long-press delete.
			if(adapterType ==3 || adapterType == 4){
				mListView.setOnItemLongClickListener(null);
			}else{
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The pressed row may be a group or a child; either way the packed
						// position gives the order's group.
						long packedPos = ((ExpandableListView) parent)
								.getExpandableListPosition(position);
						final int groupPosition = ExpandableListView
								.getPackedPositionGroup(packedPos);
						CommonUtils.L(TAG,
								"groupPosition==>>>>>>>>>==="
										+ groupPosition);

						CommonUtils.showMsgDialog(OrderMineActivity.this,
								false, "删除此订单!", "确定要删除此订单吗？",new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												CommonUtils.hideMsgDialog();
												try {
													CommonUtils.showloadingDialog(OrderMineActivity.this,
															"正删除，请稍后...");
												} catch (Exception e) {
												}
												
												// cancelOrder makes a blocking request, so it runs
												// on its own thread; the order id is read from
												// orderDataList when that thread runs.
												new Thread(new Runnable() {
													
													@Override
													public void run() {
														cancelOrder(orderDataList.get(groupPosition).getId());
													}
												}).start();
												
											}
										});
						// Returning false leaves the long click unconsumed.
						return false;
					}
				});
			}
			

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Handler messages and LoadMore results that arrive after this point check orderDataList
		// for null and return early.
		orderDataList = null;
		orderDataList = null;
		orderDataListMore = null;
	}

	/**
	 * Handles both pull directions; the integer passed in and returned is the status being shown.
	 */
	private class LoadMore extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// Both pulls load into orderDataListMore. onPostExecute puts a first page in place of
			// the shown orders and appends a next page.
			if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				orderDataListMore.clear();
				shopData = new ArrayList<ShopData>();
				// A pull from the top restarts paging, so page one is loaded again.
				start = 0;
				limit = 10;
				loadOrderData(orderDataListMore, params[0], true);
			} else if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				orderDataListMore.clear();
				calculate();
				loadOrderData(orderDataListMore, params[0],true);
			}
			return params[0];	
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (orderDataList == null) {
				return;
			}
			// start is 0 after a pull from the top, or when calculate found no groups shown, so
			// the loaded page replaces the list instead of being appended.
			if (start == 0) {
				orderDataList.clear();
			}
			orderDataList.addAll(orderDataListMore);

			mAdapter.notifyDataSetChanged();
			pullListView.invalidate();

			// Once every order is shown only a pull from the top stays enabled, and a pull from
			// the end that reached the total also shows a toast.
			if (totalCount <= mAdapter.getGroupCount()) {
				if (pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					CommonUtils.showToast(OrderMineActivity.this, "数据全部加载完毕");
					pullListView.onRefreshComplete();
				}
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			if (orderDataList.size() == 0) {
				mNoneBtn.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
			}
			pullListView.onRefreshComplete();
			super.onPostExecute(result);
			if(result != 1){
			// 展开加载出来的group，并拦截group点击
			for (int i = start; i < mAdapter.getGroupCount(); i++) {
				mListView.expandGroup(i);
			}
			mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent,
						View v, int groupPosition, long id) {
					return true;
				}
			});
		    }else{
		    	mListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(
							ExpandableListView parent, View v,
							int groupPosition, long id) {
						return false;
					}
				});
		    }
			

		}

	}

	
	/**
	 * Blocking request that cancels the order with this id. On success it sends 557 with the id in
	 * arg1 so the handler drops that order from the list; otherwise it sends 4098. Returns whether
	 * the server reported success.
	 */
	private boolean cancelOrder(int id){
		Boolean success = false;
		try {
			JSONObject paramObj = new JSONObject();
			paramObj.put(
					"secrettoken",
					mApplication.mSharedPreferences.getString("secrettoken",
							null));
			paramObj.put("userId",
					mApplication.mSharedPreferences.getInt("userId", 0));
			paramObj.put("id",id);	
			JSONObject logObj = new JSONObject(paramObj.toString());
			logObj.remove("secrettoken");
			CommonUtils.L(
					TAG,
					"删除订单请求》》》》》》》》》》》》》"
							+ logObj.toString());
			String result = HttpUtils.getHttpString("https://api.album-service.example/website/userOrder/cancle",
					paramObj.toString());
			CommonUtils.L(TAG,"删除订单记录》》》》》》》》》》》》》"+result);
			success = new JSONObject(result).getBoolean("success");
			if(success){
				mHandler.obtainMessage(557, id, 0).sendToTarget();
			}
			else{
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4098);
		}
		return success;
	}
	/**
	 * Runs on the worker thread started by onResume. It shows the loading dialog through 4100 and
	 * fetches the unread orders (id and siteId only) into noReadOrderList. It then sends 4097 so
	 * the handler loads the order page, or 4098 on failure.
	 */
	private void LoadNoReadOrder(){
		mHandler.sendEmptyMessage(4100);
		QueryAlbumListEntity entity = new QueryAlbumListEntity(
				mApplication.mSharedPreferences.getInt("userId", -1),
				mApplication.mSharedPreferences.getString("secrettoken", ""));
		
		try {
			Gson gson = new Gson();
			String params = gson.toJson(entity);
			String result = HttpUtils.getHttpString(
					"https://api.album-service.example/website/noreadorder/list", params);
			CommonUtils.L(TAG,
					"未读定单列表》》》》》》》》》》》》"
							+ result);
			JSONObject object = new JSONObject(result);
			Boolean success = object.getBoolean("success");

			if (success) {
				JSONArray array = object.getJSONArray("records");
				if (array != null) {
					noReadOrderList = new ArrayList<OrderData>();
					noReadOrderList.clear();

					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						OrderData data = new OrderData();
						data.setId(obj.getInt("id"));
						data.setSiteId(obj.getInt("siteId"));
						noReadOrderList.add(data);
					}

				}

				mHandler.sendEmptyMessage(4097);
			} else {
				mHandler.sendEmptyMessage(4098);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4098);
		}
	
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// Loads on the first resume and afterwards only when Constants.REFRESH_ORDER_LIST is set;
		// the flag is cleared so the next resume does not reload again.
		if (!isOnpause || Constants.REFRESH_ORDER_LIST) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					LoadNoReadOrder();
				}
			}).start();
			Constants.REFRESH_ORDER_LIST = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Hides any loading dialog when the screen is left.
			CommonUtils.hideLoadingDialog();
		} catch (Exception e) {
		}
			isOnpause = true;
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Hides any loading dialog a pending load has left open.
		try {
			CommonUtils.hideLoadingDialog();
		} catch (Exception e) {
		}
		mHandler.removeCallbacks(new Runnable() {

			@Override
			public void run() {
			}
		});
	}
}
