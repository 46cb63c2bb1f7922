/*
 * Lets the user edit a cloud album's name, category label and public flag, or delete the album.
 * onCreate builds the views through initView and installs a Handler that turns message codes from
 * worker threads into loading dialogs, toasts and finish calls. It then reads role, album id, name
 * and label id from the intent and shows them in the switch and the check marks. Save runs
 * updateNetAlbum on a new thread only when isFix finds a difference, and delete asks for
 * confirmation before running deleteNetAlbum on a new thread. Both network methods post JSON that
 * carries the stored userId and secrettoken, and they read a boolean success field from the reply.
 */
package com.ralleno.photograph.control.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.widgets.SwitchView;
import com.ralleno.photograph.common.widgets.SwitchView.OnCheckedChangeListener;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.DeleteAlbumEntity;
import com.ralleno.photograph.control.model.ModifyAlbumInfoEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改设置界面
 * 
 */
public class AlbumMineDetailUpdateActivity extends BaseActivity {
	/**
	 * Used as the log tag and as the page name reported to MobclickAgent.
	 */
	private static final String TAG = AlbumMineDetailUpdateActivity.class
			.getSimpleName();
	private TextView mSave_btn = null;
	private EditText mCategory_edt = null;
	/**
	 * role is the visibility flag: 1 public, 2 not public, and -1 if the intent had none. initialRole,
	 * initialAlbumName and initialId keep the opening values that isFix compares against.
	 */
	private int role = -1;
	private int initialRole = -1;
	private SwitchView isopen_switch_btn;// 是否公开
	private LinearLayout layout;
	/**
	 * The server id of the album being edited. It is sent in the update, visibility and delete
	 * requests, and stays -1 if the intent had none.
	 */
	private int cloudalbumId = -1;
	private TextView delAlbum_tex;
	private String albumName = "";
	private String initialAlbumName = "";
	/**
	 * Never reassigned in this class, so the preference key written after a successful save is
	 * always built with -1.
	 */
	private int TAG_MUSIC_INT = -1;

	private RelativeLayout weddingRL;// 婚礼
	private RelativeLayout childLayout;// 婴儿
	private RelativeLayout describe;// 描述
	private RelativeLayout adv;// 广告
	private RelativeLayout family;// 家庭
	private RelativeLayout record;// 记录
	private RelativeLayout album_add;
	private TextView UItitle;
	private RelativeLayout disclaimer;// 免责声明
	private LinearLayout common_back;
	private int currentId = -1;// 选中的分类标签
	private int initialId = -1;// 初始的分类标签
	private ImageView weddingIV;// 婚礼对应的勾勾
	private ImageView childIV;// 婴儿对应的勾勾
	private ImageView describeselected;// 描述勾勾
	private ImageView advselected;// 广告勾勾
	private ImageView familyselected;// 家庭勾勾
	private ImageView recordselected;// 记录勾勾

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.L(TAG, "onCreated.");
		setContentView(R.layout.newalbum_create);
		initView();
		// Created in onCreate on the main thread, so messages posted by the worker threads are
		// handled there, where dialogs, toasts and finish may run. Each request shows a dialog
		// first, 4100 for delete and 4101 for save. Its outcome code hides that dialog again: 4097
		// or 4098 for delete, and 4102, 4103 or 4105 for save.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Posted by the delete thread before it makes its request. Dialog errors are
				// swallowed so a failing dialog cannot stop the delete.
				case 4100:
					try {
						CommonUtils
								.showloadingDialog(AlbumMineDetailUpdateActivity.this,
										"正在加载中...");
					} catch (Exception e) {

					}
					break;
				case 4098:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					CommonUtils.showToast(AlbumMineDetailUpdateActivity.this,
							"对不起，删除失败");
					break;
				case 4097:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					// Set only after the server confirmed the delete. The activity then closes
					// without setting a result.
					Constants.REFRESHING_ALBUM = true;
					Constants.DELETE_ALBUM_SUCCESS = true;
					AlbumMineDetailUpdateActivity.this.finish();
					break;
				case 4101:
					try {
						CommonUtils.showloadingDialog(AlbumMineDetailUpdateActivity.this,
								"正在修改中...");
					} catch (Exception e) {
					}
					break;
				case 4103:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					CommonUtils.showToast(AlbumMineDetailUpdateActivity.this,
							"修改未成功，请重新修改");
					break;
				case 4102:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					Constants.REFRESHING_ALBUM = true;
					Constants.REFRESHING_PHOTO = true;
					// Stores the application's mLocalSdMusicPath under a key built from
					// TAG_MUSIC_INT, so the key is "MUSIC_-1_PATH".
					mApplication.mSharedPreferences
							.edit()
							.putString("MUSIC_" + TAG_MUSIC_INT + "_PATH",
									mApplication.mLocalSdMusicPath).commit();
					Intent intent = new Intent();
					// Reads the field as typed, not the trimmed albumName that was sent. With
					// "Trip " in the field, the request sends "Trip" but the caller receives "Trip
					// ".
					intent.putExtra("AlbumName",
							mCategory_edt.getText().toString());
					setResult(RESULT_OK, intent);
					AlbumMineDetailUpdateActivity.this.finish();
					break;
				// Posted when save is pressed with no category chosen, that is, when currentId is
				// still -1.
				case 4105:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					CommonUtils.showToast(AlbumMineDetailUpdateActivity.this,
							"请选择相册分类");
					break;
				}
			}
		};
		// Integer extras default to -1 when absent. "name" has no default, so initialAlbumName may be
		// null, and then isFix always reports a change.
		role = getIntent().getIntExtra("role", -1);
		initialRole = role;
		cloudalbumId = getIntent().getIntExtra("cloudalbumId", -1);
		albumName = getIntent().getStringExtra("name");
		initialAlbumName = albumName;
		currentId = getIntent().getIntExtra("labelid", -1);
		initialId = currentId;
		mCategory_edt.setText(albumName);
		CommonUtils.L(TAG, "修改设置接收参数》》》role:" + role + "cloudalbumId:"
				+ cloudalbumId + "albumName:" + albumName + "currentId:"
				+ currentId);
		// Any role other than 1, including a missing -1, shows the switch as off. role itself
		// stays -1 until the user toggles, so isFix sees no visibility change in that case.
		if (role == 1) {
			isopen_switch_btn.setChecked(true);
			isopen_switch_btn.changeChecked(true);
			isopen_switch_btn.changeTextColor(true);
		} else {
			isopen_switch_btn.setChecked(false);
			isopen_switch_btn.changeChecked(false);
			isopen_switch_btn.changeTextColor(false);
		}
		// Only the ids 1, 2, 8, 12, 13 and 14 have a row here. Any other id leaves every mark
		// unchecked while currentId keeps that value.
		if (currentId == 1) {
			weddingIV.setImageResource(R.drawable.myalbum_checked);
		} else if (currentId == 2) {
			childIV.setImageResource(R.drawable.myalbum_checked);
		} else if (currentId == 8) {
			describeselected.setImageResource(R.drawable.myalbum_checked);
		} else if (currentId == 12) {
			advselected.setImageResource(R.drawable.myalbum_checked);
		} else if (currentId == 13) {
			familyselected.setImageResource(R.drawable.myalbum_checked);
		} else if (currentId == 14) {
			recordselected.setImageResource(R.drawable.myalbum_checked);
		}
	}

	private void initView() {
		weddingRL = (RelativeLayout) findViewById(R.id.wedding);
		childLayout = (RelativeLayout) findViewById(R.id.child);
		describe = (RelativeLayout) findViewById(R.id.describe);
		adv = (RelativeLayout) findViewById(R.id.adv);
		family = (RelativeLayout) findViewById(R.id.family);
		record = (RelativeLayout) findViewById(R.id.record);
		album_add = (RelativeLayout) findViewById(R.id.newalbum_create_add_layout);
		album_add.setVisibility(View.GONE);
		// The switch is built in code and added to the layout container rather than inflated from
		// XML.
		isopen_switch_btn = new SwitchView(this);
		layout = (LinearLayout) findViewById(R.id.layout);
		layout.addView(isopen_switch_btn);
		weddingIV = (ImageView) findViewById(R.id.wedding_selected);
		childIV = (ImageView) findViewById(R.id.child_selected);
		describeselected = (ImageView) findViewById(R.id.describeselected);
		advselected = (ImageView) findViewById(R.id.advselected);
		familyselected = (ImageView) findViewById(R.id.familyselected);
		recordselected = (ImageView) findViewById(R.id.recordselected);
		// Toggling changes only role. The value is compared in isFix and sent in the second
		// request of updateNetAlbum.
		isopen_switch_btn
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(boolean isChecked) {
						// 1 公开，2 不公开
						if (isChecked) {
							role = 1;
						} else {
							role = 2;
						}
					}
				});
		// Each of the six row listeners follows one pattern: check its own mark, clear the other
		// five, and set currentId to its label id. For example, tapping family marks
		// familyselected and sets currentId to 13.
		weddingRL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				weddingIV.setImageResource(R.drawable.myalbum_checked);
				childIV.setImageResource(R.drawable.myalbum_nochecked);
				describeselected.setImageResource(R.drawable.myalbum_nochecked);
				advselected.setImageDrawable(getResources().getDrawable(
						R.drawable.myalbum_nochecked));
				familyselected
						.setImageResource(R.drawable.myalbum_nochecked);
				recordselected.setImageResource(R.drawable.myalbum_nochecked);
				currentId = 1;
			}
		});
		childLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				childIV.setImageResource(R.drawable.myalbum_checked);
				weddingIV.setImageResource(R.drawable.myalbum_nochecked);
				describeselected.setImageResource(R.drawable.myalbum_nochecked);
				advselected.setImageResource(R.drawable.myalbum_nochecked);
				familyselected.setImageResource(R.drawable.myalbum_nochecked);
				recordselected.setImageResource(R.drawable.myalbum_nochecked);
				currentId = 2;
			}
		});

		describe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				describeselected.setImageResource(R.drawable.myalbum_checked);
				childIV.setImageResource(R.drawable.myalbum_nochecked);
				weddingIV.setImageResource(R.drawable.myalbum_nochecked);
				advselected.setImageResource(R.drawable.myalbum_nochecked);
				familyselected.setImageResource(R.drawable.myalbum_nochecked);
				recordselected.setImageResource(R.drawable.myalbum_nochecked);
				currentId = 8;
			}
		});

		adv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				advselected.setImageResource(R.drawable.myalbum_checked);
				childIV.setImageResource(R.drawable.myalbum_nochecked);
				describeselected.setImageResource(R.drawable.myalbum_nochecked);
				weddingIV.setImageResource(R.drawable.myalbum_nochecked);
				familyselected.setImageResource(R.drawable.myalbum_nochecked);
				recordselected.setImageResource(R.drawable.myalbum_nochecked);
				currentId = 12;
			}
		});

		family.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				familyselected.setImageResource(R.drawable.myalbum_checked);
				childIV.setImageResource(R.drawable.myalbum_nochecked);
				describeselected.setImageResource(R.drawable.myalbum_nochecked);
				advselected.setImageResource(R.drawable.myalbum_nochecked);
				weddingIV.setImageResource(R.drawable.myalbum_nochecked);
				recordselected.setImageResource(R.drawable.myalbum_nochecked);
				currentId = 13;
			}
		});

		record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recordselected.setImageResource(R.drawable.myalbum_checked);
				childIV.setImageResource(R.drawable.myalbum_nochecked);
				describeselected.setImageResource(R.drawable.myalbum_nochecked);
				advselected.setImageResource(R.drawable.myalbum_nochecked);
				weddingIV.setImageResource(R.drawable.myalbum_nochecked);
				familyselected.setImageResource(R.drawable.myalbum_nochecked);
				currentId = 14;
			}
		});
		common_back = (LinearLayout) findViewById(R.id.common_back_layout);
		UItitle = (TextView) findViewById(R.id.UItitle);
		delAlbum_tex = (TextView) findViewById(R.id.album_mine_update_delete);
		disclaimer = (RelativeLayout) findViewById(R.id.disclaimer);
		UItitle.setText("修改设置");
		delAlbum_tex.setVisibility(View.VISIBLE);
		disclaimer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlbumMineDetailUpdateActivity.this,
						Disclaimer.class);
				AlbumMineDetailUpdateActivity.this.startActivity(intent);
			}
		});
		common_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlbumMineDetailUpdateActivity.this.finish();
			}
		});
		// 删除相册
		delAlbum_tex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.showMsgDialog(AlbumMineDetailUpdateActivity.this,
						false, "删除相册?", "确定要删除这个相册吗？", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The delete request runs on a new thread to keep network work off
								// the main thread. Only handler messages reach the UI from here.
								new Thread(new Runnable() {
									@Override
									public void run() {
										mHandler.sendEmptyMessage(4100);
										List<Integer> ids = new ArrayList<Integer>();
										ids.add(cloudalbumId);
										boolean success = deleteNetAlbum(ids);
										if (success) {
											mHandler.sendEmptyMessage(4097);
										} else {
											mHandler.sendEmptyMessage(4098);
										}
									}
								}).start();
								// This flag is set right after the thread starts, before the
								// delete result is known.
								Constants.REFRESHING_ALBUM = true;
							}
						});
			}
		});
		// Looked up at the end of initView. onCreate sets its text only after initView has
		// returned.
		mCategory_edt = (EditText) findViewById(R.id.album_mine_update_name_edit);
		mSave_btn = (TextView) findViewById(R.id.common_right_btn);
		mSave_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed before the comparison. Starting from "Trip", typing "Trip  "
				// counts as no change, and the toast says nothing was modified.
				albumName = mCategory_edt.getText().toString().trim();
				boolean isfix = isFix();
				if (isfix) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(4101);
							List<Integer> lable = new ArrayList<Integer>();
							lable.add(currentId);
							// The label check runs on the worker thread after the loading dialog
							// has been posted. So 4105 must hide that dialog again, which its
							// handler case does.
							if (currentId == -1) {
								mHandler.sendEmptyMessage(4105);
							} else {
								boolean success = updateNetAlbum(albumName, lable);
								if (success) {
									mHandler.sendEmptyMessage(4102);
								} else {
									mHandler.sendEmptyMessage(4103);
								}
							}
						}
					}).start();
				} else {
					CommonUtils.showToast(AlbumMineDetailUpdateActivity.this,
							"您未做任何修改");
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 修改相册信息
	 */
	private boolean updateNetAlbum(String name, List<Integer> lable) {
		// Name and label are sent first. The visibility request goes out only if that one
		// succeeds, and the return value is its result. A reply without a boolean success field
		// leaves the result false.
		boolean success = false;
		// Gson serializes the entity, which holds userId and secrettoken from shared preferences,
		// the album id, the new name and the label list. The missing-value defaults are -1 and "".
		ModifyAlbumInfoEntity entity = new ModifyAlbumInfoEntity(
				mApplication.mSharedPreferences.getInt("userId", -1),
				mApplication.mSharedPreferences.getString(
						"secrettoken", ""), cloudalbumId, name, lable);
		Gson gson = new Gson();
		String param = gson.toJson(entity);
		CommonUtils.L(TAG, "修改相册设置请求参数》》》》》》》》》》" + "cloudalbumId:"
				+ cloudalbumId + "name:" + name + "lable:" + lable);
		// The first request changes the name and label. Its success decides whether the visibility
		// request is sent at all.
		String result = HttpUtils.getHttpString(
				"https://photo-api.example/website/modifycloudalbum/label", param);
		CommonUtils.L(TAG, result);
		try {
			success = new JSONObject(result).getBoolean("success");
			if (success) {
				JSONObject params = new JSONObject();
				params.put("userId", mApplication.mSharedPreferences
						.getInt("userId", -1));
				params.put("secrettoken", mApplication.mSharedPreferences
						.getString("secrettoken", ""));
				// Sends role as it stands, which is -1 if the intent had none and the switch was
				// never toggled.
				params.put("role", role);
				params.put("cloudalbumId", cloudalbumId);
				CommonUtils.L(TAG, "请求修改标签》》》》》》》》》》" + "role:" + role
						+ "cloudalbumId:" + cloudalbumId);
				String res = HttpUtils.getHttpString(
						"https://photo-api.example/website/modifycloudalbum/role",
						params.toString());
				CommonUtils.L(TAG, "修改标签》》》》》》》》》》" + res);
				// The overall result is overwritten with the second reply. A save counts as
				// successful only if both requests report success.
				success = new JSONObject(res).getBoolean("success");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Activity的返回函数
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            返回码
	 * @param data
	 *            传入的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 删除云端相册
	 */
	private boolean deleteNetAlbum(List<Integer> cloudalbumIds) {
		// Takes a list of ids, although the delete button always passes a one-element list. A
		// reply that cannot be parsed, or has no boolean success, leaves the result false.
		boolean success = false;
		DeleteAlbumEntity entity = new DeleteAlbumEntity(
				mApplication.mSharedPreferences.getInt("userId", -1),
				mApplication.mSharedPreferences.getString(
						"secrettoken", ""), cloudalbumIds);
		Gson gson = new Gson();
		String param = gson.toJson(entity);
		String result = HttpUtils.getHttpString(
				"https://photo-api.example/website/cloudalbum/delete", param);
		CommonUtils.L(TAG, result);
		try {
			success = new JSONObject(result).getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	/**
	 * Reports a change if any of role, label id or trimmed name differs from its value at open.
	 * For example, opening with role 2 and label 8 and then only tapping wedding gives currentId
	 * 1, which is not 8, so the save goes ahead.
	 */
	private boolean isFix() {
		boolean isfix = false;
		if (initialRole != role) {
			isfix = true;
		}
		if (currentId != initialId) {
			isfix = true;
		}
		if (!(albumName.equals(initialAlbumName))) {
			isfix = true;
		}
		return isfix;
	}
}
