/*
 * Shows one studio's detail screen. It reads the studio id, logo, name and collect flag from the
 * launching intent, then fetches the studio's images, contact data, description and package series
 * on a worker thread. The screen is filled when the main-thread handler receives the success
 * message. The handler also drives the auto-scrolling top banner by re-posting a message to
 * itself; onResume restarts that loop and onStop removes it. Two pager adapters serve the banner
 * images and the package cards, with each card holding two series, and a single click handler
 * covers chat, calling, the map and collect toggling.
 */
package com.ralleno.photograph.control.studio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.NetWorkUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.common.widgets.AbViewPager;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.QueryIdEntity;
import com.ralleno.photograph.control.model.SeriesItemData;
import com.ralleno.photograph.xmpp.ChatMineAcitivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick switch serves every button and layout wired
 * up in initEvent.
 */
public class StudioDetailActivity extends BaseActivity implements View.OnClickListener{

	private final String TAG = StudioDetailActivity.class.getSimpleName();
	private AbViewPager viewPager,packagePager;
	private LinearLayout mBackLayout;
	private ImageView[] mImageViews,packageTips;
	/**
	 * Replaced in onCreate by the intent extra, which falls back to -2 when the extra is absent;
	 * the same value is sent in every request and passed to the chat and package screens.
	 */
	private int studioId = -1;
	private ImageView[] tips;
	private ViewGroup group,packageGroup;
	private TextView mContentTV, mTitleTV;
	private GridView mGridView;
	private List<DealUserData> dealListData = new ArrayList<DealUserData>();
	/**
	 * Filled by loadData on the worker thread before message 4097 is sent, then read on the main
	 * thread by initPackageImage and by AdvAdapter's click handlers.
	 */
	private List<SeriesItemData> seriesList = new ArrayList<SeriesItemData>();
	/**
	 * Holds one inflated card per pair of series, so its size is the series count halved and
	 * rounded up: 5 series give 3 cards. AdvAdapter keeps a reference to this same list.
	 */
	private List<View> listviews = new ArrayList<View>();
	private Button collectBtn, mUserMoreBtn;
	private LinearLayout mChatLayout, mPhoneLayout, mMapLayout;
	private ImageView mChatIV, mPhoneIV, mMapIV;
	/**
	 * Set by loadData from the response. autoImages is a bar-separated list that is later split
	 * into autoImage. phone, lat and lon stay null until a load succeeds, and onClick checks them
	 * before calling or opening the map.
	 */
	private String logo, autoImages, lon, lat, phone, content, titleName;
	/**
	 * 1 means collected; any other value, including the -1 default, is treated as not collected.
	 * onClick flips it between 1 and 0.
	 */
	private int isCollect;
	private DealUserData mItemData;
	private ImageView noticePoint;
	private MediaPlayer mediaPlayer;
	String[] autoImage;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studio_detail);
		CommonUtils.L(TAG, "onCreate.");
		// Created on the main thread, so messages sent from the loading thread run here with UI
		// access. 4100 shows the loading dialog, 4097 applies the loaded data, 4098 reports
		// failure, and 1 advances the banner.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4097:
					if(!StringUtils.isBlank(content)){
						mContentTV.setText(content);
					}
					if(!StringUtils.isBlank(autoImages)){
						// split takes a regex, so the bar is escaped; "a.jpg|b.jpg" gives two
						// banner images.
						autoImage = autoImages.split("\\|");
						initAutoImage();
					}
					if(null!=seriesList&&0!=seriesList.size()){
						initPackageImage();
					}
					// Listeners are attached only after a successful load, so until then taps on
					// chat, phone, map, collect and back do nothing.
					initEvent();
					// Any exception from hiding the dialog is swallowed.
					try{
						CommonUtils.hideLoadingDialog();
					} catch(Exception e){}
					break;
				case 4098:
					try{
						CommonUtils.hideLoadingDialog();
					} catch(Exception e){}
					CommonUtils.showToast(StudioDetailActivity.this, "数据加载失败");
					break;
				case 4100:
					try {
						CommonUtils.showloadingDialog(StudioDetailActivity.this, "正在加载中...");
					} catch (Exception e) {

					}
					break;
				case 1:
					// mImageViews is created by initAutoImage before it first posts message 1, and
					// onResume only posts it once mImageViews exists.
					int totalcount = mImageViews.length;
					int currentItem = viewPager.getCurrentItem();
					// Moves to the next page and goes back to 0 only when the next index would
					// equal the image count; with 3 images, item 1 becomes 2 and item 2 becomes 0.
					currentItem = currentItem + 1 == totalcount ? 0
							: currentItem + 1;
					viewPager.setCurrentItem(currentItem, true);
					// Re-posting keeps the banner turning every 3.5 seconds until onStop removes
					// the pending message 1.
					mHandler.sendEmptyMessageDelayed(1, 3500);
					break;
				default:
					break;
				}
			}
			
		};

		group = (ViewGroup) this.findViewById(R.id.viewGroup);
		viewPager = (AbViewPager) findViewById(R.id.studio_detail_auto_viewPager);
		packagePager = (AbViewPager) findViewById(R.id.studio_detail_package_viewPager);
		packageGroup = (ViewGroup) this.findViewById(R.id.packageGroup);
		collectBtn = (Button)findViewById(R.id.studio_detail_collect_btn);
		mUserMoreBtn = (Button)findViewById(R.id.studio_detail_user_more);
		mGridView = (GridView)findViewById(R.id.studio_detail_gridview);
		mBackLayout = (LinearLayout) findViewById(R.id.common_back_layout);
		mChatLayout = (LinearLayout) findViewById(R.id.studio_detail_chat_layout);
		mPhoneLayout = (LinearLayout) findViewById(R.id.studio_detail_phone_layout);
		mMapLayout = (LinearLayout) findViewById(R.id.studio_detail_map_layout);
		mChatIV = (ImageView) findViewById(R.id.studio_detail_chat_image);
		mPhoneIV = (ImageView) findViewById(R.id.studio_detail_phone_image);
		mMapIV = (ImageView) findViewById(R.id.studio_detail_map_image);
		mContentTV = (TextView) findViewById(R.id.studio_detail_content_textview);
		mTitleTV = (TextView) findViewById(R.id.studio_detail_title);
		noticePoint = (ImageView) findViewById(R.id.noticePoint);
	
		// A missing extra yields -2, which is still sent as the studio id.
		studioId = getIntent().getIntExtra("studioId", -2);
		logo = getIntent().getStringExtra("logo");
		CommonUtils.L(TAG, "logo>>>>>>>>" + logo);
		isCollect = getIntent().getIntExtra("isCollect", -1);
		titleName = getIntent().getStringExtra("name");
		mTitleTV.setText(titleName);
		// Only the value 1 shows the pressed collect icon.
		if (isCollect == 1){
			collectBtn.setBackgroundResource(R.drawable.studio_detail_collect_press);
		} else{
			collectBtn.setBackgroundResource(R.drawable.studio_detail_collect);
		}
		
		//请求数据
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs the blocking network request off the main thread; loadData reports back
				// only through mHandler messages.
				loadData(studioId);
			}
		}).start();
		
		// Plays a bundled sound, vibrates for 500 ms and shows the notice dot each time the screen
		// is created.
		mediaPlayer = MediaPlayer.create(this, R.raw.office);

		mediaPlayer.start();
		Vibrator myVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		myVibrator.vibrate(500);
		noticePoint.setVisibility(View.VISIBLE);
	
	}
	
	/**
	 * Builds one pager card per pair of series plus one indicator dot per card. The series at even
	 * index i fills the left half and i+1 fills the right half; when the count is odd, the last
	 * card hides its right bottom block. Must run on the main thread after seriesList is filled,
	 * and the package listener in initEvent relies on packageTips and listviews being built here.
	 */
	private void initPackageImage(){
		packagePager.setCurrentItem(seriesList.size() * 100);
		// Rounds up: 5 series need 3 dots, and 4 series need 2.
		packageTips = new ImageView[(seriesList.size()+1)/2];
		for(int i=0; i<seriesList.size(); i=i+2){
			// Captured copy of i for the image callbacks, which run later.
			final int pos = i;
			View view = new View(this);
		    // 获得子孩子的View
			view = LayoutInflater.from(this).inflate(R.layout.studio_detail_viewpager_item, null);
			final ImageView leftThumbnail = (ImageView)view.findViewById(R.id.viewpager_item_image);
			TextView leftNameTV = (TextView) view.findViewById(R.id.viewpager_item_name);
			TextView leftOldPriceTV = (TextView) view.findViewById(R.id.viewpager_item_unreal_price);
			TextView leftTitleTV = (TextView) view.findViewById(R.id.viewpager_item_title);
			TextView leftPriceTV = (TextView) view.findViewById(R.id.viewpager_item_price);
			final ImageView rightThumbnail = (ImageView) view.findViewById(R.id.viewpager_item_image2);
			TextView rightNameTV = (TextView) view.findViewById(R.id.viewpager_item_name2);
			TextView rightOldPriceTV = (TextView) view.findViewById(R.id.viewpager_item_unreal_price2);
			TextView rightTitleTV = (TextView) view.findViewById(R.id.viewpager_item_title2);
			TextView rightPriceTV = (TextView) view.findViewById(R.id.viewpager_item_price2);
			RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.studio_detail_right_layout);
			LinearLayout rightBottomLayout = (LinearLayout)view.findViewById(R.id.studio_detail_right_bottom_layout);
			
			leftNameTV.setText(seriesList.get(i).getName());
			leftOldPriceTV.setText(seriesList.get(i).getOldprice());
			// Replaces the paint's flags with strike-through, so the old price is drawn crossed
			// out.
			leftOldPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			leftTitleTV.setText(seriesList.get(i).getTitle());
			leftPriceTV.setText(seriesList.get(i).getPrice());
			// Tries the URL from getOldWholeUrl first and, only if that load fails, retries once
			// with getWholeUrl.
			ImageLoader.getInstance().displayImage(ImageUtils.getOldWholeUrl(seriesList.get(pos).getThumbnail()), leftThumbnail, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(seriesList.get(pos).getThumbnail()), leftThumbnail);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			// The right half is filled only when a partner series follows; with 3 series, the
			// second card (i = 2) has none.
			if(i+1<seriesList.size()){
				rightNameTV.setText(seriesList.get(i+1).getName());
				rightOldPriceTV.setText(seriesList.get(i+1).getOldprice());
				rightOldPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				rightTitleTV.setText(seriesList.get(i+1).getTitle());
				rightPriceTV.setText(seriesList.get(i+1).getPrice());
				ImageLoader.getInstance().displayImage(ImageUtils.getOldWholeUrl(seriesList.get(pos+1).getThumbnail()), rightThumbnail, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(seriesList.get(pos+1).getThumbnail()), rightThumbnail);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				} else{
					rightBottomLayout.setVisibility(View.GONE);
			}
			listviews.add(view);
			// 添加小点点ImageView
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
			// i is always even, so i - i/2 equals i/2 and maps the series index to the card index:
			// i = 4 goes to dot 2.
			if(i>0){
				packageTips[i - i/2] = imageView;
			} else{
				packageTips[i] = imageView;
			}
			

			// 首页的index默认为第一项，所以默认为focus
			if (i == 0) {
				packageTips[i].setBackgroundResource(R.drawable.dot_focused);
			} else {
				packageTips[i - i/2].setBackgroundResource(R.drawable.dot_normal);
			}

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.leftMargin = 5;
			lp.rightMargin = 5;

			// 添加子View
			packageGroup.addView(imageView, lp);
		}
		
		// AdvAdapter keeps a reference to listviews rather than a copy, and its page count is the
		// card count.
		packagePager.setAdapter(new AdvAdapter(listviews));
	}
	
	/**
	 * Builds the banner: one dot and one ImageView per bar-separated entry, each loaded with the
	 * same two-URL fallback as the package cards. The pager then starts at a large multiple of the
	 * image count, so it can scroll either way while modulo math picks the view.
	 */
	private void initAutoImage(){
		//获取广告位
		mImageViews = new ImageView[autoImage.length]; 
		// The first banner tick comes after 2 seconds; later ticks follow every 3.5 seconds from
		// the handler.
		mHandler.sendEmptyMessageDelayed(1, 2000);

		tips = new ImageView[autoImage.length];
		for (int i = 0; i < tips.length; i++) {

			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
			tips[i] = imageView;

			// 首页的index默认为第一项，所以默认为focus
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.dot_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.dot_normal);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			lp.leftMargin = 5;
			lp.rightMargin = 5;

			// 添加子View
			group.addView(imageView, lp);
		}
		
		for (int i = 0; i < mImageViews.length; i++) {
			// Captured copy of i so the failure callback retries the same entry.
			final int position = i;
			final ImageView imageView = new ImageView(this);
			mImageViews[i] = imageView;
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(
					ImageUtils.getOldWholeUrl(autoImage[i]), imageView, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							ImageLoader.getInstance().displayImage(
									ImageUtils.getWholeUrl(autoImage[position]), imageView);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}
		viewPager.setAdapter(new TopAdapter());
		// Starting at length * 100 keeps the position a multiple of the count, so position %
		// length is 0 and the first image matches the focused dot; with 4 images the pager starts
		// at 400.
		viewPager.setCurrentItem(mImageViews.length * 100);

	}
	
	/**
	 * Called once from message 4097 after the data is applied. It attaches the click handlers, the
	 * dot-sync listeners of both pagers and the grid tap handler.
	 */
	private void initEvent(){

		mChatLayout.setOnClickListener(this);
		mPhoneLayout.setOnClickListener(this);
		mMapLayout.setOnClickListener(this);
		mBackLayout.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
		mUserMoreBtn.setOnClickListener(this);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < tips.length; i++) {
					// Pager positions run far past the image count, so the modulo maps them back:
					// with 3 images, position 301 focuses dot 1.
					if (i == position % mImageViews.length) {
						tips[i].setBackgroundResource(R.drawable.dot_focused);
					} else {
						tips[i].setBackgroundResource(R.drawable.dot_normal);
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		packagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < packageTips.length; i++) {
					// listviews.size() equals packageTips.length, so each card position lights its
					// own dot.
					if (i == position % listviews.size()) {
						packageTips[i].setBackgroundResource(R.drawable.dot_focused);
					} else {
						packageTips[i].setBackgroundResource(R.drawable.dot_normal);
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid taps only show a toast with the tapped position.
				CommonUtils.showToast(StudioDetailActivity.this, "用户详情"+position);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		CommonUtils.L(TAG, "onStop1.");
		// Removes pending banner ticks so the loop halts while the screen is hidden; onResume
		// posts a new one.
		if (mImageViews != null && mImageViews.length != 0) {
			CommonUtils.L(TAG, "onStop2.");
			mHandler.removeMessages(1);
		}
	}

	/**
	 * Reports Integer.MAX_VALUE pages so the banner appears endless. Every position maps by modulo
	 * onto one of the shared mImageViews, so the same ImageView objects are reused.
	 */
	public class TopAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// destroyItem is empty, so views stay attached. Adding a view that already has a
			// parent throws, and that exception is swallowed, which leaves the existing view in
			// place.
			try{
				((ViewPager) container).addView(mImageViews[position
						% mImageViews.length], 0);
			} catch(Exception e){}
			return mImageViews[position % mImageViews.length];
		}

	}

	
	/**
	 * Runs on the worker thread. It posts 4100 to show the dialog, sends the user id, token and
	 * studio id as JSON, and parses the reply. On success it stores images, phone, coordinates,
	 * content and the series list before posting 4097. A false success flag, or any missing key
	 * that makes getString throw, posts 4098.
	 */
	private void loadData(int studioId) {
		mHandler.sendEmptyMessage(4100);
		// Missing preferences fall back to user id 0 and a null token.
		QueryIdEntity entity = new QueryIdEntity(mApplication.mSharedPreferences.getInt("userId", 0), mApplication.mSharedPreferences.getString("secrettoken", null), studioId);
		Gson gson = new Gson();
		String params;
		params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("https://api.photostudio.example/website/studioSeries/list", params);
		CommonUtils.L(TAG, result);
		try {
			JSONObject response = new JSONObject(result);
			boolean success = response.getBoolean("success");
			if (success) {
				String records = response.getString("object");
				JSONObject dataResult = new JSONObject(records);
				autoImages = dataResult.getString("images");
				phone = dataResult.getString("phone");
				lat = dataResult.getString("lat");
				lon = dataResult.getString("lon");
				content = dataResult.getString("content");
				// serieslist is read as a string and then parsed by Gson into a list of
				// SeriesItemData.
				String series = dataResult.getString("serieslist");
				Type listType = new TypeToken<List<SeriesItemData>>() { }.getType();
	            List<SeriesItemData> listVo = gson.fromJson(series, listType);
	            
	            if(null!=listVo&&0!=listVo.size()){
	            	// Each parsed item is copied field by field into a new SeriesItemData and
	            	// appended after whatever seriesList already holds.
	            	for(int i=0;i<listVo.size();i++){
	            		SeriesItemData item = listVo.get(i);
	            		SeriesItemData data = new SeriesItemData();
	            		data.setId(item.getId());
	            		data.setTitle(item.getTitle());
	            		data.setImages(item.getImages());
	            		data.setThumbnail(item.getThumbnail());
	            		data.setContent(item.getContent());
	            		data.setPrice(item.getPrice());
	            		data.setOldprice(item.getOldprice());
	            		data.setName(item.getName());
	            		data.setPicture(item.getPicture());
	            		data.setUrl(item.getUrl());
	            		data.setAttention(item.getAttention());
	            		seriesList.add(data);
	            	}
	            }
				// Sent only after every field is set, so the main thread reads complete data.
				mHandler.sendEmptyMessage(4097);
			} else{
				mHandler.sendEmptyMessage(4098);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4098);
		}
		
	}

	private class DealUserData {
		int id;
		String image;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
	}
	
	@Override
	public void onClick(View v) {
		 // One animation is built per click and used by whichever icon case runs; it scales from
		 // half size to 1.2 times over 500 ms.
		 final Animation clickAnimation=new ScaleAnimation(0.5f, 1.2f, 0.5f, 1.2f);
		 clickAnimation.setDuration(500);
		 
		switch (v.getId()) {
		case R.id.common_back_layout:
			finish();
			break;
		case R.id.studio_detail_chat_layout:
			mChatIV.startAnimation(clickAnimation);
			Intent intent = new Intent(this,ChatMineAcitivity.class);
			intent.putExtra("studioId", studioId);
			intent.putExtra("studioLogo", logo);
			intent.putExtra("studioName", titleName);
			startActivity(intent);
			break;
		case R.id.studio_detail_collect_btn:
			// The flag and icon flip immediately, before the background request completes. The
			// task does not report its outcome, so the result never changes them.
			if (NetWorkUtils.isNetworkAvailable(this)) {
				if(isCollect == 1){
					isCollect = 0;
					new CancelCollectDataTask().execute();
					collectBtn.setBackgroundResource(R.drawable.studio_detail_collect);
				CommonUtils.showToast(this, "取消收藏");
				} else {
					isCollect = 1;
					new AddCollectDataTask().execute();
					collectBtn.setBackgroundResource(R.drawable.studio_detail_collect_press);
				CommonUtils.showToast(this, "已收藏");
				}
			} else {
				CommonUtils.showToast(this, "网络故障，请先检查网络连接");
			}
			break;
		case R.id.studio_detail_user_more:
			CommonUtils.showToast(this, "点击查看更多用户");
			break;
		case R.id.studio_detail_phone_layout:
			mPhoneIV.startAnimation(clickAnimation);
			// The call starts only when the dialog's confirm handler runs. ACTION_CALL dials
			// directly rather than opening the dialer, so it requires the call permission.
			if(!StringUtils.isEmpty(phone)){
				CommonUtils.showMsgDialog(StudioDetailActivity.this, false, "拨打电话", "是否拨打" + phone +"？", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse("tel:" + phone);  
						Intent dialIntent = new Intent(Intent.ACTION_CALL, uri); 
						startActivity(dialIntent);
					}
				});
			} else{
				CommonUtils.showToast(StudioDetailActivity.this, "抱歉，该影楼暂无电话号码数据");
			}
			break;
		case R.id.studio_detail_map_layout:
			mMapIV.startAnimation(clickAnimation);
			Intent mapIntent = new Intent(StudioDetailActivity.this,MapGuideActivity.class);
			
			// Both coordinates must be non-blank and parse as doubles. A value like "abc" reaches
			// the catch and shows the same no-address toast as a blank value.
			if(!StringUtils.isBlank(lat)&&!StringUtils.isBlank(lon)){
				try {
					mapIntent.putExtra("lat", Double.parseDouble(lat));
					mapIntent.putExtra("lon", Double.parseDouble(lon));
					startActivity(mapIntent);
				} catch (NumberFormatException e) {
					CommonUtils.showToast(StudioDetailActivity.this, "抱歉，该影楼暂无地址数据");
				}
			} else{
				CommonUtils.showToast(StudioDetailActivity.this, "抱歉，该影楼暂无地址数据");
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs AddCollect off the main thread; the pre and post steps add nothing.
	 */
	private class AddCollectDataTask extends
			AsyncTask<Integer, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			AddCollect();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
	
	/**
	 * Posts the same user id, token and studio id payload that loadData uses, here to the save
	 * endpoint. The success flag is read but not used, and JSON errors are only printed.
	 */
	private void AddCollect() {
		QueryIdEntity entity = new QueryIdEntity(mApplication.mSharedPreferences.getInt("userId", 0), 
				mApplication.mSharedPreferences.getString("secrettoken", null), studioId);
		Gson gson = new Gson();
		String params;
		params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("https://api.photostudio.example/website/collectsite/save", params);
		CommonUtils.L(TAG, "add--" + result);
		try {
			JSONObject response = new JSONObject(result);
			response.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs CancelCollect off the main thread; the pre and post steps add nothing.
	 */
	private class CancelCollectDataTask extends
			AsyncTask<Integer, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			CancelCollect();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Posts the same payload as AddCollect to the delete endpoint and handles the reply the same
	 * way.
	 */
	private void CancelCollect() {
		QueryIdEntity entity = new QueryIdEntity(mApplication.mSharedPreferences.getInt("userId", 0), 
				mApplication.mSharedPreferences.getString("secrettoken", null), studioId);
		Gson gson = new Gson();
		String params;
		params = gson.toJson(entity);
		String result = HttpUtils.getHttpString("https://api.photostudio.example/website/collectsite/delete", params);
		CommonUtils.L(TAG, "cancel--" + result);
		try {
			JSONObject response = new JSONObject(result);
			response.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Also hides the loading dialog, which may still be showing if back is pressed during
		// loading.
		CommonUtils.hideLoadingDialog();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends page tracking under TAG, paired with onPageStart in onResume.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonUtils.L(TAG, "onresume1.");
		// Restarts the banner tick only once banner images exist, matching the removal in onStop.
		if (mImageViews != null && mImageViews.length != 0) {
			CommonUtils.L(TAG, "onresume2.");
				mHandler.sendEmptyMessageDelayed(1, 2000);
		}
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this);
	}

	/**
	 * Pages the package cards, with a count equal to the number of cards. instantiateItem wires
	 * each card's left and right halves to open the package detail screen for their series.
	 */
	private final class AdvAdapter extends PagerAdapter {  
		private List<View> views = null;
		
	    public AdvAdapter(List<View> views) {
	        this.views = views;
	    }
	    
	    @Override
	    public void destroyItem(View container, int position, Object object) {  
		}         
	  
	    @Override  
	    public int getCount() {  
	        return views.size();  
	    }  
	      
	    
	    @Override  
		public Object instantiateItem(View container, int position) {  
	    	final int pos = position%views.size();
	    	// each page shows two series, so the left one sits at twice the page index
	    	final int index = pos + pos%seriesList.size();
	        View view = views.get(position%views.size());
	        RelativeLayout leftLayout = (RelativeLayout) view.findViewById(R.id.studio_detail_left_layout);
	        // The left half passes the series' id, images, prices, content, name, url, attention
	        // and picture to PackageDetailActivity, together with the studio id.
	        leftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(StudioDetailActivity.this, PackageDetailActivity.class)
									.putExtra("studioId", studioId).putExtra("seriesId", seriesList.get(index).getId())
									.putExtra("images", seriesList.get(index).getImages())
									.putExtra("oldprice", seriesList.get(index).getOldprice())
									.putExtra("price", seriesList.get(index).getPrice())
									.putExtra("content", seriesList.get(index).getContent())
									.putExtra("name", seriesList.get(index).getName())
									.putExtra("url", seriesList.get(index).getUrl())
									.putExtra("attention", seriesList.get(index).getAttention())
									.putExtra("picture", seriesList.get(index).getPicture()));
				}
			});
	        RelativeLayout rightLayout = (RelativeLayout) view.findViewById(R.id.studio_detail_right_layout);
	        rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This guard skips the launch when no series follows the left one.
					if(index+1<seriesList.size())
					startActivity(new Intent(StudioDetailActivity.this, PackageDetailActivity.class)
									.putExtra("studioId", studioId).putExtra("seriesId", seriesList.get(index+1).getId())
									.putExtra("images", seriesList.get(index+1).getImages())
									.putExtra("oldprice", seriesList.get(index+1).getOldprice())
									.putExtra("price", seriesList.get(index+1).getPrice())
									.putExtra("content", seriesList.get(index+1).getContent())
									.putExtra("name", seriesList.get(index+1).getName())
									.putExtra("url", seriesList.get(index+1).getUrl())
									.putExtra("attention", seriesList.get(index+1).getAttention())
									.putExtra("picture", seriesList.get(index+1).getPicture()));
				}
			});
	        // Uses the same swallowed addView exception as TopAdapter, since destroyItem never
	        // removes cards.
	        try{
	        	((ViewPager) container).addView(views.get(position%views.size()), 0);
	        } catch(Exception e){}
	        return views.get(position%views.size());  
	    }  
	  
	    @Override  
		public boolean isViewFromObject(View arg0, Object arg1) {  
	        return arg0 == arg1;  
	    }  
	}
	
}
