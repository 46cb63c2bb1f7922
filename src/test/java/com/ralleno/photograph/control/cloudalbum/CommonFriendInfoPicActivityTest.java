/*
 * Tests of the photo viewer opened from an album's photo list. They cover the page number in the
 * title, a like that counts once per user and photo, the default first photo, saving to the
 * download folder and reporting. Each result is checked both on screen and by posting the same
 * request to the server again, which must now be refused.
 */
package com.ralleno.photograph.control.cloudalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The photo viewer, opened from a photo of an album's list. */
@RunWith(RobolectricTestRunner.class)
public class CommonFriendInfoPicActivityTest {

	private static String title(CommonFriendInfoPicActivity activity) {
		return ((TextView) activity.findViewById(R.id.common_title_txt)).getText().toString();
	}

	@Test
	public void pagesWithItsNumberAndLikesOncePerUserAndPhoto() throws Exception {
		TestSupport.login();
		// Opening at position 1 shows the second of the album's three photos, so the title reads
		// "2/3".
		CommonFriendInfoPicActivity activity = CloudAlbums.openPhoto("复古写真", 1);
		assertEquals("2/3", title(activity));
		((ViewPager) activity.findViewById(R.id.album_pic_show_pager)).setCurrentItem(2);
		assertEquals("3/3", title(activity));

		activity.findViewById(R.id.album_pic_show_zan).performClick();
		TestSupport.waitUntil("liked", () -> "赞 +1".equals(ShadowToast.getTextOfLatestToast()));
		// The second tap is answered on the device, so its toast is there at once without waiting
		// for the server.
		activity.findViewById(R.id.album_pic_show_zan).performClick();
		assertEquals("已赞过", ShadowToast.getTextOfLatestToast());

		// Photo 2 is the one shown after paging, so it is the one the like was sent for, and the
		// server must refuse a second like from the same user.
		JSONObject photo = CloudAlbums.photos(CloudAlbums.album("复古写真").getInt("cloudalbumId")).getJSONObject(2);
		JSONObject again = TestSupport.post(CloudAlbums.AGREE, "{" + CloudAlbums.me() + ",\"albumId\":"
				+ photo.getInt("albumId") + ",\"imageId\":" + photo.getInt("id") + "}");
		assertFalse(again.getBoolean("success"));
	}

	@Test
	public void withoutAPositionItShowsTheFirstPhoto() throws Exception {
		TestSupport.login();
		final ListView list = (ListView) CloudAlbums.openAlbum("复古写真").findViewById(R.id.album_detail_list);
		TestSupport.waitUntil("photos", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Built without extras, yet it shows the album opened just above. The photo list comes
		// from state that the detail screen left behind, so the album must load before this line.
		CommonFriendInfoPicActivity activity = Robolectric.buildActivity(CommonFriendInfoPicActivity.class).setup().get();
		assertEquals("1/3", title(activity));
		activity.findViewById(R.id.album_pic_show_comment).performClick();
		// The comment button starts the comment list with the imageId of the photo shown, here the
		// first one.
		Intent comments = Shadows.shadowOf(activity).getNextStartedActivity();
		JSONObject photo = CloudAlbums.photos(CloudAlbums.album("复古写真").getInt("cloudalbumId")).getJSONObject(0);
		assertEquals(photo.getInt("id"), comments.getIntExtra("imageId", -1));
	}

	@Test
	public void downloadSavesThePhoto() throws Exception {
		TestSupport.login();
		CommonFriendInfoPicActivity activity = CloudAlbums.openPhoto("毕业写真", 0);
		activity.findViewById(R.id.album_pic_show_download).performClick();
		TestSupport.waitUntil("saved", () -> ShadowToast.getTextOfLatestToast().startsWith("图片已下载至"));
		// pa_p2.png is the image file of this album's first photo, and the check only needs it to
		// be non-empty.
		assertTrue(new File(Constants.BASE_DOWNLOAD_IMAGE_PATH, "pa_p2.png").length() > 0);
	}

	@Test
	public void reportIsStored() throws Exception {
		TestSupport.login();
		CommonFriendInfoPicActivity activity = CloudAlbums.openPhoto("街拍", 0);
		activity.findViewById(R.id.album_pic_show_report).performClick();
		// Reporting first asks for confirmation, and the yes button of the latest dialog sends the
		// report.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_msg_dialog_yes).performClick();
		// No toast marks success, so the wait looks for the server's answer logged under the
		// activity's tag.
		TestSupport.waitUntil("sent", () -> ShadowLog.getLogsForTag("CommonFriendInfoPicActivity").stream()
				.anyMatch(l -> l.msg.contains("\"success\":true")));

		JSONObject photo = CloudAlbums.photos(CloudAlbums.album("街拍").getInt("cloudalbumId")).getJSONObject(0);
		JSONObject again = TestSupport.post(CloudAlbums.REPORT, "{" + CloudAlbums.me() + ",\"albumId\":"
				+ photo.getInt("albumId") + ",\"imageId\":" + photo.getInt("id") + ",\"content\":\"被举报\"}");
		// A second report of the same photo by the same user is refused with this reason.
		assertEquals("您已举报过该图片", again.getString("reason"));
	}
}
