/*
 * Opens promotion 2's row in the list, taps its second thumbnail and checks the extras passed to
 * the gallery screen: position, the promotion's images string and oldImage. It then checks that
 * the pager starts on that image with a matching index label, waits for every page's image to
 * load, and swipes to the next one.
 */
package com.ralleno.photograph.control.campaign;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LargeImageActivityTest {

	@Before
	public void setUp() throws Exception {
		Campaigns.reset();
		TestSupport.login();
	}

	@Test
	public void tappedImageOpensTheGalleryThereAndASwipeMovesOn() throws Exception {
		CampaignListActivity list = Campaigns.openList().get();
		ListView rows = Campaigns.list(list);
		View row = Campaigns.row(rows, Campaigns.position(2));
		GridView grid = (GridView) row.findViewById(R.id.campaign_listview_gridview);
		// Promotion 2 is expected to have three images, so the grid must lay out three thumbnails.
		TestSupport.waitUntil("the thumbnails", () -> grid.getChildCount() == 3);
		// Position 1 is the second thumbnail, which is why the pager starts on item 1 and the
		// label reads "2/3" (position + 1 over the count).
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		final LargeImageActivity a = Campaigns.next(list, LargeImageActivity.class).get();
		Intent in = a.getIntent();
		assertEquals(1, in.getIntExtra("position", -1));
		assertEquals(Campaigns.promotion(2).getString("images"), in.getStringExtra("images"));
		assertEquals(1, in.getIntExtra("oldImage", 0));

		final ViewPager pager = (ViewPager) a.findViewById(R.id.large_image_pager);
		final TextView index = (TextView) a.findViewById(R.id.large_image_index);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", index.getText().toString());
		// Done only when all three pages exist and each ImageView holds a drawable.
		TestSupport.waitUntil("the image loaded", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (((ImageView) pager.getChildAt(i)).getDrawable() == null) {
					return false;
				}
			}
			return pager.getChildCount() == 3;
		});

		int w = pager.getWidth();
		// A drag from 90% to 10% of the width, right to left, moves the pager forward from item 1
		// to item 2, and the label becomes "3/3".
		Campaigns.drag(pager, w * 0.9f, 200, w * 0.1f, 200);
		TestSupport.waitUntil("the next image", () -> pager.getCurrentItem() == 2);
		assertEquals("3/3", index.getText().toString());
	}
}
