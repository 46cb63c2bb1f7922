/*
 * Builds a fake SD card with five Camera photos and one WeiXin photo, hands them to
 * PhoneMedia.install, and drives the folder list and a folder's grid by item clicks. Picks are
 * written to BaseApplication.mLocalSdPhotos, a list shared across the app. setUp clears it before
 * each test. Tests may seed it with photos the caller already holds, then read it afterwards for
 * the result.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleno.photograph.PhoneMedia;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Picking phone photos: the folders (PhoneAlbumActivity), then a folder's grid (PhoneAlbumDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class PhoneAlbumActivityTest {

	/**
	 * The Camera photos in creation order. The assertions expect grid position n to be camera[n].
	 */
	private File[] camera;
	private List<String> picked;

	@Before
	public void setUp() throws Exception {
		MyAlbumSupport.sdCard();
		camera = new File[5];
		for (int i = 0; i < camera.length; i++) {
			camera[i] = MyAlbumSupport.phonePhoto("Camera", "c" + i + ".jpg", false);
		}
		PhoneMedia.install(camera[0], camera[1], camera[2], camera[3], camera[4],
				MyAlbumSupport.phonePhoto("WeiXin", "w.jpg", false));
		// The very list the album screens append to, so the test reads their result from it.
		picked = ((BaseApplication) RuntimeEnvironment.getApplication()).mLocalSdPhotos;
		picked.clear();
	}

	/** Opens the phone album as the album screens do (or, with num 1, as the profile does) and taps a folder. */
	private PhoneAlbumDetailActivity openFolder(Intent start, int folder) throws Exception {
		PhoneAlbumActivity phone = Robolectric.buildActivity(PhoneAlbumActivity.class, start).setup().get();
		// Gives the folder scan time to fill the list before its rows are read.
		TestSupport.settle(100);
		ListView buckets = (ListView) phone.findViewById(R.id.album_phone_listview);
		// getChildAt works only on a laid-out list. The position also serves as the row id.
		buckets.performItemClick(buckets.getChildAt(folder), folder, folder);
		PhoneAlbumDetailActivity pick = TestSupport.next(phone);
		TestSupport.settle(100);
		return pick;
	}

	private static void tap(PhoneAlbumDetailActivity pick, int position) {
		GridView grid = (GridView) pick.findViewById(R.id.album_detail_grid);
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void foldersThenSeveralPhotosWithSelectAllAndInvert() throws Exception {
		PhoneAlbumActivity phone = Robolectric.buildActivity(PhoneAlbumActivity.class).setup().get();
		TestSupport.settle(100);
		List<String> texts = TestSupport.texts(phone.getWindow().getDecorView());
		// Folder names and counts appear as separate texts, so they are matched as a set rather
		// than as one string.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Camera", "(5)", "WeiXin", "(1)")));

		PhoneAlbumDetailActivity pick = openFolder(new Intent(), 0);
		assertEquals("Camera", text(pick, R.id.common_title_txt));
		Button all = (Button) pick.findViewById(R.id.common_right_btn);
		all.performClick();
		assertEquals("已选择5张", text(pick, R.id.album_phone_detail_count));
		// After select-all the button offers invert, and the second tap inverts a full selection
		// to none.
		assertEquals("反选", all.getText().toString());
		all.performClick();
		assertEquals("暂未选择", text(pick, R.id.album_phone_detail_count));
		pick.findViewById(R.id.album_phone_detail_confirm).performClick();
		assertEquals("您还没选择图片", ShadowToast.getTextOfLatestToast());

		// The result keeps tap order: position 3 then 1 yields camera[3], camera[1].
		tap(pick, 3);
		tap(pick, 1);
		assertEquals("已选择2张", text(pick, R.id.album_phone_detail_count));
		pick.findViewById(R.id.album_phone_detail_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(Arrays.asList(camera[3].getPath(), camera[1].getPath()), picked);
	}

	@Test
	public void theCallersPhotosAndTheSelectionAreCappedAtTwelve() throws Exception {
		// Ten photos already held leave room for two. Select-all on five adds camera[0] at index
		// 10 and camera[1] at 11, then stops with the cap toast. The count includes the photos
		// already held.
		for (int i = 0; i < 10; i++) {
			picked.add(camera[0].getPath());
		}
		PhoneAlbumDetailActivity pick = openFolder(new Intent(), 0);
		pick.findViewById(R.id.common_right_btn).performClick();
		assertEquals("一次最多能上传12张照片", ShadowToast.getTextOfLatestToast());
		assertEquals("已选择12张", text(pick, R.id.album_phone_detail_count));
		pick.findViewById(R.id.album_phone_detail_confirm).performClick();
		assertEquals(12, picked.size());
		assertEquals(camera[1].getPath(), picked.get(11));
	}

	@Test
	public void withNumOneThePickIsCappedAtTwelveToo() throws Exception {
		// With num 1 the cap still applies: twelve photos already held make the tap refused and
		// leave the list at twelve.
		for (int i = 0; i < 12; i++) {
			picked.add(camera[0].getPath());
		}
		PhoneAlbumDetailActivity pick = openFolder(new Intent().putExtra("num", 1), 0);
		tap(pick, 1);
		assertEquals("一次最多能上传12张照片", ShadowToast.getTextOfLatestToast());
		pick.findViewById(R.id.album_phone_detail_confirm).performClick();
		assertEquals(12, picked.size());
	}

	@Test
	public void withNumOneASinglePhotoIsPicked() throws Exception {
		PhoneAlbumDetailActivity pick = openFolder(new Intent().putExtra("num", 1), 0);
		// Single-pick mode hides both select-all and the count.
		assertEquals(View.GONE, pick.findViewById(R.id.common_right_btn).getVisibility());
		assertEquals(View.GONE, pick.findViewById(R.id.album_phone_detail_count).getVisibility());
		tap(pick, 0);
		// A second tap replaces the first, so only the photo at position 2 is returned.
		tap(pick, 2);
		pick.findViewById(R.id.album_phone_detail_confirm).performClick();
		assertEquals(Arrays.asList(camera[2].getPath()), picked);
	}
}
