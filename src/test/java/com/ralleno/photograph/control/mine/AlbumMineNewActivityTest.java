/*
 * Tests the create-album screen. The full path opens it from my albums, names it, picks a category
 * and the private switch, and adds one camera shot plus every photo of the first phone bucket. It
 * then saves and checks the stored album, and that my albums lists it afterwards. Another test
 * checks the order in which a missing name, category and photos are refused. The last checks that
 * a photo deleted from disk after being picked makes the save report a failure while the other
 * photo is still stored. popupButton drives the camera-or-photos popup that both add paths share.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleno.photograph.PhoneMedia;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.control.BaseApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** Creating an album (AlbumMineNewActivity, opened from my albums' "+"). */
@RunWith(RobolectricTestRunner.class)
public class AlbumMineNewActivityTest {

	@Before
	public void setUp() {
		Constants.REFRESHING_ALBUM = false;
		MyAlbumSupport.sdCard();
	}

	@Test
	public void anAlbumOfCameraAndPhonePhotosIsSavedAndShowsInMyAlbums() throws Exception {
		TestSupport.login();
		File p1 = MyAlbumSupport.phonePhoto("Camera", "IMG_1.jpg", false);
		File p2 = MyAlbumSupport.phonePhoto("Camera", "IMG_2.jpg", true);
		// Registers both files as phone media so the phone album screen finds a bucket holding the
		// two photos.
		PhoneMedia.install(p1, p2);
		AlbumMyActivity my = Robolectric.buildActivity(AlbumMyActivity.class).setup().get();
		my.findViewById(R.id.album_add_btn).performClick();
		final AlbumMineNewActivity a = TestSupport.next(my);

		((EditText) a.findViewById(R.id.album_mine_update_name_edit)).setText("春游");
		a.findViewById(R.id.family).performClick();
		LinearLayout row = (LinearLayout) a.findViewById(R.id.layout);
		row.getChildAt(row.getChildCount() - 1).performClick(); // the switch: private

		// the camera writes its photo where it was asked to
		popupButton(a, R.id.newalbum_create_add_layout, R.id.take_photo_mode_from_camera);
		// The camera is never really started; the intent the screen asked for is read back and its
		// output URI names the file the screen expects. A JPEG is written to that file before
		// RESULT_OK is delivered.
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		MyAlbumSupport.jpeg(new File(out.getPath()), 1600, 1200, true);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

		// two photos from the phone
		popupButton(a, R.id.newalbum_create_add_layout, R.id.take_photo_mode_from_album);
		PhoneAlbumActivity phone = TestSupport.next(a);
		ListView buckets = (ListView) phone.findViewById(R.id.album_phone_listview);
		// The bucket list is given time to lay out its rows before its first row is tapped.
		TestSupport.settle(100);
		buckets.performItemClick(buckets.getChildAt(0), 0, 0);
		PhoneAlbumDetailActivity pick = TestSupport.next(phone);
		pick.findViewById(R.id.common_right_btn).performClick(); // 全选
		pick.findViewById(R.id.album_phone_detail_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// Each result is passed up by hand: first the picker's to the phone album screen, which
		// must then finish with RESULT_OK, then that one to the new-album screen.
		shadowOf(phone).receiveResult(pick.getIntent(), Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
		shadowOf(a).receiveResult(phone.getIntent(), Activity.RESULT_OK, null);

		// One camera photo plus two phone photos gives 3 thumbnails and a count shown as (3).
		assertEquals(3, ((GridView) a.findViewById(R.id.thumbnail)).getAdapter().getCount());
		assertEquals("(3)", ((TextView) a.findViewById(R.id.album_mine_new_photo_num)).getText().toString());

		a.findViewById(R.id.common_right_btn).performClick();
		TestSupport.waitUntil("the album saved", a::isFinishing);
		assertEquals("上传图片成功", ShadowToast.getTextOfLatestToast());
		// The screen finishes with result code 557, which is the code handed to my albums further
		// down.
		assertEquals(557, shadowOf(a).getResultCode());

		JSONObject stored = MyAlbumSupport.groups().getJSONObject(0).getJSONArray("cloudAlbumList")
				.getJSONObject(0);
		assertEquals("春游", stored.getString("name"));
		assertEquals(2, stored.getInt("role"));
		// The family button stores label id 13 and the private switch stores role 2.
		assertEquals(13, stored.getJSONArray("label").getJSONObject(0).getInt("id"));
		assertEquals(3, MyAlbumSupport.photos(stored.getInt("cloudalbumId")).length());

		// Delivering 557 to my albums makes it reload, and the test waits until its group header
		// shows the one-album count.
		shadowOf(my).receiveResult(a.getIntent(), 557, null);
		final View root = my.getWindow().getDecorView();
		TestSupport.waitUntil("the new album in my albums",
				() -> TestSupport.texts(root).contains("(1套)"));
	}

	@Test
	public void aMissingNameCategoryOrPhotoIsRefused() throws Exception {
		TestSupport.login();
		AlbumMineNewActivity a = Robolectric.buildActivity(AlbumMineNewActivity.class).setup().get();
		View save = a.findViewById(R.id.common_right_btn);
		// The checks run in a fixed order: name first, then category, then photos, and each
		// refusal shows its own toast, so each step adds one missing piece.
		save.performClick();
		assertEquals("请添加相册名称", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.album_mine_update_name_edit)).setText("春游");
		save.performClick();
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.wedding).performClick();
		save.performClick();
		assertEquals("请添加照片", ShadowToast.getTextOfLatestToast());
		// After a pause the screen is still open and no album group was stored, so none of the
		// refusals reached the store.
		TestSupport.settle(500);
		assertTrue(!a.isFinishing());
		assertEquals(0, MyAlbumSupport.groups().length());
	}

	@Test
	public void aPhotoGoneBeforeTheSaveIsNotReportedAsUploaded() throws Exception {
		TestSupport.login();
		final AlbumMineNewActivity a = Robolectric.buildActivity(AlbumMineNewActivity.class).setup().get();
		((EditText) a.findViewById(R.id.album_mine_update_name_edit)).setText("春游");
		a.findViewById(R.id.wedding).performClick();
		File gone = MyAlbumSupport.phonePhoto("Camera", "IMG_3.jpg", false);
		// Photos go straight into the application's shared picked-photo list instead of through
		// the picker, and the save reads that list.
		List<String> picked = ((BaseApplication) a.getApplication()).mLocalSdPhotos;
		picked.add(MyAlbumSupport.phonePhoto("Camera", "IMG_1.jpg", false).getPath());
		picked.add(gone.getPath());
		assertTrue(gone.delete()); // deleted on the phone after it was picked
		// The test waits until the screen has logged a reply holding cloudalbumId, so the save
		// runs only after the album's id has arrived.
		TestSupport.waitUntil("the album's key", () -> ShadowLog.getLogsForTag("AlbumMineNewActivity")
				.stream().anyMatch(l -> l.msg.contains("cloudalbumId")));
		a.findViewById(R.id.common_right_btn).performClick();
		TestSupport.waitUntil("the answer", () -> "上传图片失败,请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!a.isFinishing());
		JSONObject stored = MyAlbumSupport.groups().getJSONObject(0).getJSONArray("cloudAlbumList")
				.getJSONObject(0);
		// Only the photo still on disk reached the album, so exactly one photo is stored even
		// though the toast reports a failure.
		assertEquals(1, MyAlbumSupport.photos(stored.getInt("cloudalbumId")).length());
	}

	/** Taps the view that opens the camera-or-photos popup, then one of the popup's buttons. */
	static void popupButton(Activity a, int opener, int button) {
		a.findViewById(opener).performClick();
		// The popup is taken as the application's latest popup window, and the button is looked up
		// in its content view.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(button).performClick();
	}
}
