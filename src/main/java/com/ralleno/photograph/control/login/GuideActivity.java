/*
 * First-run guide: a pager of three pages, each inflated from guide_item with the image and
 * caption at the same index in IMAGES and TEXTS. Only the last page shows the start button, which
 * opens LoginActivity and finishes the guide so Back does not return to it.
 */
package com.ralleno.photograph.control.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.control.BaseActivity;

/**
 * 首次使用的引导页，最后一页进入登录
 */
public class GuideActivity extends BaseActivity {

	/**
	 * IMAGES and TEXTS must have the same length and order, since getCount follows IMAGES and both
	 * are indexed by page position.
	 */
	private static final int[] IMAGES = { R.drawable.wedding, R.drawable.family,
			R.drawable.record };
	private static final String[] TEXTS = { "拍照下单，影楼为你报价", "云相册，随时随地看照片",
			"附近影楼，一键导航" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new GuidePagerAdapter());
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return IMAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(GuideActivity.this).inflate(
					R.layout.guide_item, container, false);
			((ImageView) page.findViewById(R.id.guide_item_image))
					.setImageResource(IMAGES[position]);
			((TextView) page.findViewById(R.id.guide_item_text))
					.setText(TEXTS[position]);
			Button start = (Button) page.findViewById(R.id.guide_item_btn);
			// Pages are built fresh on every call, so the button on the other pages keeps the
			// visibility set in the layout.
			if (position == IMAGES.length - 1) {
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(GuideActivity.this,
								LoginActivity.class));
						finish();
					}
				});
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
