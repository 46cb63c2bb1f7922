/*
 * Shows the pictures of one cloud album, chosen by the "id" and "name" intent extras, as either a
 * vertical list or a three-column grid. onCreate binds the views, then starts a background thread
 * that runs loadData. loadData asks the main-looper Handler to show a loading dialog, requests the
 * album's images and fills the shared mApplication.mFriendInfoDetailData list, then posts a
 * success or failure message. On success the Handler builds the list view, and the toggle button
 * rebuilds either adapter from that same shared list. Tapping an item starts
 * CommonFriendInfoPicActivity and passes only the tapped position.
 */
package com.ralleno.photograph.control.cloudalbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.ImageLoaderConfig;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.CommonFriendInfoDetailData;
import com.ralleno.photograph.control.model.QueryFriendInfoDetailEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformAlbumDetailActivity extends BaseActivity {
	/**
	 * TAG is also the analytics page name, so onResume and onPause open and close a page under the
	 * same label.
	 */
	private String TAG = PlatformAlbumDetailActivity.class.getSimpleName();
	private LinearLayout mNone_ll = null, mBackLayout;
	private TextView mTitle_tv = null;
	private ImageView mAlbumShowIV = null, imagelarge;
	private GridView mGridView = null;
	private MyGridViewAdapter mGridAdapter = null;
	private ListView mListView = null;
	private MyListViewAdapter mListAdapter = null;
	/**
	 * Stays -1 when the "id" extra is absent, and is then sent unchanged in the request.
	 */
	private int albumId = -1;
	private String name = null;
	private boolean isFirstLoad = true;
	/**
	 * Every tap on the toggle button flips this flag, and its current value picks both the icon
	 * and which adapter gets rebuilt.
	 */
	private boolean isListShow = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.L(TAG, "onCreated.");
		setContentView(R.layout.common_friend_info_detail);
		// The Handler is bound to the main looper, so messages posted from the loader thread only
		// touch views and dialogs on the UI thread.
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4097:// 获取数据成功
					CommonUtils.hideLoadingDialog();
					initList();
					break;
				case 4098:// 获取数据失败
					CommonUtils.hideLoadingDialog();
					CommonUtils.showToast(PlatformAlbumDetailActivity.this, "数据加载失败");
					break;
				case 4100:// 开始加载
					// Any exception while showing the dialog is swallowed, so the handler keeps
					// running and the later hide message is still handled.
					try {
						CommonUtils.showloadingDialog(PlatformAlbumDetailActivity.this, "正在加载中...");
					} catch (Exception e) {
					}
					break;
				}
			}

		};
		if (isFirstLoad) {
			isFirstLoad = false;
		}
		// The extras are read before initView because initView needs name for the title.
		albumId = getIntent().getIntExtra("id", -1);
		name = getIntent().getStringExtra("name");
		CommonUtils.E(TAG, "albumId === " + albumId);
		CommonUtils.E(TAG, "name === " + name);
		initView();
		// The network call runs off the main thread, and its results reach the UI only as mHandler
		// messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		}).start();
	}

	private void initView() {
		mNone_ll = (LinearLayout) findViewById(R.id.common_image_none_layout);
		mTitle_tv = (TextView) findViewById(R.id.common_title_txt);
		mListView = (ListView) findViewById(R.id.album_detail_list);
		mGridView = (GridView) findViewById(R.id.album_detail_grid);
		imagelarge = (ImageView) findViewById(R.id.imagelarge);
		mAlbumShowIV = (ImageView) findViewById(R.id.platform_album_show_of_list);
		mBackLayout = (LinearLayout) findViewById(R.id.common_back_layout);
		mAlbumShowIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isListShow) {
					mAlbumShowIV.setImageResource(R.drawable.album_show_of_grid_check);
					mGridView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					isListShow = false;
					initGrid();
				} else {
					isListShow = true;
					mGridView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					mAlbumShowIV.setImageResource(R.drawable.album_show_of_list_checked);
					initList();
				}
			}
		});

		mBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlatformAlbumDetailActivity.this.finish();
			}
		});

		// Only the index is passed, so it must match the order of the shared list the grid was
		// built from.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				startActivity(new Intent(PlatformAlbumDetailActivity.this, CommonFriendInfoPicActivity.class).putExtra("position",
						arg2));
			}
		});

		// When name is null or blank, the title keeps the text from the layout.
		if (!StringUtils.isBlank(name)) {
			mTitle_tv.setText(name);
		}
	}

	// 初始化GridView
	private void initGrid() {
		mListView.setVisibility(View.GONE);
		// The size check guards get(0), which would throw on an empty list; the large image always
		// shows the first picture.
		if (mApplication.mFriendInfoDetailData.size() != 0) {
			imagelarge.setVisibility(View.VISIBLE);
			// The first attempt uses getOldWholeUrl. On failure it retries once with getWholeUrl,
			// and that retry has no listener, so a second failure ends there.
			ImageLoader.getInstance().displayImage(
					ImageUtils.getOldWholeUrl(mApplication.mFriendInfoDetailData.get(0).getImage()), imagelarge,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							ImageLoader.getInstance().displayImage(
									ImageUtils.getWholeUrl(mApplication.mFriendInfoDetailData.get(0).getImage()), imagelarge);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
		}
		// The adapter keeps a reference to the shared list rather than a copy, so later changes to
		// that list show up on the next redraw.
		mGridAdapter = new MyGridViewAdapter(mApplication.mFriendInfoDetailData);
		mGridView.setAdapter(mGridAdapter);
		// With both flags true, image loading pauses while the grid is dragged or flung and
		// resumes when scrolling stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		mGridView.setOnScrollListener(listener);
		// Either the empty-state layout or the grid is visible, never both.
		if (mGridAdapter.getCount() == 0) {
			mNone_ll.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
		} else {
			mNone_ll.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		}

	}

	private void initList() {
		mGridView.setVisibility(View.GONE);
		CommonUtils.L(TAG, "111111111111111");
		// Runs both on load success and from the toggle, and builds a fresh adapter over the
		// shared list each time.
		mListAdapter = new MyListViewAdapter(mApplication.mFriendInfoDetailData);
		mListView.setAdapter(mListAdapter);
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		mListView.setOnScrollListener(listener);
		if (mListAdapter.getCount() == 0) {
			mNone_ll.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mNone_ll.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// The item listener is attached only when there are rows; an empty list shows the
			// empty-state layout instead.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					startActivity(new Intent(PlatformAlbumDetailActivity.this, CommonFriendInfoPicActivity.class).putExtra(
							"position", arg2));
				}
			});
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CommonUtils.L(TAG, "onDestroy.");
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page that onResume started, keeping the analytics start and end calls paired.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	/** 获取服务器端影集下的图片 */
	private void loadData() {
		// The loading message is queued before the blocking request, so the dialog shows while the
		// thread waits.
		mHandler.sendEmptyMessage(4100);
		// Defaults to user id -1 and an empty token when the preferences lack them; the request is
		// sent either way.
		QueryFriendInfoDetailEntity mQueryFriendInfoDetailEntity = new QueryFriendInfoDetailEntity(mApplication.mSharedPreferences
				.getInt("userId", -1), mApplication.mSharedPreferences.getString("secrettoken", ""), albumId);
		Gson gson = new Gson();
		String json = gson.toJson(mQueryFriendInfoDetailEntity);
		// Blocks this background thread until the serialized entity has been sent and a response
		// string comes back.
		String result = HttpUtils.getHttpString("https://api.photos.example/website/albumImage/list", json);
		CommonUtils.L(TAG, result);
		// A null or empty response counts as failure and is never parsed.
		if (result == null || result.equals("")) {
			mHandler.sendEmptyMessage(4098);
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");

			if (success) {
				JSONArray jsonArray = jsonObject.getJSONArray("records");
				// The shared list is cleared only once the server reports success, so any other
				// outcome leaves the previous contents in place.
				mApplication.mFriendInfoDetailData.clear();
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// A record that lacks id, albumId, albumName or image throws
						// JSONException. That ends the loop and posts failure, and the list keeps
						// only the records parsed so far.
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						CommonFriendInfoDetailData backData = new CommonFriendInfoDetailData();
						backData.setId(jsonObject2.getInt("id"));
						backData.setAlbumId(jsonObject2.getInt("albumId"));
						String albumName = jsonObject2.getString("albumName");
						// An empty albumName or image is left unset on the data object instead of
						// being stored.
						if (!StringUtils.isEmpty(albumName)) {
							backData.setAlbumName(jsonObject2.getString("albumName"));
						}
						String pic = jsonObject2.getString("image");
						if (!StringUtils.isEmpty(pic)) {
							backData.setImage(jsonObject2.getString("image"));
						}
						mApplication.mFriendInfoDetailData.add(backData);
					}
				}
				// Success is posted even for zero records; initList then shows the empty-state
				// layout.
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
	 * Backs the vertical list with the shared picture list. Each row shows one full-width image,
	 * loaded with a fallback URL on failure.
	 */
	private class MyListViewAdapter extends BaseAdapter {

		List<CommonFriendInfoDetailData> mListData = new ArrayList<CommonFriendInfoDetailData>();

		private MyListViewAdapter(List<CommonFriendInfoDetailData> mListData) {
			this.mListData = mListData;
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list; for an out-of-range position the list's own get
			// throws.
			if (mListData.size() == 0) {
				return null;
			} else {
				return mListData.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, and a reused row has its bitmap
			// cleared first so the previous picture does not linger while the new one loads.
			if (convertView == null) {
				convertView = LayoutInflater.from(PlatformAlbumDetailActivity.this).inflate(R.layout.common_detail_list_item, null);
				holder = new ViewHolder();
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.album_list_item_layout);
				holder.photo = (ImageView) convertView.findViewById(R.id.album_list_item_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				resetHolder(holder);
			}
			if (!mListData.isEmpty() && mListData.size() != 0) {
				CommonUtils.L(TAG, "screenwidth==>" + Constants.SCREEN_WIDTH);
				try {
					// The display options come from Constants.SCREEN_WIDTH. If the old-style URL
					// fails, the listener retries with getWholeUrl.
					ImageLoader.getInstance().displayImage(ImageUtils.getOldWholeUrl(mListData.get(position).getImage()),
							holder.photo, ImageLoaderConfig.initDisplayOptions(Constants.SCREEN_WIDTH), new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0, View arg1) {
								}

								@Override
								public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
									// The retry loads into the view that failed, without the
									// width-based display options.
									ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(mListData.get(position).getImage()),
											(ImageView) arg1);
								}

								@Override
								public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								}

								@Override
								public void onLoadingCancelled(String arg0, View arg1) {
								}
							});
				} catch (Exception e) {
					// Only logs the exception; the row is returned without a picture.
					CommonUtils.L(TAG, "OOM异常");
				}
			}
			return convertView;
		}

		class ViewHolder {
			RelativeLayout layout;
			ImageView photo;
		}

		void resetHolder(final ViewHolder holder) {
			holder.photo.setImageBitmap(null);
		}
	}

	/**
	 * Backs the grid with the shared picture list, sizing every cell to a square one third of the
	 * screen width.
	 */
	private class MyGridViewAdapter extends BaseAdapter {

		List<CommonFriendInfoDetailData> listData = new ArrayList<CommonFriendInfoDetailData>();

		private MyGridViewAdapter(List<CommonFriendInfoDetailData> listData) {
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Five dp converted to pixels for the current density. For example, at density 2.0
			// this is 10 px, and a 1080 px screen gives (1080 − 10) / 3 = 356 px per cell after
			// integer division.
			int dimen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			if (convertView == null) {
				convertView = LayoutInflater.from(PlatformAlbumDetailActivity.this).inflate(R.layout.common_detail_grid_item, null);
				holder = new ViewHolder();
				holder.photo = (ImageView) convertView.findViewById(R.id.common_detail_grid_item_image);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.width = (Constants.SCREEN_WIDTH - dimen) / 3;
				// A height equal to the width makes every cell square.
				params.height = params.width;
				holder.photo.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled cell keeps its size from first inflation, so only the bitmap needs
				// clearing.
				resetHolder(holder);
			}

			if (!listData.isEmpty() && listData.size() != 0) {
				try {
					ImageLoader.getInstance().displayImage(ImageUtils.getOldWholeUrl(listData.get(position).getImage()), holder.photo,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String arg0, View arg1) {
								}

								@Override
								public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
									// The fallback uses the position captured when this view was
									// bound.
									ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(listData.get(position).getImage()),
											(ImageView) arg1);
								}

								@Override
								public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								}

								@Override
								public void onLoadingCancelled(String arg0, View arg1) {
								}
							});
				} catch (Exception e) {
					CommonUtils.L(TAG, "OOM异常，已手动清除缓存");
					// After logging, a garbage collection is requested and the cell is returned
					// empty.
					System.gc();
				}
			}

			return convertView;
		}

		class ViewHolder {
			ImageView photo;
		}

		void resetHolder(final ViewHolder holder) {
			holder.photo.setImageBitmap(null);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CommonUtils.L(TAG, "onLowMemory.");
		// Clearing both caches frees memory now, and every image must then be downloaded again.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
