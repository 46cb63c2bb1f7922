/*
 * Shows a friend's photos one per page in a swipeable pager, backed by the shared list
 * mApplication.mFriendInfoDetailData, with top and bottom bars to like, comment on, download or
 * report the photo on screen. The starting index comes from the intent. currentPosition then
 * follows the selected page, so every bar action reads the same list item. Like and report
 * requests run on worker threads and return an int code, which a main-looper Handler turns into
 * toasts or an animation; the same Handler slides the bars in and out. Images load through
 * ImageLoader, trying the getOldWholeUrl form first and falling back to getWholeUrl.
 */
package com.ralleno.photograph.control.cloudalbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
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
import com.ralleno.photograph.common.widgets.AbViewPager;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.mine.PlayImagesActivity;
import com.ralleno.photograph.control.model.AddAgreeEntity;
import com.ralleno.photograph.control.model.AddReportEntity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFriendInfoPicActivity extends BaseActivity {
	private static final String TAG = CommonFriendInfoPicActivity.class
			.getSimpleName();
	/**
	 * Index passed in the intent extra "position", or -1 when the extra is absent; it is only used
	 * to pick the first page and title.
	 */
	private int position;
	/**
	 * Index of the page on screen, set after the first setCurrentItem and on every page change;
	 * all bar actions use it to index the shared list.
	 */
	private int currentPosition;
	private AbViewPager mPager = null;
	private MyPagerAdapter mPagerAdapter = null;
	private TextView mTitle_tv = null;
	private LinearLayout mBackLayout = null;
	private LinearLayout mZan_ll = null;
	private LinearLayout mComment_ll = null;
	private LinearLayout mDownload_ll = null;
	private LinearLayout mReport_ll = null;
	private ImageView mAgreeIV = null;
	private LinearLayout mTopBar_ll = null;
	private LinearLayout mBottomBar_ll = null;
	/**
	 * True while the bars are hidden, so the next image tap sends 1024 to show them; false while
	 * they are visible, so the tap sends 2048.
	 */
	private boolean isNeedShow;
	private Button mRightBtn = null;

	/**
	 * Request code for the slideshow screen; onActivityResult only passes results on to the
	 * superclass.
	 */
	private static final int REQUEST_CODE_MUSIC = 1002;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pic_show);
		Intent intent = getIntent();
		// Missing extra gives -1, handled later by the title check and by the pager's own
		// clamping.
		position = intent.getIntExtra("position", -1);
		// Bound to the main looper so worker threads can post result codes, and all view changes
		// in handleMessage still run on the UI thread.
		mHandler = new Handler(getMainLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// show top and bottom bars
				case 1024:
					mTopBar_ll.setAnimation(AnimationUtils.loadAnimation(
							CommonFriendInfoPicActivity.this,
							R.anim.slide_top_in));
					mTopBar_ll.setVisibility(View.VISIBLE);
					mBottomBar_ll.setAnimation(AnimationUtils.loadAnimation(
							CommonFriendInfoPicActivity.this,
							R.anim.slide_bottom_in));
					mBottomBar_ll.setVisibility(View.VISIBLE);
					// The bars are now visible, so the next image tap hides them.
					isNeedShow = false;
					break;
				// hide top and bottom bars
				case 2048:
					mTopBar_ll.setAnimation(AnimationUtils.loadAnimation(
							CommonFriendInfoPicActivity.this,
							R.anim.slide_top_out));
					mTopBar_ll.setVisibility(View.GONE);
					mBottomBar_ll.setAnimation(AnimationUtils.loadAnimation(
							CommonFriendInfoPicActivity.this,
							R.anim.slide_bottom_out));
					mBottomBar_ll.setVisibility(View.GONE);
					isNeedShow = true;
					break;
				// agree added
				case 4102:
					// Grows from half size to 1.2 times over 500 ms. With no pivot given, it
					// scales from the view's top-left corner.
					Animation animation = new ScaleAnimation(0.5f, 1.2f, 0.5f,
							1.2f);
					animation.setDuration(500);
					mAgreeIV.startAnimation(animation);
					CommonUtils.showToast(CommonFriendInfoPicActivity.this,
							"赞 +1");
					break;
				// adding agree failed
				case 4103:
					CommonUtils.showToast(CommonFriendInfoPicActivity.this,
							"添加赞失败");
					break;
				// report failed
				case 4105:
					CommonUtils.showToast(CommonFriendInfoPicActivity.this,
							"举报失败");
					break;
				}
			}
		};
		// initView must run after mHandler is assigned, because it ends by sending 1024 to show
		// the bars.
		initView();
	}

	private void initView() {
		// Loads the stored music path for friend slideshows into the application object, or null
		// if none was saved.
		mApplication.mFriendSdMusicPath = mApplication.mSharedPreferences
				.getString("MUSIC_FRIEND_PATH", null);
		mRightBtn = (Button) findViewById(R.id.common_right_btn);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read again on each tap so a path saved after this screen opened is still picked
				// up.
				mApplication.mFriendSdMusicPath = mApplication.mSharedPreferences
						.getString("MUSIC_FRIEND_PATH", null);
				Intent intent = new Intent(
						CommonFriendInfoPicActivity.this,
						PlayImagesActivity.class);
				// The slideshow starts at the photo now on screen.
				intent.putExtra("currentposition", currentPosition);
				intent.putExtra("type", "play");
				intent.putExtra("isMine", 0);
				startActivityForResult(intent, REQUEST_CODE_MUSIC);
			}
		});
		mBackLayout = (LinearLayout) findViewById(R.id.common_back_layout);
		mBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPager = (AbViewPager) findViewById(R.id.album_pic_show_pager);
		mAgreeIV = (ImageView) findViewById(R.id.album_pic_show_agree_image);
		mZan_ll = (LinearLayout) findViewById(R.id.album_pic_show_zan);
		mZan_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The like is remembered per user, album and image in a key such as "7_12_345" for
				// user 7, album 12, image 345. A missing userId gives "-1_12_345".
				boolean isAdded = mApplication.mSharedPreferences.getBoolean(
						mApplication.mSharedPreferences.getInt("userId",
								-1)
								+ "_"
								+ mApplication.mFriendInfoDetailData.get(currentPosition)
										.getAlbumId()
								+ "_"
								+ mApplication.mFriendInfoDetailData.get(currentPosition)
										.getId(), false);
				if (!isAdded) {
					// addAgree makes a blocking network call, so it runs off the UI thread; its
					// result code is handed back through mHandler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							int resultCode = addAgree();
							mHandler.sendEmptyMessage(resultCode);
						}
					}).start();
				} else {
					// A like was already recorded locally for this key, so no request is sent.
					CommonUtils.showToast(CommonFriendInfoPicActivity.this,
							"已赞过");
				}
			}
		});
		mComment_ll = (LinearLayout) findViewById(R.id.album_pic_show_comment);
		mComment_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the comment list for the photo on screen, tagged as coming from a friend's
				// album.
				startActivity(new Intent(
						CommonFriendInfoPicActivity.this,
						CommentListActivity.class)
						.putExtra("tag", "comment")
						.putExtra(
								"albumId",
								mApplication.mFriendInfoDetailData.get(currentPosition)
										.getAlbumId())
						.putExtra(
								"imageId",
								mApplication.mFriendInfoDetailData.get(currentPosition)
										.getId()).putExtra("from", "friend"));
			}
		});
		mDownload_ll = (LinearLayout) findViewById(R.id.album_pic_show_download);
		mDownload_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guard so get(currentPosition) is never called on an empty list.
				if (!mApplication.mFriendInfoDetailData.isEmpty()
						&& mApplication.mFriendInfoDetailData.size() != 0) {
					// ImageLoader fetches the bitmap through its caches, so a photo already shown
					// in the pager may not need the network again.
					ImageLoader
							.getInstance()
							.loadImage(
									ImageUtils
											.getOldWholeUrl(mApplication.mFriendInfoDetailData
													.get(currentPosition).getImage()),
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											// The first URL form failed, so the same photo is
											// requested again in the getWholeUrl form, with the
											// same save and toast handling.
											if (!mApplication.mFriendInfoDetailData
													.isEmpty()
													&& mApplication.mFriendInfoDetailData
															.size() != 0) {
												ImageLoader
														.getInstance()
														.loadImage(
																ImageUtils
																		.getWholeUrl(mApplication.mFriendInfoDetailData
																				.get(currentPosition)
																				.getImage()),
																new ImageLoadingListener() {

																	@Override
																	public void onLoadingStarted(
																			String imageUri,
																			View view) {
																	}

																	@Override
																	public void onLoadingFailed(
																			String imageUri,
																			View view,
																			FailReason failReason) {
																		CommonUtils
																				.showToast(
																						CommonFriendInfoPicActivity.this,
																						"下载失败");
																	}

																	@Override
																	public void onLoadingComplete(
																			String imageUri,
																			View view,
																			Bitmap loadedImage) {
																		// The file name keeps the leading slash. For
																		// example, ".../album/pic.jpg" gives "/pic.jpg".
																		int resultCode = FileUtils
																				.saveBitmap(
																						imageUri.substring(
																								imageUri.lastIndexOf("/"),
																								imageUri.length()),
																						loadedImage);
																		switch (resultCode) {
																		// file already exists
																		case 0:
																			CommonUtils
																					.showToast(
																							CommonFriendInfoPicActivity.this,
																							"图片已经下载");
																			break;
																		// file saved
																		case 1:
																			CommonUtils
																					.showToast(
																							CommonFriendInfoPicActivity.this,
																							"图片已下载至 "
																									+ Constants.BASE_DOWNLOAD_IMAGE_PATH
																									+ " 文件夹下");
																			break;
																		// saving failed
																		case 2:
																			CommonUtils
																					.showToast(
																							CommonFriendInfoPicActivity.this,
																							"下载失败");
																			break;
																		}
																	}

																	@Override
																	public void onLoadingCancelled(
																			String imageUri,
																			View view) {
																	}
																});
											}
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											// Same save step as the fallback path; codes 0, 1 and
											// 2 map to the same three toasts.
											int resultCode = FileUtils
													.saveBitmap(
															imageUri.substring(
																	imageUri.lastIndexOf("/"),
																	imageUri.length()),
															loadedImage);
											switch (resultCode) {
											// file already exists
											case 0:
												CommonUtils
														.showToast(
																CommonFriendInfoPicActivity.this,
																"图片已经下载");
												break;
											// file saved
											case 1:
												CommonUtils
														.showToast(
																CommonFriendInfoPicActivity.this,
																"图片已下载至 "
																		+ Constants.BASE_DOWNLOAD_IMAGE_PATH
																		+ " 文件夹下");
												break;
											// saving failed
											case 2:
												CommonUtils
														.showToast(
																CommonFriendInfoPicActivity.this,
																"下载失败");
												break;
											}
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
										}
									});
				}
			}
		});
		mReport_ll = (LinearLayout) findViewById(R.id.album_pic_show_report);
		mReport_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sizes are derived from the screen width, e.g. 1080 gives width 864 and height
				// 518.
				int width = Constants.SCREEN_WIDTH * 4 / 5;
				int height = width * 3 / 5;
				// Shows a thank-you dialog first; the report is only sent once the user taps its
				// button.
				CommonUtils.showOneDialog(CommonFriendInfoPicActivity.this,
						false, "感谢您的举报，我们会尽快核实处理",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The dialog closes before the request starts, so the user does
								// not wait on the network.
								CommonUtils.hideOneDialog();
								new Thread(new Runnable() {

									@Override
									public void run() {
										// Every report sends the same fixed content string. A
										// failure (4105) shows a toast, and other codes have no
										// case in the handler.
										int resultCode = addReport("被举报");
										mHandler.sendEmptyMessage(resultCode);
									}
								}).start();
							}
						});
			}
		});
		mTopBar_ll = (LinearLayout) findViewById(R.id.album_pic_show_top_bar);
		mBottomBar_ll = (LinearLayout) findViewById(R.id.album_pic_show_bottom_bar);
		mTitle_tv = (TextView) findViewById(R.id.common_title_txt);
		// position -1 means no index was passed, and the title shows page 1. For example, with 8
		// photos the title reads "1/8".
		if (position + 1 == 0) {
			mTitle_tv.setText("1/" + mApplication.mFriendInfoDetailData.size());
		} else {
			mTitle_tv.setText((position + 1) + "/"
					+ mApplication.mFriendInfoDetailData.size());
		}
		mPagerAdapter = new MyPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		// Keeps up to two pages on each side of the current one alive, so nearby photos are not
		// reloaded on every swipe.
		mPager.setOffscreenPageLimit(2);
		// Jumps without animation. ViewPager clamps an out-of-range index such as -1 to 0, so
		// currentPosition is read back from the pager instead of copied from position.
		mPager.setCurrentItem(position, false);
		currentPosition = mPager.getCurrentItem();
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps currentPosition in step with the page on screen, so like, comment,
				// download and report act on the photo the user sees.
				currentPosition = position;
				if (position + 1 == 0) {
					mTitle_tv.setText("1/"
							+ mApplication.mFriendInfoDetailData.size());
				} else {
					mTitle_tv
							.setText((position + 1) + "/"
									+ mApplication.mFriendInfoDetailData.size());
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The bars start visible. handleMessage runs later on the main looper, after initView has
		// assigned both bar views.
		mHandler.sendEmptyMessage(1024);
	}

	/**
	 * Builds one page per entry in the shared list. Each page is its own view, and the pager
	 * caches only the offscreen range set above.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Removes the view that instantiateItem added, since the page object is that view.
		 */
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
			// Inflated with no parent, so the image gets explicit MATCH_PARENT params to fill the
			// page.
			View pagerItem = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.common_pager_item, null);
			ImageView image = (ImageView) pagerItem
					.findViewById(R.id.common_pager_item_image);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			image.setLayoutParams(layoutParams);
			// An empty list gets a page with no image, though getCount is then 0 and the pager
			// asks for none.
			if (!mApplication.mFriendInfoDetailData.isEmpty()
					&& mApplication.mFriendInfoDetailData.size() != 0) {
				ImageLoader.getInstance().displayImage(
						ImageUtils
								.getOldWholeUrl(mApplication.mFriendInfoDetailData
										.get(position).getImage()), image,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								ImageView image = (ImageView) view;
								// FIT_XY while loading; switched to FIT_CENTER once the bitmap
								// arrives, so the finished photo keeps its aspect ratio.
								image.setScaleType(ImageView.ScaleType.FIT_XY);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// fall back to the other image url
								if (view != null
										&& !mApplication.mFriendInfoDetailData
												.isEmpty()
										&& mApplication.mFriendInfoDetailData
												.size() != 0) {
									// Retries the same list entry in the getWholeUrl form into the
									// same ImageView. A second failure leaves the view as it is.
									ImageLoader
											.getInstance()
											.displayImage(
													ImageUtils
															.getWholeUrl(mApplication.mFriendInfoDetailData
																	.get(position)
																	.getImage()),
													(ImageView) view,
													new ImageLoadingListener() {

														@Override
														public void onLoadingStarted(
																String imageUri,
																View view) {
															ImageView image = (ImageView) view;
															image.setScaleType(ImageView.ScaleType.FIT_XY);
														}

														@Override
														public void onLoadingFailed(
																String imageUri,
																View view,
																FailReason failReason) {
														}

														@Override
														public void onLoadingComplete(
																String imageUri,
																View view,
																Bitmap loadedImage) {
															ImageView image = (ImageView) view;
															image.setScaleType(ImageView.ScaleType.FIT_CENTER);
														}

														@Override
														public void onLoadingCancelled(
																String imageUri,
																View view) {
														}
													});
								}
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								ImageView image = (ImageView) view;
								image.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			}
			// Each tap toggles both bars through the Handler according to isNeedShow.
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isNeedShow) {
						mHandler.sendEmptyMessage(1024);
					} else {
						mHandler.sendEmptyMessage(2048);
					}
				}
			});
			((ViewPager) container).addView(pagerItem, 0);
			// The page view itself is the key object, matching the identity check in
			// isViewFromObject.
			return pagerItem;
		}

		@Override
		public int getCount() {
			// Page count is read from the shared list on each call, so it always matches the
			// list's current size.
			return mApplication.mFriendInfoDetailData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Sends a like for the photo at currentPosition and returns a code for mHandler. It returns
	 * 4102 when the server reports success, 4103 when it reports failure, and -1 for an empty or
	 * null reply or one that is not valid JSON. Runs on a worker thread, as the network call
	 * blocks.
	 */
	private int addAgree() {
		int resultCode = -1;
		AddAgreeEntity entity = new AddAgreeEntity(
				mApplication.mSharedPreferences.getInt("userId", -1),
				mApplication.mSharedPreferences.getString(
						"secrettoken", ""),
				mApplication.mFriendInfoDetailData.get(currentPosition).getAlbumId(),
				mApplication.mFriendInfoDetailData.get(currentPosition).getId());
		Gson gson = new Gson();
		// The entity is serialized with Gson and sent as the request body; userId defaults to -1
		// and the token to an empty string when not stored.
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString(
				"https://api.photoservice.example/website/imageAgree/save", params);
		CommonUtils.L(TAG, result);
		if (result != null && !result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean isSuccess = jsonObject.getBoolean("success");
				if (isSuccess) {
					// Stores the same key the click handler checks, so later taps on this photo
					// show the already-liked toast without sending a request. commit writes
					// synchronously, which is acceptable here off the UI thread.
					mApplication.mSharedPreferences
							.edit()
							.putBoolean(
									mApplication.mSharedPreferences
											.getInt("userId", -1)
											+ "_"
											+ mApplication.mFriendInfoDetailData.get(
													currentPosition).getAlbumId()
											+ "_"
											+ mApplication.mFriendInfoDetailData.get(
													currentPosition).getId(), true)
							.commit();
					resultCode = 4102;
				} else {
					resultCode = 4103;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultCode;
	}

	/**
	 * Sends a report with the given content for the photo at currentPosition. It returns 4104 on
	 * server success, 4105 on server failure, and -1 for an empty or null reply or one that is not
	 * valid JSON.
	 */
	private int addReport(String content) {
		int resultCode = -1;
		AddReportEntity entity = new AddReportEntity(
				mApplication.mSharedPreferences.getInt("userId", -1),
				mApplication.mSharedPreferences.getString(
						"secrettoken", ""),
				mApplication.mFriendInfoDetailData.get(currentPosition).getAlbumId(),
				mApplication.mFriendInfoDetailData.get(currentPosition).getId(), content);
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString(
				"https://api.photoservice.example/website/report/save", params);
		CommonUtils.L(TAG, result);
		if (result != null && !result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean isSuccess = jsonObject.getBoolean("success");
				if (isSuccess) {
					resultCode = 4104;
				} else {
					resultCode = 4105;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultCode;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page and session timing that onResume starts; the two calls must stay paired.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtils.L(TAG, "onDestroy.");
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts page timing under TAG, matched by onPageEnd in onPause.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CommonUtils.L(TAG, "onLowMemory.");
		// Drops both memory and disk caches, so every photo must be downloaded again the next time
		// it is shown.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
}
