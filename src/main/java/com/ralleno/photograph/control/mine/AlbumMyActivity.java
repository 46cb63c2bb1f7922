/*
 * Fetches the album groups for the user id and token kept in shared preferences, and shows them as
 * a list whose rows each hold a grid of album covers. A worker thread runs loadNetData, which
 * parses the JSON reply into day-level groups and hands them to the main-thread handler. The
 * handler stores them in mListData, regroups them into mChangeListData with changAlbumList and
 * installs a fresh list adapter with initList. The switch icon cycles the view from day to month
 * to year and back, each step re-deriving the groups from the unchanged mListData. Tapping a cover
 * opens that album's detail screen, and the add button opens the creation screen and reloads on
 * return.
 */
package com.ralleno.photograph.control.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.common.widgets.AbGridView;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.AlbumTimeData;
import com.ralleno.photograph.control.model.AlbumTimeItemData;
import com.ralleno.photograph.control.model.LabelData;
import com.ralleno.photograph.control.model.QueryAlbumTimeEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名：AlbumMyActivity
 * @功能：我的相册
 */
public class AlbumMyActivity extends BaseActivity {
	/**
	 * Used as the log tag and also as the page name reported to the analytics agent in onPause and
	 * onResume.
	 */
	private String TAG = AlbumMyActivity.class.getSimpleName();
	private ListView mAlbum_lv = null;
	private LinearLayout mImageNoneLayout = null;
	private RelativeLayout mContent_layout;
	/**
	 * Day-level groups exactly as parsed from the last successful reply; changAlbumList reads from
	 * it but never changes it, so every mode switch starts again from the ungrouped data.
	 */
	private List<AlbumTimeData> mListData = new ArrayList<AlbumTimeData>();
	/**
	 * Groups for the current mode; all three list adapters count and draw from it, so
	 * changAlbumList must rebuild it before initList installs an adapter.
	 */
	private List<AlbumTimeData> mChangeListData = new ArrayList<AlbumTimeData>();;
	/**
	 * Scratch copy of mListData that the month and year merges shrink as they absorb groups, kept
	 * apart so mListData keeps every day group.
	 */
	private List<AlbumTimeData> mBeforeListData = new ArrayList<AlbumTimeData>();;
	private int mType = 1; // 1：年月日， 2：年月 3：年
	private LinearLayout common_back;
	private ImageButton mAdd_btn;
	/**
	 * Handler codes posted by the switch icon; each one sets mType, regroups and installs the
	 * matching adapter.
	 */
	private static final int SHOW_OF_DAY = 0X1000;
	private static final int SHOW_OF_MONTH = 0X2000;
	private static final int SHOW_OF_YEAR = 0X3000;
	//按日的显示风格
	private MyDayListViewAdapter mDayListAdapter = null;
	//按月的显示风格
	private MyMonthListViewAdapter mMonthListAdapter = null;
	//按年的显示风格
	private MyYearListViewAdapter mYearListAdapter = null;
	private ImageView switchover;
	/**
	 * Set in onDestroy and checked by the handler and by loadNetData after the request, so no
	 * result is applied once the lists have been nulled.
	 */
	private boolean isOndestory = false;
	/**
	 * Only incremented and logged by the day adapter's getView.
	 */
	private int adapterViewCount = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 557) {
			mType = 1;
			CommonUtils.L(TAG, "========onActivityResult");
			//占用大量时间加载网路数据
			new Thread(new Runnable() {

				@Override
				public void run() {
					loadNetData(1);
				}
			}).start();


		}
	};
    @SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.L(TAG, "onCreateView.");
		// All view changes happen here on the main thread: 4101, 4097 and 4098 come from
		// loadNetData (show the loader, deliver the groups, report failure), and the SHOW_OF_*
		// codes come from the switch icon.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// After onDestroy the lists are null, so a late load result or mode switch is
				// dropped.
				if (isOndestory) {
					return;
				}
				switch (msg.what) {
				case SHOW_OF_YEAR:
					mType = 3;
					changAlbumList(mType);
					initList(mType);
					break;
				case SHOW_OF_MONTH:
					mType = 2;
					changAlbumList(mType);
					initList(mType);
					CommonUtils.L(TAG, "mType+++++++++++++++++" + mType);
					break;
				case SHOW_OF_DAY:
					mType = 1;
					changAlbumList(mType);
					initList(mType);
					break;
				case 4097:
					// The groups were parsed into a list of the worker's own; they replace the
					// shown ones here, on the main thread.
					mListData.clear();
					mListData.addAll((List<AlbumTimeData>) msg.obj);
					// An empty reply shows the empty-state layout and skips regrouping, so the
					// list keeps its previous adapter while hidden.
					if (mListData == null || mListData.size() == 0) {
						CommonUtils.L(TAG, "==========================="
								+ mListData.size());
						mImageNoneLayout.setVisibility(View.VISIBLE);
						mContent_layout.setVisibility(View.GONE);
					} else {
						mImageNoneLayout.setVisibility(View.GONE);
						mContent_layout.setVisibility(View.VISIBLE);
						CommonUtils.L(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"
								+ mListData.size());
						// Uses mType as it stands, so a reload keeps the current mode unless the
						// caller first set mType to 1, as onActivityResult and onResume do.
						changAlbumList(mType);
						initList(mType);
					}
					CommonUtils.hideLoadingDialog();
					break;
				case 4098:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					// The same toast follows both a reply whose success is false and a JSON parse
					// error.
					CommonUtils.showToast(AlbumMyActivity.this, "加载失败，请稍后重试");
					break;
				case 4101:
					// Shown at the start of each load; cases 4097 and 4098 hide it again.
					try {
						CommonUtils.showloadingDialog(AlbumMyActivity.this,
								"正在加载中...");
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			};
		};

		// The layout holds the empty-state stub, the content layout with the list, the back and
		// add buttons and the switch icon.
		setContentView(R.layout.album_mine_show_of_time);
		mImageNoneLayout = (LinearLayout) findViewById(R.id.stub);
		mContent_layout = (RelativeLayout) findViewById(R.id.content_layout);
		mAlbum_lv = (ListView) findViewById(R.id.common_listview);
		common_back = (LinearLayout) findViewById(R.id.common_back_layout);
		mAdd_btn = (ImageButton) findViewById(R.id.album_add_btn);
		switchover = (ImageView) findViewById(R.id.switchover);
		//占用大量时间加载网路数据
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadNetData(1);
			}
		}).start();


		// Starts the creation screen with request code 557, which onActivityResult turns into a
		// reload.
		mAdd_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startActivityForResult(new Intent(AlbumMyActivity.this,
						AlbumMineNewActivity.class),
						557);
			}
		});
		common_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Also hides a loading dialog that an unfinished load may still be showing.
		super.onBackPressed();
		CommonUtils.hideLoadingDialog();
	}

	/**
	 * Builds a new adapter on every call instead of notifying the old one, so the list re-reads
	 * mChangeListData from scratch: 1 gives day rows with 3 columns, 2 month rows with 4, 3 year
	 * rows with 5. The null checks skip the work once onDestroy has nulled the lists, and any
	 * other type leaves the current adapter in place.
	 */
	private void initList(int type) {
		switch (type) {
		case 1:
			if (mChangeListData != null) {
				mDayListAdapter = new MyDayListViewAdapter();
				mAlbum_lv.setAdapter(mDayListAdapter);
				CommonUtils.L(TAG, "年月日》》》》》》" + mChangeListData.size());
			}
			break;
		case 2:
			if (mChangeListData != null) {
				mMonthListAdapter = new MyMonthListViewAdapter();
				mAlbum_lv.setAdapter(mMonthListAdapter);
				CommonUtils.L(TAG, "年月》》》》》》" + mChangeListData.size());
			}

			break;
		case 3:
			if (mChangeListData != null) {
				mYearListAdapter = new MyYearListViewAdapter();
				mAlbum_lv.setAdapter(mYearListAdapter);
				CommonUtils.L(TAG, "年》》》》》》" + mChangeListData.size());
			}

			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		CommonUtils.L(TAG, "onDestroy.");
		// The flag is raised before the lists are nulled; the handler, loadNetData, initList and
		// changAlbumList all guard against this state.
		isOndestory = true;
		this.mListData = null;
		this.mChangeListData = null;
		this.mBeforeListData = null;

	}

	@Override
	public void onPause() {
		super.onPause();
		CommonUtils.L(TAG, "onPause.");
		// Reports page end and start events to the Umeng analytics agent.
		MobclickAgent.onPageEnd("AlbumShowOfTimeFragment");
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		CommonUtils.L(TAG, "onResume.");
		// A shared flag that other screens can raise; when set, a day-view reload starts and the
		// flag is cleared so later resumes do not reload again.
		if (Constants.REFRESHING_ALBUM) {
			CommonUtils.L(TAG, "刷新我的相册");
			mType = 1;
			//占用大量时间加载网路数据
			new Thread(new Runnable() {

				@Override
				public void run() {
					loadNetData(1);
				}
			}).start();

			Constants.REFRESHING_ALBUM = false;
		}
		// On the first resume the load is still running, so mListData is empty and the empty-state
		// layout shows until 4097 switches the views.
		if (mListData.size() == 0) {
			mImageNoneLayout.setVisibility(View.VISIBLE);
			mContent_layout.setVisibility(View.GONE);

		} else {
			mImageNoneLayout.setVisibility(View.GONE);
			mContent_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on a worker thread. The type argument goes into the request entity, and every call here
	 * passes 1; missing preferences fall back to user id -1 and an empty token.
	 */
	private void loadNetData(int type) { // 加载网络数据
		mHandler.sendEmptyMessage(4101);
		try {
			QueryAlbumTimeEntity entity = new QueryAlbumTimeEntity(
					mApplication.mSharedPreferences.getInt("userId", -1),
					mApplication.mSharedPreferences.getString("secrettoken", ""),
					type);
			Gson gson = new Gson();
			// The entity is serialized to JSON with Gson and posted as the request body; the reply
			// text is parsed as a JSON object.
			String params = gson.toJson(entity);
			CommonUtils.L(TAG, "发送请求数据》》》》》》》》》》》");
			String result = HttpUtils.getHttpString("https://album-api.example/website/cloudalbum/order",
					params);
			CommonUtils.L(TAG, result);
			JSONObject object = new JSONObject(result);
			// Once the activity is destroyed nothing is parsed or posted, since the handler would
			// drop it anyway.
			if (!isOndestory) {
				if (object.getBoolean("success")) {
					// Filled into a new list, which 4097 puts in place of mListData on the main
					// thread. A failed request leaves the previous groups in place.
					List<AlbumTimeData> list = new ArrayList<AlbumTimeData>();
					// Each element of records is one group with a time string, a count and a
					// cloudAlbumList array of albums, and each album carries its own label array.
					String records = object.getString("records");
					JSONArray resArray = new JSONArray(records);
					for (int i = 0; i < resArray.length(); i++) {
						AlbumTimeData mParentData = new AlbumTimeData();
						List<AlbumTimeItemData> mChildList = new ArrayList<AlbumTimeItemData>();
						JSONObject resObj = resArray.getJSONObject(i);
						JSONArray array = new JSONArray(
								resObj.getString("cloudAlbumList"));
						for (int j = 0; j < array.length(); j++) {
							JSONObject iObj = (JSONObject) array.opt(j);
							AlbumTimeItemData mChildData = new AlbumTimeItemData();
							mChildData.setCloudalbumId(iObj
									.getInt("cloudalbumId"));
							mChildData.setAgreenum(iObj.getInt("agreenum"));
							mChildData.setImagenum(iObj.getInt("imagenum"));
							mChildData.setIsrecommend(iObj.getInt("isrecommend"));
							// Roles 3 and 4 are stored as 1 and any other value is kept, so an
							// album sent with role 4 reaches the detail screen with role 1.
							if (iObj.getInt("role")==3||iObj.getInt("role")==4) {
								mChildData.setRole(1);
							} else {
								mChildData.setRole(iObj.getInt("role"));
							}
							
							// Cover and name are set only when the reply has a non-empty value;
							// otherwise they stay unset on the item.
							if (!StringUtils.isEmpty(iObj.getString("cover"))) {
								mChildData.setCover(iObj.getString("cover"));
							}
							if (!StringUtils.isEmpty(iObj.getString("name"))) {
								mChildData.setName(iObj.getString("name"));
							}
							List<LabelData> labelList = new ArrayList<LabelData>();
							JSONArray lableArray = new JSONArray(
									iObj.getString("label"));
							for (int k = 0; k < lableArray.length(); k++) {
								JSONObject lObj = (JSONObject) lableArray
										.opt(k);
								LabelData lData = new LabelData();
								lData.setId(lObj.getInt("id"));
								// A label's name is likewise set only when non-empty, while its id
								// is always copied.
								if (!StringUtils.isEmpty(lObj
										.getString("lablename"))) {
									lData.setLabelname(lObj
											.getString("lablename"));
								}
								labelList.add(lData);
							}
							mChildData.setLabel(labelList);
							mChildList.add(mChildData);
						}
						// The server's count is kept as given; only the day adapter shows it.
						mParentData.setCount(resObj.getInt("count"));
						mParentData.setTime(resObj.getString("time"));
						mParentData.setCloudAblumList(mChildList);
						list.add(mParentData);
					}
					// The list is built locally and handed over in the message, so mListData is
					// only changed on the main thread.
					mHandler.obtainMessage(4097, list).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(4098);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4098);
		}

	}

	/**
	 * @param type
	 *            : 1 按年月日 2 按年月 3 按年
	 */
	private void changAlbumList(int type) {
		CommonUtils.L(TAG, "初始》》》mListData=====" + mListData.size());
		if (mBeforeListData != null && mChangeListData != null) {
			mBeforeListData.clear();
			mBeforeListData.addAll(mListData);
			mChangeListData.clear();
			switch (type) {
			case 1:
				mChangeListData.addAll(mListData);
				break;
			case 2:
				CommonUtils.L(TAG, "changAlbumList>>>年月》》》》"
						+ mBeforeListData.size());
				// The month key is the segment after the first '|'. Example: times a|M1|1, a|M2|3
				// and a|M1|5 give two groups, M1 holding the albums of the first and third and M2
				// those of the second, ordered by first appearance.
				for (int i = 0; i < mBeforeListData.size(); i++) {
					AlbumTimeData mParentData = new AlbumTimeData();
					List<AlbumTimeItemData> mChildList = new ArrayList<AlbumTimeItemData>();
					mChildList.addAll(mBeforeListData.get(i)
							.getCloudAblumList());
					mParentData.setTime(mBeforeListData.get(i).getTime());
					// With a single group the inner loop would not run, and both branches set the
					// same child list.
					if (mBeforeListData.size() > 1) {
						for (int j = i + 1; j < mBeforeListData.size(); j++) {
							if (mBeforeListData.get(i).getTime().split("\\|")[1]
									.equals(mBeforeListData.get(j).getTime()
											.split("\\|")[1])) {
								mChildList.addAll(mBeforeListData.get(j)
										.getCloudAblumList());
								mBeforeListData.remove(j);
								j--;
							}
						}

						mParentData.setCloudAblumList(mChildList);
					} else {
						mParentData.setCloudAblumList(mChildList);
					}
					mChangeListData.add(mParentData);
				}
				CommonUtils.L(TAG, "原始数据>>>>>>>>"
						+ mBeforeListData.get(0).getCloudAblumList().size());
				CommonUtils.L(TAG, "yearMonth>>>>>>>>"
						+ mChangeListData.get(0).getCloudAblumList().size());
				
				break;
			default:
				// Handles type 3 and any other value. The key is the part of the month segment
				// before its first '-', so a|2015-06|3 and a|2015-11|8 both yield 2015 and merge.
				for (int i = 0; i < mBeforeListData.size(); i++) {
					AlbumTimeData mParentData = new AlbumTimeData();
					List<AlbumTimeItemData> mChildList = new ArrayList<AlbumTimeItemData>();
					mChildList.addAll(mBeforeListData.get(i)
							.getCloudAblumList());
					mParentData.setTime(mBeforeListData.get(i).getTime());
					if (mBeforeListData.size() > 1) {
						for (int j = i + 1; j < mBeforeListData.size(); j++) {
							String year = mBeforeListData.get(i).getTime()
									.split("\\|")[1].split("-")[0];
							String otherYear = mBeforeListData.get(j).getTime()
									.split("\\|")[1].split("-")[0];
							CommonUtils.L(TAG, year + "***1111112***" + otherYear);
							if (year.equals(otherYear)) {
								mChildList.addAll(mBeforeListData.get(j)
										.getCloudAblumList());
								mBeforeListData.remove(j);
								j--;
							}

						}
						mParentData.setCloudAblumList(mChildList);
					} else {
						mParentData.setCloudAblumList(mChildList);
					}
					mChangeListData.add(mParentData);
				}
				break;
			}

		}
	}

	/**
	 * 适配ListView
	 */
	private class MyDayListViewAdapter extends BaseAdapter {
		/**
		 * 5 dp converted to pixels for the current screen density, used as the grid's horizontal
		 * and vertical spacing.
		 */
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, (float) 5, getResources()
						.getDisplayMetrics());

		@Override
		public int getCount() {
			return mChangeListData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds a row's views in the row's tag so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			AbGridView gridView;
			TextView largeText;
			TextView count;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			CommonUtils.L(TAG, "MyDayListViewAdapter>>>>getview==========" + adapterViewCount++);
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(AlbumMyActivity.this).inflate(
						R.layout.album_mine_time_list_item, null);
				holder = new ViewHolder();
				holder.largeText = (TextView) view
						.findViewById(R.id.album_mine_time_list_item_txt);
				holder.count = (TextView) view
						.findViewById(R.id.album_mine_time_list_item_count);
				holder.gridView = (AbGridView) view
						.findViewById(R.id.album_mine_time_grid);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (!mChangeListData.isEmpty() && mChangeListData.size() != 0) {
				// Each bind creates a new grid adapter over that row's album list and lays it out
				// in 3 columns.
				holder.gridView.setAdapter(new MyDayGridViewAdapter(
						mChangeListData.get(position).getCloudAblumList()));
				holder.gridView.setNumColumns(3);
				holder.gridView.setHorizontalSpacing(padding);
				holder.gridView.setVerticalSpacing(padding);


				String time = mChangeListData.get(position).getTime();

				String date = null;
				String day = null;
				// The time is split on '|': segment 1 goes before 月 and segment 2 before 日.
				// Without a '|', both stay null.
				if (!StringUtils.isEmpty(time) && time.contains("|")) {
					String[] times = time.split("\\|");
					date = times[1];
					day = times[2];
				}
				holder.largeText.setText(date + "月" + day + "日");
				// Shows the server's count, whereas the month and year rows count the albums in
				// their list.
				holder.count.setText("("
						+ mChangeListData.get(position).getCount() + "套)");
				// Each row bind reassigns the one switch icon's listener, so the icon only
				// responds once a row has been drawn. It spins 360 degrees about its centre over
				// one second and keeps the end state, and the next mode is posted 100 ms later, so
				// most of the spin plays over the new list.
				switchover.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RotateAnimation rotateAnimation = new RotateAnimation(
								0, 360, switchover.getWidth() / 2f,
								switchover.getHeight() / 2f);
						rotateAnimation.setDuration(1000);
						rotateAnimation.setFillAfter(true);
						switchover.startAnimation(rotateAnimation);
						mHandler.sendEmptyMessageDelayed(SHOW_OF_MONTH, 100);
					}
				});

			}

			return view;
		}

	}

	private class MyDayGridViewAdapter extends BaseAdapter {
		private List<AlbumTimeItemData> listData = new ArrayList<AlbumTimeItemData>();

		/**
		 * Keeps the given list reference itself, so the grid shows whatever that group's list
		 * holds.
		 */
		public MyDayGridViewAdapter(List<AlbumTimeItemData> listData) {
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(AlbumMyActivity.this).inflate(
						R.layout.album_grid_item, null);
				holder = new ViewHolder();
				holder.layout = (RelativeLayout) view
						.findViewById(R.id.common_grid_item_layout);
				holder.photo = (ImageView) view
						.findViewById(R.id.common_grid_item_image);
				// New cells are made square from the height_25_160 dimension; recycled cells keep
				// the size set here.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
				params.width = (int) getResources().getDimension(
						R.dimen.height_25_160);
				params.height = params.width;
				holder.layout.setLayoutParams(params);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				// Clears the old bitmap so a recycled cell does not show the previous album's
				// cover while the new one loads.
				resetHolder(holder);
			}
			if (!listData.isEmpty() && listData.size() != 0) {
				// A blank cover gets the default drawable; otherwise the application's image
				// fetcher loads the cover into the view.
				if (StringUtils.isBlank(listData.get(position).getCover())) {
					holder.photo.setImageResource(R.drawable.image_default);
				} else {
					mApplication.mImageFetcher.loadImage(listData.get(position)
							.getCover(), holder.photo);
				}

			}
			// Set on every bind so the captured position matches the cell. The detail screen gets
			// from 0, the role, the name, the album id and the first label's id, or 0 when the
			// album has no labels.
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(AlbumMyActivity.this,
							AlbumMineDetailActivity.class);
					intent.putExtra("from", 0);
					intent.putExtra("role", listData.get(position).getRole());
					intent.putExtra("name", listData.get(position).getName());
					intent.putExtra("cloudalbumId", listData.get(position)
							.getCloudalbumId());
					// Only the first label is passed on; any further labels are ignored here.
					if (listData.get(position).getLabel().size() != 0) {
						intent.putExtra("labelid", listData.get(position)
								.getLabel().get(0).getId());
						CommonUtils.L(
								TAG,
								"标签名称id："
										+ listData.get(position).getLabel()
												.get(0).getId());
					} else {
						intent.putExtra("labelid", 0);
					}

					startActivity(intent);
				}
			});
			return view;
		}
		void resetHolder(ViewHolder holder) {
			holder.photo.setImageBitmap(null);
		}

		class ViewHolder {
			ImageView photo;
			RelativeLayout layout;
		}
	}

	/**
	 * 适配ListView
	 */
	private class MyMonthListViewAdapter extends BaseAdapter {
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, (float) 5, getResources()
						.getDisplayMetrics());

		@Override
		public int getCount() {
			return mChangeListData.size();
		}

		@Override
		public Object getItem(int position) {
			// Unlike the other adapters, this one returns the group itself.
			return mChangeListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			AbGridView gridView;
			TextView largeText;
			TextView count;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(AlbumMyActivity.this).inflate(
						R.layout.album_mine_time_list_item, null);
				holder = new ViewHolder();
				holder.largeText = (TextView) view
						.findViewById(R.id.album_mine_time_list_item_txt);
				holder.count = (TextView) view
						.findViewById(R.id.album_mine_time_list_item_count);
				holder.gridView = (AbGridView) view
						.findViewById(R.id.album_mine_time_grid);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (!mChangeListData.isEmpty() && mChangeListData.size() != 0) {
				holder.gridView.setAdapter(new MyMonthGridViewAdapter(
						mChangeListData.get(position).getCloudAblumList()));
				// Month rows lay their covers out in 4 columns.
				holder.gridView.setNumColumns(4);
				holder.gridView.setHorizontalSpacing(padding);
				holder.gridView.setVerticalSpacing(padding);

				String time = mChangeListData.get(position).getTime();
				if (!StringUtils.isEmpty(time)) {

					// Shows the month segment, or the whole time string when it has no '|'.
					if (time.contains("|")) {
						String date = time.split("\\|")[1];
						holder.largeText.setText(date);
					} else {
						holder.largeText.setText(time);
					}
				}

				// Counts the albums in the row's list, which for a merged group is the total over
				// all of the days it absorbed.
				holder.count.setText("("
						+ mChangeListData.get(position).getCloudAblumList()
								.size() + "套)");
				switchover.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RotateAnimation rotateAnimation = new RotateAnimation(
								0, 360, switchover.getWidth() / 2f,
								switchover.getHeight() / 2f);
						rotateAnimation.setDuration(1000);
						rotateAnimation.setFillAfter(true);
						switchover.startAnimation(rotateAnimation);
						// From month view the next mode is year.
						mHandler.sendEmptyMessageDelayed(SHOW_OF_YEAR, 100);
					}
				});

			}
			return view;
		}

	}

	private class MyMonthGridViewAdapter extends BaseAdapter {
		private List<AlbumTimeItemData> listData = new ArrayList<AlbumTimeItemData>();

		public MyMonthGridViewAdapter(List<AlbumTimeItemData> listData) {
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(AlbumMyActivity.this).inflate(
						R.layout.album_grid_item, null);
				holder = new ViewHolder();
				holder.layout = (RelativeLayout) view
						.findViewById(R.id.common_grid_item_layout);
				holder.photo = (ImageView) view
						.findViewById(R.id.common_grid_item_image);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
				// Month cells are made square from the width_31_160 dimension.
				params.width = (int) getResources().getDimension(
						R.dimen.width_31_160);
				params.height = params.width;
				holder.layout.setLayoutParams(params);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				resetHolder(holder);
			}
			if (!listData.isEmpty() && listData.size() != 0) {
				if (StringUtils.isBlank(listData.get(position).getCover())) {
					holder.photo.setImageResource(R.drawable.image_default);
				} else {
					mApplication.mImageFetcher.loadImage(listData.get(position)
							.getCover(), holder.photo);
				}

			}
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(AlbumMyActivity.this,
							AlbumMineDetailActivity.class);
					intent.putExtra("from", 0);
					intent.putExtra("role", listData.get(position).getRole());
					intent.putExtra("name", listData.get(position).getName());
					intent.putExtra("cloudalbumId", listData.get(position)
							.getCloudalbumId());
					if (listData.get(position).getLabel().size() != 0) {
						intent.putExtra("labelid", listData.get(position)
								.getLabel().get(0).getId());
						CommonUtils.L(
								TAG,
								"标签名称id："
										+ listData.get(position).getLabel()
												.get(0).getId());
					} else {
						intent.putExtra("labelid", 0);
					}

					startActivity(intent);
				}
			});
			return view;
		}

		class ViewHolder {
			ImageView photo;
			RelativeLayout layout;
		}

		void resetHolder(ViewHolder holder) {
			holder.photo.setImageBitmap(null);
		}
	}

	/**
	 * 适配ListView
	 */
	private class MyYearListViewAdapter extends BaseAdapter {
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, (float) 5, getResources()
						.getDisplayMetrics());

		@Override
		public int getCount() {
			return mChangeListData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			AbGridView gridView;
			TextView largeText;
			TextView count;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(AlbumMyActivity.this).inflate(
						R.layout.album_mine_time_list_item, null);
				holder = new ViewHolder();
				holder.largeText = (TextView) view
						.findViewById(R.id.album_mine_time_list_item_txt);
				holder.count = (TextView) view
						.findViewById(R.id.album_mine_time_list_item_count);
				holder.gridView = (AbGridView) view
						.findViewById(R.id.album_mine_time_grid);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (!mChangeListData.isEmpty() && mChangeListData.size() != 0) {
				holder.gridView.setAdapter(new MyYearGridViewAdapter(
						mChangeListData.get(position).getCloudAblumList()));
				// Year rows lay their covers out in 5 columns.
				holder.gridView.setNumColumns(5);
				holder.gridView.setHorizontalSpacing(padding);
				holder.gridView.setVerticalSpacing(padding);
				String time = mChangeListData.get(position).getTime();
				if (!StringUtils.isEmpty(time)) {
					if (time.contains("|")) {
						// The year is the month segment up to its first '-'; a time with no '|' is
						// shown whole.
						String year = time.split("\\|")[1].split("-")[0];
						holder.largeText.setText(year);
					} else {
						holder.largeText.setText(time);
					}

				}
				holder.count.setText("("
						+ mChangeListData.get(position).getCloudAblumList()
								.size() + "套)");
				switchover.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RotateAnimation rotateAnimation = new RotateAnimation(
								0, 360, switchover.getWidth() / 2f,
								switchover.getHeight() / 2f);
						rotateAnimation.setDuration(1000);
						rotateAnimation.setFillAfter(true);
						switchover.startAnimation(rotateAnimation);
						// From year view the cycle returns to day.
						mHandler.sendEmptyMessageDelayed(SHOW_OF_DAY, 100);
					}
				});
			}
			return view;
		}

	}

	private class MyYearGridViewAdapter extends BaseAdapter {
		private List<AlbumTimeItemData> listData = new ArrayList<AlbumTimeItemData>();

		public MyYearGridViewAdapter(List<AlbumTimeItemData> listData) {
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(AlbumMyActivity.this).inflate(
						R.layout.album_grid_item, null);
				holder = new ViewHolder();
				holder.layout = (RelativeLayout) view
						.findViewById(R.id.common_grid_item_layout);
				holder.photo = (ImageView) view
						.findViewById(R.id.common_grid_item_image);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
				// Year cells are made square from the width_24_160 dimension.
				params.width = (int) getResources().getDimension(
						R.dimen.width_24_160);
				params.height = params.width;
				holder.layout.setLayoutParams(params);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				resetHolder(holder);
			}
			if (!listData.isEmpty() && listData.size() != 0) {
				if (StringUtils.isBlank(listData.get(position).getCover())) {
					holder.photo.setImageResource(R.drawable.image_default);
				} else {
					mApplication.mImageFetcher.loadImage(listData.get(position)
							.getCover(), holder.photo);
				}

			}
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(AlbumMyActivity.this,
							AlbumMineDetailActivity.class);
					intent.putExtra("from", 0);
					intent.putExtra("role", listData.get(position).getRole());
					intent.putExtra("name", listData.get(position).getName());
					intent.putExtra("cloudalbumId", listData.get(position)
							.getCloudalbumId());
					if (listData.get(position).getLabel().size() != 0) {
						intent.putExtra("labelid", listData.get(position)
								.getLabel().get(0).getId());
						CommonUtils.L(
								TAG,
								"标签名称id："
										+ listData.get(position).getLabel()
												.get(0).getId());
					} else {
						intent.putExtra("labelid", 0);
					}

					startActivity(intent);
				}
			});
			return view;
		}

		void resetHolder(ViewHolder holder) {
			holder.photo.setImageBitmap(null);
		}

		class ViewHolder {
			ImageView photo;
			RelativeLayout layout;
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only logs the event; no cached data or images are released here.
		CommonUtils.L(TAG, "onLowMemory.");
	}
}
