/*
 * Shows one campaign's details passed in through the launching Intent (title, time, text,
 * provider, one or several images and the like count) together with a paged list of comments
 * fetched from the server. onCreate fills the header from the extras, then starts a worker thread
 * running loadListData. That method posts handler messages that show a loading dialog and, on
 * success, build or refresh CampaignDetailListAdapter on the main thread and wire up
 * pull-to-refresh. Each pull runs LoadMoreDataTask, which calls loadListData again with ispull
 * set, so the handler is skipped and onPostExecute updates the list instead. The fields start,
 * limit, commentCount and listData are shared across all these paths.
 */
package com.ralleno.photograph.control.campaign;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.AbScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.NetWorkUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.common.widgets.AbGridView;
import com.ralleno.photograph.common.widgets.AbListView;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.CampaignDetailListData;
import com.ralleno.photograph.control.model.MyGridImageData;
import com.ralleno.photograph.control.model.QueryCommentEntity;
import com.ralleno.photograph.control.model.QueryIdEntity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignDetailActivity extends BaseActivity{
	private final String TAG = CampaignDetailActivity.class.getSimpleName();
	//下面组件
	private LinearLayout mCommentLayout;//评论布局
	private LinearLayout mShareLayout;//分享布局
	private LinearLayout mAgreeLayout;//赞布局
	private ImageView mAgreeIV;//赞图像
	//上面组件
	private LinearLayout mBackLayout;//返回布局
	//内容组件
	private ImageView mSingleIV;//单张图片
	private AbGridView mGridView;//多张图片
	private TextView mTitleTV;//标题
	private TextView mTimeTV;//时间
	private TextView mContentTV;//服务内容
	private TextView mAuthor;//服务商
	private AbListView pullListView;
	private CampaignDetailListAdapter mAdapter;
	/**
	 * Holds one page during a pull-from-end load before it is appended to listData. It is cleared
	 * before each use.
	 */
	private List<CampaignDetailListData> mListMoreData = new ArrayList<CampaignDetailListData>();// 更多的数据集合
	private PullToRefreshScrollView mPullMoreView;
	private TextView mAgreenumTV;//赞个数
	private TextView mCommentnumTV;//评论个数
	private String createTime;//时间
	private String content;//服务内容
	private String images;//图片路径
	private String company;//服务商
	//网络请求
	private int agreeNum;//赞个数
	/**
	 * Either 0 or 1, as the intent-extra comment says. The like button flips it before the
	 * matching request is sent.
	 */
	private int isAgree;//是否赞
	private List<MyGridImageData> imageList = new ArrayList<MyGridImageData>(); 
	/**
	 * The accumulated comment list. The adapter always receives a new copy of it, so clearing it
	 * on the worker thread does not change the adapter's rows until initData is called again.
	 */
	private List<CampaignDetailListData> listData;
	/**
	 * limit and start form the paging window sent in QueryCommentEntity. calculate() rewrites both
	 * for load-more, and the refresh paths reset them to 10 and 0.
	 */
	private int limit = 10;//每次请求的数据个数
	private int start = 0;//开始位置
	private int commentCount = 0;//评论总数量
	private int activityId = 0;//活动ID
	/**
	 * The like count at launch. After each tap it is compared with agreeNum to decide whether the
	 * campaign list should refresh.
	 */
	private int oldAgree = 0;//原赞个数
	/**
	 * True while a pull task is running loadListData. It suppresses both the loading dialog and
	 * the first-load message, and loadListData resets it to false on every outcome.
	 */
	private boolean ispull = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_campagin_detail);
		company = this.getIntent().getExtras().getString("company");
		listData = new ArrayList<CampaignDetailListData>();
		mPullMoreView = (PullToRefreshScrollView) this.findViewById(R.id.campaign_detail_scrollview);
		// Worker threads reach the UI only through this handler, whose messages run on the main
		// thread.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Posted by loadListData after a successful load that is not a pull. The adapter
				// is created once; later loads swap in a fresh copy of listData.
				case 4097:
					CommonUtils.hideLoadingDialog();
					mCommentnumTV.setText(String.valueOf(commentCount));
					if(mAdapter == null){
						mAdapter = new CampaignDetailListAdapter(new ArrayList<CampaignDetailListData>(listData),CampaignDetailActivity.this);
					}else{
						mAdapter.initData(new ArrayList<CampaignDetailListData>(listData));
						mAdapter.notifyDataSetChanged();
					}
					// Example: with commentCount 25 and 10 rows shown, the mode is BOTH, so
					// pulling from the end can load more. With 25 of 25 shown, only
					// pull-from-start refresh remains.
					if(mAdapter.getCount() < commentCount){
						mPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);			
					}else{
						mPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
					pullListView.setOnScrollListener(listener);
					pullListView.setAdapter(mAdapter);
					//设置执行下拉刷新动作时，同时滚动ScrollView
					mPullMoreView.setScrollingWhileRefreshingEnabled(true);
					//刷新与加载更多
				     mPullMoreView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AbScrollView>() {
				            @Override
				            public void onRefresh(PullToRefreshBase<AbScrollView> refreshView) {
				            	String label = DateUtils.formatDateTime(CampaignDetailActivity.this,System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
								// 显示最后更新的时间
								refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
								// Both pull directions run the same task, and the task reads the
								// current mode to choose between resetting the list and appending
								// to it.
								new LoadMoreDataTask().execute();
				            }
						});        
					break;
				// Reached when the server answers success=false or when the response cannot be
				// parsed.
				case 4098:
					CommonUtils.hideLoadingDialog();
					CommonUtils.showToast(CampaignDetailActivity.this, "数据加载失败");
					break;
				case 4100:
					try {
						// Posted before a request that is not a pull. Any exception thrown while
						// showing the dialog is swallowed.
						CommonUtils.showloadingDialog(CampaignDetailActivity.this, "正在加载中...");
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			}
		};
		mCommentLayout = (LinearLayout) this.findViewById(R.id.campagin_detail_comment_layout);
		mShareLayout = (LinearLayout) this.findViewById(R.id.campagin_detail_share_layout);
		mAgreeLayout = (LinearLayout) this.findViewById(R.id.campagin_detail_zan_layout);
		mBackLayout = (LinearLayout) this.findViewById(R.id.common_back_layout);
		pullListView = (AbListView) this.findViewById(R.id.campagin_detail_listview);
		mGridView = (AbGridView) this.findViewById(R.id.campagin_detail_gridview);
		mAgreeIV = (ImageView) this.findViewById(R.id.campagin_detail_zan_image);
		mSingleIV = (ImageView) this.findViewById(R.id.campaign_detail_imageview);
		mTitleTV = (TextView) this.findViewById(R.id.campaign_detail_title);
		mTimeTV = (TextView) this.findViewById(R.id.campaign_detail_time);
		mContentTV = (TextView) this.findViewById(R.id.campaign_detail_content);
		mAgreenumTV = (TextView) this.findViewById(R.id.campaign_detail_agree_num);
		mCommentnumTV = (TextView) this.findViewById(R.id.campaign_detail_comment_num);
		mAuthor = (TextView) this.findViewById(R.id.campaign_listview_author);
		images = this.getIntent().getStringExtra("images");
		createTime = this.getIntent().getStringExtra("createtime");
		content = this.getIntent().getStringExtra("content");
		agreeNum = this.getIntent().getIntExtra("agreenum",0);//赞个数
		activityId = this.getIntent().getIntExtra("activityId", 0);//活动ID
		isAgree = this.getIntent().getIntExtra("isAgree", 0);//是否赞：0 未赞，1 已赞
		oldAgree = agreeNum;
		initView();
		// The HTTP call blocks, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadListData(listData);
			}
		}).start();
		
		//赞动画
		final Animation scaleAnimation = new ScaleAnimation(0.5f, 1.2f,0.5f, 1.2f);
		// Each tap scales the like icon from half size to 1.2 times size over 500 ms.
		scaleAnimation.setDuration(500L);
		// 返回
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CampaignDetailActivity.this.finish();
			}
		});
		// 评论
		mCommentLayout.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				CampaignDetailActivity.this.startActivity(new Intent(CampaignDetailActivity.this, 
						CommentActivity.class).putExtra("activityId",activityId));
			}
		});
		//分享
		mShareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.showShare(CampaignDetailActivity.this,mHandler,content);
			}
		});
		//赞
		mAgreeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon, agreeNum and the counter text change at once. The add or cancel task's
				// response never feeds back into them.
				if(isAgree == 1){//已赞
					isAgree = 0;//取消赞
					new CancelAgreeDataTask().execute();
					mAgreenumTV.setText(String.valueOf(agreeNum-1));//赞总数减1
					agreeNum = agreeNum - 1;
					mAgreeIV.setImageResource(R.drawable.album_icon_agree_normal);
					CommonUtils.showToast(CampaignDetailActivity.this, "取消赞");
					
					
				}else{
					isAgree = 1;//点赞
					new AddAgreeDataTask().execute();
					mAgreenumTV.setText(String.valueOf(agreeNum+1));//赞总数加1
					agreeNum = agreeNum+1;
					mAgreeIV.setImageResource(R.drawable.album_icon_agree_press);
					CommonUtils.showToast(CampaignDetailActivity.this, "赞+1");
				}
				// Example: launched with 5 likes, one tap gives 6 and sets the flag to true; a
				// second tap returns to 5 and sets it back to false. Only a net change asks the
				// campaign list to refresh.
				if(oldAgree == agreeNum){
					Constants.REFRESHING_ACTIVITY_LIST = false;
					if(Constants.REFRESHING_COMMENT_LIST){}
				}else{
					Constants.REFRESHING_ACTIVITY_LIST = true;
				}
				mAgreeIV.startAnimation(scaleAnimation);
			}
		});
		//图集查看器
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the full '|'-separated images string along with the tapped index, so the
				// viewer can start at that picture.
				CampaignDetailActivity.this.startActivity(new Intent(CampaignDetailActivity.this, LargeImageActivity.class)
				.putExtra("position", position).putExtra("images", images).putExtra("oldImage", 1));
			}
		});
		mSingleIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The single image always opens at position 0, and the viewer is started only
				// while a network is available.
				if(NetWorkUtils.isNetworkAvailable(context)){
					context.startActivity(new Intent(context, LargeImageActivity.class).putExtra("position", 0).putExtra("images", images)
					.putExtra("oldImage", 1));
				}else{
					CommonUtils.showToast(context, "网络故障，请先检查网络连接");
				}
				
			}
		});
	}
	
	/**
	 * Fills the header from the extras. When images contains '|', it is split into grid items
	 * whose ids are their indexes: "a.jpg|b.jpg" gives ids 0 and 1. A single path is loaded into
	 * mSingleIV. A blank value leaves both views untouched.
	 */
	private void initView() {
		
		if(isAgree == 1){
			mAgreeIV.setImageResource(R.drawable.album_icon_agree_press);
		}else{
			mAgreeIV.setImageResource(R.drawable.album_icon_agree_normal);
		}
		mAgreenumTV.setText(String.valueOf(agreeNum));
		mTitleTV.setText(this.getIntent().getStringExtra("name"));
		mTimeTV.setText(createTime);
		mContentTV.setText(content);
		mAuthor.setText(company);
		if(!StringUtils.isBlank(images)){
			if(images.contains("|")){
				mGridView.setVisibility(View.VISIBLE);
				mSingleIV.setVisibility(View.GONE);
				String[] imageA = images.split("\\|");
				for(int j = 0;j < imageA.length;j++){
					MyGridImageData iData = new MyGridImageData();
					iData.setId(j);
					iData.setImage(imageA[j]);
					imageList.add(iData);
				}
				mGridView.setAdapter(new MyGridImageAdapter(imageList,CampaignDetailActivity.this));
			}else{
				mSingleIV.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(ImageUtils.getOldWholeUrl(images),mSingleIV);
			}
		}
	}
	
	/**
	 * Runs on a worker thread, called from the startup thread, from onResume and from
	 * LoadMoreDataTask.doInBackground. It clears the target list, replaces commentCount with
	 * totalCount, and adds new objects that copy id, name, content, icon and createTime from each
	 * record.
	 */
	private void loadListData(List<CampaignDetailListData> listData){
		if(!ispull){
			mHandler.sendEmptyMessage(4100);//显示加载框
		}
		listData.clear();
		// The request carries the stored userId and token, plus activityId and the current limit
		// and start.
		QueryCommentEntity entity = new QueryCommentEntity(mApplication.mSharedPreferences.getInt("userId", 0),
		mApplication.mSharedPreferences.getString("secrettoken", null), activityId,limit,start);
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("https://api.example/website/activitycommend/list",params);
		CommonUtils.L(TAG, result);
		try {
			JSONObject object = new JSONObject(result);
			boolean success = object.getBoolean("success");
			if(success){
				commentCount = object.getInt("totalCount");//总的评论个数
				String records = object.getString("records");				
				Type listType = new TypeToken<List<CampaignDetailListData>>(){}.getType();
				List<CampaignDetailListData> listVo = gson.fromJson(records, listType);
				// Null or empty records leave the target list empty, but the call still counts as
				// a success.
				if(listVo !=null && listVo.size()!= 0){
					for (int i = 0; i < listVo.size(); i++) {
						CampaignDetailListData n = listVo.get(i);
						CampaignDetailListData iData = new CampaignDetailListData();
						iData.setId(n.getId());
						iData.setName(n.getName());
						iData.setContent(n.getContent());
						iData.setIcon(n.getIcon());
						iData.setCreateTime(n.getCreateTime());
						listData.add(iData);
					}
				}
				// For pulls, LoadMoreDataTask.onPostExecute updates the UI instead of the handler.
				if(!ispull){
					mHandler.sendEmptyMessage(4097);
				}
				ispull = false;
			}else{
				ispull = false;
				mHandler.sendEmptyMessage(4098);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed response or a missing key takes the same failure path as success=false.
			ispull = false;
			mHandler.sendEmptyMessage(4098);
		}
	}
	
	// 刷新与加载更多
	private class LoadMoreDataTask extends AsyncTask<Integer, Void, String[]> {
		@Override
		protected String[] doInBackground(Integer... p) {
			// Pull from start clears everything, resets paging to the first 10, and reloads into
			// listData.
			if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				ispull = true;
				listData.clear();
				mListMoreData.clear();
				start = 0;
				limit = 10;
				loadListData(listData);
			} else if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				ispull = true;
				mListMoreData.clear();
				calculate();//计算起始位置
				loadListData(mListMoreData);
				listData.addAll(mListMoreData);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the main thread after doInBackground. The adapter again gets a copy of
			// listData, not the list itself.
			mAdapter.initData(new ArrayList<CampaignDetailListData>(listData));
			mAdapter.notifyDataSetChanged();
			// Example: after loading from start 10, this selects row 11. After a refresh, start is
			// 0, so it selects row 1.
			pullListView.setSelection(start +1);
			pullListView.invalidate();
			// The mode is recomputed after every pull. The toast appears only when a load-more
			// pull has reached the total.
			if(commentCount <= mAdapter.getCount()){
				if (mPullMoreView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					CommonUtils.showToast(CampaignDetailActivity.this, "数据全部加载完毕");
				}
				mPullMoreView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				mPullMoreView.setMode(PullToRefreshBase.Mode.BOTH);				
			}
			// Ends the pull indicator whatever the outcome of the load.
			mPullMoreView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	//加载更多的时候计算起始位置
	private void calculate(){
		// start becomes the number of rows shown, and limit shrinks for the last page. With 20
		// shown, limit 10 and total 25: 30 is not below 25, so start is 20 and limit is 5. With a
		// total of 40, limit stays 10. A reduced limit lasts until a refresh resets it to 10.
		int current = mAdapter.getCount();
		if(limit+current < commentCount){
			start = current;
		}else{
			start = current;
			limit = commentCount - current;
		}
	}
	
	/**
	 * Runs AddAgree off the main thread. Nothing is passed back to the UI.
	 */
	private class AddAgreeDataTask extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			AddAgree();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Runs CancelAgree off the main thread. Like the add task, it gives the UI no result.
	 */
	private class CancelAgreeDataTask extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			CancelAgree();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Posts the stored user id, token and activityId. The response is only logged and parsed for
	 * success, and that value is discarded.
	 */
	private void AddAgree(){
		QueryIdEntity entity = new QueryIdEntity(mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null), activityId);
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("https://api.example/website/activity/agree",params);
		CommonUtils.L(TAG, "add--"+result);
		try {
			JSONObject object = new JSONObject(result);
		    object.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the same request as AddAgree but sends it to the cancel endpoint, handling the
	 * response the same way.
	 */
	private void CancelAgree(){
		QueryIdEntity entity = new QueryIdEntity(mApplication.mSharedPreferences.getInt("userId", 0),
				mApplication.mSharedPreferences.getString("secrettoken", null), activityId);
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("https://api.example/website/activityagree/cancel",params);
		CommonUtils.L(TAG, "cancel--"+result);
		try {
			JSONObject object = new JSONObject(result);
		    object.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		// When the shared flag is set, it is flipped back to false and the first page is reloaded
		// on a worker thread. The reload updates the count and the rows.
		if(Constants.REFRESHING_COMMENT_LIST){//刷新评论数据
			Constants.REFRESHING_COMMENT_LIST = !Constants.REFRESHING_COMMENT_LIST;
			start = 0;
			limit = 10;
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadListData(listData);
				}
			}).start();
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page tracking that onResume started.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
