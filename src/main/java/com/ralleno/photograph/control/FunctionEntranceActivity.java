/*
 * Home screen that links to the photo, cloud album, studio, personal centre and campaign screens,
 * and starts several background jobs when it is created. onCreate starts Baidu location updates,
 * loads the poster list over HTTP into a ViewPager that a scheduled task advances every two
 * seconds, and registers a chat account that then logs in to the XMPP server. Chat and badge
 * results from worker threads and AsyncTasks reach the views by posting Messages to mHandler,
 * whose arg1 code picks the UI step. onResume re-checks for new comments and likes to drive the
 * personal-centre dot. A broadcast receiver shows the studio dot and sends the studio tile to chat
 * while a message is pending.
 */
package com.ralleno.photograph.control;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.NetWorkUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.campaign.CampaignListActivity;
import com.ralleno.photograph.control.cloudalbum.PlatformAlbumActivity;
import com.ralleno.photograph.control.mine.CenterMineActivity;
import com.ralleno.photograph.control.model.QueryEntity;
import com.ralleno.photograph.control.studio.PackageWebviewActivity;
import com.ralleno.photograph.control.studio.StudioActivity;
import com.ralleno.photograph.control.takephoto.TakePhotoes;
import com.ralleno.photograph.xmpp.ChatMineAcitivity;
import com.ralleno.photograph.xmpp.config.XMPPConfig;
import com.ralleno.photograph.xmpp.modle.XmppConnectionManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.XMPPError;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能入口集合,主页面入口，包括拍照，云相册，影楼，个人中心，活动
 */
public class FunctionEntranceActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These are the five entry tiles, each animated on click in onClick; messageReceiver can
	 * replace the listener on yinglou.
	 */
	private RelativeLayout paizhao, yunxiangce, yinglou, wode, activity;
	private LinearLayout mCustomSpace;// 容纳有动态活动及下方的点集合布局
	private List<View> mViewList = null;// viewPager下方点集合
	private ViewPager mViewPager;// 展示活动图片
	private MyPagerAdapter adapter;// 动态活动viewpager顺序显示图片
	private List<ImageView> mImageViewList = new ArrayList<ImageView>();
	private boolean loopPlayState = false;// 轮询播放状态。
	protected BaseApplication mApplication;
	/**
	 * Created in onCreate on the main looper; worker threads post to it with arg1 set to one of
	 * the codes its switch handles.
	 */
	private Handler mHandler = null;
	// 全局变量声明,账号信息
	private XMPPConfig mXmppConfig = null;
	/**
	 * Read from preferences once in onCreate, -1 when no user is stored; it builds the chat
	 * username in checkReg and the QueryEntity for the comment and like checks.
	 */
	private int userId;
	private String TAG = FunctionEntranceActivity.class.getSimpleName();
	private ImageView noticepoint, // 个人中心未读点
			noticeChatpoint; // 影楼未读点

	// 个人中心是否有新评论标识
	private int newCommentFlag = -1;
	// 个人中心是否有新赞标识
	private int newZanFlag = -1;
	/**
	 * Set when the rerouted studio tile opens the chat screen; the next onResume clears the chat
	 * dot and restores this activity's studio listener.
	 */
	private boolean newChatMsg = false;
	private Intent intent;

	/**
	 * Only accuracy and direction are written, by the listener; latitude and longitude go to
	 * preferences instead.
	 */
	private LocationData mLocData = null;
	private LocationListenner mLocationListenner = new LocationListenner();
	/**
	 * Must be assigned before initLocationOptions runs, because that method dereferences it;
	 * stopped in onDestroy.
	 */
	private LocationClient mLocClient = null;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将本Activity添加到容器中
		AppManager.getInstance().addActivity(FunctionEntranceActivity.this);
		mApplication = BaseApplication.getInstance();
		// -1 is the default when no user id is stored, and checkReg then registers "-1customer".
		userId = mApplication.mSharedPreferences.getInt("userId", -1);
		setContentView(R.layout.function_entrance_activity);

		noticepoint = (ImageView) findViewById(R.id.noticepoint);
		noticeChatpoint = (ImageView) findViewById(R.id.noticeChatpoint);
		CommonUtils.L(TAG, "regisId>>>>>>>>>>>>>"
				+ JPushInterface.getRegistrationID(this));
		// Views must be bound here, before the adapter is attached to mViewPager below.
		mInit();
		
		//开启百度定位
		mLocClient = new LocationClient(this);
		mLocData = new LocationData();

		// Options are applied before start so the first request already uses them.
		this.initLocationOptions();
		mLocClient.registerLocationListener(mLocationListenner);
		mLocClient.start();
		
		// Its onPostExecute runs on this main thread only after onCreate returns, so adapter and
		// mViewPager, set a few lines below, exist by the time the poster views are added.
		new LoadActivityData().execute();
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First advance after 2 s, then 2 s after each previous run ends; the task returns early
		// until posters have loaded.
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 2,
				2, TimeUnit.SECONDS);

		adapter = new MyPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());

		// 通知消息监听
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Dispatches on arg1, not what; the login-failure message is built with
				// obtainMessage(0, 2, 0), so its arg1 is 2.
				switch (msg.arg1) {
				// Posted by RegisterTask after success, another registration error or an account
				// conflict; msg.obj carries the username, which is trimmed before the login
				// attempt.
				case 1024:
					// 注册成功,保存此注册信息，
					mXmppConfig = getXmppConfig();
					mXmppConfig.setUsername(msg.obj.toString().trim());
					mXmppConfig.setPassword("111111");
					mXmppConfig.setAutoLogin(false);
					mXmppConfig.setNovisible(false);
					mXmppConfig.setRemember(true);

					// 初始化账号离线配置
					XmppConnectionManager.getInstance().initOffline(
							mXmppConfig);
					// 登录聊天服务器
					LoginTask loginTask = new LoginTask(mXmppConfig);
					loginTask.execute();
					break;

				// Posted by LoginTask after a successful login and saveXmppConfig.
				case 2048:
					startXService();
					break;

				// Posted by CheckComment; the dot shows when the comment flag or like flag is 1 or
				// a non-empty orderNum preference is stored, so newCommentFlag 0, newZanFlag -1
				// and no orderNum hides it.
				case 4102:
					CommonUtils.L(TAG, "newCommentFlag>>>>>>" + newCommentFlag);
					if (newCommentFlag == 1 || newZanFlag == 1
							|| !StringUtils.isEmpty(mApplication.mSharedPreferences
									.getString("orderNum", ""))) {
						noticepoint.setVisibility(View.VISIBLE);
					} else {
						noticepoint.setVisibility(View.GONE);
					}
					break;
				// Posted by checkZan; this code only ever shows the dot, so hiding it relies on
				// the 4102 branch.
				case 557:
					if (newZanFlag == 1) {
						noticepoint.setVisibility(View.VISIBLE);
					}
					break;
				// Posted by LoadActivityData when the poster response cannot be parsed.
				case 4103:
					CommonUtils.showToast(FunctionEntranceActivity.this,
							"服务器连接失败");
					break;
				case 2:
					CommonUtils.showToast(FunctionEntranceActivity.this,
							"聊天服务异常，请重新进入");
					break;

				default:
					break;
				}
			}
		};
		/** 检查聊天服务器 */
		mXmppConfig = getXmppConfig();
		XmppConnectionManager.getInstance().init(mXmppConfig);

		// Without a network the chat registration is skipped, while posters, location and the
		// badge checks still start.
		Boolean isConnect = NetWorkUtils.isNetworkAvailable(this);
		if (isConnect) {
			checkReg(userId);
		} else {
			CommonUtils.showToast(FunctionEntranceActivity.this,
					"服务器连接失败，请检查网络后重试");
		}

		
		 //注册聊天广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("roster.newmessage");
        // Unregistered in onDestroy; the receiver touches noticeChatpoint and yinglou, which mInit
        // bound earlier in onCreate.
        registerReceiver(messageReceiver, filter);
        
	}

	/**
	 * 初始化方法
	 */
	private void mInit() {
		paizhao = (RelativeLayout) findViewById(R.id.function_takephoto);
		yunxiangce = (RelativeLayout) findViewById(R.id.function_cloudalbum);
		yinglou = (RelativeLayout) findViewById(R.id.function_studio);
		wode = (RelativeLayout) findViewById(R.id.function_mine);
		activity = (RelativeLayout) findViewById(R.id.function_campaign);
		// 存放下方小圆点布局
		mCustomSpace = (LinearLayout) findViewById(R.id.custom_space);
		// 展示轮询图片布局
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// 设置点击事件
		paizhao.setOnClickListener(this);
		yunxiangce.setOnClickListener(this);
		yinglou.setOnClickListener(this);
		wode.setOnClickListener(this);
		activity.setOnClickListener(this);
	}

	// 百度定位参数
	protected void initLocationOptions() {
		// Requests full address info, GPS, bd09ll coordinates and POI data (distance 500, 3
		// results) with caching disabled, all passed straight to the Baidu client.
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		option.setPoiExtraInfo(true);
		option.setProdName("paizhaoClient");
		option.setOpenGps(true);
		option.setPoiDistance(500);
		option.disableCache(true);
		option.setCoorType("bd09ll");
		option.setPoiNumber(3);
		option.setScanSpan(800);
		option.setPriority(1);
		
		this.mLocClient.setLocOption(option);
	}
	/**
	 * 实现BDLocationListener，保存定位结果
	 */
	public class LocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored and leaves the previously stored coordinates in place.
			if (location != null) {
				Double lat = location.getLatitude();
				Double lon = location.getLongitude();
				try {
					// Latitude and longitude are stored as strings under mylat and mylon with two
					// separate commits; with the bd09ll option they are in that coordinate system.
					mApplication.mSharedPreferences.edit()
							.putString("mylat", String.valueOf(lat)).commit();
					mApplication.mSharedPreferences.edit()
							.putString("mylon", String.valueOf(lon)).commit();
				} catch (Exception e) {
					CommonUtils.showToast(FunctionEntranceActivity.this,
								"定位失败！");
				}
				CommonUtils.L(TAG, lat + "<---BDLocationListener--->" + lon);				
				// accuracy is always reset to 0 and direction copied from the fix; nothing else in
				// this class reads mLocData.
				mLocData.accuracy = 0f;
				mLocData.direction = location.getDerect();
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	@Override
	public void onClick(View v) {
		// A new Intent per click replaces the field, and each case sets only the target class and
		// extras it needs.
		intent = new Intent();
		switch (v.getId()) {
		case R.id.function_takephoto:// 拍照
			paizhao.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.zoom_small));
			intent.setClass(FunctionEntranceActivity.this, TakePhotoes.class);
			startActivity(intent);
			break;
		case R.id.function_cloudalbum:// 云相册
			yunxiangce.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.zoom_small));
			intent.setClass(FunctionEntranceActivity.this,
					PlatformAlbumActivity.class);
			startActivity(intent);
			break;
		case R.id.function_mine:// 个人中心
			wode.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.zoom_small));
			intent.setClass(FunctionEntranceActivity.this,
					CenterMineActivity.class);
			// Passes the latest flags from the comment and like checks, still -1 if no check has
			// succeeded yet.
			intent.putExtra("newCommentFlag", newCommentFlag).putExtra(
					"newZanFlag", newZanFlag);
			startActivity(intent);
			break;
		case R.id.function_studio:// 影楼
			yinglou.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.zoom_small));
			intent.setClass(FunctionEntranceActivity.this, StudioActivity.class);
			startActivity(intent);
			break;
		case R.id.function_campaign:// 特价活动
			activity.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.zoom_small));
			intent.setClass(FunctionEntranceActivity.this,
					CampaignListActivity.class);
			startActivity(intent);
			intent = null;
			break;
		}

	}

	private void checkZan() {
		// Runs on a worker thread from onResume; the request body is the JSON form of the user id
		// and the stored secrettoken.
		QueryEntity entity = new QueryEntity(userId, mApplication.mSharedPreferences.getString("secrettoken",""));
		Gson gson = new Gson();
		try {
			String param = gson.toJson(entity);
			String result = HttpUtils
					.getHttpString(
							"https://request.example/website/newagree/check", param);
			CommonUtils.L(TAG, "检测有无最新赞》》" + result);
			// A JSONException from parsing or a missing key is only printed, leaving newZanFlag
			// unchanged and posting nothing.
			JSONObject obj = new JSONObject(result);
			Boolean success = obj.getBoolean("success");
			if (success) {
				// A flag of 1 is the value the 557 and 4102 branches treat as a new like.
				newZanFlag = obj.getInt("flag");
				CommonUtils.L(TAG, "newCommentFlag>>>>>>" + newCommentFlag);
				Message msg = new Message();
				msg.arg1 = 557;
				// View changes happen in mHandler on the main thread, not on this worker.
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Same request pattern as checkZan against the comment endpoint; a successful reply stores the
	 * flag and posts 4102, which recomputes the dot from both flags and orderNum.
	 */
	private void CheckComment() {
		QueryEntity entity = new QueryEntity(userId, mApplication.mSharedPreferences.getString("secrettoken", ""));
		Gson gson = new Gson();
		try {
			String param = gson.toJson(entity);
			String result = HttpUtils.getHttpString("https://request.example/website/newcomment/check", param);
			CommonUtils.L(TAG, "检测有无最新评论》》" + result);
			JSONObject obj = new JSONObject(result);
			Boolean success = obj.getBoolean("success");
			if (success) {
				newCommentFlag = obj.getInt("flag");
				CommonUtils.L(TAG, "newCommentFlag>>>>>>" + newCommentFlag);
				Message msg = new Message();
				msg.arg1 = 4102;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		this.exitApp();
	}

	/** 提前获取注册聊天账号信息 */
	private void checkReg(int Id) {
		// Builds the chat username from the user id, so id 42 gives "42customer", together with
		// the fixed password the 1024 branch sets again.
		mXmppConfig.setUsername(Id + "customer");
		mXmppConfig.setPassword("111111");
		// 在聊天服务器注册该账号
		RegisterTask registerTask = new RegisterTask(mXmppConfig);
		// Registration runs off the main thread, and RegisterTask.onPostExecute decides from its
		// code whether login follows.
		registerTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计界面
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);

		 //清除通知消息点
        if (newChatMsg) {
        	// Reached only after the rerouted studio tile opened chat: the dot is hidden and
        	// yinglou gets this activity's listener back.
        	CommonUtils.L(TAG, "FunctionEntranceActivity.class");
            noticeChatpoint.setVisibility(View.GONE);
            yinglou.setOnClickListener(this);
            newChatMsg = false;
        }

		// The two checks run on separate plain threads on every resume, so their 557 and 4102
		// messages can arrive in either order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CheckComment();
			}
		}).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				checkZan();
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		//注销广播
		unregisterReceiver(messageReceiver);
		// 停止定位和海报轮播，不再持有本页面
		mLocClient.stop();
		// shutdown stops any new poster advance from starting after this screen is gone.
		scheduledExecutorService.shutdown();
	}
	// 友盟统计
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CommonUtils.L(TAG, "onLowMemory.");
		ImageLoader.getInstance().clearMemoryCache();
		// Both image caches are emptied, so posters are fetched over the network again when next
		// displayed.
		ImageLoader.getInstance().clearDiskCache();
	}
	/**
	 * 活动图片轮播
	 */
	private int currentItem; // 当前页面
	private ScheduledExecutorService scheduledExecutorService; // 定时切换任务

	/**
	 * Keeps the dot row in step with the page and writes the page back to currentItem, so the
	 * timer continues from a page the user swiped to.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the last selected dot, starting at 0; on each selection it gets dot_focused
		 * again and the new dot gets dot_normal, while dots are created with dot_focused.
		 */
		private int historyPosition = 0;

		@Override
		public void onPageSelected(int position) {
			// 设置上一个状态
			mViewList.get(historyPosition).setBackgroundResource(
					R.drawable.dot_focused);
			// 设置当前状态
			mViewList.get(position).setBackgroundResource(R.drawable.dot_normal);
			historyPosition = position;
			currentItem = position;
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int pixelOffset) {
		}
	}

	/**
	 * 填充ViewPager的页面适配器
	 */
	private final class MyPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Views come from mImageViewList, built in the same order as activityList, so position
			// indexes both lists.
			final ImageView posterView = mImageViewList.get(position);
			posterView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The URL from getOldWholeUrl is tried first; onLoadingFailed retries the same record
			// with getWholeUrl into the same view.
			ImageLoader.getInstance().displayImage(
					ImageUtils.getOldWholeUrl(activityList.get(position).getImage()),
					posterView, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							if (view != null) {
								ImageLoader.getInstance().displayImage(
										ImageUtils.getWholeUrl(activityList
												.get(position).getImage()),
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
			// The same ImageView instance is reused whenever this page is recreated, and
			// destroyItem removes it so it can be added again.
			container.addView(posterView);
			return posterView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViewList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Zero until LoadActivityData has built the views, so the pager shows nothing before
			// that.
			return mImageViewList.size();
		}

	}

	/**
	 * 轮播切换任务
	 */
	private class ViewPagerTask implements Runnable {
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mViewPager.setCurrentItem(currentItem);
			}
		};

		@Override
		public void run() {
			// 活动数据尚未加载或为空时跳过本次切换
			if (activityList == null || activityList.isEmpty()) {
				return;
			}
			// Advances and wraps: with 3 posters, currentItem 2 becomes (2 + 1) % 3 = 0, back to
			// the first page.
			currentItem = (currentItem + 1)% activityList.size();
			// An empty message used only as a signal; handleMessage reads currentItem itself.
			handler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Reused as the per-record temporary while parsing the poster list.
	 */
	private ActivityData activityData;

	/**
	 * Null until a successful poster response, then replaced by a new list filled on the
	 * background thread; read by the pager adapter, the click listeners and the timer.
	 */
	private List<ActivityData> activityList;

	private class LoadActivityData extends AsyncTask<String, Void, Bitmap> {
		private ImageView mImageView;

		@Override
		protected Bitmap doInBackground(String... params) {

			// Reads userId from preferences again rather than using the field.
			QueryEntity entity = new QueryEntity(mApplication.mSharedPreferences
					.getInt("userId", -1), mApplication.mSharedPreferences.getString("secrettoken",""));
			try {
				Gson gson = new Gson();
				String param = gson.toJson(entity);
				String result =  HttpUtils.getHttpString("https://request.example/website/poster/list", param);
				CommonUtils.L(TAG, result);
				JSONObject obj = new JSONObject(result);
				Boolean success = obj.getBoolean("success");				
				if (success) {
					// Allocated before parsing, so a JSONException partway through leaves the
					// records already read in the list, and onPostExecute still shows them.
					activityList=new ArrayList<ActivityData>();
					// records holds a JSON array as a string; an empty value leaves the list
					// empty, and a missing key throws into the catch.
					String records = obj.getString("records");
					if(!StringUtils.isEmpty(records))
					{
						JSONArray array = new JSONArray(records);
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.optJSONObject(i);

							activityData = new ActivityData();
							// Any record lacking image, id or url throws JSONException and ends
							// the loop.
							activityData.setImage(json.getString("image"));
							activityData.setId(json.getInt("id"));
							activityData.setUrl(json.getString("url"));
							activityList.add(activityData);
						}
					}
				}
			} catch (JSONException e) {
				// Posts 4103 so the failure toast is shown on the main thread.
				Message msg = new Message();
				msg.arg1 = 4103;
				mHandler.sendMessage(msg);
			}
			// Returns null; the parsed posters reach onPostExecute through activityList.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			super.onPostExecute(result);
			if (result != null) {
				mImageView.setImageBitmap(result);
				if (!loopPlayState) {
					mViewPager.setCurrentItem(0);
					loopPlayState = true;
				}
			} else {
				// Builds one full-size ImageView and one 14 by 14 dot per poster, so 3 records
				// give 3 pages and 3 dots; a null activityList leaves both lists empty.
				mViewList = new ArrayList<View>();
				if(activityList!=null){
					for (int i = 0; i < activityList.size(); i++) {
						Log.e("POSTER-MDATA", activityList.size() + "");
						ImageView imageView = new ImageView(
								FunctionEntranceActivity.this);
						imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
						// The index is captured so a tap opens that poster's url.
						imageView.setOnClickListener(new ClickListener(i));
						mImageViewList.add(imageView);
						View view = new View(FunctionEntranceActivity.this);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								14, 14);
						layoutParams.setMargins(3, 0, 3, 0);
						view.setLayoutParams(layoutParams);
						view.setBackgroundResource(R.drawable.dot_focused);
						// Dots are added to mCustomSpace in the same order as pages, so page i
						// matches mViewList index i.
						mCustomSpace.addView(view);
						mViewList.add(view);
					}
				}
				// Tells the pager that getCount now reflects the new mImageViewList size.
				adapter.notifyDataSetChanged();
			}
		}
	}

	private final class ClickListener implements View.OnClickListener {
		private int mPosition;

		public ClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			if (v instanceof ImageView) {
				StringUtils.isBlank(activityList.get(mPosition).getUrl());
				// Opens the poster's url in PackageWebviewActivity under the "url" extra.
				Intent intent = new Intent(FunctionEntranceActivity.this,
						PackageWebviewActivity.class).putExtra("url",
						activityList.get(mPosition).getUrl());
				startActivity(intent);
			}
		}
	}

	/** 登录聊天服务器 */
	private class LoginTask extends AsyncTask<Void, Integer, Integer> {
		// 登陆配置账号密码信息
		private XMPPConfig xmppConfig;

		/**
		 * The config passed in is the one filled by the 1024 branch, and login() updates it.
		 */
		public LoginTask(XMPPConfig xmppConfig) {
			this.xmppConfig = xmppConfig;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Runs on the AsyncTask worker, so the connect and login network calls stay off the
			// main thread.
			return login();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Only codes 0 and 2 post to mHandler; codes 1 and 3 end here without a message.
			switch (result) {
			case 0:
				System.out.println("login success");

				CommonUtils.L(TAG, ">>>>>>>>>>>>>>>>>22222聊天登陆成功");
				// The config is saved only after a successful login, before 2048 starts the
				// service.
				saveXmppConfig(xmppConfig);
				Message msg = new Message();
				msg.arg1 = 2048;
				mHandler.sendMessage(msg);
				break;
			case 2: // 登录失败
				mHandler.sendMessage(mHandler.obtainMessage(0, 2, 0));
				break;
			}

			super.onPostExecute(result);
		}

		/**
		 * 登录聊天服务器
		 * 
		 * @return 0 成功；1 认证失败（401/403）；2 其他XMPP错误；3 其他异常
		 */
		private Integer login() {
			String username = xmppConfig.getUsername();
			String password = xmppConfig.getPassword();
			try {
				// Uses the shared connection from XmppConnectionManager, which RegisterTask
				// disconnected before posting 1024, so it connects again here.
				XMPPConnection connection = XmppConnectionManager.getInstance()
						.getConnection();
				connection.connect();
				connection.login(username, password);
				// 更改在线状态
				Presence presence = new Presence(Presence.Type.available);
				connection.sendPacket(presence);

				xmppConfig.setUsername(username);
				// With remember set, as the 1024 branch does, the password is kept; otherwise it
				// is cleared in the config.
				if (xmppConfig.isRemember()) {
					xmppConfig.setPassword(password);
				} else {
					xmppConfig.setPassword("");
				}

				xmppConfig.setOnline(true);
				CommonUtils
						.L(TAG, ">>>>>>>>>>>>>>>>>111111聊天登陆成功");
				return 0;

			} catch (Exception xee) {
				xee.printStackTrace();

				CommonUtils.L(TAG, ">>>>>>>>>>>>>>>>>聊天登失败");
				// Error mapping: 401 or 403 gives 1; any other XMPPException, including one
				// without an XMPPError where errorCode stays 0, gives 2; any other exception gives
				// 3.
				if (xee instanceof XMPPException) {
					XMPPException xe = (XMPPException) xee;
					int errorCode = 0;
					final XMPPError error = xe.getXMPPError();
					if (error != null) {
						errorCode = error.getCode();
						System.out.println("errorCode ---> " + errorCode);
					CommonUtils.L(TAG, "errorCode ---> 11111聊天登失败" + errorCode);

					}
					if (errorCode == 401 || errorCode == 403) { // 聊天登陆失败
						return 1;
					} else {
						return 2;
					}
				} else {
					// other error
					System.out.println("error");
					return 3;
				}
			}

		}
	}

	/**
	 * 注册account信息
	 */
	private class RegisterTask extends AsyncTask<String, Integer, Integer> {
		private XMPPConfig xmppConfig;

		public RegisterTask(XMPPConfig xmppConfig) {
			this.xmppConfig = xmppConfig;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Uses the username and password that checkReg set on the shared config.
			return register(xmppConfig.getUsername(), xmppConfig.getPassword());
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			getProgressDialog().dismiss();
			// Code 0 only logs; 1 falls through into 2 and 3, so success, other errors and an
			// existing account all save the config, drop the connection and post 1024 to start
			// login.
			switch (result) {
			case 0:
				CommonUtils
						.L(TAG,
								"xmpp服务器连接失败》》》》》》》》》》");
				break;
			case 1: // register success
				CommonUtils
						.L(TAG,
								"xmpp注册成功》》》》》》》》》》");
			case 2:
			case 3: // 冲突错误 conflict(409)：帐号已存在，同样登录
				saveXmppConfig(xmppConfig);// 保存xmpp配置信息
				// The connection is dropped so that LoginTask starts from a fresh connect.
				XmppConnectionManager.getInstance().disconnect();// 断开重连
				// 通知登录
				Message msg = new Message();
				msg.arg1 = 1024;
				msg.obj = xmppConfig.getUsername();
				mHandler.sendMessage(msg);
				CommonUtils
						.L(TAG,
								"xmpp帐号已经存在》》》》》》》》》》");
				break;
			default:
				CommonUtils
						.L(TAG,
								"xmpp未知错误》》》》》》》》》》");
				break;
			}

			super.onPostExecute(result);
		}

		/**
		 * 注册返回值:=0 无连接或服务器无响应；=1 注册成功；=2 其他注册错误；=3
		 * 冲突错误 conflict(409)
		 * 
		 * @param account
		 * @param password
		 * @return 注册结果码
		 */
		public int register(String account, String password) {
			// 0 stays the result when there is no connection, the connect fails or the server does
			// not answer in time.
			int code = 0;

			XMPPConnection connection = XmppConnectionManager.getInstance()
					.getConnection();

			if (connection != null) {
				try {
					connection.connect();
				} catch (XMPPException e) {
					e.printStackTrace();
					return code;// 连接失败，不在断开的连接上发送注册包
				}

				Registration reg = new Registration();
				reg.setType(IQ.Type.SET);
				reg.setTo(xmppConfig.getXmppServiceName());
				Map<String, String> attributes = new HashMap<String, String>();
				attributes.put("username", account);
				attributes.put("password", password);
				attributes.put("android", "geolo_createUser_android");
				reg.setAttributes(attributes);
				// Matches only IQ replies carrying this request's packet id, so other traffic on
				// the connection is not taken as the answer.
				PacketFilter filter = new AndFilter(
						new PacketIDFilter(reg.getPacketID()),
						new PacketTypeFilter(IQ.class));
				// The collector is created before sending so a fast reply cannot arrive before it
				// is listening.
				PacketCollector collector = connection
						.createPacketCollector(filter);
				connection.sendPacket(reg);
				// Waits up to Smack's reply timeout, and null means no reply arrived.
				IQ result = (IQ) collector.nextResult(SmackConfiguration
						.getPacketReplyTimeout());
				collector.cancel();// 停止请求results（是否成功的结果）
				if (result == null) {
					CommonUtils.L(TAG, "No response from server.");
				} else if (result.getType() == IQ.Type.RESULT) {
					code = 1;
				} else {
					// The error is compared by its text, so only an error rendering as
					// conflict(409), in any letter case, yields 3.
					if (result.getError().toString()
							.equalsIgnoreCase("conflict(409)")) {
						CommonUtils.L(TAG,
								"IQ.Type.ERROR: "
										+ result.getError().toString());
						code = 3;
					} else {
						CommonUtils.L(TAG,
								"IQ.Type.ERROR: "
										+ result.getError().toString());
						code = 2;
					}
				}
			}

			return code;
		}
	}
	
	 // 接收新聊天消息广播
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored; the filter in onCreate registers only this one.
            if (intent.getAction().equals("roster.newmessage")) {
                noticeChatpoint.setVisibility(View.VISIBLE);
                
                // studioId defaults to -1 when the broadcast omits it, and the new listener below
                // captures the value.
                final int studioId=intent.getIntExtra("studioId", -1);
                
                CommonUtils
				.L(TAG,
						"FunctionEntranceActivity.class接收到广播");
            // Replaces the studio tile's listener so a tap opens chat with that studio; a later
            // broadcast replaces it again with the newer studioId.
            yinglou.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	newChatMsg = true;
                    Intent toChat = new Intent(FunctionEntranceActivity.this,ChatMineAcitivity.class);
                    toChat.putExtra("studioId", studioId);
                    startActivity(toChat);
                }
            });
            }
        }
    };

}
