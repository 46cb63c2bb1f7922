/*
 * Tests of a photo's comment list, opened with albumId, imageId and a "from" extra. One test
 * checks paging by 10 behind a load-more footer and that the comment bar posts a new comment which
 * then shows first. Another destroys the screen while a save is still pending. The last checks
 * that "mine" hides the bar. Comments are seeded straight through the server endpoint before the
 * screen opens.
 */
package com.ralleno.photograph.control.cloudalbum;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A photo's comments, opened from the viewer's comment button (or from "mine"). */
@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

	/**
	 * The "tag" extra is set to "comment" here, while the second test builds its intent without
	 * it.
	 */
	static CommentListActivity open(JSONObject photo, String from) throws Exception {
		Intent intent = new Intent().putExtra("tag", "comment").putExtra("albumId", photo.getInt("albumId"))
				.putExtra("imageId", photo.getInt("id")).putExtra("from", from);
		return Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
	}

	/** The comments shown, without the load-more footer. */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/**
	 * Builds a fresh row from the adapter so rows that are not laid out can be read too.
	 */
	private static String comment(ListView list, int row) {
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.comment_list_item_overview)).getText().toString();
	}

	@Test
	public void showsTenAPageAndTheBarPostsANewComment() throws Exception {
		TestSupport.login();
		JSONObject photo = CloudAlbums.photos(CloudAlbums.album("老街记忆").getInt("cloudalbumId")).getJSONObject(1);
		// Eleven comments are one more than a page, so the load-more footer is needed. The newest
		// one, number 11, is expected first.
		for (int i = 1; i <= 11; i++) {
			TestSupport.post(CloudAlbums.COMMENT, "{" + CloudAlbums.me() + ",\"albumId\":" + photo.getInt("albumId")
					+ ",\"imageId\":" + photo.getInt("id") + ",\"content\":\"第" + i + "条\"}");
		}
		CommentListActivity activity = open(photo, "friend");
		final ListView list = (ListView) activity.findViewById(R.id.common_listview);
		TestSupport.waitUntil("first page", () -> rows(list) == 10);
		assertEquals("第11条", comment(list, 0));
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_bar_layout).getVisibility());

		// totalCount comes from the server because the photo may already hold comments from data
		// or earlier tests. That is why the second page is expected to reach min(20, total) rows.
		final int total = TestSupport.post("https://api.example/website/imageComment/list", "{" + CloudAlbums.me()
				+ ",\"imageId\":" + photo.getInt("id") + ",\"start\":0,\"limit\":10}").getInt("totalCount");
		activity.findViewById(R.id.load_more_layout).performClick();
		TestSupport.waitUntil("second page", () -> rows(list) == Math.min(20, total));
		// Row 10 is the first row of the second page, which is expected to be the oldest of the
		// eleven seeded comments.
		assertEquals("第1条", comment(list, 10));

		EditText edit = (EditText) activity.findViewById(R.id.comment_bar_edit);
		edit.setText("光线真好");
		activity.findViewById(R.id.comment_bar_btn).performClick();
		// After posting, the list reloads from the first page: the new comment is on top, the edit
		// box is cleared, and the list is back to 10 rows with the footer.
		TestSupport.waitUntil("new comment on top", () -> "光线真好".equals(comment(list, 0)));
		assertEquals("", edit.getText().toString());
		assertEquals(10, rows(list));
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void leavingWhileACommentIsSavedDropsTheAnswer() throws Exception {
		TestSupport.login();
		JSONObject photo = CloudAlbums.photos(CloudAlbums.album("老街记忆").getInt("cloudalbumId")).getJSONObject(0);
		TestSupport.post(CloudAlbums.COMMENT, "{" + CloudAlbums.me() + ",\"albumId\":" + photo.getInt("albumId")
				+ ",\"imageId\":" + photo.getInt("id") + ",\"content\":\"好看\"}");
		ActivityController<CommentListActivity> c = Robolectric.buildActivity(CommentListActivity.class,
				new Intent().putExtra("albumId", photo.getInt("albumId")).putExtra("imageId", photo.getInt("id"))
						.putExtra("from", "friend")).setup();
		final ListView list = (ListView) c.get().findViewById(R.id.common_listview);
		TestSupport.waitUntil("the comments", () -> rows(list) > 0);
		((EditText) c.get().findViewById(R.id.comment_bar_edit)).setText("再见");
		c.get().findViewById(R.id.comment_bar_btn).performClick();
		// The screen is torn down right after the click, while the save is still pending.
		c.pause().stop().destroy();
		// Gives the pending answer a second to arrive. The test passes as long as handling it
		// after destroy throws nothing.
		TestSupport.settle(1000);
	}

	@Test
	public void fromMineHidesTheBar() throws Exception {
		TestSupport.login();
		JSONObject photo = CloudAlbums.photos(CloudAlbums.album("老街记忆").getInt("cloudalbumId")).getJSONObject(0);
		final CommentListActivity activity = open(photo, "mine");
		// Waits because the bar may be hidden only once loading is done, not at creation.
		TestSupport.waitUntil("bar hidden",
				() -> activity.findViewById(R.id.comment_bar_layout).getVisibility() == View.GONE);
	}
}
