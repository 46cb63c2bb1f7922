/*
 * Builds the user's personal center screen. onCreate reads the unread comment and like flags from
 * the launching intent, wires every row to its target screen, shows a loading dialog and starts a
 * worker thread that posts the stored user id and token to the server. The worker parses the
 * profile into userInfo and hands control back to the UI thread through mHandler message codes.
 * The handler then fills the counters, nickname and avatar, or shows an error toast, and also
 * shows the share result toasts. A receiver registered in onCreate and removed in onDestroy lights
 * the notice dot, and onResume reloads the profile when PersonInfo.refresh is set.
 */
package com.ralleno.photograph.control.mine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.ImageLoaderConfig;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.QueryEntity;
import com.ralleno.photograph.control.model.UserInfoData;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterMineActivity extends BaseActivity {

	/**
	 * Used both as the log tag and as the page name for MobclickAgent, so onPageStart and
	 * onPageEnd always get the same string.
	 */
	private String TAG = CenterMineActivity.class.getSimpleName();
	private TextView albumCount;   //相册个数
	private TextView pictureCount; //图片个数
	private TextView commentCount; //评论个数
	private TextView agreeCount;   //赞
	private TextView nickname;     //昵称
	private ImageView icon;        //用户头像
	private LinearLayout common_back;//返回键
	private LinearLayout mCollectLayout;//收藏
	private LinearLayout photoAlbum;//图片相册
	private LinearLayout share;//分享
	private ImageView noticepoint;//消息提示
	private ImageView commentpoint;//评论提示
	private ImageView zanPoint;//点赞提示
	private RelativeLayout commentRel,zanRel,albumsRel,pictureRel;//评论点赞相册
	private LinearLayout order;//订单跳转
	private LinearLayout setting;//设置
	private LinearLayout feedback;//意见反馈
	/**
	 * Written by LoadData on the worker thread and read by the handler only on message 4097, which
	 * LoadData sends after every field is set; it stays null until the first successful load.
	 */
	private UserInfoData userInfo;
	private LinearLayout degreen;
	/**
	 * Only the value 1 shows the matching red dot, so the default -1 for a missing extra and 0
	 * both hide it.
	 */
	private int newCommentFlag = 0;
	private int newZanFlag = 0;
	private String shareStr = "我正在使用拍.照客户端，你也赶紧来下载吧！下载地址：http://download.photo-app.example/1134";
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_center);
		// These must be read before findViewById() runs, because that method decides dot
		// visibility from them.
		newCommentFlag = getIntent().getIntExtra("newCommentFlag", -1);
		newZanFlag = getIntent().getIntExtra("newZanFlag", -1);
		findViewById();
		// The handler is created on the main thread in onCreate, so every message runs there; this
		// is how the worker thread and the share callback reach the views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent by LoadData only after a successful parse, so userInfo is fully filled when
				// this case reads it.
				case 4097:
					albumCount.setText(String.valueOf(userInfo.getAlbumcount()));
					pictureCount.setText(String.valueOf(userInfo
							.getAlbumphotonum()));
					commentCount.setText(String.valueOf(userInfo
							.getCommentnum()));
					agreeCount.setText(String.valueOf(userInfo.getAlbumagree()));
					nickname.setText(userInfo.getNickname());
					CommonUtils.L(TAG,
							"icon=============" + userInfo.getIcon());
					// The avatar is first tried through the old-style URL with 180 rounded
					// options; on failure the listener tries once more with getWholeUrl and no
					// listener, so there is no further retry.
					if (!StringUtils.isBlank(userInfo.getIcon())) {
						ImageLoader.getInstance().displayImage(
								ImageUtils.getOldWholeUrl(userInfo.getIcon()),
								icon, ImageLoaderConfig
										.initRounderDisplayOptions(180),
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										// 旧地址加载失败时改用新地址
										ImageLoader.getInstance().displayImage(
												ImageUtils.getWholeUrl(userInfo.getIcon()),
												icon,
												ImageLoaderConfig
														.initRounderDisplayOptions(180));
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
						ImageLoader.getInstance().displayImage(
								"drawable://" + R.drawable.login_logo, icon);
					}

					// Any exception from hiding the dialog is swallowed so the case still finishes
					// normally.
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					break;
				// Sent from onCreate just before the loading thread starts.
				case 4100:
					try {
						CommonUtils.showloadingDialog(CenterMineActivity.this, "正在加载中...");
					} catch (Exception e) {
					}

					break;
				// Sent by LoadData when the server answers success false or the reply cannot be
				// parsed; it hides the dialog and shows a cannot-reach-server toast.
				case 4103:
					try {
						CommonUtils.hideLoadingDialog();
					} catch (Exception e) {
					}
					CommonUtils.showToast(CenterMineActivity.this, "无法连接服务器");
					break;
				// Nothing in this class sends 18, 19 or 20; mHandler is handed to
				// CommonUtils.showShare, and these cases only show the share result toasts.
				case 18:
					CommonUtils.showToast(CenterMineActivity.this, "分享成功");
					break;
				case 20:
					CommonUtils.showToast(CenterMineActivity.this, "分享失败");
					break;
				case 19:
					CommonUtils.showToast(CenterMineActivity.this, "分享取消");
					break;
				}
			}
		};

		// 监听消息提示
		IntentFilter commentfilter = new IntentFilter();
		// Any broadcast with this action makes the notice dot visible; the receiver never hides
		// it, only onResume does.
		commentfilter.addAction("notice.point");
		registerReceiver(messageReceiver, commentfilter);
		// The show request is queued before the thread starts, so its message is always handled
		// before the 4097 or 4103 message the worker sends later.
		mHandler.sendEmptyMessage(4100);
		// The network call runs off the main thread, because Android does not allow network access
		// on the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				LoadData();
			}
		}).start();
	}
	
    /**
     * 消息接受者
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("notice.point")) {
            	noticepoint.setVisibility(View.VISIBLE);
            }
        }
    };

	
	/**
	 * A no-argument overload, separate from Activity.findViewById(int), that binds every view and
	 * click listener and sets the two red dots from the intent flags.
	 */
	private void findViewById() {
		common_back = (LinearLayout) findViewById(R.id.common_back);
		order = (LinearLayout) findViewById(R.id.order);//订单
		setting = (LinearLayout) findViewById(R.id.setting);//设置
		feedback = (LinearLayout) findViewById(R.id.feedback);//意见反馈
		photoAlbum = (LinearLayout) findViewById(R.id.photoAlbum);//图片相册
		mCollectLayout = (LinearLayout) findViewById(R.id.collect);
		share = (LinearLayout) findViewById(R.id.share);
		noticepoint = (ImageView) findViewById(R.id.noticepoint);
		albumCount = (TextView) findViewById(R.id.photoes);      //相册个数
		pictureCount = (TextView) findViewById(R.id.pictures);   //照片个数
		commentCount = (TextView) findViewById(R.id.chats);      //评论个数
		agreeCount = (TextView) findViewById(R.id.zans);         //点赞个数
		nickname = (TextView) findViewById(R.id.MyName);         //用户昵称
		icon = (ImageView) findViewById(R.id.MyIcon);            //用户头像
		degreen = (LinearLayout) findViewById(R.id.degreen);
		commentpoint = (ImageView) findViewById(R.id.Commentpoint);
		zanPoint = (ImageView) findViewById(R.id.Zanpoint);
		commentRel = (RelativeLayout) findViewById(R.id.chatRel); //评论
		zanRel = (RelativeLayout) findViewById(R.id.zanRel);  //点赞
		albumsRel = (RelativeLayout) findViewById(R.id.albumsRel); //相册
		pictureRel = (RelativeLayout) findViewById(R.id.pictureRel); //图片
		if (newCommentFlag == 1) {
			commentpoint.setVisibility(View.VISIBLE);
		} else {
			commentpoint.setVisibility(View.GONE);
		}
		if (newZanFlag == 1) {
			zanPoint.setVisibility(View.VISIBLE);
		} else {
			zanPoint.setVisibility(View.GONE);
		}
		
		icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CenterMineActivity.this,PersonInfo.class);
				startActivity(intent);
			}
		});
		// The albums row, the pictures row and the photoAlbum row all open the same
		// AlbumMyActivity.
		albumsRel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CenterMineActivity.this,AlbumMyActivity.class);
				startActivity(i);
			}
		});
		pictureRel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CenterMineActivity.this,AlbumMyActivity.class);
				startActivity(i);
			}
		});
		// The comment and like rows both open NewCommentActivity and differ only in the
		// commentType extra: 5 here and 7 for likes.
		commentRel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newCommentFlag = 0;
				Intent intent = new Intent(CenterMineActivity.this,NewCommentActivity.class).putExtra("commentType", 5);
				startActivity(intent);
			}
		});
		zanRel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CenterMineActivity.this,NewCommentActivity.class).putExtra("commentType", 7);
				startActivity(intent);
			}
		});

		photoAlbum.setOnClickListener(new OnClickListener() {

			@Override
			
			public void onClick(View arg0) {
				Intent i = new Intent(CenterMineActivity.this, AlbumMyActivity.class);
				startActivity(i);
			}
		});
		
		//意见反馈
		feedback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CenterMineActivity.this,FeedBackMineActivity.class);
				startActivity(i);
			}
		});
		//分享
		share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mHandler is passed in so the share outcome comes back as handler messages.
				CommonUtils.showShare(CenterMineActivity.this, mHandler,shareStr);
			}
		});
		degreen.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtils.showToast(CenterMineActivity.this, "资料筹备中，敬请期待...");
			}
		});
		
		//设置
		setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CenterMineActivity.this,SettingMineActivity.class);
				startActivity(intent);	
			}
		});
		//订单
		order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(CenterMineActivity.this,OrderMineActivity.class);
				startActivity(i);
			}
		});
	
		common_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//收藏
		mCollectLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CenterMineActivity.this,MyCollectActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * Runs on the worker thread. It sends QueryEntity with the stored userId (-1 if missing) and
	 * secrettoken (empty if missing) as JSON, and expects a reply with a boolean success and the
	 * profile under object. It ends by sending either 4097 or 4103 to the handler.
	 */
	private void LoadData() {
		QueryEntity entity = new QueryEntity(
				mApplication.mSharedPreferences.getInt("userId", -1),
				mApplication.mSharedPreferences.getString("secrettoken", ""));
		try {
			Gson gson = new Gson();
			String param = gson.toJson(entity);
			String result = HttpUtils.getHttpString("https://api.photo-app.example/website/queryUserinfoByMap/queryuserinfo",
					param);
			CommonUtils.L(TAG, result);
			JSONObject obj = new JSONObject(result);
			Boolean success = obj.getBoolean("success");
			if (success) {
				// getString returns the nested value as text, which is then parsed again into its
				// own JSONObject.
				String user = obj.getString("object");
				JSONObject json = new JSONObject(user);
				userInfo = new UserInfoData();
				userInfo.setIcon(json.getString("icon"));
				userInfo.setNickname(json.getString("name"));
				// The name and icon are also cached in shared preferences under username and
				// usericon; commit writes synchronously, which is acceptable here because this
				// runs off the main thread.
				mApplication.mSharedPreferences
						.edit()
						.putString("username", json.getString("name"))
						.commit();
				mApplication.mSharedPreferences
						.edit()
						.putString("usericon", json.getString("icon"))
						.commit();
				userInfo.setAlbumagree(json.getInt("albumagree"));
				userInfo.setAlbumcount(json.getInt("albumcount"));
				userInfo.setAlbumphotonum(json.getInt("albumphotonum"));
				userInfo.setCommentnum(json.getInt("commentnum"));
				// A missing key throws JSONException before this line, so the views are only
				// touched with a complete userInfo.
				mHandler.sendEmptyMessage(4097);
			} else {
				mHandler.sendEmptyMessage(4103);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure takes the same path as a false success flag: the dialog is hidden
			// and an error toast is shown.
			mHandler.sendEmptyMessage(4103);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate must be removed here, otherwise Android reports it
		// as leaked when the activity is destroyed.
		unregisterReceiver(messageReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(TAG); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
		// PersonInfo.refresh is a static flag; it is cleared right after one reload starts, so
		// each set causes only one reload.
		if (PersonInfo.refresh) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					LoadData();
				}
			}).start();
			PersonInfo.refresh = false;
		}
		// The dot follows whether an orderNum is stored, which overrides any dot that a
		// notice.point broadcast turned on earlier.
		if (!StringUtils.isEmpty(mApplication.mSharedPreferences.getString("orderNum", ""))) {
			noticepoint.setVisibility(View.VISIBLE);
		} else {
			noticepoint.setVisibility(View.GONE);
		}
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(TAG);
	    MobclickAgent.onPause(this);
	}
	
	/**
	 * Both the memory cache and the disk cache of the shared ImageLoader are cleared, so images
	 * are fetched from the network again later.
	 */
	public void onLowMemory() {
		super.onLowMemory();
		CommonUtils.L(TAG, "onLowMemory.");
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
	

}
