/*
 * Tests my albums grouped by date. Two stored albums must show as one day group. The switch button
 * cycles through day, month and year groups, with the grid going from 3 to 4 to 5 columns and back
 * to 3. Leaving right after a switch must not fail, and a user with no albums sees the empty view.
 * grid() reads the first list row's grid, so every check is on the first group.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.widgets.AbGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My albums by date (AlbumMyActivity, opened from the personal centre with no extras). */
@RunWith(RobolectricTestRunner.class)
public class AlbumMyActivityTest {

	@Before
	public void setUp() {
		Constants.REFRESHING_ALBUM = false;
	}

	@Test
	public void albumsAreGroupedByDayAndTheSwitchRegroupsByMonthAndYear() throws Exception {
		TestSupport.login();
		MyAlbumSupport.album("春游", 13, 1);
		MyAlbumSupport.album("婚礼", 1, 2);
		// the stand-in stamps albums with today: "<day>|yyyy-MM|dd"
		String[] time = MyAlbumSupport.groups().getJSONObject(0).getString("time").split("\\|");
		final AlbumMyActivity a = Robolectric.buildActivity(AlbumMyActivity.class).setup().get();
		final View root = a.getWindow().getDecorView();
		final ListView list = (ListView) a.findViewById(R.id.common_listview);

		TestSupport.waitUntil("the day group", () -> TestSupport.texts(root).contains("(2套)"));
		assertTrue(TestSupport.texts(root).contains(time[1] + "月" + time[2] + "日"));
		assertEquals(3, grid(list).getNumColumns());
		assertEquals(2, grid(list).getAdapter().getCount());
		// Once albums load, the empty view stub stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.stub).getVisibility());

		a.findViewById(R.id.switchover).performClick();
		TestSupport.waitUntil("the month group", () -> TestSupport.texts(root).contains(time[1]));
		assertEquals(4, grid(list).getNumColumns());
		a.findViewById(R.id.switchover).performClick();
		final String year = time[1].substring(0, 4);
		TestSupport.waitUntil("the year group", () -> TestSupport.texts(root).contains(year));
		assertEquals(5, grid(list).getNumColumns());
		// Both albums still fall in the one year group, so its grid holds 2.
		assertEquals(2, grid(list).getAdapter().getCount());
		a.findViewById(R.id.switchover).performClick();
		TestSupport.waitUntil("the day group again", () -> grid(list).getNumColumns() == 3);
	}

	@Test
	public void leavingRightAfterTheSwitchIsQuiet() throws Exception {
		TestSupport.login();
		MyAlbumSupport.album("春游", 13, 1);
		ActivityController<AlbumMyActivity> c = Robolectric.buildActivity(AlbumMyActivity.class).setup();
		final View root = c.get().getWindow().getDecorView();
		TestSupport.waitUntil("the day group", () -> TestSupport.texts(root).contains("(1套)"));
		c.get().findViewById(R.id.switchover).performClick();
		// The activity is torn down while the regroup may still be running, and then time is given
		// for anything it posts late to run without failing the test.
		c.pause().stop().destroy();
		TestSupport.settle(300);
	}

	@Test
	public void noAlbumsShowsTheEmptyView() throws Exception {
		TestSupport.login();
		AlbumMyActivity a = Robolectric.buildActivity(AlbumMyActivity.class).setup().get();
		// Loading is over when the latest dialog exists and is no longer showing; an empty result
		// must show no toast at all.
		TestSupport.waitUntil("the load", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && !d.isShowing();
		});
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.stub).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.content_layout).getVisibility());
	}

	private static AbGridView grid(ListView list) {
		// Only the first list row's grid is read, which holds the first group's albums.
		return (AbGridView) list.getChildAt(0).findViewById(R.id.album_mine_time_grid);
	}
}
