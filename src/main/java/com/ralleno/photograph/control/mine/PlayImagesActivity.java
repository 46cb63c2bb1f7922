/*
 * Plays a slideshow of either the user's own photos or a friend's photos, chosen by the isMine
 * extra, while AudioService runs. onCreate wires the views and a main-thread Handler, then starts
 * a background thread that calls loadData, which takes the application's photo list and sends
 * message 1. Message 1 shows the starting image and, when type is play, starts and binds the audio
 * service and schedules a TimerTask every four seconds. Each tick loads the next URL into the
 * hidden one of two stacked ImageViews and sends message 3, which swaps the views with one of
 * seven animation pairs and advances currentposition. Tapping either image or pressing back stops
 * the timer, pauses the service, saves the position into the application and finishes with
 * RESULT_OK.
 */
package com.ralleno.photograph.control.mine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.ImageLoaderConfig;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.common.utils.service.AudioService;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.CommonFriendInfoDetailData;
import com.ralleno.photograph.control.model.PhotoData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 图片播放
 *
 */
public class PlayImagesActivity extends BaseActivity {

	private ImageView imageViewTop;
	private ImageView imageViewBottom;
	private String topUrl;
	private String bottomUrl;	
	/**
	 * Index of the next image to fetch. getNextMyUrl, getNextFriendUrl and the exit paths wrap it
	 * modulo the list size, so it may grow past the list's end; loadData uses it unwrapped.
	 */
	private int currentposition;
	private Animation animation_in;
	private Animation animation_out;
	/**
	 * Starts empty and is replaced in loadData by the application's list object itself, not a
	 * copy.
	 */
	private List<PhotoData> photoList = new ArrayList<PhotoData>();
	private List<CommonFriendInfoDetailData> friendList = new ArrayList<CommonFriendInfoDetailData>();
	private Handler handler;
	private TimerTask task;// 定时任务
	private String type;
	/**
	 * Counts swaps; index modulo the length of animations picks the animation pair in message 3.
	 */
	private int index = 0;
	/**
	 * Only the length of this array, seven, is read; it sets how many animation pairs the swap
	 * cycles through.
	 */
	private int[] animations = new int[] { 0, 1, 2, 3, 4, 5, 6 };
	private boolean animationIsRun = true;
	/**
	 * isTopShow and isBottomShow record which view was visible when playback began, so the first
	 * swap, which finds both views hidden, brings that one back.
	 */
	private boolean isTopShow = false;
	private boolean isBottomShow = false;
	
	private String TAG = PlayImagesActivity.class.getSimpleName();
	
	/**
	 * 1 selects the user's photos, 0 a friend's; any other value skips every branch that reads a
	 * list.
	 */
	private int isMine = -1;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_images_show);
		imageViewTop = (ImageView) findViewById(R.id.pictureTop);
		imageViewBottom = (ImageView) findViewById(R.id.pictureBottom);
		Intent intent = getIntent();
		currentposition = intent.getIntExtra("currentposition", 0);
		type = intent.getStringExtra("type");
		isMine = intent.getIntExtra("isMine", -1);
		
		//音乐服务连接
		mApplication.conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing audioService tells the click, back and onDestroy paths, which all check
				// it for null, that there is nothing to pause or unbind.
				mApplication.audioService = null;
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The cast requires the binder to be an AudioBinder; the stored service is the one
				// paused on exit.
				mApplication.audioService = ((AudioService.AudioBinder)binder).getService();
			}
		};
		
		// Kept on the application so onDestroy can stop the same service that message 1 started.
		mApplication.audioIntent = new Intent();
	    mApplication.audioIntent.setClass(this, AudioService.class);

		imageViewTop.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// currentposition was already advanced past the image on screen, so stepping back
				// one points at that image; e.g. with 5 photos, after showing item 4 the position
				// is 5, stepped back to 4, saved as 4 % 5 = 4.
				if (currentposition != 0) {
					currentposition--;
				}
				if (mApplication.audioService != null) {
					mApplication.audioService.onPause();					
				}			
				animationIsRun = false;	
				if (mApplication.imageShowTimer != null) {
					mApplication.imageShowTimer.cancel();
				}
				if (task != null) {
					task.cancel();
				}
				if (isMine == 1) {
					// Requires a non-empty list: if tapped before loadData assigns it, size is
					// zero and the modulo throws ArithmeticException.
					mApplication.mLocalSdMusicPlayPositon = currentposition % photoList.size();
				} else if (isMine == 0) {
					mApplication.mFriendSdMusicPlayPositon = currentposition % friendList.size();
				}
				setResult(RESULT_OK);
				PlayImagesActivity.this.finish();
			}
		});
		
		imageViewBottom.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Same exit steps as the top view's listener.
				if (currentposition != 0) {
					currentposition--;
				}
				if (mApplication.audioService != null) {
					mApplication.audioService.onPause();					
				}
				animationIsRun = false;	
				if (mApplication.imageShowTimer != null) {
					mApplication.imageShowTimer.cancel();
				}
				if (task != null) {
					task.cancel();
				}
				if (isMine == 1) {
					mApplication.mLocalSdMusicPlayPositon = currentposition % photoList.size();
				} else if (isMine == 0) {
					mApplication.mFriendSdMusicPlayPositon = currentposition % friendList.size();
				}
				setResult(RESULT_OK);
				PlayImagesActivity.this.finish();
			}
		});
		
		// Created on the main thread, so messages and posted runnables run there; loadData's
		// thread and the timer thread go through it to change the views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {// 初始化数据
					initCtrl();
					// Without type play only the starting image is shown; no music and no timer
					// start.
					if (type != null && type.equals("play")) {
						// 启动音乐服务
						startService(mApplication.audioIntent);
						bindService(mApplication.audioIntent, mApplication.conn, Context.BIND_AUTO_CREATE);
						animationIsRun = true;
						// Hiding the visible view makes the first tick find both views gone, so
						// message 3 reveals the remembered view instead of swapping. If both are
						// visible the bottom one wins, since its check runs last.
						if (imageViewTop.getVisibility() == View.VISIBLE) {
							isTopShow = true;
							isBottomShow = false;
							imageViewTop.setVisibility(View.GONE);
						}
						if (imageViewBottom.getVisibility() == View.VISIBLE) {
							isTopShow = false;
							isBottomShow = true;
							imageViewBottom.setVisibility(View.GONE);
						}
						// The timer lives on the application and is cancelled by every exit path
						// and onDestroy; a cancelled Timer cannot take new tasks, so a new one is
						// made here.
						mApplication.imageShowTimer = new Timer();  
						task = new TimerTask() {  
							@Override 
							public void run() {  
								// This fetches the URL for whichever view is hidden, then asks the
								// handler to swap the views, so the swap shows that URL.
								if (imageViewTop.getVisibility() == View.VISIBLE && imageViewBottom.getVisibility() == View.GONE) {
									//显示在下边,获取下一个图片的地址放到bottomUrl中
									if (isMine == 1) {
										//显示我的相片
										bottomUrl = getNextMyUrl(currentposition, photoList);
									} else if (isMine == 0) {
										//显示好友的相片
										bottomUrl = getNextFriendUrl(currentposition, friendList);
									}
									// A blank URL skips this early load, but message 3 is still
									// sent and the swap still runs.
									if (!StringUtils.isBlank(bottomUrl)) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												imageShow(bottomUrl, imageViewBottom);
											}
										});
									}
								} else {
									//显示在上边
									if (isMine == 1) {
										//显示我的相片
										topUrl = getNextMyUrl(currentposition, photoList);
									} else if (isMine == 0) {
										//显示好友的相片
										topUrl = getNextFriendUrl(currentposition, friendList);
									}
									if (!StringUtils.isBlank(topUrl)) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												imageShow(topUrl, imageViewTop);
											}
										});
									}
								}
								handler.sendEmptyMessage(3);
							}
						};  
						// First tick after one second, then every four seconds; with 5 photos one
						// full cycle takes 20 seconds.
						mApplication.imageShowTimer.schedule(task, 1000, 4000);
					}
				} else if (msg.what == 2) {
				} else if (msg.what == 3) {// 转换图片				
					// index starts at 0, so the first swap uses pair 1 (scale); pair 0 comes on
					// the seventh swap.
					index ++;
					switch (index % animations.length) {
						case 0:
							animation_in = AnimationUtils.loadAnimation(PlayImagesActivity.this, R.anim.push_right_in_register);
							animation_out = AnimationUtils.loadAnimation(PlayImagesActivity.this, R.anim.push_left_out_register);
							break;
						case 1:
							animation_in = AnimationUtils.loadAnimation(PlayImagesActivity.this, R.anim.scale_in);
							animation_out = AnimationUtils.loadAnimation(PlayImagesActivity.this, R.anim.scale_out);
							break;
						case 2:
							animation_in = AnimationUtils.loadAnimation(PlayImagesActivity.this, R.anim.push_down_in);
							animation_out = AnimationUtils.loadAnimation(PlayImagesActivity.this, R.anim.push_up_out);
							break;
						case 3:
							animation_in = AnimationUtils.loadAnimation(PlayImagesActivity.this, R.anim.scale_translate_rotate_in);
							animation_out = AnimationUtils.loadAnimation(PlayImagesActivity.this, R.anim.scale_translate_rotate_out);
							break;
						case 4:
							animation_in = AnimationUtils.loadAnimation(PlayImagesActivity.this, R.anim.push_left_in_register);
							animation_out = AnimationUtils.loadAnimation(PlayImagesActivity.this, R.anim.push_right_out_register);
							break;
						case 5:
							animation_in = AnimationUtils.loadAnimation(PlayImagesActivity.this, R.anim.zoom_in);
							animation_out = AnimationUtils.loadAnimation(PlayImagesActivity.this, R.anim.zoom_out);
							break;
						case 6:
							animation_in = AnimationUtils.loadAnimation(PlayImagesActivity.this, R.anim.push_up_in);
							animation_out = AnimationUtils.loadAnimation(PlayImagesActivity.this, R.anim.push_down_out);
							break;
						default:
							animation_in = null;
							animation_out = null;
							break;
					}		
					// This case arises on the first tick after message 1 hid the visible view; the
					// remembered view is shown with only an in-animation.
					if (imageViewTop.getVisibility() == View.GONE && imageViewBottom.getVisibility() == View.GONE) {
						if (isTopShow) {
							imageViewTop.setAnimation(animation_in);
							imageViewTop.setVisibility(View.VISIBLE);
						}					
						if (isBottomShow) {
							imageViewBottom.setAnimation(animation_in);
							imageViewBottom.setVisibility(View.VISIBLE);
						}
					} else if (imageViewTop.getVisibility() == View.VISIBLE && imageViewBottom.getVisibility() == View.GONE) {
						imageViewTop.setAnimation(animation_out);
						imageViewTop.setVisibility(View.GONE);							
						// The incoming view is given the URL the timer chose, the same one the
						// timer's post already started loading.
						imageShow(bottomUrl, imageViewBottom);
						imageViewBottom.setAnimation(animation_in);
						imageViewBottom.setVisibility(View.VISIBLE);
					} else if (imageViewTop.getVisibility() == View.GONE && imageViewBottom.getVisibility() == View.VISIBLE) {
						imageViewBottom.setAnimation(animation_out);
						imageViewBottom.setVisibility(View.GONE);	
						imageShow(topUrl, imageViewTop);											
						imageViewTop.setAnimation(animation_in);
						imageViewTop.setVisibility(View.VISIBLE);
					}
					// Advanced after each swap, so it names the image the next tick will fetch;
					// the exit paths step it back to the one on screen.
					currentposition++;
				}
			}
		};
		
		new Thread(new Runnable() {				
			@Override
			public void run() {
				loadData();
			}
		}).start();		
	}		
	
	/**
	 * Runs on the worker thread started in onCreate. get(currentposition) throws
	 * IndexOutOfBoundsException if the passed position lies outside the application's list.
	 * Message 1 is sent even when isMine matched neither branch.
	 */
	private void loadData() {		
		if (isMine == 1) {
			//显示我的相片
			topUrl = mApplication.mShowPhotoData.get(currentposition).getImage();
			photoList = mApplication.mShowPhotoData;
		} else if (isMine == 0) {
			//好友的相片
			topUrl = mApplication.mFriendInfoDetailData.get(currentposition).getImage();
			friendList = mApplication.mFriendInfoDetailData;
		}
		handler.sendEmptyMessage(1);
		
	}
	
	/**
	 * Shows the starting image on the top view; the first tick later fetches the same position, so
	 * the slideshow opens on that image.
	 */
	private void initCtrl() {	
		if (!StringUtils.isBlank(topUrl)) {
			imageShow(topUrl, imageViewTop);
			imageViewTop.setVisibility(View.VISIBLE);
		}
	}		

	/**
	 * Loads through getOldWholeUrl first and, only when that fails and the listener receives a
	 * non-null view, retries once with getWholeUrl; a second failure is ignored.
	 */
	private void imageShow(final String imageUrl, ImageView imageView) {
		CommonUtils.L(TAG, ImageUtils.getOldWholeUrl(imageUrl));
		ImageLoader.getInstance().displayImage(
				ImageUtils.getOldWholeUrl(imageUrl), imageView,
				ImageLoaderConfig.initDisplayOptions(Constants.SCREEN_WIDTH),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						if (view != null)
							ImageLoader.getInstance().displayImage(
									ImageUtils.getWholeUrl(imageUrl),
									(ImageView) view,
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
										}

										@Override
										public void onLoadingComplete(
												String imageUri,
												View view,
												Bitmap loadedImage) {
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
										}
									});
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}
	
	/**
	 * The modulo wraps index into range, e.g. index 7 with 5 photos gives 2. It runs outside the
	 * try, so an empty list throws ArithmeticException to the caller, while a failure in get or
	 * getImage returns the initial imageUrl; the timer posts a load only when StringUtils.isBlank
	 * does not report the result blank.
	 */
	private String getNextMyUrl(int index, List<PhotoData> imageList) {
		String imageUrl = "";
		int currentPostion = index % imageList.size();
		try {
			imageUrl = imageList.get(currentPostion).getImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageUrl;
	}
	
	/**
	 * Same as getNextMyUrl, for friend entries.
	 */
	private String getNextFriendUrl(int index, List<CommonFriendInfoDetailData> imageList) {
		String imageUrl = "";
		int currentPostion = index % imageList.size();
		try {
			imageUrl = imageList.get(currentPostion).getImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageUrl;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng page tracking; these calls pair with onPageStart and onResume in onResume.
		MobclickAgent.onPageEnd("PlayImagesActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PlayImagesActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only when onServiceConnected has set audioService; stopping the service and
		// cancelling the timer and task run regardless, so finishing from any path stops playback.
		if (mApplication.audioService != null) {
			unbindService(mApplication.conn);
			mApplication.audioService = null;
		}
		
		if (mApplication.audioIntent != null) {
			stopService(mApplication.audioIntent);
		}
		
		if (mApplication.imageShowTimer != null) {
			mApplication.imageShowTimer.cancel();
		}
		
		if (task != null) {
			task.cancel();					
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves like tapping an image: step the position back to the image on screen, pause
		// the service, stop the timer, save the position and finish with RESULT_OK.
		if (currentposition != 0) {
			currentposition--;
		}		
		if (mApplication.audioService != null) {
			mApplication.audioService.onPause();					
		}
		animationIsRun = false;	
		if (mApplication.imageShowTimer != null) {
			mApplication.imageShowTimer.cancel();
		}
		if (task != null) {
			task.cancel();
		}
		if (isMine == 1) {
			mApplication.mLocalSdMusicPlayPositon = currentposition % photoList.size();
		} else if (isMine == 0) {
			mApplication.mFriendSdMusicPlayPositon = currentposition % friendList.size();
		}
		setResult(RESULT_OK);
		PlayImagesActivity.this.finish();		
	}

}
