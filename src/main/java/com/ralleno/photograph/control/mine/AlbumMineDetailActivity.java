/*
 * Shows the photos of one cloud album as a three-column grid or a full-width list, and lets the
 * user add photos from the camera or an on-device picker, delete a selection, or open the album's
 * edit screen. Network calls run off the main thread, in LoadDataTask or plain threads, and report
 * back through mHandler with integer codes. 4097, 4098 and 4099 mean load success, a server
 * refusal and a parse failure; 4101 shows the loading dialog, 4102 follows a delete or a
 * successful upload and reloads the album, and 4103 reports a failed save. The loaded photos live
 * in the application-wide mShowPhotoData list, which both adapters read. Selection is held as grid
 * positions, so it only makes sense against the current contents of that list.
 */
package com.ralleno.photograph.control.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.ralleno.photograph.common.utils.FileUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.ImageCompressUtil;
import com.ralleno.photograph.common.utils.ImageLoaderConfig;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.common.utils.UploadFileUitls;
import com.ralleno.photograph.common.widgets.TakePhotoModeBar;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.DeletePhotoEntity;
import com.ralleno.photograph.control.model.PhotoData;
import com.ralleno.photograph.control.model.QueryPhotoEntity;
import com.ralleno.photograph.control.model.SavePhotoPathEntity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the popup's callback so the TakePhotoModeBar camera and album buttons can reach
 * onFromCameraBtnClick and onFromAlbumBtnClick.
 */
public class AlbumMineDetailActivity extends BaseActivity implements
		TakePhotoModeBar.onTakePhotoModeBtnClickListener {

	private String TAG = AlbumMineDetailActivity.class.getSimpleName();

	/**
	 * Request codes matched in onActivityResult; the edit screen uses the literal 1234, so these
	 * two must stay different from it and from each other.
	 */
	private int REQUEST_CODE_CAPTURE = 100;
	private int REQUEST_CODE_ALBUM = 200;

	private LinearLayout mBack_btn = null;
	private ImageView mSwitchView = null;

	/**
	 * Starts as the "name" extra and is replaced by the "AlbumName" result when the edit screen
	 * returns RESULT_OK.
	 */
	private String albumName = null;
	private LinearLayout mAdd_ll = null;
	private LinearLayout mDel_ll = null;
	private LinearLayout mUpdate_ll = null;

	private LinearLayout mNone_ll = null;
	private TextView mTitleTV = null;

	// 0为上传照片，11111为删除照片
	private int addAlbum = -1;

	/**
	 * Taken from the intent, passed on to the photo viewer and the edit screen, and stamped on
	 * every loaded PhotoData; the list adapter only draws images when it is 1 or 2.
	 */
	private int role = -1;

	/**
	 * While true, the grid shows selection overlays and a tap toggles a position in mSelect
	 * instead of opening the viewer; it is always changed together with the delete bar's
	 * visibility.
	 */
	private boolean isSelectMode = false;
	/**
	 * Identifies the album in the list, upload and save requests; it stays -1 when the extra is
	 * absent.
	 */
	private int cloudalbumId = -1;

	/**
	 * The visibility of this bar is what most click handlers test to decide whether selection mode
	 * is open.
	 */
	private RelativeLayout mDeleteBar_rl = null;
	private TakePhotoModeBar mShowTakePhotoModePopWindow = null;
	private Button mDeleteBarAll_btn = null;
	private Button mDeleteBarConfirm_btn = null;
	private Button mDeleteBarCancel_btn = null;

	private Button mTakePhoto_btn = null;
	private Button mSelectPhoto_btn = null;

	/**
	 * True until the switch button first shows the grid, then flipped on every switch click; the
	 * add and delete buttons rebuild the grid adapter only while it is true.
	 */
	private boolean buttonstatus = true;

	/**
	 * Set by getCameraTempFile to the file the camera app is asked to write, and read by the
	 * capture upload thread in onActivityResult.
	 */
	private String mImagePath = null;
	/**
	 * The file actually uploaded: a compressed copy under BASE_UPLOAD_IMAGE_PATH when the original
	 * is not below the 200 threshold of FileUtils.isFileLowThan, otherwise the original path.
	 */
	private String mUploadFilePath = null;

	private MyGridViewAdapter mGridAdapter = null;
	private GridView mAlbum_gv = null;

	private MyListViewAdapter mListAdapter = null;
	private ListView mAlbum_lv = null;

	/**
	 * Only forwarded to the edit screen.
	 */
	private int labelid;

	/**
	 * Selected grid positions stored as strings such as "3"; being strings, remove takes the
	 * remove(Object) overload and drops the value, where an Integer argument could pick
	 * remove(int) and drop by index.
	 */
	private List<String> mSelect = new ArrayList<String>();
	// The photos of the last load, filled on the worker thread.
	private List<PhotoData> mPhotos = new ArrayList<PhotoData>();

	/**
	 * The handler is assigned before the first LoadDataTask starts, because the task's
	 * onPostExecute posts its result code to mHandler.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.albumminedetail);
		findViewbyId();

		// Created on the main thread, so handleMessage runs there and is where every view change
		// requested by a worker thread is made.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 4097:
					// The worker filled mPhotos; the adapters' list is swapped here on the main thread.
					mApplication.mShowPhotoData.clear();
					mApplication.mShowPhotoData.addAll(mPhotos);
					initList();
					// The list adapter is always rebuilt, the grid adapter only when the grid or
					// the empty placeholder is what the user currently sees.
					if (mAlbum_gv.getVisibility() == View.VISIBLE || mNone_ll.getVisibility() == View.VISIBLE) initGrid();
					// The add_Album extra is read once in findViewbyId and is not changed here, so
					// this branch runs after every successful load.
					if (addAlbum == 0) {

						// An open selection is closed first; only when no selection is open does
						// the add popup appear, anchored to the bottom of the window.
						if (mDeleteBar_rl.getVisibility() == View.VISIBLE) {
							mDeleteBar_rl.setVisibility(View.GONE);
							isSelectMode = false;
							mSelect.clear();
							mDeleteBarAll_btn.setText("全选");
							mGridAdapter.notifyDataSetChanged();
						} else {
							mShowTakePhotoModePopWindow.showAtLocation(
									mDeleteBarCancel_btn, Gravity.BOTTOM, 0, 0);
						}

					} else if (addAlbum == 11111) {
						if (mDeleteBar_rl.getVisibility() == View.VISIBLE) {
							mDeleteBar_rl.setVisibility(View.GONE);
							isSelectMode = false;
							mSelect.clear();
							mGridAdapter.notifyDataSetChanged();
						} else {
							// Selection mode is only entered when there is at least one photo to
							// select.
							if (!mApplication.mShowPhotoData.isEmpty()
									&& mApplication.mShowPhotoData.size() != 0) {
								// Selecting is done in the grid, as with the delete button.
								mSwitchView.setImageResource(R.drawable.album_show_of_grid_check);
								if (buttonstatus) initGrid();
								mDeleteBar_rl.setVisibility(View.VISIBLE);
								isSelectMode = true;
								mGridAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Sent when the server answered with success false.
				case 4098:
					CommonUtils.showToast(AlbumMineDetailActivity.this,
							"数据加载失败");
					break;
				// Sent when the list response could not be parsed as the expected JSON.
				case 4099:
					CommonUtils.showToast(AlbumMineDetailActivity.this,
							"数据解析失败");
					break;

				// Sent by worker threads before network work starts; exceptions from the dialog
				// helper are ignored.
				case 4101:
					try {
						CommonUtils.showloadingDialog(
								AlbumMineDetailActivity.this, "正在加载中...");
					} catch (Exception e) {
					}
					break;
				// The delete thread sends this whatever deletePhoto returned, and the upload
				// threads send it when savePath succeeded; the picker selection is cleared,
				// selection mode is closed and the album is reloaded.
				case 4102:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}

					mApplication.mLocalSdPhotos.clear();
					Constants.REFRESHING_PHOTO = true;
					Constants.REFRESHING_ALBUM = true;
					isSelectMode = false;
					mSelect.clear();
					mDeleteBarAll_btn.setText("全选");
					mDeleteBar_rl.setVisibility(View.GONE);

					// REFRESHING_PHOTO was set just above, so the reload always starts here.
					// execute() runs onPreExecute at once while the flag is still true, so no
					// second dialog opens; the flag is then flipped to false, so onPostExecute
					// later calls hideLoadingDialog.
					if (Constants.REFRESHING_PHOTO) {
						new LoadDataTask().execute();
						// With the flag true on this path, the expression evaluates to false.
						Constants.REFRESHING_PHOTO = !Constants.REFRESHING_PHOTO ? true
								: false;
					}

					break;
				// Sent by the upload threads when savePath returns false.
				case 4103:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					CommonUtils.showToast(AlbumMineDetailActivity.this, "操作失败");
					break;

				}
			}
		};

		// The role argument reaches doInBackground, which does not read its parameters.
		new LoadDataTask().execute(role);
	}

	/**
	 * Builds a new grid adapter on each call, so overlays follow isSelectMode and mSelect as they
	 * are at draw time. An empty album shows the placeholder and makes the add button unclickable.
	 */
	private void initGrid() {
		mGridAdapter = new MyGridViewAdapter();
		mAlbum_gv.setAdapter(mGridAdapter);

		// Pauses image loading in ImageLoader while the grid is scrolled or flung and resumes it
		// when scrolling stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true);
		mAlbum_gv.setOnScrollListener(listener);

		if (mGridAdapter.getCount() == 0) {
			mNone_ll.setVisibility(View.VISIBLE);
			mAlbum_gv.setVisibility(View.GONE);
			mAdd_ll.setClickable(false);
		} else {
			mNone_ll.setVisibility(View.GONE);
			mAlbum_gv.setVisibility(View.VISIBLE);
			mAdd_ll.setClickable(true);
		}
		mAlbum_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The select-all button's label follows the count: with 5 photos and 4 selected,
				// tapping the fifth makes mSelect hold 5 entries and the label switches to its
				// second text.
				if (isSelectMode) {
					if (mSelect.contains(String.valueOf(arg2))) {
						mSelect.remove(String.valueOf(arg2));
					} else {
						mSelect.add(String.valueOf(arg2));
					}
					if (mSelect.size() != mApplication.mShowPhotoData.size()) {
						mDeleteBarAll_btn.setText("全选");
					} else {
						mDeleteBarAll_btn.setText("反选");
					}
					mGridAdapter.notifyDataSetChanged();
				} else {
					// The position is passed as an index into mShowPhotoData, which the viewer is
					// expected to read.
					startActivity(new Intent(AlbumMineDetailActivity.this,
							AlbumPicShowActivity.class).putExtra("position",
							arg2).putExtra("role", role));
				}
			}
		});
	}

	/**
	 * The list has no selection mode: every tap opens the viewer at that position.
	 */
	private void initList() {
		mListAdapter = new MyListViewAdapter();
		mAlbum_lv.setAdapter(mListAdapter);

		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true);
		mAlbum_lv.setOnScrollListener(listener);

		mAlbum_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				startActivity(new Intent(AlbumMineDetailActivity.this,
						AlbumPicShowActivity.class)
						.putExtra("position", arg2).putExtra("role", role));
			}
		});

	}

	/**
	 * Besides looking up views, this reads every intent extra and wires all click handlers, so it
	 * must run before anything reads those fields.
	 */
	private void findViewbyId() {

		addAlbum = getIntent().getIntExtra("add_Album", -1);
		albumName = getIntent().getStringExtra("name");
		cloudalbumId = getIntent().getIntExtra("cloudalbumId", -1);
		labelid = getIntent().getIntExtra("labelid", -1);
		role = getIntent().getIntExtra("role", -1);
		cloudalbumId = getIntent().getIntExtra("cloudalbumId", -1);

		mTitleTV = (TextView) findViewById(R.id.common_title_txt);

		mSwitchView = (ImageView) findViewById(R.id.album_mine_show_of_list);
		mBack_btn = (LinearLayout) findViewById(R.id.common_back_layout);

		mNone_ll = (LinearLayout) findViewById(R.id.album_mine_detail_none_layout);

		mDeleteBar_rl = (RelativeLayout) findViewById(R.id.common_delete_bar);
		mDeleteBarConfirm_btn = (Button) findViewById(R.id.album_operate_bottom_confirm);

		// The popup is built here. Its camera and album buttons are looked up inside its own view
		// and given their own click listeners below.
		mShowTakePhotoModePopWindow = new TakePhotoModeBar(this,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mShowTakePhotoModePopWindow.setOnButtonClickListener(this);
		mTakePhoto_btn = (Button) mShowTakePhotoModePopWindow.findViewById(R.id.take_photo_mode_from_camera);
		mSelectPhoto_btn = (Button) mShowTakePhotoModePopWindow.findViewById(R.id.take_photo_mode_from_album);

		mAlbum_gv = (GridView) findViewById(R.id.album_detail_grid);

		mAdd_ll = (LinearLayout) findViewById(R.id.album_add_btn);
		mDel_ll = (LinearLayout) findViewById(R.id.album_delete_btn);
		mUpdate_ll = (LinearLayout) findViewById(R.id.album_update_btn);

		mTitleTV.setText(albumName);

		mAlbum_lv = (ListView) findViewById(R.id.album_detail_list);

		mDeleteBarCancel_btn = (Button) findViewById(R.id.album_operate_bottom_cancel);
		mDeleteBarAll_btn = (Button) findViewById(R.id.album_operate_bottom_all);
		// Always ends with either all or no positions selected. With 6 photos and 2 selected, the
		// missing 4 are added, the size reaches 6 and the label switches; a second press finds 6
		// of 6 and clears the selection.
		mDeleteBarAll_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelect.size() == mApplication.mShowPhotoData.size()) {
					mSelect.clear();
				} else if (mSelect.size() > 0) {
					for (int i = 0; i < mApplication.mShowPhotoData.size(); i++) {
						if (!mSelect.contains(String.valueOf(i))) {
							mSelect.add(String.valueOf(i));
						}
					}
				} else {
					for (int i = 0; i < mApplication.mShowPhotoData.size(); i++) {
						mSelect.add(String.valueOf(i));
					}
				}

				if (mSelect.size() == mApplication.mShowPhotoData.size()) {
					mDeleteBarAll_btn.setText("反选");
				} else {
					mDeleteBarAll_btn.setText("全选");
				}

				mGridAdapter.notifyDataSetChanged();
			}
		});
		// Closes selection mode without deleting anything.
		mDeleteBarCancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDeleteBar_rl.setVisibility(View.GONE);
				isSelectMode = false;
				mSelect.clear();
				mDeleteBarAll_btn.setText("全选");
				mGridAdapter.notifyDataSetChanged();
			}
		});

		// While a selection is open this only closes it; otherwise the edit screen opens with
		// request code 1234, and its result can rename the album.
		mUpdate_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDeleteBar_rl.getVisibility() == View.VISIBLE) {
					mDeleteBar_rl.setVisibility(View.GONE);
					isSelectMode = false;
					mSelect.clear();
					mGridAdapter.notifyDataSetChanged();
				} else {
					startActivityForResult(new Intent(
							AlbumMineDetailActivity.this,
							AlbumMineDetailUpdateActivity.class).putExtra(
							"role", role).putExtra("name", albumName)
							.putExtra("cloudalbumId", cloudalbumId)
							.putExtra("labelid", labelid), 1234);
				}
			}
		});

		// Switches the icon to the grid and, while buttonstatus is true, rebuilds the grid
		// adapter; it then toggles selection mode, opening it only when there are photos.
		mDel_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSwitchView
						.setImageResource(R.drawable.album_show_of_grid_check);
				if (buttonstatus) {
					initGrid();
				}
				if (mDeleteBar_rl.getVisibility() == View.VISIBLE) {
					mDeleteBar_rl.setVisibility(View.GONE);
					isSelectMode = false;
					mSelect.clear();
					mGridAdapter.notifyDataSetChanged();
				} else {
					if (!mApplication.mShowPhotoData.isEmpty()
							&& mApplication.mShowPhotoData.size() != 0) {
						mDeleteBar_rl.setVisibility(View.VISIBLE);
						isSelectMode = true;
						mGridAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		// Same pattern as the delete button, except that when no selection is open it shows the
		// popup for choosing between camera and picker.
		mAdd_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mSwitchView
						.setImageResource(R.drawable.album_show_of_grid_check);
				if (buttonstatus) {
					initGrid();
				}

				if (mDeleteBar_rl.getVisibility() == View.VISIBLE) {
					mDeleteBar_rl.setVisibility(View.GONE);
					isSelectMode = false;
					mSelect.clear();
					mDeleteBarAll_btn.setText("全选");
					mGridAdapter.notifyDataSetChanged();
				} else {
					mShowTakePhotoModePopWindow.showAtLocation(
							mDeleteBarCancel_btn, Gravity.BOTTOM, 0, 0);
				}
			}
		});

		mSelectPhoto_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShowTakePhotoModePopWindow.dismiss();
				startActivityForResult(new Intent(
						AlbumMineDetailActivity.this, PhoneAlbumActivity.class),
						REQUEST_CODE_ALBUM);
			}
		});

		mTakePhoto_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShowTakePhotoModePopWindow.dismiss();
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// getCameraTempFile also stores the chosen path in mImagePath, which
				// onActivityResult reads once the camera returns RESULT_OK.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						getCameraTempFile());
				startActivityForResult(intent, REQUEST_CODE_CAPTURE);
			}
		});

		// The worker thread turns each stored position back into an int and looks up that photo's
		// server id in mShowPhotoData, so the list must not change between selecting and
		// confirming.
		mDeleteBarConfirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mSelect.isEmpty()) {
					final List<Integer> cloudImageIds = new ArrayList<Integer>();

					new Thread(new Runnable() {

						@Override
						public void run() {
							mHandler.sendEmptyMessage(4101);
							for (int i = 0; i < mSelect.size(); i++) {
								int position = Integer.parseInt(mSelect.get(i));
								cloudImageIds
										.add(mApplication.mShowPhotoData.get(
												position).getId());
							}
							if (!cloudImageIds.isEmpty()) {
								deletePhoto(cloudImageIds);
							}
							mHandler.sendEmptyMessage(4102);
						}
					}).start();
				}
			}
		});

		// Appends mShowAlbumDataTemp to mShowAlbumData before closing the screen.
		mBack_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mApplication.mShowAlbumData
						.addAll(mApplication.mShowAlbumDataTemp);

				finish();
			}
		});

		// Any open selection is closed first. When buttonstatus is true the grid is shown and the
		// flag becomes false; when it is false the list is shown and the flag becomes true.
		mSwitchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (mDeleteBar_rl.getVisibility() == View.VISIBLE) {
					mDeleteBar_rl.setVisibility(View.GONE);
					isSelectMode = false;
					mSelect.clear();
					mGridAdapter.notifyDataSetChanged();
				}
				if (buttonstatus) {
					mSwitchView
							.setImageResource(R.drawable.album_show_of_grid_check);
					buttonstatus = false;
					mAlbum_gv.setVisibility(View.VISIBLE);
					mAlbum_lv.setVisibility(View.GONE);
					initGrid();
				} else {
					mSwitchView
							.setImageResource(R.drawable.album_show_of_list_checked);
					buttonstatus = true;
					mAlbum_gv.setVisibility(View.GONE);
					mAlbum_lv.setVisibility(View.VISIBLE);
					initList();
				}
			}
		});
	}

	/**
	 * Builds a DeletePhotoEntity from the stored userId (-1 if absent) and token, posts it as JSON
	 * and returns the response's success field. It returns false when the response is not JSON or
	 * has no boolean success. It does network I/O, so it is only called from a worker thread.
	 */
	private boolean deletePhoto(List<Integer> imageIds) {
		boolean success = false;

		DeletePhotoEntity entity = new DeletePhotoEntity(
				mApplication.mSharedPreferences.getInt(
						"userId", -1),
				mApplication.mSharedPreferences.getString(
						"secrettoken", ""), imageIds);

		Gson gson = new Gson();
		String param = gson.toJson(entity);

		String result = HttpUtils.getHttpString(
				"https://api.photocloud.example/website/cloudalbum/deleteimages", param);
		CommonUtils.L(TAG, result);

		try {
			JSONObject object = new JSONObject(result);
			success = object.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Used by the list adapter, whose holder is this outer ViewHolder; clearing the bitmap keeps a
	 * recycled row from showing its previous photo while the new one loads.
	 */
	void resetHolder(ViewHolder holder) {
		holder.photo.setImageBitmap(null);
	}

	/**
	 * mLocalSdPhotos is the application-wide list of paths chosen in the picker; emptying it here
	 * stops the next screen from seeing this screen's choice.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mApplication.mLocalSdPhotos.clear();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	/**
	 * When the album-deleted flag is set, this screen closes and clears the flag so that it acts
	 * on it only once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		if (Constants.DELETE_ALBUM_SUCCESS) {
			finish();
			Constants.DELETE_ALBUM_SUCCESS = !Constants.DELETE_ALBUM_SUCCESS;
		}
	}

	/**
	 * Exceptions from startActivityForResult, such as having no app that handles
	 * ACTION_IMAGE_CAPTURE, are caught and reported in a toast.
	 */
	@Override
	public void onFromCameraBtnClick() {
		try {
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					getCameraTempFile());
			startActivityForResult(intent, REQUEST_CODE_CAPTURE);
		} catch (Exception e) {
			CommonUtils.showToast(AlbumMineDetailActivity.this, "没有合适的相机应用程序");
		}
	}

	/**
	 * Returns a file URI for "camera_" plus a 14-digit yyyyMMddHHmmss stamp plus ".jpg" under
	 * BASE_TEMP_IMAGE_PATH, creating the directory when needed. Two captures in the same second
	 * get the same name. When external storage is not mounted it shows a toast and returns null
	 * without changing mImagePath.
	 */
	private Uri getCameraTempFile() {
		Uri uri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(Constants.BASE_TEMP_IMAGE_PATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			CommonUtils.showToast(AlbumMineDetailActivity.this,
					"无法保存上传的图片，请检查SD卡是否挂载");
			return uri;
		}

		// Uses the default locale and time zone of the device.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		String timeStamp = formatter.format(date);
		String captureName = new StringBuilder("camera_").append(timeStamp)
				.append(".jpg").toString();
		mImagePath = new StringBuilder(Constants.BASE_TEMP_IMAGE_PATH).append(
				captureName).toString();

		File protraitFile = new File(mImagePath);

		uri = Uri.fromFile(protraitFile);

		return uri;
	}

	/**
	 * Opens the picker only when CommonUtils.isSdCardExsit reports a card; the picker's choice is
	 * then read from mLocalSdPhotos in onActivityResult.
	 */
	@Override
	public void onFromAlbumBtnClick() {
		if (CommonUtils.isSdCardExsit()) {
			startActivityForResult(new Intent(AlbumMineDetailActivity.this,
					PhoneAlbumActivity.class), REQUEST_CODE_ALBUM);
		} else {
			CommonUtils.showToast(this, "请检查SD卡是否挂载！");
		}
	}

	/**
	 * The edit-screen result only updates the title. For the camera and picker results,
	 * compressing and uploading run on a new thread, which reports back through 4101, then 4102 or
	 * 4103.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1234 && resultCode == RESULT_OK
				&& null != data) {
			albumName = data.getStringExtra("AlbumName");
			mTitleTV.setText(data.getStringExtra("AlbumName"));
			CommonUtils.L(TAG, data.getStringExtra("AlbumName"));
		}

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAPTURE) {
				System.out.println("REQUEST_CODE_CAPTURE HAS BEEN CALLED.");
				new Thread(new Runnable() {

					@Override
					public void run() {
						mHandler.sendEmptyMessage(4101);

						File retFile = new File(mImagePath);
						// After compressImageFromFile, the code expects the compressed file to be
						// in BASE_UPLOAD_IMAGE_PATH under the same file name as the original.
						if (!FileUtils.isFileLowThan(retFile, 200)) {
							ImageCompressUtil.compressImageFromFile(mImagePath,
									640);

							mUploadFilePath = new StringBuilder(
									Constants.BASE_UPLOAD_IMAGE_PATH).append(
									retFile.getName()).toString();
						} else {
							CommonUtils.L(TAG, "file low than 200K ==== "
									+ retFile.getAbsolutePath());
							mUploadFilePath = mImagePath;
						}

						// uploadPath returns an empty string when the upload fails, and savePath
						// is still called with that value.
						String retPath = uploadPath(mUploadFilePath);
						boolean success = savePath(retPath);
						if (success) {
							mHandler.sendEmptyMessage(4102);
							// Both refresh flags are also set inside the 4102 handler, which may
							// run before or after this line.
							Constants.REFRESHING_ALBUM = true;
						} else {
							mHandler.sendEmptyMessage(4103);
						}

					}
				}).start();

			} else {
				// The picker result is only acted on when the picker left at least one path in
				// mLocalSdPhotos.
				if (requestCode == REQUEST_CODE_ALBUM
						&& mApplication.mLocalSdPhotos.size() != 0) {
					System.out.println("REQUEST_CODE_ALBUM HAS BEEN CALLED.");
					// Upload results are joined into one string with a trailing separator: three
					// files give "a|b|c|", and a failed middle upload gives "a||c|", which is
					// saved in a single savePath call.
					final StringBuffer sb = new StringBuffer();
					new Thread(new Runnable() {

						@Override
						public void run() {
							mHandler.sendEmptyMessage(4101);

							for (int i = 0; i < mApplication.mLocalSdPhotos
									.size(); i++) {
								File retFile = new File(
										mApplication.mLocalSdPhotos.get(i));
								if (!FileUtils.isFileLowThan(retFile, 200)) {
									ImageCompressUtil
											.compressImageFromFile(
													mApplication.mLocalSdPhotos
															.get(i), 640);

									mUploadFilePath = new StringBuilder(
											Constants.BASE_UPLOAD_IMAGE_PATH)
											.append(retFile.getName())
											.toString();
								} else {
									CommonUtils
											.L(TAG,
													"file low than 200K ==== "
															+ retFile
																	.getAbsolutePath());
									mUploadFilePath = mApplication.mLocalSdPhotos
											.get(i);
								}

								String retPath = uploadPath(mUploadFilePath);
								sb.append(retPath);
								sb.append("|");
							}

							boolean success = savePath(sb.toString());
							if (success) {
								mHandler.sendEmptyMessage(4102);
							} else {
								mHandler.sendEmptyMessage(4103);
							}

						}
					}).start();
				}
			}
		}
	}

	/**
	 * Sends the file through UploadFileUitls together with a JSON QueryPhotoEntity naming the
	 * user, token and album. It returns the server's "path" on success and an empty string on
	 * failure or when the response does not parse.
	 */
	private String uploadPath(String rawPath) {
		String path = "";

		QueryPhotoEntity entity = new QueryPhotoEntity(
				mApplication.mSharedPreferences.getInt(
						"userId", -1),
				mApplication.mSharedPreferences.getString(
						"secrettoken", ""), cloudalbumId);

		Gson gson = new Gson();
		String param = gson.toJson(entity);

		String result = UploadFileUitls.upload(rawPath,
				"https://api.photocloud.example/website/cloudalbum/upload", param);
		CommonUtils.L(TAG, result);

		try {
			JSONObject object = new JSONObject(result);
			if (object.getBoolean("success")) {
				path = object.getString("path");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return path;
	}

	/**
	 * Registers one path, or several joined with "|", with the album and returns the response's
	 * success field, or false when the response does not parse.
	 */
	private boolean savePath(String path) {
		boolean success = false;

		SavePhotoPathEntity entity = new SavePhotoPathEntity(
				mApplication.mSharedPreferences.getInt(
						"userId", -1),
				mApplication.mSharedPreferences.getString(
						"secrettoken", ""), cloudalbumId, path);

		Gson gson = new Gson();
		String param = gson.toJson(entity);

		String result = HttpUtils.getHttpString(
				"https://api.photocloud.example/website/cloudalbumimage/save", param);
		CommonUtils.L(TAG, result);

		try {
			JSONObject object = new JSONObject(result);
			success = object.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Runs loadNetData off the main thread and forwards its result code to mHandler. The loading
	 * dialog is only shown and hidden when REFRESHING_PHOTO is false.
	 */
	private class LoadDataTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			if (!Constants.REFRESHING_PHOTO) {
				try {
					CommonUtils.showloadingDialog(AlbumMineDetailActivity.this,
							"正在加载中...");
				} catch (Exception e) {
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return loadNetData();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (!Constants.REFRESHING_PHOTO) {
				try {
					CommonUtils.hideLoadingDialog();
				} catch (Exception e) {
				}
			}
			// Result is 4097, 4098 or 4099 from loadNetData, so the handler decides what the
			// screen shows next.
			mHandler.sendEmptyMessage(result);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Fills a fresh list and assigns it to mPhotos, leaving mShowPhotoData to the handler's copy
	 * on the main thread. A record without id, cloudalbumId or image throws JSONException, which
	 * leads to 4099 with mPhotos only partly filled. An empty image string is left unset on the
	 * PhotoData.
	 */
	private int loadNetData() {

		mPhotos = new ArrayList<PhotoData>();

		QueryPhotoEntity entity = new QueryPhotoEntity(
				mApplication.mSharedPreferences.getInt(
						"userId", -1),
				mApplication.mSharedPreferences.getString(
						"secrettoken", ""), cloudalbumId);

		Gson gson = new Gson();
		String param = gson.toJson(entity);

		String result = HttpUtils.getHttpString(
				"https://api.photocloud.example/website/cloudalbumimage/list", param);
		CommonUtils.L(TAG, result);

		try {
			JSONObject object = new JSONObject(result);

			if (object.getBoolean("success")) {
				JSONArray array = object.getJSONArray("records");
				if (null != array) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						int id = obj.getInt("id");
						// This local shadows the cloudalbumId field; the field keeps the value
						// from the intent.
						int cloudalbumId = obj
								.getInt("cloudalbumId");
						String image = obj.getString("image");

						PhotoData data = new PhotoData();
						data.setId(id);
						data.setCloudalbumId(cloudalbumId);
						data.setRole(role);
						if (!StringUtils.isEmpty(image)) {
							data.setImage(image);
						}
						mPhotos.add(data);
					}
				}
				return 4097;
			} else {
				return 4098;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 4099;
	}

	/**
	 * Empties both the memory cache and the disk cache of ImageLoader.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();

		CommonUtils.L(TAG, "onLowMemory.");

		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	/**
	 * Counts and positions come straight from mShowPhotoData. getItem returns null, so callers
	 * work with the position only.
	 */
	private class MyGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mApplication.mShowPhotoData.size();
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

			// The 15dp gap is converted to pixels and each cell is square: on a 1080-pixel-wide
			// screen at density 3 the gap is 45 px, so each cell is (1080 - 45) / 3 = 345 px.
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
							.getDisplayMetrics());

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumMineDetailActivity.this)
						.inflate(R.layout.common_detail_grid_item, null);
				holder = new ViewHolder();
				holder.photo = (ImageView) convertView
						.findViewById(R.id.common_detail_grid_item_image);

				holder.select = (ImageView) convertView
						.findViewById(R.id.common_detail_grid_item_select);

				holder.selectstatus = (ImageView) convertView
						.findViewById(R.id.common_detail_grid_item_selectstatus);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.width = (Constants.SCREEN_WIDTH - padding) / 3;
				params.height = params.width;
				holder.photo.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				resetHolder(holder);
			}

			if (!mApplication.mShowPhotoData.isEmpty()
					&& mApplication.mShowPhotoData.size() != 0) {
				// Loads the URL from getOldWholeUrl first; if that fails, the listener retries the
				// same position with getWholeUrl into the same view.
				ImageLoader.getInstance().displayImage(
						ImageUtils.getOldWholeUrl(mApplication.mShowPhotoData
								.get(position).getImage()), holder.photo,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								if (null != view) {
									if (!mApplication.mShowPhotoData.isEmpty()
											&& mApplication.mShowPhotoData
													.size() != 0) {
										ImageLoader
												.getInstance()
												.displayImage(
														ImageUtils
																.getWholeUrl(mApplication.mShowPhotoData
																		.get(position)
																		.getImage()),
														(ImageView) view);
									}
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
			}

			// The status overlay is shown on every cell while selecting; the select marker appears
			// only on positions held in mSelect.
			if (isSelectMode) {
				holder.selectstatus.setVisibility(View.VISIBLE);
			} else {
				holder.selectstatus.setVisibility(View.GONE);
			}

			if (mSelect.contains(String.valueOf(position))) {
				holder.select.setVisibility(View.VISIBLE);
			} else {
				holder.select.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Takes this adapter's own ViewHolder, not the outer one.
		 */
		void resetHolder(ViewHolder holder) {
			holder.photo.setImageBitmap(null);
		}

		/**
		 * Inside this adapter the name ViewHolder refers to this class, which holds the photo and
		 * the two selection overlays.
		 */
		class ViewHolder {

			ImageView photo;
			ImageView select;
			ImageView selectstatus;

		}
	}

	/**
	 * One full-width row per photo, with no selection state. For a role other than 1 or 2 the
	 * image view is left empty after resetHolder.
	 */
	private class MyListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mApplication.mShowPhotoData.size();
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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumMineDetailActivity.this)
						.inflate(R.layout.common_detail_list_item, null);
				holder = new ViewHolder();
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.album_list_item_layout);
				holder.photo = (ImageView) convertView
						.findViewById(R.id.album_list_item_image);
				android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						android.widget.AbsListView.LayoutParams.MATCH_PARENT,
						android.widget.AbsListView.LayoutParams.WRAP_CONTENT);
				// The row is made as wide as the screen, and the display options are built for
				// that same width.
				params.width = Constants.SCREEN_WIDTH;
				holder.layout.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				resetHolder(holder);
			}

			if (role == 1 || role == 2) {

				if (!mApplication.mShowPhotoData.isEmpty()
						&& mApplication.mShowPhotoData.size() != 0) {

					// Same two-step loading as the grid: getOldWholeUrl first, then getWholeUrl
					// for the same position if loading fails.
					ImageLoader
							.getInstance()
							.displayImage(
									ImageUtils.getOldWholeUrl(mApplication.mShowPhotoData
											.get(position).getImage()),
									holder.photo,
									ImageLoaderConfig
											.initDisplayOptions(Constants.SCREEN_WIDTH),
									new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(
												String imageUri, View view) {

										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											if (null != view) {
												if (!mApplication.mShowPhotoData
														.isEmpty()
														&& mApplication.mShowPhotoData
																.size() != 0) {
													ImageLoader
															.getInstance()
															.displayImage(
																	ImageUtils
																			.getWholeUrl(mApplication.mShowPhotoData
																					.get(position)
																					.getImage()),
																	(ImageView) view);
												}
											}
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {

										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
										}
									});
				}
			}
			return convertView;
		}
	}

	/**
	 * Used only by the list adapter, since the grid adapter's nested ViewHolder hides this name
	 * inside MyGridViewAdapter.
	 */
	class ViewHolder {
		RelativeLayout layout;
		ImageView photo;
	}
}
