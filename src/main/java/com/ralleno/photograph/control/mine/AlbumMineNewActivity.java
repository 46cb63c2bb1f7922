/*
 * Builds a new online album from a name, one category, a public or private switch and up to 12
 * local photos, then uploads the photos into it. onCreate clears the application-wide photo list
 * mApplication.mLocalSdPhotos and fetches an album id on a plain thread. The save button runs
 * saveAlbum, whose success posts 4112 to mHandler, which starts UploadPicture. UploadPicture sends
 * every photo, joins the returned paths, saves them and posts 4102 or 4103. Background work
 * reaches the UI only through message codes on mHandler. The shared photo list is read and edited
 * by the result handler, the thumbnail adapter and the upload task alike.
 */
package com.ralleno.photograph.control.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.FileUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.ImageCompressUtil;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.common.utils.UploadFileUitls;
import com.ralleno.photograph.common.widgets.AbGridView;
import com.ralleno.photograph.common.widgets.SwitchView;
import com.ralleno.photograph.common.widgets.TakePhotoModeBar;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.campaign.LargeImageActivity;
import com.ralleno.photograph.control.model.AddAlbumEntity;
import com.ralleno.photograph.control.model.QueryAlbumListEntity;
import com.ralleno.photograph.control.model.QueryPhotoEntity;
import com.ralleno.photograph.control.model.SavePhotoPathEntity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the photo-mode bar's listener, so the bar's camera and album buttons call
 * onFromCameraBtnClick and onFromAlbumBtnClick here.
 */
public class AlbumMineNewActivity extends BaseActivity implements
		TakePhotoModeBar.onTakePhotoModeBtnClickListener {

	private RelativeLayout weddingRL;
	private RelativeLayout childLayout;
	private RelativeLayout describe;
	private RelativeLayout adv;
	private RelativeLayout family;
	private RelativeLayout record;
	private LinearLayout layout;
	private ImageView weddingIV;
	private ImageView childIV;
	private ImageView describeselected;
	private ImageView advselected;
	private ImageView familyselected;
	private ImageView recordselected;
	private SwitchView isopen_switch_btn;

	private LinearLayout common_back;
	private EditText mName_edt = null;
	private RelativeLayout mAddLayout;
	private RelativeLayout disclaimer;
	/**
	 * The two request codes tell onActivityResult whether a result came from the camera or from
	 * PhoneAlbumActivity.
	 */
	private int REQUEST_CODE_ALBUM = 500;
	private int REQUEST_CODE_CAPTURE = 501;
	private String mAlbumName;
	private TextView mImageNumTV;
	private int LabelId = 0;// 相册分类字段
	private int role = 1;// 相册公开状态 1表示公开 2表示私有
	/**
	 * Rewritten on each loop pass of UploadPicture with the file actually sent, either the
	 * compressed copy or the original.
	 */
	private String mUploadFilePath = null;
	private TextView mSave_tex;
	/**
	 * Written by loadAlbumId on a background thread and sent with the album save, each upload and
	 * the path save; it keeps the int default 0 if the id request fails.
	 */
	private int cloudalbumId;
	/**
	 * Mirrors the size of the shared photo list for the "(n)" label and the 12-photo gate on the
	 * add button.
	 */
	private int pictureNum = 0;
	private AbGridView gridView;// 缩略图
	private ThumbnailAdapter thumnailAdapter;
	private String TAG = AlbumMineNewActivity.class.getSimpleName();
	/**
	 * Set by getCameraTempFile just before the camera starts, and read back in the capture branch
	 * of onActivityResult.
	 */
	private String mImagePath;
	/**
	 * Nothing shown changes this, so the preference key built in case 4102 is "MUSIC_-1_PATH".
	 */
	private int TAG_MUSIC_INT = -1;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newalbum_create);
		// The list lives on the application object, so clearing it here stops photos left from an
		// earlier visit from being counted or uploaded.
		mApplication.mLocalSdPhotos.clear();
		// loadAlbumId makes a blocking HTTP call, so it runs off the main thread and stores its
		// result in the field when it returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				cloudalbumId = loadAlbumId();
			}
		}).start();
		// Bound to the main looper so the tasks and threads can post UI work as message codes.
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Posted by uploadPath and saveAlbumInfo when the reply is not a success or cannot
				// be parsed as JSON.
				case 4098:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}

					CommonUtils.showToast(AlbumMineNewActivity.this, "相册新增失败,请检查网络后重试");
					break;
				// Saving the photos' paths failed, or a photo's upload did.
				case 4103:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					CommonUtils.showToast(AlbumMineNewActivity.this, "上传图片失败,请检查网络后重试");
					break;
				// Posted only by saveAlbum after the album record is saved. The dialog stays up,
				// because UploadPicture opens its own.
				case 4112:
					CommonUtils.showToast(AlbumMineNewActivity.this, "新建相册成功,正在上传图片");
					// 相册保存成功，开始上传图片
					new UploadPicture().execute();
					break;
				// Reached only when every upload returned a path and the path save succeeded. It
				// returns result code 557 to the caller and empties the shared list before
				// closing.
				case 4102:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					CommonUtils.showToast(AlbumMineNewActivity.this, "上传图片成功");

					mApplication.mSharedPreferences.edit()
							.putString(
									"MUSIC_"
											+ TAG_MUSIC_INT
													+ "_PATH",
									mApplication.mLocalSdMusicPath).commit();

					setResult(557);
					mApplication.mLocalSdPhotos.clear();
					finish();
					break;
				// Posted by loadAlbumId; without an album id the screen cannot continue, so it
				// closes.
				case 4105:
					CommonUtils.showToast(AlbumMineNewActivity.this, "请求错误，请检查网络后重试");
					finish();
					break;

				default:
					break;
				}
			}
		};
		findViewById();
	}

	/**
	 * Binds the views and wires every listener. The public switch is built in code and added to
	 * the layout, not inflated.
	 */
	private void findViewById() {
		common_back = (LinearLayout) findViewById(R.id.common_back_layout);

		weddingRL = (RelativeLayout) findViewById(R.id.wedding);
		childLayout = (RelativeLayout) findViewById(R.id.child);
		describe = (RelativeLayout) findViewById(R.id.describe);
		adv = (RelativeLayout) findViewById(R.id.adv);
		family = (RelativeLayout) findViewById(R.id.family);
		record = (RelativeLayout) findViewById(R.id.record);
		isopen_switch_btn = new SwitchView(this);

		layout = (LinearLayout) findViewById(R.id.layout);
		layout.addView(isopen_switch_btn);
		weddingIV = (ImageView) findViewById(R.id.wedding_selected);
		childIV = (ImageView) findViewById(R.id.child_selected);
		describeselected = (ImageView) findViewById(R.id.describeselected);
		advselected = (ImageView) findViewById(R.id.advselected);
		familyselected = (ImageView) findViewById(R.id.familyselected);
		recordselected = (ImageView) findViewById(R.id.recordselected);

		mName_edt = (EditText) findViewById(R.id.album_mine_update_name_edit);
		mAddLayout = (RelativeLayout) findViewById(R.id.newalbum_create_add_layout);
		mImageNumTV = (TextView) findViewById(R.id.album_mine_new_photo_num);
		disclaimer = (RelativeLayout) findViewById(R.id.disclaimer);
		gridView= (AbGridView) findViewById(R.id.thumbnail);
		disclaimer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AlbumMineNewActivity.this,
						Disclaimer.class);
				startActivity(intent);
			}
		});

		mShowTakePhotoModePopWindow = new TakePhotoModeBar(this,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mShowTakePhotoModePopWindow.setOnButtonClickListener(this);
		// Checked means role 1 and unchecked means role 2, and role is sent unchanged by
		// saveAlbumInfo.
		isopen_switch_btn.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			public void onCheckedChanged(boolean isChecked) {
				if (isChecked) {
					role = 1;
				} else {
					role = 2;
				}
			}
		});

		// Each of the six category rows works the same way: it ticks its own mark, clears the
		// other five and stores its value (1, 2, 8, 12, 13 or 14) in LabelId, so only one category
		// is ever kept.
		weddingRL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				weddingIV.setImageResource(R.drawable.myalbum_checked);
				childIV.setImageResource(R.drawable.myalbum_nochecked);
				describeselected.setImageResource(R.drawable.myalbum_nochecked);
				advselected.setImageDrawable(AlbumMineNewActivity.this
						.getResources().getDrawable(
								R.drawable.myalbum_nochecked));
				familyselected
						.setImageResource(R.drawable.myalbum_nochecked);
				recordselected.setImageResource(R.drawable.myalbum_nochecked);
				LabelId = 1;

				hideInputMethod(v);
			}
		});
		childLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				childIV.setImageResource(R.drawable.myalbum_checked);
				weddingIV.setImageResource(R.drawable.myalbum_nochecked);
				describeselected.setImageResource(R.drawable.myalbum_nochecked);
				advselected.setImageResource(R.drawable.myalbum_nochecked);
				familyselected
						.setImageResource(R.drawable.myalbum_nochecked);
				recordselected.setImageResource(R.drawable.myalbum_nochecked);
				LabelId = 2;

				hideInputMethod(v);
			}
		});

		describe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				describeselected.setImageResource(R.drawable.myalbum_checked);
				childIV.setImageResource(R.drawable.myalbum_nochecked);
				weddingIV.setImageResource(R.drawable.myalbum_nochecked);
				advselected.setImageResource(R.drawable.myalbum_nochecked);
				familyselected
						.setImageResource(R.drawable.myalbum_nochecked);
				recordselected.setImageResource(R.drawable.myalbum_nochecked);

				LabelId = 8;

				hideInputMethod(v);
			}
		});

		adv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				advselected.setImageResource(R.drawable.myalbum_checked);
				childIV.setImageResource(R.drawable.myalbum_nochecked);
				describeselected.setImageResource(R.drawable.myalbum_nochecked);
				weddingIV.setImageResource(R.drawable.myalbum_nochecked);
				familyselected
						.setImageResource(R.drawable.myalbum_nochecked);
				recordselected.setImageResource(R.drawable.myalbum_nochecked);
				LabelId = 12;
				hideInputMethod(v);
			}
		});

		family.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				familyselected
						.setImageResource(R.drawable.myalbum_checked);
				childIV.setImageResource(R.drawable.myalbum_nochecked);
				describeselected.setImageResource(R.drawable.myalbum_nochecked);
				advselected.setImageResource(R.drawable.myalbum_nochecked);
				weddingIV.setImageResource(R.drawable.myalbum_nochecked);
				recordselected.setImageResource(R.drawable.myalbum_nochecked);

				LabelId = 13;
				hideInputMethod(v);
			}
		});

		record.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				recordselected.setImageResource(R.drawable.myalbum_checked);
				childIV.setImageResource(R.drawable.myalbum_nochecked);
				describeselected.setImageResource(R.drawable.myalbum_nochecked);
				advselected.setImageResource(R.drawable.myalbum_nochecked);
				weddingIV.setImageResource(R.drawable.myalbum_nochecked);
				familyselected
						.setImageResource(R.drawable.myalbum_nochecked);
				LabelId = 14;

				hideInputMethod(v);
			}
		});

		common_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				hideInputMethod(v);
			}
		});
		// The bar opens only while fewer than 12 photos are held; onActivityResult still trims the
		// list if a picker returns more.
		mAddLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pictureNum < 12) {
					mShowTakePhotoModePopWindow.showAtLocation(mAddLayout,
							Gravity.BOTTOM, 0, 0);
					hideInputMethod(v);
				} else {
					CommonUtils.showToast(AlbumMineNewActivity.this,
							"一次最多上传12张照片");
				}

			}
		});
		mName_edt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimmed on every edit, so a name made only of spaces becomes empty and fails the
				// save check.
				mAlbumName = mName_edt.getText().toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Delayed 100 ms so focus and the keyboard are requested after the layout is shown.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mName_edt.requestFocus();
				showInputMethod(mName_edt);
			}
		}, 100);
		mSave_tex = (TextView) findViewById(R.id.common_right_btn);
		mSave_tex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order (name, category, at least one photo), and only the first
				// failure is reported.
				if (StringUtils.isEmpty(mAlbumName)) {
					CommonUtils.showToast(AlbumMineNewActivity.this, "请添加相册名称");
				} else if (LabelId == 0) {
					CommonUtils.showToast(AlbumMineNewActivity.this, "请选择分类");
				} else if (mApplication.mLocalSdPhotos.size() == 0) {
					CommonUtils.showToast(AlbumMineNewActivity.this, "请添加照片");
				} else {
					new saveAlbum().execute();
				}
			}
		});
	}

	private int loadAlbumId() {
		// Sends the stored user id and token, defaulting to -1 and "", as JSON. On success it
		// returns the server's cloudalbumId; otherwise it posts 4105 and returns whatever the
		// field already holds.
		QueryAlbumListEntity queryAlbumListEntity = new QueryAlbumListEntity(
				mApplication.mSharedPreferences.getInt(
						"userId", -1),
				mApplication.mSharedPreferences.getString(
						"secrettoken", ""));
		Gson gson = new Gson();
		String params = gson.toJson(queryAlbumListEntity);
		// 相册id接口
		String result = HttpUtils.getHttpString(
				"https://api.cloudalbum.example/website/cloudalbum/key", params);
		CommonUtils.L(TAG, result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				cloudalbumId = jsonObject.getInt("cloudalbumId");
			} else {
				mHandler.sendEmptyMessage(4105);// 相册ｉｄ获取失败
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(4105);
		}
		return cloudalbumId;
	}

	/**
	 * Runs only after the album record exists, since every upload and the final path save carry
	 * cloudalbumId.
	 */
	private class UploadPicture extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				CommonUtils.showloadingDialog(AlbumMineNewActivity.this,
						"正在加载中...");
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			StringBuffer sb = new StringBuffer();
			boolean uploaded = true;
			// Walks the shared list in order, so the joined path string keeps the thumbnail order.
			for (int i = 0; i < mApplication.mLocalSdPhotos.size(); i++) {
				File retFile = new File(mApplication.mLocalSdPhotos.get(i));

				// Files that fail the isFileLowThan check with 200 (the log calls it 200K) are
				// compressed with the argument 640, and the copy under BASE_UPLOAD_IMAGE_PATH with
				// the same file name is sent. Smaller files go up as they are.
				if (!FileUtils.isFileLowThan(retFile, 200)) {
					ImageCompressUtil.compressImageFromFile(
							mApplication.mLocalSdPhotos.get(i), 640);
					mUploadFilePath = Constants.BASE_UPLOAD_IMAGE_PATH
							+ retFile.getName();
				} else {
					CommonUtils.L(TAG, "file low than 200K ==== "
							+ retFile.getAbsolutePath());
					mUploadFilePath = mApplication.mLocalSdPhotos.get(i);
				}

				CommonUtils.L(TAG, "上传图片==============" + retFile.getAbsolutePath());
				String retPath = uploadPath(mUploadFilePath);
				// Every returned path is followed by "|", including the last, so three uploads
				// give "a|b|c|". A failed upload returns "" and still adds a separator, as in
				// "a||c|", and the save is then reported as failed.
				if (StringUtils.isEmpty(retPath)) {
					uploaded = false;
				}
				sb.append(retPath);
				sb.append("|");
			}
			
			// The save is attempted even after a failed upload, so the server receives the string
			// with its empty slot.
			boolean success = savePath(sb.toString());
			// Both flags must hold for 4102; otherwise 4103 hides the dialog and leaves the screen
			// open.
			if (success && uploaded) {
				mHandler.sendEmptyMessage(4102);
			} else {
				mHandler.sendEmptyMessage(4103);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}

	// 上传图片
	private String uploadPath(String path) {
		// Returns "" on any failure and also posts 4098, so one bad upload can show the
		// album-failure toast before the 4103 toast.
		String ret = "";
		QueryPhotoEntity albumPhotoEntity = new QueryPhotoEntity(
				mApplication.mSharedPreferences.getInt("userId",
						-1), mApplication.mSharedPreferences.getString(
						"secrettoken", ""), cloudalbumId);
		Gson gson = new Gson();
		String params = gson.toJson(albumPhotoEntity);

		// Sends the file at path together with the JSON of user id, token and album id, and
		// expects a reply carrying "path".
		String result = UploadFileUitls.upload(path,
				"https://api.cloudalbum.example/website/cloudalbum/upload", params);
		CommonUtils.L(TAG, "uploadPath>>>>>>>>>>>>" + result);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			if (success) {
				ret = jsonObject.getString("path");
			} else {
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4098);
		}
		return ret;
	}

	// 保存上传路径
	private boolean savePath(String path) {
		// Posts no message itself and returns false on an unparseable reply, leaving the caller to
		// choose 4102 or 4103.
		boolean success = false;
		SavePhotoPathEntity savePhotoPathEntity = new SavePhotoPathEntity(
				mApplication.mSharedPreferences.getInt("userId",
						-1), mApplication.mSharedPreferences.getString(
						"secrettoken", ""), cloudalbumId, path);
		Gson gson = new Gson();
		String params = gson.toJson(savePhotoPathEntity);
		String result = HttpUtils.getHttpString(
				"https://api.cloudalbum.example/website/cloudalbumimage/save", params);
		CommonUtils.L(TAG, "savePath>>>>>>>" + result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			success = jsonObject.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;

	}

	private class saveAlbum extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				CommonUtils.showloadingDialog(AlbumMineNewActivity.this,
						"正在加载中...");
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// On false no 4112 is sent, and the 4098 already posted by saveAlbumInfo hides the
			// dialog, so no upload starts.
			boolean flag = saveAlbumInfo(role, cloudalbumId);
			if (flag) {
				mHandler.sendEmptyMessage(4112);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	// 保存相册信息
	private boolean saveAlbumInfo(int role, int cloudalbumid) {
		// The single chosen LabelId is wrapped in a one-element list for the request, along with
		// the name, role and album id.
		boolean success = false; 
		List<Integer> mLabel = new ArrayList<Integer>();
		mLabel.add(LabelId);
		AddAlbumEntity addAlbumEntity = new AddAlbumEntity(mApplication.mSharedPreferences.getInt("userId", -1), mApplication.mSharedPreferences.getString(
				"secrettoken", ""), mAlbumName, mLabel, role,cloudalbumid);
		Gson gson = new Gson();
		String params = gson.toJson(addAlbumEntity);
		String result = HttpUtils.getHttpString(
				"https://api.cloudalbum.example/website/cloudalbum/save", params);
		CommonUtils.L(TAG, result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			success = jsonObject.getBoolean("success");
			if (success) {
				// The handler has no case for 4100, so it falls to default; the upload is started
				// only by the 4112 that saveAlbum posts.
				mHandler.sendEmptyMessage(4100);
			} else {
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(4098);
		}
		return success;
	}

	private void showInputMethod(EditText et) {
		// toggleSoftInput flips the keyboard's state rather than forcing it open, so it shows the
		// keyboard only if it was hidden.
		InputMethodManager imm = (InputMethodManager) et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 隐藏键盘
	private void hideInputMethod(View v) {
		// Uses the tapped view's window token, so it can be called from any click listener on this
		// screen.
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results change nothing, so the list and grid keep their previous
		// state.
		if (resultCode != RESULT_OK) {
			return;
		} else {

			// The camera wrote to the file named in EXTRA_OUTPUT, so the saved mImagePath is added
			// as the new photo.
			if (requestCode == REQUEST_CODE_CAPTURE) {
				System.out.println("CAPTURE HAS BEEN CALLED.");
				mImageNumTV.setVisibility(View.VISIBLE);
				CommonUtils.L(TAG, "mImagePath>>>>>>>>camera>" + mImagePath);

				mApplication.mLocalSdPhotos.add(mImagePath);
				pictureNum = mApplication.mLocalSdPhotos.size();
				mImageNumTV.setText("(" + pictureNum + ")");
			} else if (requestCode == REQUEST_CODE_ALBUM) {
				// This branch only reads the shared list; if it is empty there is nothing to show
				// and the grid is left unchanged.
				if (mApplication.mLocalSdPhotos.size() == 0) {
					return;
				} else if (mApplication.mLocalSdPhotos.size() != 0) {
					System.out.println("ALBUM HAS BEEN CALLED.");
				}

				mImageNumTV.setVisibility(View.VISIBLE);
				pictureNum = mApplication.mLocalSdPhotos.size();
				mImageNumTV.setText("(" + pictureNum + ")");

			}
			// Up to 12 photos are shown as they are. With more, entries are removed from the end
			// down to index 12, so 15 photos lose indices 14, 13 and 12 and the first 12 stay.
			// Each pass builds a new adapter over the same list object.
			if (mApplication.mLocalSdPhotos.size() == 0) {
				return;
			} else if ((mApplication.mLocalSdPhotos.size() != 0)
					&& mApplication.mLocalSdPhotos.size() <= 12) {
				gridView.setVisibility(View.VISIBLE);
				thumnailAdapter = new ThumbnailAdapter(
						mApplication.mLocalSdPhotos);
				gridView.setAdapter(thumnailAdapter);
			} else if (mApplication.mLocalSdPhotos.size() > 12) {
				for (int i = mApplication.mLocalSdPhotos.size() - 1; i >= 12; i--) {
					mApplication.mLocalSdPhotos.remove(i);
				}
				CommonUtils.L(TAG, "上传照片数》》》》》"
						+ mApplication.mLocalSdPhotos.size());
				gridView.setVisibility(View.VISIBLE);
				thumnailAdapter = new ThumbnailAdapter(
						mApplication.mLocalSdPhotos);
				gridView.setAdapter(thumnailAdapter);
				CommonUtils.showToast(AlbumMineNewActivity.this, "一次只能最多上传12张照片");
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports page and session timing to the analytics agent under TAG.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onFromCameraBtnClick() {
		try {
			Intent imageCaptureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					getCameraTempFile());
			startActivityForResult(imageCaptureIntent, REQUEST_CODE_CAPTURE);
		} catch (Exception e) {
			CommonUtils.showToast(AlbumMineNewActivity.this, "没有合适的相机应用程序");
		}
	}

	@Override
	public void onFromAlbumBtnClick() {
		if (CommonUtils.isSdCardExsit()) {
			Intent intent = new Intent(AlbumMineNewActivity.this,
					PhoneAlbumActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ALBUM);
		} else {
			CommonUtils.showToast(AlbumMineNewActivity.this, "请检查SD卡是否挂载！");
		}
	}

	/**
	 * Created in findViewById and shown from the add button.
	 */
	private TakePhotoModeBar mShowTakePhotoModePopWindow = null;

	@SuppressLint("SimpleDateFormat")
	private Uri getCameraTempFile() {
		// Returns null when external storage is not mounted. Otherwise it creates the temp folder
		// if needed, names the file "camera_" plus a yyyyMMddHHmmss timestamp with ".jpg", and
		// records its path in mImagePath.
		Uri imageUri = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File savedir = new File(Constants.BASE_TEMP_IMAGE_PATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String imgCameraSavePath = "camera_" + timeStamp + ".jpg";
			mImagePath = Constants.BASE_TEMP_IMAGE_PATH + imgCameraSavePath;
			File protraitFile = new File(mImagePath);
			imageUri = Uri.fromFile(protraitFile);
		} else {
			CommonUtils.showToast(AlbumMineNewActivity.this, "无法保存上传的图片，请检查SD卡是否挂载");
		}
		return imageUri;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Empties the shared photo list and the image loader's disk and memory caches, so
		// thumbnails loaded here are not kept.
		super.onDestroy();
		mApplication.mLocalSdPhotos.clear();
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
		
	}
	
	/**
	 * Holds the list reference it is given, so removing a thumbnail edits
	 * mApplication.mLocalSdPhotos itself, and the next upload sees the change.
	 */
	private class ThumbnailAdapter extends BaseAdapter {
		private List<String> listData;

		public ThumbnailAdapter(List<String> datas) {
			listData = datas;
		}

		/**
		 * Re-points the adapter and asks the grid to rebind every cell, which also refreshes the
		 * positions held by the cell listeners.
		 */
		private void refresh(List<String> datas) {
			listData = datas;
			notifyDataSetChanged();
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
			// The position doubles as the id, because paths have no id of their own.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Cells are inflated once and then reused through the tag-stored ViewHolder.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(AlbumMineNewActivity.this)
						.inflate(R.layout.common_imageview, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.cancel = (ImageButton) convertView
						.findViewById(R.id.cancel);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				// Clears the recycled cell's old bitmap before the new load, so the previous photo
				// is not shown in the meantime.
				resetHolder(viewHolder);
			}
			// Runs on every bind, so the count label follows the list even after removals.
			mImageNumTV.setText("(" + listData.size() + ")");
			if (!(listData.isEmpty() || listData.size() == 0)) {
				ImageLoader.getInstance().displayImage("file://" + listData.get(position), viewHolder.image);
				// Removes by the position captured at bind time, then rebinds through refresh so
				// the remaining cells get fresh positions.
				viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listData.remove(position);

						pictureNum = listData.size();
						mImageNumTV.setText("(" + pictureNum + ")");
						refresh(listData);
					}
				});
				viewHolder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Joins every path with "|" and drops the final separator: a, b, c become
						// "a|b|c|" and then "a|b|c". A single photo is passed as its bare path.
						String images = null;
						if (listData.size() > 1) {
							String myImages = listData.get(0) + "|";
							for (int i = 1; i < listData.size(); i++) {
								myImages += listData.get(i) + "|";
							}
							if (myImages.endsWith("|")) {
								images = myImages.substring(0,
										myImages.lastIndexOf("|"));
							}
						} else {
							images = listData.get(0);
						}
						Intent intent = new Intent(AlbumMineNewActivity.this,
								LargeImageActivity.class);
						// Passes the tapped position so the large view opens on that photo, along
						// with oldImage set to 2.
						intent.putExtra("images", images)
								.putExtra("position", position)
								.putExtra("oldImage", 2);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			ImageButton cancel;
		}

		void resetHolder(ViewHolder holder) {
			// Only the bitmap is cleared; both click listeners are replaced on every bind anyway.
			holder.image.setImageBitmap(null);
		}
	}
}
