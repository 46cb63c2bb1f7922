/*
 * Tests the album detail screen against albums created through MyAlbumSupport. It covers switching
 * between list and grid, adding photos from the camera and from the phone's albums, opening
 * straight into delete mode, and deleting a selected photo. Stored photos are read back through
 * MyAlbumSupport.photos, and the server's list is compared with what the grid shows. setUp clears
 * the static Constants refresh and delete flags before each test, so one test's flags do not carry
 * into the next.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleno.photograph.PhoneMedia;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.utils.ImageUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The album detail (AlbumMineDetailActivity, opened by tapping a cover in my albums). */
@RunWith(RobolectricTestRunner.class)
public class AlbumMineDetailActivityTest {

	@Before
	public void setUp() {
		Constants.REFRESHING_ALBUM = false;
		Constants.REFRESHING_PHOTO = false;
		Constants.DELETE_ALBUM_SUCCESS = false;
		MyAlbumSupport.sdCard();
	}

	@Test
	public void thePhotosShowAsAListOrAGrid() throws Exception {
		TestSupport.login();
		File f = MyAlbumSupport.phonePhoto("Camera", "a.jpg", false);
		// The same file is added three times, which gives an album of three photos. 14 and 1 are
		// the values the delete-mode test passes as labelid and role.
		MyAlbumSupport.album("毕业照", 14, 1, f, f, f);
		AlbumMineDetailActivity d = MyAlbumSupport.openFirstAlbum().get();
		ListView list = (ListView) d.findViewById(R.id.album_detail_list);
		GridView grid = (GridView) d.findViewById(R.id.album_detail_grid);
		assertEquals("毕业照", ((TextView) d.findViewById(R.id.common_title_txt)).getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());

		// The same button toggles the view: the first tap hides the list and shows the grid, the
		// second brings the list back.
		d.findViewById(R.id.album_mine_show_of_list).performClick();
		TestSupport.settle(100);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(3, grid.getChildCount());
		d.findViewById(R.id.album_mine_show_of_list).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
	}

	@Test
	public void photosAddedFromTheCameraAndThePhoneAreUploadedAndShown() throws Exception {
		TestSupport.login();
		File small = MyAlbumSupport.phonePhoto("Camera", "small.jpg", false);
		// The small photo is put into the phone's media, so the phone album picker has one photo
		// to offer.
		PhoneMedia.install(small);
		int id = MyAlbumSupport.album("毕业照", 14, 1, small);
		AlbumMineDetailActivity d = MyAlbumSupport.openFirstAlbum().get();
		final GridView grid = (GridView) d.findViewById(R.id.album_detail_grid);

		AlbumMineNewActivityTest.popupButton(d, R.id.album_add_btn, R.id.take_photo_mode_from_camera);
		Intent camera = shadowOf(d).getNextStartedActivity();
		// The camera Intent names the file to write. The test writes a 1600x1200 JPEG there itself
		// and then returns RESULT_OK in place of the camera.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File large = MyAlbumSupport.jpeg(new File(out.getPath()), 1600, 1200, true);
		shadowOf(d).receiveResult(camera, Activity.RESULT_OK, null);
		// Two children are expected: the album's first photo and the camera's.
		TestSupport.waitUntil("the camera's photo shown", () -> grid.getChildCount() == 2);
		JSONArray stored = MyAlbumSupport.photos(id);
		assertEquals(2, stored.length());
		// a photo over 200 KB is sent 640 wide
		assertTrue(large.length() > 200 * 1024);
		// Index 1 is the camera photo, second in the album. Its stored image is fetched by its
		// full URL and its width measured.
		try (InputStream in = new URL(ImageUtils.getWholeUrl(stored.getJSONObject(1)
				.getString("image"))).openStream()) {
			assertEquals(640, ImageIO.read(in).getWidth());
		}

		// The pick goes through the phone album list, one bucket, one photo and confirm.
		AlbumMineNewActivityTest.popupButton(d, R.id.album_add_btn, R.id.take_photo_mode_from_album);
		PhoneAlbumActivity phone = TestSupport.next(d);
		TestSupport.settle(100);
		ListView buckets = (ListView) phone.findViewById(R.id.album_phone_listview);
		// The first bucket is tapped; it is expected to hold the small photo installed above.
		buckets.performItemClick(buckets.getChildAt(0), 0, 0);
		PhoneAlbumDetailActivity pick = TestSupport.next(phone);
		TestSupport.settle(100);
		GridView photos = (GridView) pick.findViewById(R.id.album_detail_grid);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		pick.findViewById(R.id.album_phone_detail_confirm).performClick();
		// Robolectric does not pass results between these activities by itself, so they are handed
		// back by hand, innermost first. The picker's result goes to the phone album screen, then
		// that screen's result goes to the album detail.
		shadowOf(phone).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), null);
		shadowOf(d).receiveResult(phone.getIntent(), shadowOf(phone).getResultCode(), null);
		TestSupport.waitUntil("the phone's photo shown", () -> grid.getChildCount() == 3);
		stored = MyAlbumSupport.photos(id);
		assertEquals(3, stored.length());
		// a small one is sent as it is
		try (InputStream in = new URL(ImageUtils.getWholeUrl(stored.getJSONObject(2)
				.getString("image"))).openStream()) {
			// Equal bytes show the small file was uploaded unchanged.
			assertArrayEquals(Files.readAllBytes(small.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void openedInDeleteModeItSelectsInTheGrid() throws Exception {
		TestSupport.login();
		File f = MyAlbumSupport.phonePhoto("Camera", "a.jpg", false);
		int id = MyAlbumSupport.album("毕业照", 14, 1, f, f);
		// Built directly with the album's name, id, role and labelid plus add_Album. With these
		// extras the screen is expected to open with its delete bar and its grid showing.
		final AlbumMineDetailActivity d = Robolectric.buildActivity(AlbumMineDetailActivity.class, new Intent()
				.putExtra("add_Album", 11111).putExtra("name", "毕业照").putExtra("cloudalbumId", id)
				.putExtra("role", 1).putExtra("labelid", 14)).setup().get();
		TestSupport.waitUntil("the delete bar",
				() -> d.findViewById(R.id.common_delete_bar).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, d.findViewById(R.id.album_detail_grid).getVisibility());
	}

	@Test
	public void aSelectionIsDeletedAfterTheConfirmation() throws Exception {
		TestSupport.login();
		File f = MyAlbumSupport.phonePhoto("Camera", "a.jpg", false);
		int id = MyAlbumSupport.album("毕业照", 14, 1, f, f, f);
		// The second photo's id is noted before the delete so its absence can be checked
		// afterwards.
		int second = MyAlbumSupport.photos(id).getJSONObject(1).getInt("id");
		AlbumMineDetailActivity d = MyAlbumSupport.openFirstAlbum().get();
		final GridView grid = (GridView) d.findViewById(R.id.album_detail_grid);

		d.findViewById(R.id.album_delete_btn).performClick();
		TestSupport.settle(100);
		assertEquals(View.VISIBLE, d.findViewById(R.id.common_delete_bar).getVisibility());
		// Position 1 is the middle photo, whose id was noted. Its selection mark must show before
		// the delete is confirmed.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		TestSupport.settle(100);
		assertEquals(View.VISIBLE, grid.getChildAt(1)
				.findViewById(R.id.common_detail_grid_item_select).getVisibility());
		d.findViewById(R.id.album_operate_bottom_confirm).performClick();
		TestSupport.waitUntil("the photo gone", () -> grid.getChildCount() == 2);
		assertEquals(View.GONE, d.findViewById(R.id.common_delete_bar).getVisibility());
		JSONArray stored = MyAlbumSupport.photos(id);
		assertEquals(2, stored.length());
		// The id is searched together with a following comma, so that, for example, id 12 does not
		// match inside 123.
		assertFalse(stored.toString().contains("\"id\":" + second + ","));
	}
}
