/*
 * Shows a paged list of platform cloud albums fetched from the server, which the user can sort in
 * three orders or filter by six labels. Each load runs loadData (sort mode) or loadDataOfLabel
 * (label mode) on a new background thread, and that thread posts the parsed rows to mHandler. On
 * the main thread, the handler replaces listData with a first page (4097) or appends a further
 * page (PULL_MORE_SUCCESS), then updates the XListView and StaggeredAdapter. The shared fields
 * start, limit, sortType and labelId, and the flags isLoadLabelMore and isLoadTypeMore, decide
 * which request a pull-to-load-more sends and which message a load posts. Picking a sort row or a
 * label tab resets start to 0 before reloading, so the new list begins at offset zero.
 */
package com.ralleno.photograph.control.cloudalbum;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.common.widgets.pla.ImageFetcher;
import com.ralleno.photograph.common.widgets.pla.ScaleImageView;
import com.ralleno.photograph.common.widgets.pla.XListView;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.LabelItemData;
import com.ralleno.photograph.control.model.PlatformListData;
import com.ralleno.photograph.control.model.QueryAlbumEntity;
import com.ralleno.photograph.control.model.QueryLabelAlbumEntity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the back button, the sort button, the three popup sort rows and the
 * six label tabs, dispatching on view id in onClick. The activity also handles the XListView
 * load-more callback.
 */
public class PlatformAlbumActivity extends BaseActivity implements
		XListView.IXListViewListener ,View.OnClickListener {

	private String TAG = PlatformAlbumActivity.class
			.getSimpleName();

	/**
	 * Messages with this code carry a detached copy of one further page in obj, and the handler
	 * appends it to listData instead of replacing the list.
	 */
	private final int PULL_MORE_SUCCESS = 0x16;// 上拉加载更多数据
	private XListView mXListView = null;
	private StaggeredAdapter mAdapter = null;
	private ImageFetcher mImageFetcher;
	/**
	 * Page size sent with every request, so each load asks the server for at most 15 rows.
	 */
	private int limit = 15;
	/**
	 * Offset of the first row to request. onLoadMore sets it to the adapter's row count; after a
	 * first page of 15 rows it becomes 15, and the next request asks for rows 15 to 29.
	 */
	private int start = 0;
	/**
	 * The list the adapter displays. It is changed only inside the handler, so it is only modified
	 * on the main thread.
	 */
	private List<PlatformListData> listData = new ArrayList<>();
	/**
	 * Scratch buffer that load-more threads refill. The handler receives a copy of it, so the next
	 * load can clear the buffer without touching rows already shown.
	 */
	private List<PlatformListData> listDataMore = new ArrayList<>();
	
	private ImageButton mSortBtn ;
	private LinearLayout mBackLayout;
	private RelativeLayout mTopLayout;
	private View mPopupView;
	private PopupWindow mPopupWindow = null;
	
	private int sortAlbumCount = 0;
	private LinearLayout mTimeLayout;
	private ImageView mTimeIV;
	private TextView mTimeTV;
	private LinearLayout mHotLayout;
	private ImageView mHotIV;
	private TextView mHotTV;

	private LinearLayout mAgreeLayout;
	private ImageView mAgreeIV;
	private TextView mAgreeTV;
	
	private int sortType = 3; //默认按发布时间排序
	
	/**
	 * Total row count the server reports for the current label. onLoadMore compares it with start
	 * to stop label paging.
	 */
	private int labelAlbumCount  = 0;
	private LinearLayout mWeddingLabel;
	private LinearLayout mChildLabel;
	private LinearLayout mPortraitLabel;
	private LinearLayout mAdLabel;
	private LinearLayout mFamilyLabel;
	private LinearLayout mRecordLabel;
	/**
	 * Becomes true once the first page of a label has been posted. After that, onLoadMore pages
	 * through the label, and loadDataOfLabel stops sending 4097.
	 */
	private boolean isLoadLabelMore = false;
	/**
	 * Stays -1 until a label tab is clicked. It is then one of 1, 2, 8, 12, 13 or 14, set in
	 * onClick.
	 */
	private int labelId = -1;
	/**
	 * Set by a sort-mode load-more so that loadData skips its 4097 message; the caller then posts
	 * the rows as PULL_MORE_SUCCESS. Picking any sort row resets it to false.
	 */
	private boolean isLoadTypeMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platform_album);
		// Built before the first loading thread starts further down, because that thread posts to
		// it straight away. handleMessage runs on the main thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case PULL_MORE_SUCCESS:
					listData.addAll((List<PlatformListData>) msg.obj);
					mXListView.stopLoadMore();
					// start still holds the old row count here, so the selection moves to the
					// first appended row. For example, with 15 rows shown and 15 appended, it
					// moves to position 15.
					mXListView.setSelection(start);
					mAdapter.initData(listData);
					// The adapter holds the listData reference itself, so the page appended here
					// on the main thread appears once it is told the data changed.
					mAdapter.notifyDataSetChanged();
					break;
				
				// Replaces the whole list with a first page. A new ImageFetcher is made before
				// setAdapter, because getView calls mImageFetcher as soon as the list lays out its
				// rows.
				case 4097:
					CommonUtils.hideLoadingDialog();
					CommonUtils.L(TAG, "load data success");
					listData.clear();
					listData.addAll((List<PlatformListData>) msg.obj);
					if (mAdapter == null) {
						mAdapter = new StaggeredAdapter(listData);
					} else {
						mAdapter.initData(listData);
					}
					mImageFetcher = new ImageFetcher(PlatformAlbumActivity.this, 100);
					mImageFetcher.setLoadingImage(R.drawable.studio_image_default);
					mImageFetcher.setExitTasksEarly(false);
					mXListView.setAdapter(mAdapter);
					break;
				case 4098:
					CommonUtils.L(TAG, "LOAD_DATA_FAILURE");
					break;
				// Posted when the server reports failure or the response fails to parse. It closes
				// the loading dialog and shows a network error toast.
				case 4105:
					CommonUtils.hideLoadingDialog();
					CommonUtils.showToast(PlatformAlbumActivity.this, "网络异常，请检查网络");
					break;
				// Shows the loading dialog; the background threads post this code before they
				// start a request.
				case 4100:
					try {
						CommonUtils.showloadingDialog(PlatformAlbumActivity.this, "正在加载中...");
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			}
		};
		
		mXListView = (XListView) findViewById(R.id.list);
		mSortBtn = (ImageButton) findViewById(R.id.platform_album_sort_btn);
		mBackLayout = (LinearLayout) findViewById(R.id.common_back_layout);
		mTopLayout = (RelativeLayout) findViewById(R.id.common_top_layout);
		
		mPopupView = View.inflate(this, R.layout.platform_album_popup, null);
		mTimeLayout = (LinearLayout) mPopupView.findViewById(R.id.platform_album_popup_time_layout);
		mTimeIV = (ImageView) mPopupView.findViewById(R.id.platform_album_popup_time_icon);
		mTimeTV = (TextView) mPopupView.findViewById(R.id.platform_album_popup_time_text);
		mHotLayout = (LinearLayout) mPopupView.findViewById(R.id.platform_album_popup_hot_layout);
		mHotIV = (ImageView) mPopupView.findViewById(R.id.platform_album_popup_hot_icon);
		mHotTV = (TextView) mPopupView.findViewById(R.id.platform_album_popup_hot_text);
		mAgreeLayout = (LinearLayout) mPopupView.findViewById(R.id.platform_album_popup_agree_layout);
		mAgreeIV = (ImageView) mPopupView.findViewById(R.id.platform_album_popup_agree_icon);
		mAgreeTV = (TextView) mPopupView.findViewById(R.id.platform_album_popup_agree_text);
		
		mWeddingLabel = (LinearLayout) findViewById(R.id.platform_listview_wedding);
		mChildLabel = (LinearLayout) findViewById(R.id.platform_listview_child);
		mPortraitLabel = (LinearLayout) findViewById(R.id.platform_listview_portrait);
		mAdLabel = (LinearLayout) findViewById(R.id.platform_listview_ad);
		mFamilyLabel = (LinearLayout) findViewById(R.id.platform_listview_family);
		mRecordLabel = (LinearLayout) findViewById(R.id.platform_listview_record);
		
		// Only pull-up load-more is enabled, which matches the empty onRefresh.
		mXListView.setPullLoadEnable(true);
		mXListView.setPullRefreshEnable(false);
		mXListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// The first load runs off the main thread because HttpUtils makes a blocking network call.
		// It uses the defaults start 0 and sortType 3.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				mHandler.sendEmptyMessage(4100);
				loadData(new ArrayList<PlatformListData>());

			}

		}).start();
		

		mXListView.setXListViewListener(this);
		mSortBtn.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
		mTimeLayout.setOnClickListener(this);
		mHotLayout.setOnClickListener(this);
		mAgreeLayout.setOnClickListener(this);
		mWeddingLabel.setOnClickListener(this);
		mChildLabel.setOnClickListener(this);
		mPortraitLabel.setOnClickListener(this);
		mAdLabel.setOnClickListener(this);
		mFamilyLabel.setOnClickListener(this);
		mRecordLabel.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page and session that onResume started.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtils.L(TAG, "onDestroy.");
	}

	/**
	 * Reads rows directly from the list passed to its constructor. The 4097 case builds it from
	 * listData, so rows appended to listData appear once the data set is reported as changed.
	 */
	public class StaggeredAdapter extends BaseAdapter {

		private List<PlatformListData> mInfos;

		public StaggeredAdapter(List<PlatformListData> mInfos) {
			this.mInfos = mInfos;
		}

		public void initData(List<PlatformListData> listData) {
			List<PlatformListData> data = mInfos;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final PlatformListData duitangInfo = mInfos.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.platform_listview_item, null);
				holder.cover = (ScaleImageView) convertView.findViewById(R.id.platform_listview_cover);
				holder.lable =  (ImageView) convertView.findViewById(R.id.platform_listview_lable);
				holder.name =  (TextView) convertView.findViewById(R.id.platform_listview_name);
				holder.agree =  (TextView) convertView.findViewById(R.id.platform_listview_agree);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText(duitangInfo.getName());

			// A non-blank cover URL loads through the shared ImageFetcher. A blank cover falls
			// back to the default drawable, stretched with FIT_XY.
			if (!StringUtils.isBlank(duitangInfo.getCover())) {
				
				mImageFetcher.loadImage(duitangInfo.getCover(), holder.cover);
				
			} else {
				
				holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.cover.setImageResource(R.drawable.studio_image_default);
				
			}
			
			// The icon follows the first label's id, using the same six ids the label tabs set in
			// onClick. Any other id leaves the ImageView as it was, and a row with no labels gets
			// the record icon.
			if (duitangInfo.getLabel() != null && duitangInfo.getLabel().size() != 0) {
				
				switch (duitangInfo.getLabel().get(0).getId()) {
				case 1:
					holder.lable.setImageResource(R.drawable.myalbum_weddingicon);
					break;
				case 2:
					holder.lable.setImageResource(R.drawable.myalbum_childicon);
					break;
				case 8:
					holder.lable.setImageResource(R.drawable.myalbum_describeicon);
					break;
				case 12:
					holder.lable.setImageResource(R.drawable.myalbum_advicon);
					break;
				case 13:
					holder.lable.setImageResource(R.drawable.myalbum_familyicon);
					break;
				case 14:
					holder.lable.setImageResource(R.drawable.myalbum_recordicon);
					break;
				}
			} else {
				holder.lable.setImageResource(R.drawable.myalbum_recordicon);
			}
			
			holder.name.setText(duitangInfo.getName());
			holder.agree.setText(duitangInfo.getAgreenum()+ "");
			
			// The listener is set again on every getView call so it captures this row's data when
			// the view is recycled. It opens the detail screen with the album name and cloud album
			// id as extras.
			holder.cover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					context.startActivity(new Intent(context, PlatformAlbumDetailActivity.class)
					.putExtra("name", duitangInfo.getName())
					.putExtra("id", duitangInfo.getCloudalbumId()));
				}
			});
			
			return convertView;
		}

		class ViewHolder {
			ScaleImageView cover;
			ImageView lable;
			TextView name;
			TextView agree;
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		
		if (isLoadLabelMore) {
			
			start = mAdapter.getCount();
			
			// Stops when every label row is already shown. For example, a total of 20 with 20 rows
			// loaded shows the toast and disables pull-load until the next click.
			if (labelAlbumCount <= start) {
				CommonUtils.showToast(PlatformAlbumActivity.this, "数据全部加载完毕");
				mXListView.setPullLoadEnable(false);
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {

						// isLoadLabelMore is already true here, so loadDataOfLabel fills
						// listDataMore without posting 4097. The copy is then posted for
						// appending.
						loadDataOfLabel(listDataMore, labelId);
						mHandler.obtainMessage(PULL_MORE_SUCCESS, new ArrayList<PlatformListData>(listDataMore)).sendToTarget();
					}

				}).start();
				
			}
			
		} else {
			
			// Set before the thread starts so that loadData skips its 4097 message and this thread
			// posts the page as PULL_MORE_SUCCESS.
			isLoadTypeMore = true;
			
			start = mAdapter.getCount();
			
			new Thread(new Runnable() {

				@Override
				public void run() {

					loadData(listDataMore);
					mHandler.obtainMessage(PULL_MORE_SUCCESS, new ArrayList<PlatformListData>(listDataMore)).sendToTarget();
				}

			}).start();
			
		}

	}
	
	/**
	 * True only while a sort-mode HTTP call is in flight. A loadData call made during that time
	 * does nothing and leaves its list untouched.
	 */
	private boolean isloading = false;
	
	public void loadData(List<PlatformListData> mListData) {

		try {
			if (!isloading) {
				// The adapter never holds this list: the handler moves its rows into listData on
				// the main thread.
				mListData.clear();
				// The request body holds the user id (0 if none is stored), the stored token,
				// sortType, start and limit, serialized to JSON by Gson.
				QueryAlbumEntity entity = new QueryAlbumEntity(mApplication.mSharedPreferences.getInt("userId", 0), 
						mApplication.mSharedPreferences.getString("secrettoken", null), 
						sortType, start, limit);
				Gson gson = new Gson();
				String params = gson.toJson(entity);
				
				isloading = true;
				// A blocking network call. Every caller of loadData runs it on a background
				// thread.
				String result = HttpUtils.getHttpString("https://api.cloud-photos.example/website/platcloudalbum/list", params);
				isloading = false;
				CommonUtils.L(TAG, result);
				
				JSONObject object = new JSONObject(result);
				// A missing success or records key throws JSONException, which leads to the same
				// 4105 message as success false.
				Boolean success = object.getBoolean("success");
				
				if (success) {
					
					String recordStr = object.getString("records");
					sortAlbumCount = object.getInt("totalCount");
					
					Type listType = new TypeToken<List<PlatformListData>>() {}.getType();
					List<PlatformListData> listVo = gson.fromJson(recordStr, listType);
					// Copies the listed fields into fresh objects. An empty or null records array
					// leaves the list empty, and a first-page load still posts that empty list,
					// which clears the screen.
					if (listVo != null && listVo.size() != 0) {
						for (int i = 0; i < listVo.size(); i++) {
							PlatformListData n = listVo.get(i);
							PlatformListData mData = new PlatformListData();
							mData.setCover(n.getCover());
							mData.setName(n.getName());
							mData.setLablename(n.getLablename());
							mData.setCloudalbumId(n.getCloudalbumId());
							mData.setAgreenum(n.getAgreenum());
							mData.setImagenum(n.getImagenum());
							mData.setLabel(n.getLabel());
							mListData.add(mData);
						}
					}
					// Only a first-page load posts here. In load-more mode, onLoadMore posts the
					// rows itself.
					if(!isLoadTypeMore){
						mHandler.obtainMessage(4097, mListData).sendToTarget();
					}
				} else {
					mHandler.sendEmptyMessage(4105);
				}

			}
			
		} catch (JSONException e) {
			Log.e(TAG, "JSONException is : " + e.toString());
			e.printStackTrace();
			mHandler.sendEmptyMessage(4105);
		}

	}

	@Override
	public void onClick(View v) {

		// Every click turns pull-load back on, undoing the disable onLoadMore applies when a label
		// is fully loaded.
		mXListView.setPullLoadEnable(true);
		
		switch (v.getId()) {
		case R.id.common_back_layout:

			finish();
			
			break;
		case R.id.platform_album_sort_btn:
			
			
			// The popup is created on first use and then reused. Setting it focusable and
			// outside-touchable with a background drawable lets a tap outside it close it.
			if (mPopupWindow == null) {
				mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			}
			
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.showAsDropDown(mTopLayout);
			
			break;
		// Highlights the time row and closes the popup. It then sets sortType 3, resets start,
		// clears the label tabs and sets both flags to false, so the reload posts 4097 and later
		// load-mores page in sort mode.
		case R.id.platform_album_popup_time_layout:
			
			mTimeIV.setImageResource(R.drawable.platform_sort_time_press);
			mHotIV.setImageResource(R.drawable.platform_sort_hot_normal);
			mAgreeIV.setImageResource(R.drawable.platform_sort_agree_normal);
			
			mTimeTV.setTextColor(getResources().getColor(R.color.white));
			mHotTV.setTextColor(getResources().getColor(R.color.gray));
			mAgreeTV.setTextColor(getResources().getColor(R.color.gray));
			
			mPopupWindow.dismiss();
			
			sortType = 3; //按时间排序
			start = 0;
			clearLabelSelection();
			
			isLoadTypeMore = false;
			isLoadLabelMore = false;
			mHandler.sendEmptyMessage(4100);
			
			new Thread(new Runnable() {

				@Override
				public void run() {

					loadData(new ArrayList<PlatformListData>());
				}

			}).start();
			
			break;
		// Same steps as the time row, with sortType 2 and the hot row highlighted.
		case R.id.platform_album_popup_hot_layout:
			
			mTimeIV.setImageResource(R.drawable.platform_sort_time_normal);
			mHotIV.setImageResource(R.drawable.platform_sort_hot_press);
			mAgreeIV.setImageResource(R.drawable.platform_sort_agree_normal);
			
			mTimeTV.setTextColor(getResources().getColor(R.color.gray));
			mHotTV.setTextColor(getResources().getColor(R.color.white));
			mAgreeTV.setTextColor(getResources().getColor(R.color.gray));
			
			mPopupWindow.dismiss();
			
			sortType = 2; //按热度排序
			start = 0;
			clearLabelSelection();
			
			isLoadLabelMore = false;
			isLoadTypeMore = false;
			mHandler.sendEmptyMessage(4100);
			
			new Thread(new Runnable() {

				@Override
				public void run() {

					loadData(new ArrayList<PlatformListData>());
				}

			}).start();
			
			break;
		// Same steps as the time row, with sortType 1 and the agree row highlighted.
		case R.id.platform_album_popup_agree_layout:
			
			mTimeIV.setImageResource(R.drawable.platform_sort_time_normal);
			mHotIV.setImageResource(R.drawable.platform_sort_hot_normal);
			mAgreeIV.setImageResource(R.drawable.platform_sort_agree_press);
			
			mTimeTV.setTextColor(getResources().getColor(R.color.gray));
			mHotTV.setTextColor(getResources().getColor(R.color.gray));
			mAgreeTV.setTextColor(getResources().getColor(R.color.white));
			

			mPopupWindow.dismiss();
			
			sortType = 1; //按赞和排序
			start = 0;
			clearLabelSelection();
			
			isLoadLabelMore = false;
			isLoadTypeMore = false;
			
			mHandler.sendEmptyMessage(4100);
			
			new Thread(new Runnable() {

				@Override
				public void run() {

					loadData(new ArrayList<PlatformListData>());
				}

			}).start();
			
			break;
		// Each label tab marks only itself as selected, stores its id in labelId for later
		// load-mores, and reloads page one for that label.
		case R.id.platform_listview_wedding:
			
			mWeddingLabel.setSelected(true);
			mChildLabel.setSelected(false);
			mPortraitLabel.setSelected(false);
			mAdLabel.setSelected(false);
			mFamilyLabel.setSelected(false);
			mRecordLabel.setSelected(false);
			
			labelId = 1;
			
			loadLabelMethod(labelId);
			
			break;
		case R.id.platform_listview_child:
			
			mWeddingLabel.setSelected(false);
			mChildLabel.setSelected(true);
			mPortraitLabel.setSelected(false);
			mAdLabel.setSelected(false);
			mFamilyLabel.setSelected(false);
			mRecordLabel.setSelected(false);
			
			labelId = 2;
			
			loadLabelMethod(labelId);
			
			break;
		case R.id.platform_listview_portrait:
			
			mWeddingLabel.setSelected(false);
			mChildLabel.setSelected(false);
			mPortraitLabel.setSelected(true);
			mAdLabel.setSelected(false);
			mFamilyLabel.setSelected(false);
			mRecordLabel.setSelected(false);
			
			labelId = 8;
			
			loadLabelMethod(labelId);
			
			break;
		case R.id.platform_listview_ad:
			
			mWeddingLabel.setSelected(false);
			mChildLabel.setSelected(false);
			mPortraitLabel.setSelected(false);
			mAdLabel.setSelected(true);
			mFamilyLabel.setSelected(false);
			mRecordLabel.setSelected(false);
			
			labelId = 12;
			
			loadLabelMethod(labelId);
			
			break;
		case R.id.platform_listview_family:
			
			mWeddingLabel.setSelected(false);
			mChildLabel.setSelected(false);
			mPortraitLabel.setSelected(false);
			mAdLabel.setSelected(false);
			mFamilyLabel.setSelected(true);
			mRecordLabel.setSelected(false);
			
			labelId = 13;
			
			loadLabelMethod(labelId);
			
			break;
		case R.id.platform_listview_record:
			
			mWeddingLabel.setSelected(false);
			mChildLabel.setSelected(false);
			mPortraitLabel.setSelected(false);
			mAdLabel.setSelected(false);
			mFamilyLabel.setSelected(false);
			mRecordLabel.setSelected(true);
			
			labelId = 14;
			
			loadLabelMethod(labelId);
			
			break;
		default:
			break;
		}
		
	}

	/**
	 * Used by the sort rows so that no label tab looks selected while the list shows a sort order.
	 */
	private void clearLabelSelection(){
		mWeddingLabel.setSelected(false);
		mChildLabel.setSelected(false);
		mPortraitLabel.setSelected(false);
		mAdLabel.setSelected(false);
		mFamilyLabel.setSelected(false);
		mRecordLabel.setSelected(false);
	}
	
	/**
	 * start and isLoadLabelMore must be reset before the thread starts, so that the request begins
	 * at offset 0 and loadDataOfLabel posts its result as a first page (4097).
	 */
	private void loadLabelMethod(int lableId) {
		start = 0;
		isLoadLabelMore = false;
		LoadLabelData(lableId);
	}
	
	/**
	 * Posts 4100 from the background thread, so the dialog still appears on the main thread
	 * through the handler.
	 */
	private void LoadLabelData(final int lableid) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				mHandler.sendEmptyMessage(4100);
				
				loadDataOfLabel(new ArrayList<PlatformListData>(),lableid);
				
			}
		}).start();
	}
	
	/**
	 * Runs on the caller's thread, and every caller is a background thread. The request uses the
	 * current start and limit fields, so they must be set before this is called.
	 */
	private void loadDataOfLabel(List<PlatformListData> mListData,int labelId) {
		
		mListData.clear();
		
		QueryLabelAlbumEntity entity = new QueryLabelAlbumEntity(mApplication.mSharedPreferences.getInt("userId", 0), 
				mApplication.mSharedPreferences.getString("secrettoken", null), labelId, start, limit);
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		
		String result = HttpUtils.getHttpString("https://api.cloud-photos.example/website/labellist/list", params);
		CommonUtils.L(TAG, result);
		
		JSONObject object;
		try {
			object = new JSONObject(result);
			Boolean success = object.getBoolean("success");
			
			if (success) {
				
				// Updated on every page so that onLoadMore compares against the latest total.
				labelAlbumCount = object.getInt("totalCount");
				String records = object.getString("records");
				
				Type listType = new TypeToken<List<PlatformListData>>() {}.getType();
				List<PlatformListData> listVo = gson.fromJson(records, listType);
				
				if (listVo != null && listVo.size() != 0) {
					
					for (int i = 0; i < listVo.size(); i++) {
						PlatformListData n = listVo.get(i);
						PlatformListData tData = new PlatformListData();
						tData.setCover(n.getCover());
						// A blank name falls back to albumname, and a cloudalbumId of 0 falls back
						// to albumId, so the detail screen still gets a name and an id.
						if (StringUtils.isBlank(n.getName())) {
							tData.setName(n.getAlbumname());
						} else {
							tData.setName(n.getName());
						}
						tData.setLablename(n.getLablename());
						if (n.getCloudalbumId() == 0) {
							tData.setCloudalbumId(n.getAlbumId());
						} else {
							tData.setCloudalbumId(n.getCloudalbumId());
						}
						tData.setAgreenum(n.getAgreenum());
						tData.setImagenum(n.getImagenum());
						
						// A row without labels gets a single label carrying the current labelId,
						// so getView shows the icon of the selected tab.
						if (n.getLabel() == null) {
							List<LabelItemData> labelList = new ArrayList<>();
							LabelItemData iData = new LabelItemData();
							iData.setId(labelId);
							labelList.add(iData);
							tData.setLabel(labelList);
						} else {
							tData.setLabel(n.getLabel());
						}
						
						mListData.add(tData);
					}
				}
				
				// Only the first page after a tab click posts 4097, and it then switches
				// onLoadMore to label paging. On failure the flag stays false.
				if (!isLoadLabelMore) {
					mHandler.obtainMessage(4097, mListData).sendToTarget();
					isLoadLabelMore = true;
				}
				
			} else {
				mHandler.sendEmptyMessage(4105);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4105);
		}
		
		
	}
}
