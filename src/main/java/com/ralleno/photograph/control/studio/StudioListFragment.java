/*
 * Shows a paged, filterable list of studios with two drop-down popups: one picks an area and then
 * a sub-area, the other picks a sort order. Network calls run on background threads or AsyncTasks
 * and post their results to mHandler, which updates the views on the main thread. The area list
 * loads first, and its success message starts the first studio load. Paging state lives in the
 * fields start, limit, studioCount, code, codetype and type. Every filter, sort or refresh action
 * resets some of these fields and then calls loadStudioData again.
 */
package com.ralleno.photograph.control.studio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.AbScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.NetWorkUtils;
import com.ralleno.photograph.common.widgets.LinearLayoutForListView;
import com.ralleno.photograph.control.BaseApplication;
import com.ralleno.photograph.control.model.AddressItemData;
import com.ralleno.photograph.control.model.AreaData;
import com.ralleno.photograph.control.model.AreaItemData;
import com.ralleno.photograph.control.model.QueryAreaEntity;
import com.ralleno.photograph.control.model.QueryStudioListEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 影楼列表
 * 
 * */
public class StudioListFragment extends Fragment {
	/**
	 * Set in onAttach, which runs before onCreateView, so every view and popup built there can use
	 * it.
	 */
	private Context mContext = null;
	/**
	 * Supplies the shared preferences that hold the user id, token and location sent with every
	 * request.
	 */
	private BaseApplication mApplication = null;
	private String TAG = StudioListFragment.class.getSimpleName();
	
	private View view;
	//listView, PullToRefreshScrollView
	private LinearLayoutForListView mListView;//影楼列表
	private StudioListAdapter mAdapter;//影楼列表的适配器
	/**
	 * Receives one page of results during a pull-from-end load; LoadMoreDataTask.onPostExecute
	 * appends it to mListData.
	 */
	private List<AddressItemData> mListMoreData = new ArrayList<AddressItemData>();//更多的数据
	/**
	 * Backs mAdapter; replaced wholesale on message 8193 and grown on load-more. onDestroy sets it
	 * to null, and later callbacks check for that and return early.
	 */
	private List<AddressItemData> mListData = new ArrayList<AddressItemData>();//影楼数据
	private PullToRefreshScrollView mPullMoreView = null;//ScrollView下拉刷新控件
	
	//Popup,listview
	private View mLeftView;//片区列表的popup布局
	private ListView mFirstListView;//一级listview(区域)
	private ListView mSecondListView;//二级listview(片区)
	private Button mLeftBottomBar;//片区列表下的收起菜单
	private View mRightView;//智能排序的popup布局
	private ListView mRightListView;//智能排序的listview
	private Button mRightBottomBar;//智能排序下的收起菜单
	private Button mNoneBtn;//影楼列表为空时，显示的按钮
	
	//按钮,图片
	private LinearLayout mLeftSortLayout;//片区排序按钮
	private ImageView mLeftSortIcon;//片区排序icon
	private ImageView mLeftSortDrop;//片区排序dropdown
	private TextView mLeftSortTV;//片区排序文本
	private LinearLayout mRightSortLayout;//智能排序按钮
	private TextView mRightSortTV;//智能排序文本
	private ImageView mRightSortIcon;//智能排序icon
	private ImageView mRightSortDrop;//智能排序dropdown
	private ImageView mPopupLine;//List上方的弹窗线
	
	private PopupWindow mLeftPopup, mRightPopup;
	private List<AreaData> mFirstList = new ArrayList<AreaData>();//区域List
	/**
	 * Never read or written in this code except when onDestroy sets it to null.
	 */
	private List<AreaData> mAllList = new ArrayList<AreaData>();//全部List
	private StudioFirstSortAdapter mFirstAdapter;//一级适配器(区域)
	private StudioSecondSortAdapter mSecondAdapter;//二级适配器（片区）
	private StudioSortSmartAdapter mRightAdapter;//智能排序适配器
	private LayoutInflater viewInflater;
	private Handler mHandler;
	
	/**
	 * Page size sent to the server. calculate may shrink it for the last page, and every reset
	 * path sets it back to 10.
	 */
	private int limit = 10;//每次取10家影楼
	/**
	 * Offset of the first studio requested; 0 for a fresh load, and the current adapter count when
	 * loading more.
	 */
	private int start = 0;
	/**
	 * Total number of matching studios, taken from totalCount on each successful response. It
	 * decides whether pull-from-end stays enabled.
	 */
	private int studioCount;
	/**
	 * Index in mFirstList of the area chosen in the first list, -1 until one is chosen; the second
	 * list's click handler reads its roads through it.
	 */
	private int codePosition = -1;
	/**
	 * True while a pull-from-start refresh runs, so message 8193 clears the old child views before
	 * rebinding; cleared again there or on failure.
	 */
	private boolean ispullrefresh = false;
	/**
	 * True during a pull-from-end load; it stops loadStudioData from posting 8193, because
	 * LoadMoreDataTask appends the page itself.
	 */
	private boolean isLoadMoreStudio = false;
	/**
	 * Controls the loading dialog in loadStudioData. Message 4097 sets it to false so the first
	 * studio load does not open a second dialog, since loadLeftData already showed one; each
	 * successful load sets it back to true.
	 */
	private boolean isfirstload=true;

	private int type = 1;//排序规则,1智能排序 2等级排序 3套系排序
	private int code = 10942;// 地域，片区编号，默认全部 （10942）
	/**
	 * The reset paths for the whole city and for sorting set this to 0.
	 */
	private int codetype;// 1表示全部， 2表示片区

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created with no Looper argument, so it handles messages on the thread running
		// onCreateView, the main thread. It must exist before LoadFirstAreaDataTask starts,
		// because that task posts to it.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				// Sent before a network call to show the loading dialog; any exception while
				// showing it is swallowed.
				case 4100:
					try{
						CommonUtils.showloadingDialog(mContext, "加载中...");
					}catch(Exception e){
					}
					break;
				// The area list loaded. The first-level adapter is bound only when the list has
				// entries, then the first studio page is fetched off the main thread.
				case 4097:
					isfirstload=false;
					if (mFirstList != null && mFirstList.size()!=0) {
						mFirstAdapter = new StudioFirstSortAdapter(mFirstList, mContext);
						mFirstListView.setAdapter(mFirstAdapter);
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							loadStudioData(new ArrayList<AddressItemData>());
						}
					}).start();
					break;
				// A full studio page arrived in msg.obj. An empty page shows mNoneBtn and hides
				// the scroll view; otherwise the adapter is created once, or refilled on later
				// pages.
				case 8193:	
					CommonUtils.hideLoadingDialog();	
					if (mListData == null) {
						return;
					}
					mListData.clear();
					mListData.addAll((List<AddressItemData>) msg.obj);
					if (mListData.size()==0) {
						mNoneBtn.setVisibility(View.VISIBLE);
						mPullMoreView.setVisibility(View.GONE);
					}else{
						mNoneBtn.setVisibility(View.GONE);
						mPullMoreView.setVisibility(View.VISIBLE);
						if(mAdapter==null){
							mAdapter = new StudioListAdapter(true, mListData, mContext);
						}else{
							mAdapter.initData(mListData);
							mAdapter.notifyDataSetChanged();
						}
						// 处理下拉的各种状态
						if(mAdapter.getCount() < studioCount){
							mPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
						}else{
							mPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						if(ispullrefresh){
							// A pull refresh replaces the data, so the old rows must be removed
							// before setAdapter rebuilds them; otherwise they would stay on
							// screen.
							mListView.removeAllViews();
							ispullrefresh=false;
						}
						mListView.setAdapter(mAdapter);
						mListView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
							@Override
							public void onItemClicked(View v, Object obj, int position) {
								// Reads from mListData by position, so the clicked row maps to the
								// current data, including rows appended by load-more.
								mContext.startActivity(new Intent(mContext, StudioDetailActivity.class)
										.putExtra("isCollect", mListData.get(position).getIsCollect())
										.putExtra("name", mListData.get(position).getCompany())
										.putExtra("studioId", mListData.get(position).getId())
										.putExtra("logo", mListData.get(position).getLogo()));
								CommonUtils.L(TAG, "logo>>>>>>>>" + mListData.get(position).getLogo());
							}
						});
						mPullMoreView.setScrollingWhileRefreshingEnabled(true);
						mPullMoreView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AbScrollView>() {
							@Override
							public void onRefresh(PullToRefreshBase<AbScrollView> refreshView) {
								String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
								// The task checks the current pull direction to decide whether to
								// refresh from the start or append the next page.
								new LoadMoreDataTask().execute();
							}
						});	
					}
					break;
				// Request failed or the response said success was false. The existing data is
				// rebound unchanged, the dialog is hidden and a toast is shown.
				case 4098:
					if (mAdapter != null) {
						mAdapter.initData(mListData);
						mAdapter.notifyDataSetChanged();
					}
					CommonUtils.hideLoadingDialog();
					CommonUtils.showToast(mContext, "数据加载失败");
					break;
				}
			}
		};
		// The container is not passed to inflate, so the root view gets no layout params from the
		// fragment's parent.
		view = inflater.inflate(R.layout.studio_show_of_list, null);
		//listview
		mNoneBtn = (Button) view.findViewById(R.id.studio_list_none_btn);//影楼列表为空，显示的按钮
		mListView = (LinearLayoutForListView) view.findViewById(R.id.studio_list_listview);//影楼列表
		mPullMoreView = (PullToRefreshScrollView) view.findViewById(R.id.pull_torefresh_scrollview);//下拉
		
		//popup,按钮，图片，文本
		mPopupLine=(ImageView) view.findViewById(R.id.studio_list_popup_line);//popup弹窗线
		mLeftSortLayout = (LinearLayout) view.findViewById(R.id.studio_list_sort_area_layout);//片区排序按钮
		mLeftSortIcon = (ImageView) view.findViewById(R.id.studio_list_sort_area_icon);//片区排序icon
		mLeftSortDrop = (ImageView) view.findViewById(R.id.studio_list_sort_area_drop);//片区排序dropdown
		mLeftSortTV = (TextView) view.findViewById(R.id.studio_list_sort_area_text);//片区排序文本
		mRightSortLayout = (LinearLayout) view.findViewById(R.id.studio_list_sort_smart_layout);//智能排序按钮
		mRightSortTV = (TextView) view.findViewById(R.id.studio_list_sort_smart_text);//智能排序
		mRightSortIcon = (ImageView) view.findViewById(R.id.studio_list_sort_smart_icon);//智能排序icon
		mRightSortDrop = (ImageView) view.findViewById(R.id.studio_list_sort_smart_drop);//智能排序dropdown

		// popupwindow
		// 区域、片区分类layout
		viewInflater = LayoutInflater.from(mContext);
		mLeftView = viewInflater.inflate(R.layout.studio_list_popup_listview, null);//区域、片区 layout
		mFirstListView = (ListView) mLeftView.findViewById(R.id.studio_list_first_listview);//一级listview(区域)
		mSecondListView = (ListView) mLeftView.findViewById(R.id.studio_list_second_listview);//二级listview(片区)
		mLeftBottomBar = (Button) mLeftView.findViewById(R.id.studio_list_popup_bottom_bar);//片区排序下的收起菜单按钮

		mRightView = inflater.inflate(R.layout.studio_list_popup_smart_listview, null);//智能排序layout
		mRightListView = (ListView) mRightView.findViewById(R.id.studio_list_smart_listview);//智能排序listview
		mRightBottomBar = (Button) mRightView.findViewById(R.id.studio_list_popup_bottom_bar);//智能排序下的收起菜单
		
		// The area list must load before the first studio page; its success message 4097 starts
		// that page.
		new LoadFirstAreaDataTask().execute(10942);
		// Both popups wrap views inflated above, so they must be built after those views exist.
		initLeftPopup();
		initRightPopup();
		initEvent();
		return view;
	}

	private void initLeftPopup() {
		// Fixed at half the screen height, so long area lists scroll inside the popup.
		mLeftPopup = new PopupWindow(mLeftView, ViewGroup.LayoutParams.WRAP_CONTENT, Constants.SCREEN_HEIGHT / 2);
		mLeftPopup.setAnimationStyle(R.style.popdown_Animation);
		// A background drawable is set together with outside-touchable so that a tap outside the
		// popup can dismiss it.
		mLeftPopup.setBackgroundDrawable(new BitmapDrawable());
		mLeftPopup.setOutsideTouchable(true);
		mLeftPopup.update();
		mLeftPopup.setTouchable(true);
		mLeftPopup.setFocusable(true);
	}

	private void initRightPopup() {
		mRightAdapter = new StudioSortSmartAdapter(getSmartData(), mContext);
		mRightListView.setAdapter(mRightAdapter);
		mRightPopup = new PopupWindow(mRightView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mRightPopup.setAnimationStyle(R.style.popdown_Animation);
		mRightPopup.setBackgroundDrawable(new BitmapDrawable());
		mRightPopup.setOutsideTouchable(true);
		mRightPopup.update();
		mRightPopup.setTouchable(true);
		mRightPopup.setFocusable(true);
	}

	/**
	 * Built again on each call. The item order must match the sort codes: index 0 sends type 1,
	 * index 1 sends type 2, index 2 sends type 3.
	 */
	private List<String> getSmartData() {
		List<String> list = new ArrayList<String>();
		list.add("智能排序");
		list.add("等级排序");
		list.add("套系排序");
		return list;
	}

	private void initEvent() {
		// Highlights the area button, resets the sort button, and opens the area popup only when
		// it is closed and the network is reachable.
		mLeftSortLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRightSortIcon.setImageResource(R.drawable.studio_list_sort_smart_normal);
				mRightSortDrop.setImageResource(R.drawable.studio_list_drop_normal);
				mRightSortTV.setTextColor(mContext.getResources().getColor(R.color.studio_list_smart_text_color));

				mLeftSortIcon.setImageResource(R.drawable.studio_list_sort_area_press);
				mLeftSortDrop.setImageResource(R.drawable.studio_list_drop_pressed);
				mLeftSortTV.setTextColor(mContext.getResources().getColor(R.color.studio_tabhost_selected_color));
				if (!mLeftPopup.isShowing() && NetWorkUtils.isNetworkAvailable(mContext)) {
					mLeftPopup.showAsDropDown(mPopupLine, 0, 0);
				}
			}
		});
		// 智能排序
		mRightSortLayout.setOnClickListener(new View.OnClickListener() {
			// Mirror of the area button; this one opens its popup without checking the network.
			@Override
			public void onClick(View v) {
				mRightSortIcon.setImageResource(R.drawable.studio_list_sort_smart_press);
				mRightSortDrop.setImageResource(R.drawable.studio_list_drop_pressed);
				mRightSortTV.setTextColor(mContext.getResources().getColor(R.color.studio_tabhost_selected_color));

				mLeftSortIcon.setImageResource(R.drawable.studio_list_sort_area_normal);
				mLeftSortDrop.setImageResource(R.drawable.studio_list_drop_normal);
				mLeftSortTV.setTextColor(mContext.getResources().getColor(R.color.studio_list_smart_text_color));
				if (!mRightPopup.isShowing()) {
					mRightPopup.showAsDropDown(mPopupLine, 0, 0);
				}
			}
		});
		mFirstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position 0 is the "全城" entry that loadLeftData inserts first. Choosing it clears
				// the area filter and the sort order and reloads page one right away.
				if (position == 0) {
					isLoadMoreStudio=false;
					mLeftPopup.dismiss();
					mLeftSortTV.setText("全城");
					limit = 10;
					start = 0;
					code = 10942;// 地域，片区编号
					codetype = 0;
					type=1;
					mListView.removeAllViews();
					new Thread(new Runnable() {
						@Override
						public void run() {
							loadStudioData(new ArrayList<AddressItemData>());
						}
					}).start();
				} else {
					// Any other area only highlights itself and fills the second list with its
					// roads; nothing loads until a road is picked.
					mFirstAdapter.setIndex(position);
					mFirstAdapter.notifyDataSetChanged();
					code = 10942;
					type=1;
					codePosition = position;					
					if (mSecondAdapter == null) {
						mSecondAdapter = new StudioSecondSortAdapter(mFirstList.get(position).getRoads(), mContext);
					} else {
						mSecondAdapter.initList(mFirstList.get(position).getRoads());
						mSecondAdapter.notifyDataSetChanged();
					}
					mSecondListView.setAdapter(mSecondAdapter);
				}
			}
		});
		// Relies on codePosition, which a click in the first list sets, to find the selected
		// area's roads.
		mSecondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				isLoadMoreStudio=false;
				mLeftPopup.dismiss();
				mLeftSortTV.setText(mFirstList.get(codePosition).getName());
				type=1;
				// Default: filter by the picked road's own code.
				code = mFirstList.get(codePosition).getRoads().get(position).getRoadcode();
				mListView.removeAllViews();
				//全部的时候
				if (position == 0) {
					start=0;
					limit=10;
					codetype=1;
					code=mFirstList.get(codePosition).getId();
					new Thread(new Runnable() {
						@Override
						public void run() {
							loadStudioData(new ArrayList<AddressItemData>());
						}
					}).start();
				} else {
					start=0;
					limit=10;
					codetype=2;
					new Thread(new Runnable() {
						@Override
						public void run() {
							loadStudioData(new ArrayList<AddressItemData>());
						}
					}).start();
				}
			}
		});
		mLeftBottomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLeftPopup.dismiss();
			}
		});

		mRightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Picking a sort order also resets code to 10942 and codetype to 0, so any area
				// filter is dropped when the sort changes.
				mRightAdapter.setIndex(position);
				mRightAdapter.notifyDataSetChanged();
				mRightPopup.dismiss();
				mRightSortTV.setText(getSmartData().get(position));
				limit = 10;
				start = 0;
				code = 10942;// 地域，片区编号
				codetype = 0;
				// Converts the zero-based position to the one-based sort code.
				type=position+1;
				mListView.removeAllViews();
				new Thread(new Runnable() {
					@Override
					public void run() {
						isLoadMoreStudio=false;
						loadStudioData(new ArrayList<AddressItemData>());
					}
				}).start();
			}
		});
		mRightBottomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRightPopup.dismiss();
			}
		});
	}
	/**
	 * Runs on the AsyncTask's background thread because HttpUtils.getHttpString is called here
	 * directly. It reports the result only through messages 4097 and 4098.
	 */
	private void loadLeftData(int code) {
		mFirstList.clear();
		//显示进度条
		mHandler.sendEmptyMessage(4100);
		QueryAreaEntity mQueryAreaEntity =new QueryAreaEntity(mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null),code);
		Gson gson = new Gson();
		String value = gson.toJson(mQueryAreaEntity);
		String str = HttpUtils.getHttpString("https://api.example/website/area/list",value);
		CommonUtils.L(TAG,str);
		// onDestroy may set the list to null while the request is running; this returns so the
		// results are not added to it.
		if (mFirstList == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(str);
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				String records = jsonObject.getString("records");
				Type type = new TypeToken<List<AreaData>>() {
				}.getType();
				List<AreaData> listVo = gson.fromJson(records, type);
				List<AreaItemData> mList = new ArrayList<AreaItemData>();
				// Builds a synthetic first entry with id 10942 named "全城". The first list's click
				// handler treats position 0 as this entry.
				AreaData iData = new AreaData();
				// A single "全部" item is inserted at index 0 of every area's roads. All areas share
				// this one instance, and the second list treats index 0 as "the whole area".
				AreaItemData itemData = new AreaItemData();			
				itemData.setRoad("全部");
				iData.setId(10942);
				iData.setName("全城");
				mFirstList.add(iData);
				if (null != listVo && listVo.size()!=0) {
					for (int i = 0; i < listVo.size(); i++) {
						AreaData mData = listVo.get(i);
						List<AreaItemData> mlist=mData.getRoads();
						mlist.add(0, itemData);
						AreaData data=new AreaData();
						data.setId(mData.getId());					
						data.setName(mData.getName());
						data.setRoads(mlist);
						mFirstList.add(data);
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
	/**
	 * Called off the main thread; it fills the given list in place. Ordinary loads send that list
	 * with message 8193. Load-more passes mListMoreData and leaves the merge to LoadMoreDataTask.
	 */
	private void loadStudioData(List<AddressItemData> listData) {
		listData.clear();
		// The dialog appears only for filter or sort reloads. It is skipped for load-more, pull
		// refresh and the first load, which already shows a dialog.
		if (!isLoadMoreStudio&&ispullrefresh==false&&isfirstload) {
			mHandler.sendEmptyMessage(4100);
		}
		QueryStudioListEntity mStudioListEntity=new QueryStudioListEntity(mApplication.mSharedPreferences.getInt("userId", 0), 
				mApplication.mSharedPreferences.getString("secrettoken", null),
				code, type, limit, start, 
				mApplication.mSharedPreferences.getString("mylat", null), 
				mApplication.mSharedPreferences.getString("mylon", null), codetype);
		Gson gson = new Gson();
		String value = gson.toJson(mStudioListEntity);
		String str = HttpUtils.getHttpString("https://api.example/website/studio/list",value);
		CommonUtils.L(TAG,str);
		try {
			JSONObject jsonObject = new JSONObject(str);
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				studioCount = jsonObject.getInt("totalCount");
				String records = jsonObject.getString("records");
				Type type = new TypeToken<List<AddressItemData>>() {
				}.getType();
				List<AddressItemData> listVo = gson.fromJson(records, type);
				if (null != listVo && listVo.size()!=0) {
					// Each record is copied field by field into a new object, so only the listed
					// fields reach the adapter.
					for (int i = 0; i < listVo.size(); i++) {
						AddressItemData mData = listVo.get(i);
						AddressItemData iData = new AddressItemData();
						iData.setId(mData.getId());
						iData.setCompany(mData.getCompany());
						iData.setLogo(mData.getLogo());
						iData.setLat(mData.getLat());
						iData.setLon(mData.getLon());
						iData.setIsCollect(mData.getIsCollect());
						iData.setAddress(mData.getAddress());
						iData.setStar(mData.getStar());
						iData.setDistance(mData.getDistance());
						iData.setSeriesContent(mData.getSeriesContent());
						iData.setThumbnail(mData.getThumbnail());
						listData.add(iData);
					}
				}
				if(!isLoadMoreStudio){
					mHandler.obtainMessage(8193, listData).sendToTarget();
				}
				// From now on, ordinary reloads show the loading dialog again.
				isfirstload=true;
			} else {
				// Clears the flag here because message 8193 will not arrive to clear it.
				ispullrefresh=false;
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ispullrefresh=false;
			mHandler.sendEmptyMessage(4098);
		}
	}
	/**
	 * Only purpose is to run loadLeftData off the main thread with the area code it is given.
	 */
	private class LoadFirstAreaDataTask extends
			AsyncTask<Integer, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Integer... code) {
			loadLeftData(code[0]);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
		}
	}
	
	/**
	 * 页面下拉刷新
	 */
	private class LoadMoreDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// The direction the user pulled decides the action: from the start reloads page one
			// through message 8193; from the end fetches the next page into a fresh mListMoreData.
			if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				isLoadMoreStudio=false;
				ispullrefresh=true;
				start=0;
				limit=10;
				loadStudioData(new ArrayList<AddressItemData>());
			} else if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {	
				isLoadMoreStudio=true;
				calculate();
				loadStudioData(mListMoreData = new ArrayList<AddressItemData>());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// onDestroy may already have set the list to null, so the task stops here.
			if (mListData == null) {
				return;
			}
			// Appends the fetched page, then addMoreViews adds rows for the new adapter items
			// without rebuilding the existing ones.
			if(isLoadMoreStudio){
				mListData.addAll(mListMoreData);
				mAdapter.notifyDataSetChanged();
				CommonUtils.L(TAG, "mAdapterCount+====="+mAdapter.getCount());
				mListView.addMoreViews();
				mListView.invalidate();
			}
			// Once every studio is shown, pull-from-end is turned off. If the user was pulling
			// from the end, a toast reports that everything has loaded.
			if (studioCount<=mAdapter.getCount()) {
				if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					CommonUtils.showToast(mContext, "数据全部加载完毕");
					mPullMoreView.onRefreshComplete();
				}								
				mPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			else{
				mPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mPullMoreView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	/**
	 * Sets the next page to start at the current item count. Only the last page shrinks limit to
	 * what remains: with studioCount 25, 20 items shown and limit 10, start becomes 20 and limit
	 * 5. With 10 shown, 10 + 10 < 25, so only start changes, to 10.
	 */
	private void calculate(){
		int current = mAdapter.getCount();
		if (limit + current < studioCount) {
			start=current;
		} else {
			start=current;
			limit=studioCount-current;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		mApplication = (BaseApplication) activity.getApplication();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each list is set to null so that any late background result or callback checks for it
		// and returns early.
		mListData = null;
		mListMoreData = null;
		mFirstList = null;
		mAllList = null;
	}
}
