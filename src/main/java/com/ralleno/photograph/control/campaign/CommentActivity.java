/*
 * Lets the user write a comment on one campaign activity and post it to the server. A tap on Send
 * starts LoadCommentDataTask, which shows a loading dialog, runs SendData on a worker thread and
 * then hides the dialog. SendData reports the server's answer to the main-thread handler as
 * message 4097 or 4098, and only that handler touches the views afterwards.
 */
package com.ralleno.photograph.control.campaign;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.QuerySendCommentEntity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {

	private final String TAG = CommentActivity.class.getSimpleName();
	private TextView mSendTV;
	private int activityId;
	private EditText mContentET;
	private LinearLayout mBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_comment);
		// 4097 is sent once the server accepts the comment. It clears the input, raises both refresh
		// flags so the comment and activity lists reload when shown again, and closes the screen.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 4097:
					CommonUtils.showToast(CommentActivity.this, "评论成功");
					mContentET.setText(null);
					Constants.REFRESHING_COMMENT_LIST = true;
					Constants.REFRESHING_ACTIVITY_LIST = true;
					finish();
					break;
				case 4098:
					CommonUtils.showToast(CommentActivity.this, "评论失败");
					break;
				}
			}

		};
		// Defaults to 0 when the extra is absent; the value goes into the request unchanged.
		activityId = getIntent().getIntExtra("activityId", 0);
		mSendTV = (TextView) findViewById(R.id.comment_send_btn);
		mContentET = (EditText) findViewById(R.id.comment_send_edittext);
		mBackLayout = (LinearLayout) findViewById(R.id.common_back_layout);

		mBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mContentET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the label colour changes here; Send stays clickable, so the click handler
				// checks for blank text again.
				if (!StringUtils.isBlank(mContentET.getText().toString().trim())) {
					mSendTV.setTextColor(getResources().getColor(
							R.color.common_top_title_color));
				} else {
					mSendTV.setTextColor(getResources()
							.getColor(R.color.white));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mSendTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed text is both checked and sent, so leading and trailing whitespace
				// never reaches the server.
				if (!StringUtils.isBlank(mContentET.getText().toString().trim())) {
					new LoadCommentDataTask().execute(mContentET.getText()
							.toString().trim());
				} else {
					CommonUtils.showToast(CommentActivity.this, "评论内容不能为空");
				}
			}
		});
	}

	private class LoadCommentDataTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dialog errors are swallowed so that a dialog failure cannot stop the request from
			// running.
			try {
				CommonUtils.showloadingDialog(CommentActivity.this, "正在加载中...");
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs on the AsyncTask worker thread; results reach the UI only through the messages
			// SendData posts to mHandler.
			SendData(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				CommonUtils.hideLoadingDialog();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds the request from the stored userId (0 if absent) and secrettoken (null if absent),
	 * plus activityId and the content, and serialises it to JSON with Gson.
	 */
	private void SendData(String content) {
		QuerySendCommentEntity entity = new QuerySendCommentEntity(
				mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null),
				activityId, content);
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("https://api.example/website/activity/commend",
				params);
		CommonUtils.L(TAG, result);
		try {
			// A response that is not JSON, or has no boolean success key, lands in the catch and
			// is reported as 4098, the same as a refusal.
			JSONObject jsonObject = new JSONObject(result);
			boolean success = jsonObject.getBoolean("success");
			mHandler.sendEmptyMessage(success ? 4097 : 4098);
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4098);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume, so each visible period of this screen is timed as
		// one analytics page view.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
}
