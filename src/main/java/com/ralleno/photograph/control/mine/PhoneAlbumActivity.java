/*
 * Folder picker for device photos. loadBuckets queries the media store for all external images,
 * newest modified first, and groups them by folder name in first-seen order. Tapping a folder
 * opens PhoneAlbumDetailActivity with that folder's items, its title, and the num limit under the
 * key num2. When the detail screen returns RESULT_OK, this screen passes the same result data back
 * and finishes, so the caller gets the selection in one step.
 */
package com.ralleno.photograph.control.mine;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.ImageLoaderConfig;
import com.ralleno.photograph.control.BaseActivity;
import com.ralleno.photograph.control.model.ImageBucket;
import com.ralleno.photograph.control.model.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机相册：按文件夹列出手机里的照片，选中后返回 RESULT_OK，所选路径在 mLocalSdPhotos 中。
 * 参数 num 为1时只能选一张
 */
public class PhoneAlbumActivity extends BaseActivity {

	/**
	 * Request code for the folder detail screen, checked in onActivityResult.
	 */
	private static final int REQUEST_DETAIL = 1;
	private final List<ImageBucket> mBuckets = new ArrayList<ImageBucket>();
	/**
	 * Selection limit from the caller, 0 when absent; passed unchanged to the detail screen.
	 */
	private int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_phone);
		num = getIntent().getIntExtra("num", 0);
		((TextView) findViewById(R.id.common_title_txt)).setText("手机相册");
		((ImageButton) findViewById(R.id.common_back_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		loadBuckets();
		ListView listView = (ListView) findViewById(R.id.album_phone_listview);
		listView.setAdapter(new BucketAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageBucket bucket = mBuckets.get(position);
				Intent intent = new Intent(PhoneAlbumActivity.this,
						PhoneAlbumDetailActivity.class);
				// The cast selects the Serializable overload of putExtra.
				intent.putExtra("AlbumList", (Serializable) bucket.bucketList);
				intent.putExtra("title", bucket.bucketName);
				intent.putExtra("num2", num);
				startActivityForResult(intent, REQUEST_DETAIL);
			}
		});
	}

	/** 从媒体库按文件夹归集照片 */
	private void loadBuckets() {
		String[] columns = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		// Sorted by DATE_MODIFIED descending, so photos within each folder run newest first, and
		// folders are ordered by their newest photo.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves mBuckets empty, so the list shows nothing.
		if (cursor == null) {
			return;
		}
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		try {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				// Columns are read by their index in the projection: 0 is the id, 1 the path, 2
				// the folder name.
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// No separate thumbnail is looked up; the full image path is also used as the
				// thumbnail.
				item.thumbnailPath = item.imagePath;
				String name = cursor.getString(2);
				// Grouping is by display name only, so folders with the same name in different
				// places share one bucket, and photos with a null name are grouped together.
				ImageBucket bucket = buckets.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.bucketList = new ArrayList<ImageItem>();
					buckets.put(name, bucket);
				}
				bucket.bucketList.add(item);
				bucket.count++;
			}
		} finally {
			// Closed in finally, so an exception while reading does not leave the cursor open.
			cursor.close();
		}
		mBuckets.addAll(buckets.values());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or other result leaves this screen open, so another folder can be picked.
		if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBuckets.size();
		}

		@Override
		public ImageBucket getItem(int position) {
			return mBuckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhoneAlbumActivity.this)
						.inflate(R.layout.phonealbum_selectphoto_listview_item,
								parent, false);
			}
			ImageBucket bucket = mBuckets.get(position);
			((TextView) convertView.findViewById(R.id.phonealbum_item_name))
					.setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.phonealbum_item_count))
					.setText("(" + bucket.count + ")");
			// A bucket is only created while adding a photo, so get(0) always exists and is the
			// folder's newest photo.
			ImageLoader.getInstance().displayImage(
					"file://" + bucket.bucketList.get(0).thumbnailPath,
					(ImageView) convertView.findViewById(R.id.phonealbum_item_photo),
					ImageLoaderConfig.initDisplayOptions());
			return convertView;
		}
	}
}
