/*
 * Shows the photos of the application-wide mShowPhotoData list as a full-screen swipeable pager
 * with a position title such as "3/10". For roles 1 and 2 images come from remote URLs, and for
 * roles 3 and 4 from local file paths. If both imageId and cloudalbumId are absent, the pager is
 * built at once from the list the previous screen left. Otherwise a background task refetches the
 * album, and the 0x1001 handler message finds the start index and then builds it. initView must
 * run before initEvent, because initEvent reads the view fields it fills.
 */
package com.ralleno.photograph.control.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.FileUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.common.widgets.AbViewPager;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.cloudalbum.CommentListActivity;
import com.ralleno.photograph.control.model.PhotoData;
import com.ralleno.photograph.control.model.QueryPhotoEntity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose state is split between its own fields and the shared mApplication object, which
 * holds the photo list, the music paths and the position returned by the slideshow.
 */
public class AlbumPicShowActivity extends BaseActivity {
	private AbViewPager mPager = null; 
	private TextView mTitle_tv = null;
	private LinearLayout mBack_btn = null, mTopBar_ll = null, mDownload_ll = null, mComment_ll = null;
	private Button mPlayBtn = null;
	private LinearLayout mBottomBar_ll = null;
	private MyPagerAdapter mPagerAdapter = null;
	/**
	 * True while the top and bottom bars are hidden, so the next image tap shows them; the 1024
	 * and 2048 handler cases flip it.
	 */
	private boolean isNeedShow;
	private int role;
	private int position;
	/**
	 * Index of the page now on screen, kept in step with the pager; download, comment and play all
	 * read the photo at this index.
	 */
	private int currentPosition;
	/**
	 * Album id used to build the preference key for that album's music path, left at -1 until the
	 * play button sets it.
	 */
	private int TAG_MUSIC_INT=-1;
	private int localAlbumId=-1;
	private int imageId=-1;
	private int cloudalbumId=-1;
	private String TAG = AlbumPicShowActivity.class.getSimpleName();
	/**
	 * Request code that lets onActivityResult pick out the slideshow's result from any other.
	 */
	private final static int REQUEST_CODE_ALBUM = 500;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_pic_show);
		
		//从上个activity获取过来的
		role = getIntent().getIntExtra("role", -1);
		// Start index in mShowPhotoData; -1 when the caller passes none, and replaced by
		// findPosition when the list is reloaded.
		position = getIntent().getIntExtra("position", -1);
		localAlbumId = getIntent().getIntExtra("localalbumId", -1);
		imageId=getIntent().getIntExtra("imageId", -1);
		cloudalbumId=getIntent().getIntExtra("cloudalbumId", -1);
		CommonUtils.E("RP", "localalbumId ===> "+localAlbumId);
		CommonUtils.E("RP", "cloudalbumId ===> "+cloudalbumId);
		
		// Bound to the main looper so that messages sent from the background load touch views on
		// the UI thread.
		mHandler = new Handler(getMainLooper())
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// 显示顶部和底部栏
				case 1024:
					// Each bar gets a fresh slide animation before its visibility changes, so
					// showing and hiding both animate.
					mTopBar_ll.setAnimation(AnimationUtils.loadAnimation(AlbumPicShowActivity.this, R.anim.slide_top_in));
					mTopBar_ll.setVisibility(View.VISIBLE);
					mBottomBar_ll.setAnimation(AnimationUtils.loadAnimation(AlbumPicShowActivity.this, R.anim.slide_bottom_in));
					mBottomBar_ll.setVisibility(View.VISIBLE);
					// Bars are now visible, so the next tap must hide them.
					isNeedShow = false;
					break;

				// 隐藏顶部和底部栏
				case 2048:
					mTopBar_ll.setAnimation(AnimationUtils.loadAnimation(AlbumPicShowActivity.this, R.anim.slide_top_out));
					mTopBar_ll.setVisibility(View.GONE);
					mBottomBar_ll.setAnimation(AnimationUtils.loadAnimation(AlbumPicShowActivity.this, R.anim.slide_bottom_out));
					mBottomBar_ll.setVisibility(View.GONE);
					// Bars are now hidden, so the next tap must show them.
					isNeedShow = true;
					break;
					
				// 云相册图片加载完成
				case 0x1001:
					// The list was just rebuilt from the server, so the start page is found by
					// photo id; findPosition gives -1 if the id is not in the new list.
					position=findPosition();
					CommonUtils.L("TAG","position:"+position);
					CommonUtils.L("TAG","role:"+role);
					CommonUtils.L("TAG","imageId:"+imageId);
					CommonUtils.L("TAG","cloudalbumId:"+cloudalbumId);
					CommonUtils.L("TAG","mShowPhotoData:"+mApplication.mShowPhotoData.toString());
					initEvent();
					break;

				default:
					break;
				}
			}
		};
		
		this.initView();
		// With neither id supplied, the shared list is used as it stands; with either one, the
		// task refills it and initEvent runs later from message 0x1001.
		if(imageId==-1&&cloudalbumId==-1){
			this.initEvent();
		}else{
			new LoadDataTask().execute(role);
		}
		
	}
	//根据imageId在列表中查找对应的位置
	private int findPosition(){
		// Linear scan that returns the first index whose id equals imageId, or -1 when nothing
		// matches or the list is empty.
		int position=-1;
		for(int i=0;i<mApplication.mShowPhotoData.size();i++){
			PhotoData data=mApplication.mShowPhotoData.get(i);
			if(data.getId()==imageId){
				position=i;
				break;
			}
		}
		return position;
	}
	private void initEvent(){
		// The local roles 3 and 4 hide the download and comment actions, since both work on the
		// remote image or album.
		if(role ==3 || role == 4){
			mDownload_ll.setVisibility(View.GONE);
			mComment_ll.setVisibility(View.GONE);
		}
		// A missing start index (-1) is shown as page 1; otherwise the index is shown 1-based,
		// e.g. position 2 of 10 photos gives "3/10".
		if((position+1) == 0){
			mTitle_tv.setText(1+"/"+mApplication.mShowPhotoData.size());
		}else{
			mTitle_tv.setText((position+1)+"/"+mApplication.mShowPhotoData.size());
		}
		// A new adapter is built each time, so getCount reads the list as it is at this moment.
		mPagerAdapter = new MyPagerAdapter();
		mPagerAdapter.notifyDataSetChanged();
		mPager.setAdapter(mPagerAdapter);
		// Keeps two pages on each side of the current one alive, so nearby images are not reloaded
		// on every swipe.
		mPager.setOffscreenPageLimit(2);
		// Jumps without animation to the start page; with -1 the pager stays on its first page,
		// and currentPosition is read back so it holds the page actually shown.
		mPager.setCurrentItem(position, false);
		currentPosition = mPager.getCurrentItem();
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Tracks the visible page, so the title and later button actions use the photo the
				// user swiped to.
				currentPosition = position;
				if((position+1) == 0){
					mTitle_tv.setText(1+"/"+mApplication.mShowPhotoData.size());
				}else{
					mTitle_tv.setText((position+1)+"/"+mApplication.mShowPhotoData.size());
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		mBack_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlbumPicShowActivity.this.finish();
			}
		});
		
		mDownload_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Guards against an empty list, because get(currentPosition) below would throw on
				// one.
				if(!mApplication.mShowPhotoData.isEmpty() && mApplication.mShowPhotoData.size() != 0){
				// Tries the URL built by getOldWholeUrl first; only when that load fails is the
				// getWholeUrl form tried, in the nested listener.
				ImageLoader.getInstance().loadImage(ImageUtils.getOldWholeUrl(mApplication.mShowPhotoData.get(currentPosition).getImage()), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if(!mApplication.mShowPhotoData.isEmpty() && mApplication.mShowPhotoData.size() != 0){
							// Fallback fetch of the same photo through the other URL form; a
							// second failure ends in a "download failed" toast.
							ImageLoader.getInstance().loadImage(ImageUtils.getWholeUrl(mApplication.mShowPhotoData.get(currentPosition).getImage()), new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									CommonUtils.showToast(AlbumPicShowActivity.this, "下载失败");
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									// The file name is the tail of the loaded URI from its last
									// slash onward, e.g. ".../a/b.jpg" gives "/b.jpg". Code 0
									// reports the file already exists, 1 reports it saved under
									// BASE_DOWNLOAD_IMAGE_PATH, and 2 reports failure.
									int resultCode = FileUtils.saveBitmap(imageUri.substring(imageUri.lastIndexOf("/"), imageUri.length()), loadedImage);
									
									switch(resultCode){
									case 0 :
										CommonUtils.showToast(AlbumPicShowActivity.this, "图片已经下载");
										break;
									case 1 :
										CommonUtils.showToast(AlbumPicShowActivity.this, "图片已下载至 "+ Constants.BASE_DOWNLOAD_IMAGE_PATH +" 文件夹下");
										break;
									case 2 :
										CommonUtils.showToast(AlbumPicShowActivity.this, "下载失败");
										break;
									}
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									
								}
							});
						}
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Same save and toast handling as the fallback path, used when the first
						// URL loads.
						int resultCode = FileUtils.saveBitmap(imageUri.substring(imageUri.lastIndexOf("/"), imageUri.length()), loadedImage);
						
						switch(resultCode){
						case 0 :
							CommonUtils.showToast(AlbumPicShowActivity.this, "图片已经下载");
							break;
						case 1 :
							CommonUtils.showToast(AlbumPicShowActivity.this, "图片已下载至 "+ Constants.BASE_DOWNLOAD_IMAGE_PATH +" 文件夹下");
							break;
						case 2 :
							CommonUtils.showToast(AlbumPicShowActivity.this, "下载失败");
							break;
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
				}else{
					return;
				}
			}
		});
		
		mComment_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the comment list for the photo now shown, passing its cloud album id and
				// photo id.
				startActivity(new Intent(AlbumPicShowActivity.this, CommentListActivity.class).putExtra("tag","comment").putExtra("albumId", mApplication.mShowPhotoData.get(currentPosition).getCloudalbumId()).putExtra("imageId",mApplication.mShowPhotoData.get(currentPosition).getId()).putExtra("from", "mine"));
			}
		});
		
		mPlayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//本地同步相册
				if(role ==3 || role == 4){
					// Local albums key their music by the album id from the intent, while cloud
					// roles use the current photo's cloud album id; e.g. id 7 gives the preference
					// key "MUSIC_7_PATH".
					TAG_MUSIC_INT = localAlbumId;
					CommonUtils.L("RP","TAG_MUSIC_INT ===>> "+TAG_MUSIC_INT);
				}else if(role == 1 || role == 2 ){
					TAG_MUSIC_INT = mApplication.mShowPhotoData.get(currentPosition).getCloudalbumId();
				}
				// The music paths go into the shared application object rather than the intent, so
				// the slideshow activity must read them from there.
				mApplication.mLocalSdMusicPath = mApplication.mSharedPreferences.getString("MUSIC_"+TAG_MUSIC_INT+"_PATH", null);
				Intent intent = new Intent(AlbumPicShowActivity.this, PlayImagesActivity.class);
				
				mApplication.mFriendSdMusicPath = mApplication.mSharedPreferences.getString("MUSIC_FRIEND_PATH", null);
				// Local roles start the slideshow at the index passed in, while cloud roles start
				// at the page on screen.
				if(role==3||role==4){
					intent.putExtra("currentposition", position);
				}else if(role ==1 ||role ==2){
					intent.putExtra("currentposition", currentPosition);
				}
				intent.putExtra("type", "play");
				intent.putExtra("isMine",1);
				startActivityForResult(intent, REQUEST_CODE_ALBUM);
			}
		});
		
		// Shows the bars once all listeners are set, which also sets isNeedShow to false.
		mHandler.sendEmptyMessage(1024);
	}
	
	private void initView(){
		mBack_btn = (LinearLayout) findViewById(R.id.common_back_layout);
		mDownload_ll = (LinearLayout) findViewById(R.id.album_pic_show_download);
		mComment_ll = (LinearLayout) findViewById(R.id.album_pic_show_comment);
		mBottomBar_ll = (LinearLayout) findViewById(R.id.album_pic_show_bottom_bar);
		mPlayBtn = (Button) findViewById(R.id.common_right_btn);
		mPager = (AbViewPager) this.findViewById(R.id.album_pic_show_pager);
		mTopBar_ll = (LinearLayout) findViewById(R.id.album_pic_show_top_bar);
		mTitle_tv = (TextView) findViewById(R.id.common_title_txt);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // On a successful return from the slideshow, the pager jumps to the index the slideshow
		 // stored in the application object, so the viewer resumes where playback stopped.
		 if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK){
			 currentPosition=mApplication.mLocalSdMusicPlayPositon;
			 mTitle_tv.setText((currentPosition+1)+"/"+mApplication.mShowPhotoData.size());
			 mPager.setCurrentItem(currentPosition, false);
		 }
		 
	}
	/**加载云相册的图片列表
	 * 
	 */
	private int loadNetData() {
		
		// Runs on the background thread; the shared list is emptied before the request, so a
		// failed request leaves it empty.
		mApplication.mShowPhotoData.clear();
		int resultCode = 0;
		// The request body is the JSON of the stored user id (-1 if absent), the stored token
		// (empty if absent) and the album id.
		QueryPhotoEntity entity = new QueryPhotoEntity(mApplication.mSharedPreferences.getInt("userId", -1), mApplication.mSharedPreferences.getString("secrettoken", ""),cloudalbumId);
		Gson gson = new Gson();
		String param = gson.toJson(entity);
		String str = HttpUtils.getHttpString("https://api.photo-service.example/website/cloudalbumimage/list",param);
		CommonUtils.L("TAG", str);
		
		try {
			JSONObject object = new JSONObject(str);
			// Each record becomes a PhotoData with its id, album id and this screen's role; the
			// image field is copied only when it is non-empty.
			if(object.getBoolean("success")){
				JSONArray array = object.getJSONArray("records");
				if(array != null){
					for(int i = 0; i < array.length(); i++){
						JSONObject obj = array.optJSONObject(i);
						
						int id = obj.getInt("id");
						int cloudalbumId = obj.getInt("cloudalbumId");
						String image = obj.getString("image");
						
						PhotoData data = new PhotoData();
						data.setId(id);
						data.setCloudalbumId(cloudalbumId);
						data.setRole(role);
						if(!StringUtils.isEmpty(image)){
							data.setImage(image);
						}
						
						mApplication.mShowPhotoData.add(data);
					}
				}
				// Signals the UI thread to find the start index and build the pager; it is sent
				// only when the server reports success.
				mHandler.sendEmptyMessage(0x1001);
				resultCode = 4097;
			}else{
				resultCode = 4098;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that is not valid JSON, or lacks a required field, gives this code and sends
			// no 0x1001 message, so the pager is not built.
			resultCode = 4099;
		}
		return resultCode;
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
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CommonUtils.L(TAG, "onLowMemory.");
		// Drops both the memory and the disk image caches to free space; images are fetched again
		// on later display.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
	
	//Inner Task for Load net data.
		private class LoadDataTask extends AsyncTask<Integer, Integer, Integer>{
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Integer... params) {
				int resultCode = 0 ;
				// Only roles 1 and 2 load anything in the background; the other roles return 0
				// without a request.
				if(params[0] == 1 || params[0] == 2){
					//cloud album
					resultCode = loadNetData();
				}else if(params[0] == 3){
				}else if(params[0] == 0){
				}
				return resultCode;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		}
	
	/**
	 * PagerAdapter for AlbumPicShowActivity
	 * *
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			
			// Each page inflates a fresh item view; destroyItem removes it from the pager when it
			// leaves the offscreen window.
			View view = ((LayoutInflater)AlbumPicShowActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.common_pager_item, null);
			
			final ImageView image = (ImageView) view.findViewById(R.id.common_pager_item_image);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			image.setLayoutParams(lp);
			if(role == 1 || role == 2){
				if(!mApplication.mShowPhotoData.isEmpty() && mApplication.mShowPhotoData.size() != 0){
					
					// Same two-step URL fallback as the download button, but displayed into the
					// page's ImageView.
					ImageLoader.getInstance().displayImage(ImageUtils.getOldWholeUrl(mApplication.mShowPhotoData.get(position).getImage()), image, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View paramView, FailReason failReason) {
							if(paramView != null){
								if(!mApplication.mShowPhotoData.isEmpty() && mApplication.mShowPhotoData.size() != 0){
									// Retries into the view the loader reports, skipped when that
									// view is null; the position captured by this page selects the
									// photo.
									ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(mApplication.mShowPhotoData.get(position).getImage()), (ImageView)paramView, new ImageLoadingListener() {
										
										@Override
										public void onLoadingStarted(String imageUri, View paramView) {
										}
										
										@Override
										public void onLoadingFailed(String imageUri, View paramView, FailReason failReason) {
										}
										
										@Override
										public void onLoadingComplete(String imageUri, View arg1, Bitmap loadedImage) {
											int oriW = loadedImage.getWidth();
											
											Log.i("TAG", "oriW------>"+oriW);
										}
										
										@Override
										public void onLoadingCancelled(String imageUri, View paramView) {
										}
									});
								}
							}
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View arg1, Bitmap loadedImage) {
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
			}else if(role == 3 || role == 4){
				// Local photos are read from their stored path on the device.
				ImageLoader.getInstance().displayImage("file://"+mApplication.mShowPhotoData.get(position).getPath(), image, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView image = (ImageView) view;
						// Uses FIT_XY while the image loads and FIT_CENTER once it completes, so
						// the loaded photo keeps its proportions.
						image.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ImageView image = (ImageView) view;
						image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}

			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					// Tapping any page toggles both bars through the handler, using isNeedShow to
					// choose show or hide.
					if (isNeedShow) {
						mHandler.sendEmptyMessage(1024);
					} else {
						mHandler.sendEmptyMessage(2048);
					}
				}
			});
			
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public int getCount() {
			// The page count follows the shared list, so clearing it in loadNetData empties the
			// pager on its next refresh.
			return mApplication.mShowPhotoData.size();
		}

		@Override
		public boolean isViewFromObject(View paramView, Object paramObject) {
			// Pages are identified by the view itself, because instantiateItem returns the
			// inflated view as the page key.
			return paramView == paramObject;
		}
	}
}
