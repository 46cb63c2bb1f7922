/*
 * Full-screen pager for the images passed in the intent. onCreate splits the images extra on "|",
 * drops blank entries, starts the pager at the position extra and shows the index as
 * current/total. Each page is an ImageView that closes the activity when tapped. When oldImage is
 * 2 the path is loaded as a local file; any other value goes through ImageUtils.displayImage.
 */
package com.ralleno.photograph.control.campaign;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.common.widgets.AbViewPager;
import com.ralleno.photograph.control.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览：images 为"|"分隔的图片，oldImage 为1时是服务器图片，为2时是本地文件
 */
public class LargeImageActivity extends BaseActivity {

	private List<String> mImages = new ArrayList<String>();
	private int mOldImage;
	private TextView mIndexTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_large_image);
		String images = getIntent().getStringExtra("images");
		int position = getIntent().getIntExtra("position", 0);
		// Defaults to 1, the server-image mode, when the extra is missing.
		mOldImage = getIntent().getIntExtra("oldImage", 1);
		if (images != null) {
			// The bar is escaped because split takes a regex. Example: "a.jpg||b.jpg" yields
			// a.jpg, an empty entry that is skipped, and b.jpg, for a total of 2.
			for (String image : images.split("\\|")) {
				if (!StringUtils.isBlank(image)) {
					mImages.add(image);
				}
			}
		}
		mIndexTV = (TextView) findViewById(R.id.large_image_index);
		AbViewPager pager = (AbViewPager) findViewById(R.id.large_image_pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Jumps without animation. The label is then set from getCurrentItem, which holds the
		// position as the pager clamped it, so it does not depend on a page-change callback
		// firing.
		pager.setCurrentItem(position, false);
		showIndex(pager.getCurrentItem());
	}

	private void showIndex(int position) {
		// Positions are 0-based and the label is 1-based: position 2 of 5 shows 3/5.
		mIndexTV.setText((position + 1) + "/" + mImages.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(LargeImageActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			final String image = mImages.get(position);
			if (mOldImage == 2) {
				ImageLoader.getInstance().displayImage("file://" + image, imageView);
			} else {
				ImageUtils.displayImage(image, imageView, null);
			}
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
