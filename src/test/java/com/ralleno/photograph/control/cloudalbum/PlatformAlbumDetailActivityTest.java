/*
 * Tests of an album's photo screen, opened by name and id. It starts as a list and a button
 * switches to a grid; a grid tap starts the photo viewer with the tapped position. An album with
 * no photos shows the empty view and hides the list.
 */
package com.ralleno.photograph.control.cloudalbum;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** An album's photos, opened from a cover in the gallery (extras name and id). */
@RunWith(RobolectricTestRunner.class)
public class PlatformAlbumDetailActivityTest {

	@Test
	public void showsThePhotosAsAListOrAsAGrid() throws Exception {
		TestSupport.login();
		PlatformAlbumDetailActivity activity = CloudAlbums.openAlbum("海边婚纱");
		final ListView list = (ListView) activity.findViewById(R.id.album_detail_list);
		final GridView grid = (GridView) activity.findViewById(R.id.album_detail_grid);
		// List mode is the default: the list holds the album's three photos and the grid is
		// hidden.
		TestSupport.waitUntil("list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("海边婚纱", ((TextView) activity.findViewById(R.id.common_title_txt)).getText().toString());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());

		// The toggle swaps which view is visible and fills the grid with the same three photos.
		activity.findViewById(R.id.platform_album_show_of_list).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imagelarge).getVisibility());

		// Gives the grid time to lay out its children before getChildAt(2) is read.
		TestSupport.settle(300);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent photo = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonFriendInfoPicActivity.class.getName(), photo.getComponent().getClassName());
		// The viewer is told the tapped position, here the third photo.
		assertEquals(2, photo.getIntExtra("position", -1));
	}

	@Test
	public void anEmptyAlbumShowsItsNoneView() throws Exception {
		TestSupport.login();
		final PlatformAlbumDetailActivity activity = CloudAlbums.openAlbum("待上传相册");
		// The empty view appears only after the empty answer arrives, so this waits for it before
		// checking that the list is hidden.
		TestSupport.waitUntil("none view",
				() -> activity.findViewById(R.id.common_image_none_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.album_detail_list).getVisibility());
	}
}
