/*
 * Fetches the official campaign list from the server and shows it, or shows an empty-state button
 * when no records come back. loadData runs on a worker thread. It posts the user id and token from
 * shared preferences as JSON, rebuilds each record with a parsed image list, and sends the result
 * to mHandler. On the main thread the handler swaps the result into listData, switches visibility,
 * and creates or refreshes the CampaignListAdapter. Messages 4100, 4097 and 4098 mean loading
 * started, success and failure. Tapping a row opens CampaignDetailActivity with that record's
 * fields.
 */
package com.ralleno.photograph.control.campaign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.NetWorkUtils;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.CampaignListItemData;
import com.ralleno.photograph.control.model.MyGridImageData;
import com.ralleno.photograph.control.model.QueryEntity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动列表
 * 
 */
public class CampaignListActivity extends BaseActivity {

	private final String TAG = CampaignListActivity.class.getSimpleName();

	private Button mNoneBtn;

	private ListView mListView;

	private CampaignListAdapter mAdapter;

	private LinearLayout mBackLayout;

	/**
	 * Scratch slot loadData uses to build each copied record; it is replaced on every loop pass.
	 */
	private CampaignListItemData itemData;

	/**
	 * The same instance is handed to the adapter. It is only cleared and refilled inside the
	 * handler, so changes the adapter makes to its items stay visible here.
	 */
	private List<CampaignListItemData> listData = new ArrayList<CampaignListItemData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign);
		// mHandler comes from BaseActivity. It is assigned before the loading thread starts below,
		// because loadData posts to it straight away.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// msg.obj holds the list built by loadData; it is copied in rather than kept, so
				// listData stays the instance the adapter holds.
				case 4097:
					CommonUtils.hideLoadingDialog();
					// 在主线程换入后台线程加载的新列表
					listData.clear();
					listData.addAll((List<CampaignListItemData>) msg.obj);
					if (listData.size() == 0) {
						mNoneBtn.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						mNoneBtn.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// The first success builds the adapter. Later reloads hand over the same
						// list and notify, so rows are re-bound rather than re-created.
						if (mAdapter == null) {
							mAdapter = new CampaignListAdapter(listData,
									CampaignListActivity.this, mHandler);
						} else {
							mAdapter.initData(listData);
							mAdapter.notifyDataSetChanged();
						}
						mListView.setAdapter(mAdapter);
					}
					break;
				case 4098:// 失败
					CommonUtils.hideLoadingDialog();
					CommonUtils.showToast(CampaignListActivity.this, "数据加载失败");
					break;
				case 4100:// 显示loading框
					// Any exception from showing the dialog is swallowed so the handler keeps
					// working.
					try {
						CommonUtils.showloadingDialog(
								CampaignListActivity.this, "正在加载中...");
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			}
		};

		mNoneBtn = (Button) findViewById(R.id.common_none_btn);

		mListView = (ListView) findViewById(R.id.compaign_listview);

		mBackLayout = (LinearLayout) findViewById(R.id.compaign_back_layout);

		mBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// loadData makes a blocking HTTP call, so it must not run on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}).start();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes listData directly, which matches the adapter's row order
				// because both use the same list.
				if (NetWorkUtils.isNetworkAvailable(CampaignListActivity.this)) {
					startActivity(new Intent(CampaignListActivity.this,
							CampaignDetailActivity.class)
							.putExtra("createtime",
									listData.get(position).getCreateTime())
							.putExtra("name", listData.get(position).getName())
							.putExtra("images",
									listData.get(position).getImages())
							.putExtra("content",
									listData.get(position).getContent())
							.putExtra("isAgree",
									listData.get(position).getIsAgreen())
							.putExtra("agreenum",
									listData.get(position).getAgreenNum())
							.putExtra("company",
									listData.get(position).getCompany())
							.putExtra("activityId",
									listData.get(position).getId()));
				} else {
					CommonUtils.showToast(CampaignListActivity.this, "网络故障，请先检查网络连接");
				}
			}
		});

	}

	/**
	 * Always posts 4100 first. It then posts 4097 with the list when the response has success true
	 * (even if empty), or 4098 when success is false or the JSON fails to parse.
	 */
	private void loadData() {
		mHandler.sendEmptyMessage(4100);
		List<CampaignListItemData> newData = new ArrayList<CampaignListItemData>();
		// A missing userId falls back to 0 and a missing token to null.
		QueryEntity entity = new QueryEntity(
				mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null));
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString(
				"https://api.photo-album.example/website/officalactivity/list",
				params);
		CommonUtils.L(TAG, result);
		try {
			JSONObject obj = new JSONObject(result);
			boolean success = obj.getBoolean("success");
			if (success) {
				String records = obj.getString("records");
				// A TypeToken is needed because Gson can't read a generic List element type from a
				// plain Class.
				Type listType = new TypeToken<List<CampaignListItemData>>() {
				}.getType();
				List<CampaignListItemData> listVo = gson.fromJson(records,
						listType);
				if (listVo != null && listVo.size() != 0) {
					for (int i = 0; i < listVo.size(); i++) {
						CampaignListItemData n = listVo.get(i);
						itemData = new CampaignListItemData();
						itemData.setId(n.getId());
						itemData.setName(n.getName());
						itemData.setCreateTime(n.getCreateTime());
						List<MyGridImageData> imageList = new ArrayList<MyGridImageData>();
						// Images come as one '|'-joined string. For example, "a.jpg|b.jpg" becomes
						// two grid entries with ids 0 and 1, and null gives an empty list. The raw
						// string is also kept because the detail and large-image screens receive
						// it unsplit.
						String[] imageA = n.getImages() == null ? new String[0] : n.getImages().split("\\|");
						for (int j = 0; j < imageA.length; j++) {
							MyGridImageData iData = new MyGridImageData();
							iData.setId(j);
							iData.setImage(imageA[j]);
							imageList.add(iData);
						}
						itemData.setImageList(imageList);
						itemData.setImages(n.getImages());
						itemData.setIsAgreen(n.getIsAgreen());
						itemData.setContent(n.getContent());
						itemData.setShareNum(n.getShareNum());
						itemData.setCommentNum(n.getCommentNum());
						itemData.setAgreenNum(n.getAgreenNum());
						itemData.setCompany(n.getCompany());
						newData.add(itemData);
					}
				}
				// 列表为空时同样通知界面，以关闭loading框并显示空页面
				mHandler.obtainMessage(4097, newData).sendToTarget();
				return;
			} else {
				// An unsuccessful reply is reported the same way as a parse failure.
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4098);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so each visit is timed as one page view.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);

		/**
		 * 回到当前页面刷新数据
		 */
		if (Constants.REFRESHING_ACTIVITY_LIST) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			}).start();
			// Flipping a true flag clears it, so the list reloads only once for each time another
			// screen sets it.
			Constants.REFRESHING_ACTIVITY_LIST = !Constants.REFRESHING_ACTIVITY_LIST;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

}
