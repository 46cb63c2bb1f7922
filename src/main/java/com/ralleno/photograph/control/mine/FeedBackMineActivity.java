/*
 * Shows the signed-in user's feedback thread and lets them send a new message. onCreate builds a
 * Handler on the main thread, wires the views, shows the loading dialog and starts a worker thread
 * that posts the stored userId and secrettoken to the list endpoint. Parsed records are stored in
 * listData, and code 4097 binds them to a new FeedBackAdapter. Sending runs on another worker that
 * posts the content to the save endpoint. A successful save (8194) closes the screen, while an
 * unsuccessful response or a JSONException sends 4098, which shows a toast. Workers never touch
 * views directly and only send codes to mHandler.
 */
package com.ralleno.photograph.control.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.mine.adapter.FeedBackAdapter;
import com.ralleno.photograph.control.model.FeedBackData;
import com.ralleno.photograph.control.model.QueryEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackMineActivity extends BaseActivity {
	private FeedBackData feedBack;
	private ListView listView;
	private List<FeedBackData> listData;
	private EditText chatEdit;
	private TextView send;
	private String message;
	private FeedBackAdapter adapter;
	private LinearLayout common_back; // 返回按鈕
	private String userIcon;
	private String TAG = FeedBackMineActivity.class.getSimpleName(); // 用來調試輸出的log

	private InputMethodManager mInputMethodManager = null;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		// 获取系统输入法控制
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Read once here and handed to every adapter built for code 4097, so a changed icon
		// appears only after the screen is reopened.
		userIcon = mApplication.mSharedPreferences.getString("usericon", "");
		// Created on the main thread so that codes sent from the worker threads change views
		// there: 4100 shows the loading dialog, 4097 binds listData, 4098 reports a network
		// failure, and 8194 confirms a saved message and finishes the activity.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4097:
					adapter = new FeedBackAdapter(FeedBackMineActivity.this,
							listData, userIcon);
					listView.setAdapter(adapter);
					// Scrolls to the last row, so with 5 records position 4 is selected.
					listView.setSelection(listData.size() - 1);
					// 隐藏数据加载
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					CommonUtils.L(TAG, "用户头像>>>>>>>>" + userIcon);
					break;
				case 4098:
					CommonUtils.showToast(FeedBackMineActivity.this, "网络连接失败，请检查网络后重试");
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					break;
				case 4100:
					try {
						CommonUtils.showloadingDialog(FeedBackMineActivity.this, "正在加载中...");
					} catch (Exception e) {
					}
					break;
				case 8194:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					CommonUtils.showToast(FeedBackMineActivity.this, "反馈成功，我们会尽快回复");
					FeedBackMineActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};
		// Must run before showSoftInput, because chatEdit is assigned inside it.
		findViewById();
		// 弹出软键盘
		mInputMethodManager.showSoftInput(chatEdit, 0);
		// Queues the loading dialog before the worker starts, so it is requested before any result
		// code can be sent.
		mHandler.sendEmptyMessage(4100);
		// 获取数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadChatData();
			}
		}).start();
	}

	private void findViewById() {
		listView = (ListView) findViewById(R.id.chatList);
		chatEdit = (EditText) findViewById(R.id.chatEdit);
		send = (TextView) findViewById(R.id.send);
		common_back = (LinearLayout) findViewById(R.id.common_back_layout);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stored in the field that the worker thread reads, and the string itself is kept
				// after the box is cleared below; text that is empty after trimming starts no
				// request.
				message = chatEdit.getText().toString().trim();
				if (!StringUtils.isBlank(message)) {
					// 点击后隐藏键盘
					mInputMethodManager.hideSoftInputFromWindow(
							chatEdit.getWindowToken(), 0);
					new Thread(new Runnable() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(4100);
							updateFeedBack(message);
						}
					}).start();
				}
				// Runs even for blank input, so whitespace-only text is simply wiped.
				chatEdit.setText("");
			}
		});
		chatEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mInputMethodManager.showSoftInput(chatEdit, 0);
				// Returning false leaves the EditText's own touch handling (focus, cursor) in
				// place.
				return false;
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mInputMethodManager.hideSoftInputFromWindow(
						chatEdit.getWindowToken(), 0);
				return false;
			}
		});
		common_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedBackMineActivity.this.finish();
			}
		});
	}

	private void loadChatData() {
		// Missing preferences give userId -1 and an empty token, and these are sent as they are.
		QueryEntity queryEntity = new QueryEntity(
				mApplication.mSharedPreferences.getInt("userId", -1),
				mApplication.mSharedPreferences.getString("secrettoken", ""));
		try {
			Gson gson = new Gson();
			String data = gson.toJson(queryEntity);
			String url = "https://feedback-api.example/website/feedback/list";
			String result = HttpUtils.getHttpString(url, data);
			CommonUtils.L(TAG, result);
			JSONObject jsonObject = new JSONObject(result);
			Boolean success = jsonObject.getBoolean("success");
			if (success) {
				// A fresh list is made on each load, and the adapter is rebuilt from it in code
				// 4097.
				listData = new ArrayList<FeedBackData>();
				listData.clear();
				String records = jsonObject.getString("records");
				// If records is empty, listData stays empty but 4097 is still sent, so the dialog
				// is hidden.
				if (!StringUtils.isEmpty(records)) {
					JSONArray recordList = new JSONArray(records);
					for (int i = 0; i < recordList.length(); i++) {
						JSONObject obj = recordList.optJSONObject(i);
						feedBack = new FeedBackData();
						feedBack.setContent(obj.getString("content"));
						feedBack.setId(obj.getInt("id"));
						feedBack.setTime(obj.getString("createTime"));
						feedBack.setType(obj.getInt("type"));
						listData.add(feedBack);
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
	 * Sends the same userId and secrettoken as the list query, plus the trimmed message as
	 * content.
	 */
	private void updateFeedBack(String message) {
		try {
			JSONObject data = new JSONObject();
			data.put("userId",
					mApplication.mSharedPreferences.getInt("userId", -1));
			data.put("secrettoken",
					mApplication.mSharedPreferences
							.getString("secrettoken", ""));
			data.put("content", message);
			String url = "https://feedback-api.example/website/feedback/save";
			String result = HttpUtils.getHttpString(url, data.toString());
			CommonUtils.L(TAG, result);
			JSONObject jsonObject = new JSONObject(result);
			Boolean success = jsonObject.getBoolean("success");
			if (success) {
				mHandler.sendEmptyMessage(8194);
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
		// Paired with onPageEnd and onPause in onPause, so each visit is counted as one page view.
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the reference to the loaded records when the activity is destroyed.
		listData = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
