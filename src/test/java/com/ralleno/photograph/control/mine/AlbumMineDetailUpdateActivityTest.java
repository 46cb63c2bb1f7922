/*
 * Drives the album settings screen from a real album detail. setUp clears the shared refresh and
 * delete flags, logs in, stores one album holding one phone photo and opens it. openSettings taps
 * the detail's settings button and pauses the detail, as when another screen covers it. Each test
 * then acts on the settings screen and waits for it to finish or for a toast. The settings result
 * is handed back to the detail by hand and the detail is resumed. The tests then check the
 * detail's title or finishing state and the stored album JSON.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Album settings (AlbumMineDetailUpdateActivity, opened from the album detail). */
@RunWith(RobolectricTestRunner.class)
public class AlbumMineDetailUpdateActivityTest {

	private ActivityController<AlbumMineDetailActivity> detail;
	private int albumId;

	@Before
	public void setUp() throws Exception {
		// These static flags outlive a single test, so they are cleared here so each test starts
		// the same whatever an earlier test left in them.
		Constants.REFRESHING_ALBUM = false;
		Constants.REFRESHING_PHOTO = false;
		Constants.DELETE_ALBUM_SUCCESS = false;
		TestSupport.login();
		File f = MyAlbumSupport.phonePhoto("Camera", "a.jpg", false);
		albumId = MyAlbumSupport.album("毕业照", 14, 1, f);
		detail = MyAlbumSupport.openFirstAlbum();
	}

	/** Opens the settings from the detail, which goes to the background. */
	private AlbumMineDetailUpdateActivity openSettings() throws Exception {
		detail.get().findViewById(R.id.album_update_btn).performClick();
		AlbumMineDetailUpdateActivity u = TestSupport.next(detail.get());
		// Pausing the detail here is what makes the later detail.resume() calls act as a return
		// from the settings screen.
		detail.pause();
		return u;
	}

	@Test
	public void renameCategoryAndPrivacyAreStoredAndTheDetailShowsTheNewName() throws Exception {
		AlbumMineDetailUpdateActivity u = openSettings();
		EditText name = (EditText) u.findViewById(R.id.album_mine_update_name_edit);
		assertEquals("毕业照", name.getText().toString());
		u.findViewById(R.id.common_right_btn).performClick();
		// The toast is checked right after the click, so saving with no edits is refused at once,
		// without waiting on any reply.
		assertEquals("您未做任何修改", ShadowToast.getTextOfLatestToast());

		name.setText("毕业典礼");
		u.findViewById(R.id.wedding).performClick();
		LinearLayout row = (LinearLayout) u.findViewById(R.id.layout);
		row.getChildAt(row.getChildCount() - 1).performClick(); // the switch: private
		u.findViewById(R.id.common_right_btn).performClick();
		TestSupport.waitUntil("the settings saved", u::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());

		// Robolectric does not route the result back on its own, so the settings screen's result
		// code and result intent are delivered to the detail by hand before it resumes.
		shadowOf(detail.get()).receiveResult(u.getIntent(), Activity.RESULT_OK,
				shadowOf(u).getResultIntent());
		detail.resume();
		assertEquals("毕业典礼", ((TextView) detail.get().findViewById(R.id.common_title_txt))
				.getText().toString());
		JSONObject stored = MyAlbumSupport.stored(albumId);
		assertEquals("毕业典礼", stored.getString("name"));
		// The wedding button stores label id 1 and the private switch stores role 2, as read back
		// from the stored album.
		assertEquals(1, stored.getJSONArray("label").getJSONObject(0).getInt("id"));
		assertEquals(2, stored.getInt("role"));
	}

	@Test
	public void deletingTheAlbumClosesTheDetail() throws Exception {
		AlbumMineDetailUpdateActivity u = openSettings();
		confirmDelete(u);
		TestSupport.waitUntil("the album deleted", u::isFinishing);
		detail.resume();
		// After a successful delete the detail finishes itself on resume, and the album is gone
		// from the store, so stored returns null.
		assertTrue(detail.get().isFinishing());
		assertNull(MyAlbumSupport.stored(albumId));
	}

	@Test
	public void aFailedDeleteLeavesTheDetailOpen() throws Exception {
		AlbumMineDetailUpdateActivity u = openSettings();
		// The same delete request is sent first, so the screen's own delete then fails and shows
		// its failure toast.
		MyAlbumSupport.post("cloudalbum/delete", "\"cloudalbumIds\":[" + albumId + "]"); // elsewhere
		confirmDelete(u);
		TestSupport.waitUntil("the answer", () -> "对不起，删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(u.isFinishing());
		// The settings screen is closed by hand so the detail can resume; since this screen's
		// delete failed, the detail must stay open.
		u.finish();
		detail.resume();
		assertFalse(detail.get().isFinishing());
	}

	@Test
	public void aSaveWithoutCategoryOrWithARefusedVisibilityIsNotDone() throws Exception {
		// an album whose settings came without a category or a visibility
		final AlbumMineDetailUpdateActivity u = Robolectric.buildActivity(AlbumMineDetailUpdateActivity.class,
				new Intent().putExtra("name", "毕业照").putExtra("cloudalbumId", albumId)).setup().get();
		((EditText) u.findViewById(R.id.album_mine_update_name_edit)).setText("毕业典礼");
		// The screen was built from an intent with only a name and an id, so it has no category
		// and the save stops at the choose-category prompt, leaving no dialog showing.
		u.findViewById(R.id.common_right_btn).performClick();
		TestSupport.waitUntil("the prompt", () -> "请选择相册分类".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		u.findViewById(R.id.wedding).performClick();
		u.findViewById(R.id.common_right_btn).performClick();
		// With a category picked but no visibility, the save goes out and its refusal shows the
		// retry toast while the screen stays open.
		TestSupport.waitUntil("the answer", () -> "修改未成功，请重新修改".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(u.isFinishing());
	}

	private static void confirmDelete(AlbumMineDetailUpdateActivity u) {
		u.findViewById(R.id.album_mine_update_delete).performClick();
		// Tapping delete only opens a confirmation dialog; the delete starts when its yes button
		// is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.common_msg_dialog_yes).performClick();
	}
}
