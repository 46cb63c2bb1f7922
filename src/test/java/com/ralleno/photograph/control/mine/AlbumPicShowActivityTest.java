/*
 * Tests the viewer for the user's own photos, opened from the album detail on the second of three
 * photos. setUp stores the album, opens its detail, taps the list row at position 1 and builds the
 * viewer from the intent the detail started. It keeps both the controller and the activity. The
 * tests check the n/total title while paging and that tapping a photo hides and shows the bars.
 * They also check download, the comments and slideshow intents, and the fallback to the first
 * photo when the asked-for image id is not in the album.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.control.BaseApplication;
import com.ralleno.photograph.control.cloudalbum.CommentListActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** My photo viewer (AlbumPicShowActivity, opened by tapping a photo in the album detail). */
@RunWith(RobolectricTestRunner.class)
public class AlbumPicShowActivityTest {

	private ActivityController<AlbumPicShowActivity> opened;
	private AlbumPicShowActivity viewer;
	private JSONArray photos;
	private int albumId;

	@Before
	public void setUp() throws Exception {
		Constants.REFRESHING_ALBUM = false;
		Constants.REFRESHING_PHOTO = false;
		MyAlbumSupport.sdCard();
		TestSupport.login();
		File a = MyAlbumSupport.phonePhoto("Camera", "a.jpg", false);
		File b = MyAlbumSupport.phonePhoto("Camera", "b.jpg", true);
		// Stored as a, b, a, so the album has three entries made from only two files.
		albumId = MyAlbumSupport.album("毕业照", 14, 1, a, b, a);
		photos = MyAlbumSupport.photos(albumId);
		AlbumMineDetailActivity d = MyAlbumSupport.openFirstAlbum().get();
		ListView list = (ListView) d.findViewById(R.id.album_detail_list);
		TestSupport.settle(100);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The detail's started intent is not run by Robolectric, so the viewer is built from it
		// here.
		opened = Robolectric.buildActivity(AlbumPicShowActivity.class, shadowOf(d).getNextStartedActivity()).setup();
		viewer = opened.get();
	}

	private String title() {
		return ((TextView) viewer.findViewById(R.id.common_title_txt)).getText().toString();
	}

	@Test
	public void itPagesWithNOfNAndATapTogglesTheBars() throws Exception {
		// The title is the current index plus one over the count: index 1 of 3 shows 2/3, and
		// after paging to index 2 it shows 3/3 straight away.
		assertEquals("2/3", title());
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.album_pic_show_pager);
		pager.setCurrentItem(2);
		assertEquals("3/3", title());
		TestSupport.settle(100);
		View bars = viewer.findViewById(R.id.album_pic_show_top_bar);
		// getChildAt(0) is the first laid-out page view, whichever page it holds; tapping its
		// image toggles the top bar each time.
		pager.getChildAt(0).findViewById(R.id.common_pager_item_image).performClick();
		TestSupport.settle(100);
		assertEquals(View.GONE, bars.getVisibility());
		pager.getChildAt(0).findViewById(R.id.common_pager_item_image).performClick();
		TestSupport.settle(100);
		assertEquals(View.VISIBLE, bars.getVisibility());
	}

	@Test
	public void aPhotoNoLongerInTheAlbumOpensOnTheFirst() throws Exception {
		opened.pause().stop().destroy(); // it is left first, as it shares the photo list
		// imageId 0 matches no stored photo, so the viewer falls back to the first photo, whose id
		// the comment button then passes on.
		final AlbumPicShowActivity v = Robolectric.buildActivity(AlbumPicShowActivity.class, new Intent()
				.putExtra("role", 1).putExtra("cloudalbumId", albumId).putExtra("imageId", 0)).setup().get();
		// The pager's adapter is only set once this album's photos have loaded, which is what the
		// wait is for.
		TestSupport.waitUntil("the photos", () -> ((ViewPager) v.findViewById(R.id.album_pic_show_pager))
				.getAdapter() != null);
		v.findViewById(R.id.album_pic_show_comment).performClick();
		assertEquals(photos.getJSONObject(0).getInt("id"),
				shadowOf(v).getNextStartedActivity().getIntExtra("imageId", -1));
	}

	@Test
	public void downloadSavesThePhoto() throws Exception {
		viewer.findViewById(R.id.album_pic_show_download).performClick();
		// Any toast ends the wait. The text must then name the download folder, and the file saved
		// there under the photo's image name must not be empty.
		TestSupport.waitUntil("the download", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("图片已下载至 " + Constants.BASE_DOWNLOAD_IMAGE_PATH + " 文件夹下",
				ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Constants.BASE_DOWNLOAD_IMAGE_PATH,
				photos.getJSONObject(1).getString("image")).length() > 0);
	}

	@Test
	public void itOpensThePhotosCommentsAndTheSlideshow() throws Exception {
		viewer.findViewById(R.id.album_pic_show_comment).performClick();
		Intent comments = shadowOf(viewer).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("comment", comments.getStringExtra("tag"));
		assertEquals("mine", comments.getStringExtra("from"));
		assertEquals(albumId, comments.getIntExtra("albumId", -1));
		// The comments screen receives the shown photo's id and the album id, along with tag and
		// source extras.
		assertEquals(photos.getJSONObject(1).getInt("id"), comments.getIntExtra("imageId", -1));

		viewer.findViewById(R.id.common_right_btn).performClick();
		Intent play = shadowOf(viewer).getNextStartedActivity();
		assertEquals(PlayImagesActivity.class.getName(), play.getComponent().getClassName());
		// The slideshow starts from the viewer's current index, 1.
		assertEquals(1, play.getIntExtra("currentposition", -1));
		assertEquals("play", play.getStringExtra("type"));
		assertEquals(1, play.getIntExtra("isMine", -1));
		// the slideshow stops on the third photo and goes back
		((BaseApplication) viewer.getApplication()).mLocalSdMusicPlayPositon = 2;
		// When the result arrives, the viewer reads the application field set above and moves the
		// pager to index 2, so the title reads 3/3.
		shadowOf(viewer).receiveResult(play, Activity.RESULT_OK, null);
		assertEquals("3/3", title());
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.album_pic_show_pager)).getCurrentItem());
	}
}
