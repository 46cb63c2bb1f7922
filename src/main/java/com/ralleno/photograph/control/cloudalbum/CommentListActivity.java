/*
 * Shows the paged comments for one album image and lets the user add a comment. onCreate reads the
 * intent extras and starts LoadDataAsyncTask for the first page; its result code goes to a
 * main-looper handler, where 4097 runs initView to bind the adapter, the load-more footer and the
 * listeners. A tap on the footer fetches the next page into a scratch list on a worker thread and
 * appends it. A saved comment resets paging and reloads from the top. The fields start, limit and
 * totalCount are shared by these threads and drive every request.
 */
package com.ralleno.photograph.control.cloudalbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.AddCommentEntity;
import com.ralleno.photograph.control.model.CommonData;
import com.ralleno.photograph.control.model.QueryAgreeEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity {
	private final static String TAG = CommentListActivity.class
			.getSimpleName();
	private String mTag = null;
	private ListView mContent_lv = null;
	private MyListViewAdapter mAdapter = null;
	private EditText mComment_edt = null;
	private LinearLayout mCommentEdit_ll = null;
	private Button mComment_btn = null;
	private InputMethodManager mInputMethodManager = null;
	/**
	 * Backing list for the rows; loadData clears and refills it on the first load and on the
	 * reload after a save.
	 */
	private List<CommonData> mListData = new ArrayList<CommonData>();
	/**
	 * Scratch list for one further page. Each load-more request clears it before it is appended to
	 * mListData.
	 */
	private List<CommonData> mLoadMoreListData = new ArrayList<CommonData>();
	/**
	 * Both ids default to -1 when their extra is absent and are sent as they are in the list and
	 * save requests.
	 */
	private int mAlbumId = -1;
	private int mImageId = -1;
	/**
	 * initView calls equals on this value, so the "from" extra must be present; the value "mine"
	 * hides the comment bar.
	 */
	private String mFrom = null;
	/**
	 * Paging window: start is the offset and limit the page size sent to the server, and
	 * totalCount is the server's full count, updated on each successful load.
	 */
	private int limit = 10;
	private int start = 0;
	private int totalCount = 0;
	private View mLoadMore_view = null;
	private RelativeLayout mLoadMore_rl = null;
	private TextView mLoadMore_tv = null;
	private boolean isFirstLoad = true;
	private Handler mHandler = null;
	private LinearLayout mBackLayout;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.L(TAG, "onCreated.");
		setContentView(R.layout.album_pic_show_detail);
		mTag = getIntent().getStringExtra("tag");
		mFrom = getIntent().getStringExtra("from");
		mAlbumId = getIntent().getIntExtra("albumId", -1);
		mImageId = getIntent().getIntExtra("imageId", -1);
		Bundle bundle = new Bundle();
		bundle.putInt("albumId", mAlbumId);
		bundle.putInt("imageId", mImageId);
		bundle.putString("from", mFrom);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (isFirstLoad) {
			// The task's onPostExecute runs on the main thread only after onCreate returns, by
			// which time mHandler below has been assigned.
			new LoadDataAsyncTask().execute();
			isFirstLoad = false;
		} else {
			mHandler.sendEmptyMessage(4097);
		}

		mHandler = new Handler(CommentListActivity.this.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {

				// Codes: 4097 data loaded, 4098 server answered false or no answer, 4099 bad JSON,
				// 4101 show dialog, 4102 comment saved, 4103 save refused or no usable answer.
				switch (msg.what) {
				case 4097:
					initView();
					break;
				case 4098:
					CommonUtils.showToast(CommentListActivity.this, "数据加载失败");
					break;
				case 4099:
					CommonUtils.showToast(CommentListActivity.this, "数据解析失败");
					break;
				case 4101:
					try {
						CommonUtils.showloadingDialog(CommentListActivity.this, "正在加载中...");
					} catch (Exception e) {
					}
					break;
				case 4102:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					// After onDestroy the list is null, so a late save result is dropped.
					if (mListData == null) {
						break;
					}
					Constants.REFRESHING_COMMENT = true;
					mComment_edt.setText("");
					// Paging restarts at offset 0 with a full page, so the reload fetches the
					// first page again.
					start = 0;
					limit = 10;
					// The adapter keeps showing the current list until the reload's 4097 message
					// runs initView, which binds the fresh list created below.
					if (mAdapter == null) {
						mAdapter = new MyListViewAdapter(mListData);
					} else {
						mAdapter.notifyDataSetChanged();
						mAdapter.initData(mListData);
					}
					if (mAdapter.getCount() >= totalCount) {
						mContent_lv.removeFooterView(mLoadMore_view);
					} else if (mContent_lv.getFooterViewsCount() == 0) {
						mContent_lv.addFooterView(mLoadMore_view);
					}
					// The reload fills a new list, so the rows on screen are not changed while the
					// worker thread writes.
					mListData = new ArrayList<CommonData>();
					// The flag was set just above, so the reload always starts here, and its
					// onPreExecute skips the loading dialog.
					if (Constants.REFRESHING_COMMENT) {
						new LoadDataAsyncTask().execute();
					}
					break;
				case 4103:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					CommonUtils.showToast(CommentListActivity.this, "评论提交失败");
					break;
				}
			}
		};

		mLoadMore_view = LayoutInflater.from(this).inflate(R.layout.load_more,
				null);
		mLoadMore_rl = (RelativeLayout) mLoadMore_view
				.findViewById(R.id.load_more_layout);
		mLoadMore_tv = (TextView) mLoadMore_view
				.findViewById(R.id.load_more_message);

		mContent_lv = (ListView) findViewById(R.id.common_listview);
		mComment_edt = (EditText) findViewById(R.id.comment_bar_edit);
		mCommentEdit_ll = (LinearLayout) findViewById(R.id.comment_bar_layout);
		mComment_btn = (Button) findViewById(R.id.comment_bar_btn);
		mBackLayout = (LinearLayout) findViewById(R.id.common_back_layout);
		mBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true);
		mContent_lv.setOnScrollListener(listener);
	}

	private void initView() {
		if (mFrom.equals("mine")) {
			mCommentEdit_ll.setVisibility(View.GONE);
		} else {
			mCommentEdit_ll.setVisibility(View.VISIBLE);
		}

		/**
		 * 加载更多的点击事件
		 */
		mLoadMore_rl.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLoadMore_tv.setText("正在加载中...");
				// Off until the page is shown, so a second tap cannot load the same page again.
				mLoadMore_rl.setEnabled(false);
				// The request runs on a worker thread. loadData clears mLoadMoreListData and
				// refills it with the next page, which the runnable below appends on the main
				// looper, and setSelection(start) jumps to the first new row.
				final Runnable show = new Runnable() {

					@Override
					public void run() {
						// After onDestroy the lists are null, so a late page is dropped.
						if (mListData == null) {
							return;
						}
						mListData.addAll(mLoadMoreListData);
						mLoadMore_rl.setEnabled(true);
						mAdapter.notifyDataSetChanged();
						mContent_lv.invalidate();
						// calculate set start to the old row count, so this scrolls to the first
						// row of the new page.
						mContent_lv.setSelection(start);
						mLoadMore_tv.setText("加载更多");
						// The footer goes once the rows reach the server total, for example
						// totalCount 23 after pages of 10, 10 and 3.
						if (totalCount <= mAdapter.getCount()) {
							CommonUtils.showToast(CommentListActivity.this,
									"所有数据加载完毕");
							mContent_lv.removeFooterView(mLoadMore_view);
						}
					}
				};
				new Thread(new Runnable() {

					@Override
					public void run() {
						// calculate must run first, because it derives start and limit, which the
						// request sends, from the current row count.
						calculate();
						loadData(mLoadMoreListData);
						mHandler.post(show);
					}
				}).start();
			}
		});

		/**
		 * 设置listview adapter
		 */
		if (!mListData.isEmpty() && mListData.size() != 0) {
			if (mAdapter == null) {
				mAdapter = new MyListViewAdapter(mListData);
			} else {
				mAdapter.notifyDataSetChanged();
				mAdapter.initData(mListData);
			}
			if (mAdapter.getCount() < totalCount) {
				// The guard stops a second footer from being added when initView runs again after
				// a reload.
				if (mContent_lv.getFooterViewsCount() == 0) mContent_lv.addFooterView(mLoadMore_view);
				mLoadMore_tv.setText("加载更多");
			} else {
				mContent_lv.removeFooterView(mLoadMore_view);
			}
			mContent_lv.setAdapter(mAdapter);
		}

		/**
		 * 区域触发事件
		 */
		mComment_edt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the EditText still handles the touch itself, for focus and
				// cursor placement.
				mInputMethodManager.showSoftInput(mComment_edt, 0);
				return false;
			}
		});
		mComment_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						mComment_edt.getWindowToken(), 0);
				final String content = mComment_edt.getText().toString().trim();
				// The text is trimmed first, so whitespace-only input counts as empty and is never
				// sent.
				if (!StringUtils.isEmpty(content)) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// 4101 shows the dialog before the request starts; the 4102 or 4103
							// that follows hides it.
							mHandler.sendEmptyMessage(4101);
							int resultCode = addComment(content);
							mHandler.sendEmptyMessage(resultCode);
						}
					}).start();
				} else {
					CommonUtils.showToast(CommentListActivity.this, "请先输入评论内容");
				}
			}
		});
		mContent_lv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the keyboard; returning false lets the list still scroll
				// and take taps.
				mInputMethodManager.hideSoftInputFromWindow(
						mComment_edt.getWindowToken(), 0);
				return false;
			}
		});
	}

	private int loadData(List<CommonData> listData) {
		// Clearing comes first, so a failed request leaves the target list empty rather than
		// stale.
		listData.clear();
		int resultCode = 4098;
		// Unlike CommentActivity, a missing userId defaults to -1 and a missing token to an empty
		// string.
		QueryAgreeEntity entity = new QueryAgreeEntity(
				mApplication.mSharedPreferences.getInt("userId", -1),
				mApplication.mSharedPreferences.getString("secrettoken", ""),
				mAlbumId, mImageId, start, limit);
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("https://api.example/website/imageComment/list", params);
		CommonUtils.L(TAG, result);
		// The result is 4097 on success, 4098 when success is false or the response is null or
		// empty, and 4099 when the JSON is malformed or a key is missing. totalCount changes
		// only on success.
		if (result != null && !result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");

				if (success) {
					totalCount = jsonObject.getInt("totalCount");
					String records = jsonObject.getString("records");
					if (!StringUtils.isEmpty(records)) {
						JSONArray jsonArray = new JSONArray(records);
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = (JSONObject) jsonArray
										.opt(i);
								CommonData data = new CommonData();
								data.setId(jsonObject2.getInt("id"));

								data.setUserId(jsonObject2.getInt("userId"));

								// Each field is read with getString, so a missing key throws and
								// the whole page reports 4099; rows parsed before that stay in the
								// list. An empty value only leaves that field unset.
								if (!StringUtils.isEmpty(jsonObject2
										.getString("name"))) {
									data.setName(jsonObject2.getString("name"));
								}

								if (!StringUtils.isEmpty(jsonObject2
										.getString("icon"))) {
									data.setIcon(jsonObject2.getString("icon"));
								}

								if (!StringUtils.isEmpty(jsonObject2
										.getString("createTime"))) {
									data.setCreateTime(jsonObject2
											.getString("createTime"));
								}

								if (!StringUtils.isEmpty(jsonObject2
										.getString("comment"))) {
									data.setComment(jsonObject2
											.getString("comment"));
								}
								listData.add(data);
							}
						}
					}
					// 4097 is returned even when records is empty, so a successful page may add no
					// rows.
					resultCode = 4097;
				} else {
					resultCode = 4098;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultCode = 4099;
			}
		}
		return resultCode;
	}

	private int addComment(String content) {
		// The result is 4102 when saved and 4103 when the server refuses. A null, empty or
		// unparsable response also leaves 4103.
		int resultCode = 4103;
		AddCommentEntity entity = new AddCommentEntity(
				mApplication.mSharedPreferences.getInt("userId", -1),
				mApplication.mSharedPreferences.getString("secrettoken", ""),
				mAlbumId, mImageId, content);
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("https://api.example/website/imageComment/save", params);
		CommonUtils.L(TAG, result);
		if (result != null && !result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					resultCode = 4102;
				} else {
					resultCode = 4103;
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return resultCode;
	}

	/**
	 * 计算加载位置
	 */
	private void calculate() {
		// Example: with 10 rows, limit 10 and totalCount 23, 20 < 23, so start becomes 10 and
		// limit stays 10. Next time, with 20 rows, 30 ≥ 23, so start becomes 20 and limit 3. limit
		// only returns to 10 after a save.
		int total = mAdapter.getCount();
		// 当总数减去开始数目大于默认加载数则start为开始数limit为默认加载数，反则limit为符余数
		if ((limit + total) < totalCount) {
			start = total;
		} else {
			start = total;
			limit = totalCount - total;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// These nulls are the signal that the handler, the task and the load-more runnable check
		// before touching views.
		mListData = null;
		mLoadMoreListData = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mInputMethodManager.hideSoftInputFromInputMethod(
				mComment_edt.getWindowToken(), 0);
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
	public void onLowMemory() {
		super.onLowMemory();
		CommonUtils.L(TAG, "onLowMemory.");
		// Clears both the memory and the disk cache of the shared ImageLoader, so later avatars
		// are downloaded again.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		System.gc();
	}

	private class LoadDataAsyncTask extends
			AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Fills mListData on the worker thread; the adapter is bound to that list only when
			// 4097 runs initView.
			return loadData(mListData);
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				CommonUtils.hideLoadingDialog();
			} catch (Exception e) {
			}
			// After onDestroy the list is null, so the result is dropped.
			if (mListData == null) {
				return;
			}
			mHandler.sendEmptyMessage(result);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is skipped while REFRESHING_COMMENT is set, as on the reload after a
			// save, where 4102 has already hidden its own dialog.
			if (!Constants.REFRESHING_COMMENT) {
				try {
					CommonUtils.showloadingDialog(CommentListActivity.this, "正在加载中...");
				} catch (Exception e) {
				}
			}
		}

	}

	private class MyListViewAdapter extends BaseAdapter {

		private List<CommonData> listData = null;

		/**
		 * Holds the holder of the row being bound; it is reassigned on every getView call.
		 */
		private ViewHolder holder = null;

		public MyListViewAdapter(List<CommonData> listData) {
			this.listData = listData;
		}

		/**
		 * Swaps the backing list without notifying the ListView.
		 */
		public void initData(List<CommonData> listData) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CommentListActivity.this)
						.inflate(R.layout.comment_listview_item, null);
				holder = new ViewHolder();
				holder.photo = (ImageView) convertView
						.findViewById(R.id.comment_list_item_image);
				holder.overview = (TextView) convertView
						.findViewById(R.id.comment_list_item_overview);
				holder.time = (TextView) convertView
						.findViewById(R.id.comment_list_item_time);
				holder.tips = (TextView) convertView
						.findViewById(R.id.comment_list_item_tips);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row drops its old avatar so the previous row's image does not show
				// while the new one loads.
				resetHolder(holder);
			}
			String name = listData.get(position).getName();
			// Colours the name in the span colour and the three-character suffix white; for a
			// four-character name that is 0–4 and 4–7.
			SpannableStringBuilder ssb = new SpannableStringBuilder(name
					+ "评论:");
			ssb.setSpan(
					new ForegroundColorSpan(Color.rgb(253, 105, 61)),
					0,
					name.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(
					new ForegroundColorSpan(Color.WHITE),
					name.length(),
					name.length() + 3,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			holder.tips.setText(ssb);

			holder.overview.setText(listData.get(position).getComment());
			// replace removes every ".0" in the string, not only the trailing one; for example,
			// 10:05:30.0 becomes 10:05:30.
			if (listData.get(position).getCreateTime().endsWith(".0")) {
				holder.time.setText(listData.get(position).getCreateTime()
						.replace(".0", ""));

			} else {
				holder.time.setText(listData.get(position).getCreateTime());
			}

			if (!StringUtils.isBlank(listData.get(position).getIcon())) {
				// Tries the getOldWholeUrl form of the icon first; if that load fails, the
				// listener retries the getWholeUrl form into the same view.
				ImageLoader.getInstance().displayImage(
						ImageUtils.getOldWholeUrl(listData.get(position)
								.getIcon()),holder.photo,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								if (view != null && !listData.isEmpty()
										&& listData.size() != 0) {
									ImageLoader
											.getInstance()
											.displayImage(
													ImageUtils
															.getWholeUrl(listData
																	.get(position)
																	.getIcon()),
													(ImageView) view);
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				// A blank icon shows the bundled default avatar instead of starting a download.
				holder.photo.setImageResource(R.drawable.avatar);
			}
			return convertView;
		}

		void resetHolder(ViewHolder holder) {
			holder.photo.setImageBitmap(null);
		}

		class ViewHolder {
			ImageView photo;
			TextView overview;
			TextView time;
			TextView tips;
		}
	}

}
