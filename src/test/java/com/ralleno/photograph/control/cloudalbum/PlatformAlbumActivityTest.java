/*
 * Tests of the platform album gallery, a two-column XListView paged by 15 whose last adapter item
 * is a footer. Helpers read the cell texts back in adapter order and compare them with the
 * server's list in the same sort order. The tests cover paging until the footer reports nothing
 * left, opening an album from its cover, re-sorting by likes through a popup, and a label tab that
 * also lists a user's own public albums.
 */
package com.ralleno.photograph.control.cloudalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.widgets.pla.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The platform album gallery as the hub's cloud-album tile opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlatformAlbumActivityTest {

	/** The cells' texts with this id, in the adapter's order (the cells alternate between the two columns). */
	private static List<String> cells(XListView list, int id) {
		// Each XListView row holds a left and a right column. The cells are rebuilt by alternating
		// between them: i even reads left[i/2], i odd reads right[i/2]. For left [A, C, E] and
		// right [B, D] this gives A, B, C, D, E. It works while the left column holds as many
		// cells as the right or one more, and gives an empty list before layout.
		List<String> out = new ArrayList<String>();
		if (list.getChildCount() == 0 || !(list.getChildAt(0) instanceof ViewGroup)) {
			return out;
		}
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		List<String> left = CloudAlbums.texts(row.getChildAt(0), id);
		List<String> right = CloudAlbums.texts(row.getChildAt(1), id);
		for (int i = 0; i < left.size() + right.size(); i++) {
			out.add((i % 2 == 0 ? left : right).get(i / 2));
		}
		return out;
	}

	private static TextView footer(XListView list) {
		ListAdapter a = list.getAdapter();
		// The footer is the adapter's last item, and its view is a TextView whose text shows
		// whether more albums can be loaded.
		return (TextView) a.getView(a.getCount() - 1, null, list);
	}

	private static List<String> names(JSONArray records, int max) throws Exception {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < records.length() && i < max; i++) {
			out.add(records.getJSONObject(i).getString("name"));
		}
		return out;
	}

	@Test
	public void showsFifteenAtATimeUntilNoneLeftAndOpensAnAlbum() throws Exception {
		TestSupport.login();
		PlatformAlbumActivity activity = Robolectric.buildActivity(PlatformAlbumActivity.class).setup().get();
		final XListView list = (XListView) activity.findViewById(R.id.list);
		final JSONArray all = CloudAlbums.albums(3);
		// The first page must match the first 15 albums of the server's type 3 order exactly.
		TestSupport.waitUntil("first page", () -> cells(list, R.id.platform_listview_name).equals(names(all, 15)));

		// Each footer click must add exactly the next 15 names, or all that remain. The footer
		// keeps offering more after every page.
		while (cells(list, R.id.platform_listview_name).size() < all.length()) {
			final int before = cells(list, R.id.platform_listview_name).size();
			footer(list).performClick();
			TestSupport.waitUntil("next page", () -> cells(list, R.id.platform_listview_name)
					.equals(names(all, before + 15)));
			assertEquals("查看更多", footer(list).getText().toString());
		}
		// One more click once everything is shown makes the footer report that none are left,
		// without adding any cells.
		footer(list).performClick();
		TestSupport.waitUntil("none left", () -> footer(list).getText().toString().equals("没有更多了"));
		assertEquals(all.length(), cells(list, R.id.platform_listview_name).size());

		ViewGroup row = (ViewGroup) list.getChildAt(0);
		((ViewGroup) row.getChildAt(0)).getChildAt(0).findViewById(R.id.platform_listview_cover).performClick();
		Intent open = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(PlatformAlbumDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(all.getJSONObject(0).getString("name"), open.getStringExtra("name"));
		assertEquals(all.getJSONObject(0).getInt("cloudalbumId"), open.getIntExtra("id", -1));
	}

	@Test
	public void sortPopupOrdersByLikes() throws Exception {
		TestSupport.login();
		JSONObject liked = CloudAlbums.album("春日骑行");
		int imageId = CloudAlbums.photos(liked.getInt("cloudalbumId")).getJSONObject(0).getInt("id");
		// Liking a photo of this album gives it at least one like, so it should rank within the
		// first 15 when sorted by likes.
		TestSupport.post(CloudAlbums.AGREE, "{" + CloudAlbums.me() + ",\"albumId\":"
				+ liked.getInt("cloudalbumId") + ",\"imageId\":" + imageId + "}");
		PlatformAlbumActivity activity = Robolectric.buildActivity(PlatformAlbumActivity.class).setup().get();
		final XListView list = (XListView) activity.findViewById(R.id.list);
		TestSupport.waitUntil("first page", () -> cells(list, R.id.platform_listview_name).size() == 15);

		activity.findViewById(R.id.platform_album_sort_btn).performClick();
		// The sort button shows a PopupWindow, which the shadow of the application tracks as the
		// latest one.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.platform_album_popup_agree_layout).performClick();
		// Choosing the likes order closes the popup straight away, before any reload.
		assertTrue(!popup.isShowing());

		// The expected order is type 1 from the server, fetched after the like so the count
		// includes it.
		final JSONArray byLikes = CloudAlbums.albums(1);
		TestSupport.waitUntil("most liked first", () -> cells(list, R.id.platform_listview_name)
				.equals(names(byLikes, 15)));
		List<String> agrees = cells(list, R.id.platform_listview_agree);
		for (int i = 1; i < agrees.size(); i++) {
			// Like counts must never rise from one cell to the next.
			assertTrue(agrees.toString(), Integer.parseInt(agrees.get(i - 1)) >= Integer.parseInt(agrees.get(i)));
		}
		assertTrue(cells(list, R.id.platform_listview_name).contains("春日骑行"));
	}

	@Test
	public void labelTabListsThatLabelsAlbumsUsersPublicOnesToo() throws Exception {
		TestSupport.login();
		// The phone part makes the album name unique for each run, so the check below finds this
		// album.
		String mine = "广告" + TestSupport.newPhone();
		CloudAlbums.newPublicAlbum(mine, 12);
		PlatformAlbumActivity activity = Robolectric.buildActivity(PlatformAlbumActivity.class).setup().get();
		final XListView list = (XListView) activity.findViewById(R.id.list);
		TestSupport.waitUntil("first page", () -> cells(list, R.id.platform_listview_name).size() == 15);

		View tab = activity.findViewById(R.id.platform_listview_ad);
		tab.performClick();
		assertTrue(tab.isSelected());
		final JSONArray ads = TestSupport.post(CloudAlbums.LABEL_LIST, "{" + CloudAlbums.me()
				+ ",\"labelid\":12,\"start\":0,\"limit\":15}").getJSONArray("records");
		TestSupport.waitUntil("ad albums", () -> cells(list, R.id.platform_listview_name).equals(names(ads, 15)));
		// The album just made is expected first in the label's list.
		assertEquals(mine, cells(list, R.id.platform_listview_name).get(0));
		assertTrue(cells(list, R.id.platform_listview_name).contains("店铺开业"));
	}
}
