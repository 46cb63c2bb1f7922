/*
 * Picks one of two display paths in onCreate: a single chat image decoded from the message text
 * into mImageView, or a ViewPager of image views built from a path list with an "n/total" counter.
 * Every shown image, and the empty screen when there is nothing to show, closes the activity on
 * click through one shared listener. showIndex reads mCount, which only showImages sets.
 */
package com.ralleno.photograph.xmpp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.ImageLoaderConfig;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.xmpp.adapter.FacePageAdeapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图查看，点击图片关闭。
 * <p>
 * 两种打开方式：
 * <ul>
 * <li>聊天图片：extra "imagebitmap" 为图片消息内容，即 "base64" + 14 位时间 + 图片的 Base64；</li>
 * <li>图片列表：extra "images" 为以 "|" 连接的图片路径，"position" 为先显示的序号，"oldImage" 为 1
 * 时路径为服务器图片名，先按旧地址加载，失败再按新地址加载。</li>
 * </ul>
 */
public class ChatDetailImageActivity extends BaseActivity {

	/** 图片消息中 Base64 数据之前的前缀长度："base64" 加 14 位时间 */
	private static final int IMAGE_PREFIX_LENGTH = 20;

	/**
	 * The simple class name, used both as the log tag and as the analytics page name.
	 */
	private String TAG = ChatDetailImageActivity.class.getSimpleName();
	private ImageView mImageView;
	private ViewPager mViewPager;
	private TextView mIndexText;
	private int mCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_detail_image);
		mImageView = (ImageView) findViewById(R.id.chat_detail_image);
		mViewPager = (ViewPager) findViewById(R.id.chat_detail_pager);
		mIndexText = (TextView) findViewById(R.id.chat_detail_index);

		Intent intent = getIntent();
		String imageBitmap = intent.getStringExtra("imagebitmap");
		// A non-empty imagebitmap extra wins. Otherwise list mode runs, with position and oldImage
		// defaulting to 0.
		if (!StringUtils.isEmpty(imageBitmap)) {
			showChatImage(imageBitmap);
		} else {
			showImages(intent.getStringExtra("images"),
					intent.getIntExtra("position", 0),
					intent.getIntExtra("oldImage", 0));
		}
	}

	private OnClickListener finishListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/** 显示聊天中的一张图片 */
	private void showChatImage(String content) {
		mViewPager.setVisibility(View.GONE);
		mImageView.setVisibility(View.VISIBLE);
		mImageView.setOnClickListener(finishListener);
		Bitmap bitmap = decodeChatImage(content);
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		} else {
			CommonUtils.showToast(this, "图片加载失败");
		}
	}

	/** 解出图片消息中的图片，按屏幕大小缩小解码；内容无效时返回 null */
	private Bitmap decodeChatImage(String content) {
		// Content must be longer than the prefix; a string of exactly 20 characters has no image
		// data and returns null.
		if (content.length() <= IMAGE_PREFIX_LENGTH) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(content.substring(IMAGE_PREFIX_LENGTH), Base64.DEFAULT);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so no pixel memory is allocated for a
			// possibly huge image.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			// Bytes that are not a decodable image leave outWidth and outHeight at -1, so they are
			// rejected here before any real decode.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			// Halve repeatedly while the image stays at least as large as the screen's longer
			// side. For a 4000x3000 image and a longer side of 1920: 4000/2=2000 ≥ 1920 gives 2,
			// then 4000/4=1000 < 1920 stops, so it decodes at 2000x1500.
			int maxSide = Math.max(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT);
			int sampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSide) {
				sampleSize *= 2;
			}
			// Fresh options turn inJustDecodeBounds off, so this decode returns pixels; it can
			// still return null for bad data.
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (IllegalArgumentException e) {
			// 不是有效的 Base64
			CommonUtils.E(TAG, "图片解码失败：" + e);
			return null;
		} catch (OutOfMemoryError e) {
			// Running out of memory is caught so the caller shows its toast instead of the app
			// crashing.
			CommonUtils.E(TAG, "=======OOM=====");
			return null;
		}
	}

	/** 按页显示一组图片，从 position 开始 */
	private void showImages(String images, int position, final int oldImage) {
		mImageView.setVisibility(View.GONE);
		List<String> paths = new ArrayList<String>();
		if (!StringUtils.isEmpty(images)) {
			// The pipe is escaped because split takes a regex, and blank segments are dropped, so
			// "a.jpg| |b.jpg|" gives two paths.
			for (String path : images.split("\\|")) {
				if (!StringUtils.isEmpty(path.trim())) {
					paths.add(path.trim());
				}
			}
		}
		mCount = paths.size();
		if (mCount == 0) {
			// 没有图片时点击任意处关闭
			mViewPager.setVisibility(View.GONE);
			// The ViewPager is hidden, so the content root takes the click to close.
			findViewById(android.R.id.content).setOnClickListener(finishListener);
			CommonUtils.showToast(this, "暂无图片");
			return;
		}

		DisplayImageOptions options = ImageLoaderConfig.initDisplayOptions();
		List<View> views = new ArrayList<View>();
		for (String path : paths) {
			// One ImageView per path is built and loaded up front, so all images start loading at
			// once, not page by page.
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ScaleType.FIT_CENTER);
			imageView.setOnClickListener(finishListener);
			loadImage(path, imageView, oldImage, options);
			views.add(imageView);
		}

		// Out-of-range positions fall back to the first page; for example, position 5 with 3
		// images shows page 0.
		if (position < 0 || position >= mCount) {
			position = 0;
		}
		mViewPager.setVisibility(View.VISIBLE);
		mViewPager.setAdapter(new FacePageAdeapter(views));
		mViewPager.setCurrentItem(position);
		if (mCount > 1) {
			mIndexText.setVisibility(View.VISIBLE);
			showIndex(position);
			mViewPager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					showIndex(position);
				}
			});
		}
	}

	private void showIndex(int position) {
		// Shown one-based: page index 0 of 3 reads "1/3".
		mIndexText.setText((position + 1) + "/" + mCount);
	}

	/**
	 * oldImage 为 1 时先加载旧地址，失败再加载新地址；否则完整地址原样加载，服务器图片名按新地址加载。
	 */
	private void loadImage(final String path, ImageView imageView, int oldImage,
			final DisplayImageOptions options) {
		if (oldImage == 1) {
			ImageUtils.displayImage(path, imageView, options);
		} else if (path.contains("://")) {
			ImageLoader.getInstance().displayImage(path, imageView, options);
		} else {
			ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(path), imageView, options);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause below, so every visit counts as one start and one end.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
