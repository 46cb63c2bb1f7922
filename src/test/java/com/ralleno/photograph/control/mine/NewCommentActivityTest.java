/*
 * Tests the screens listing who commented on and who liked the user's photos, and the red dot on
 * the function hub that marks new comments. commentedOwner sets up two users around one public
 * photo and ends with the owner's credentials back in preferences, so every screen opened
 * afterwards runs as the owner. open chooses the list through the commentType extra: 5 for
 * comments and 7 for likes, as the asserted titles show. The last test destroys the screen while
 * its first request is in flight and passes if nothing throws.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.FunctionEntranceActivity;
import com.ralleno.photograph.control.cloudalbum.CloudAlbums;
import com.ralleno.photograph.xmpp.ChatDetailImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** Who commented on me, who liked me (opened from the personal centre), and the hub's red dot. */
@RunWith(RobolectricTestRunner.class)
public class NewCommentActivityTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE);
	}

	/** A user with a public photo that a second user has commented on (and liked); logged in as the first. */
	private static String[] commentedOwner(String comment, boolean like) throws Exception {
		TestSupport.login();
		// CloudAlbums.me() gives the current userId and secrettoken as a JSON fragment; it is kept
		// so the owner can be restored after the second login.
		String owner = CloudAlbums.me();
		JSONObject photo = CloudAlbums.newPublicAlbum("我的相册", 14);
		// The second login switches the preferences to another user, who then comments on the
		// owner's photo.
		TestSupport.login();
		String other = prefs().getString("phoneNumber", "");
		// Both the comment and the like name the photo by its album id and image id.
		String on = ",\"albumId\":" + photo.getInt("albumId") + ",\"imageId\":" + photo.getInt("id");
		TestSupport.post(CloudAlbums.COMMENT, "{" + CloudAlbums.me() + on + ",\"content\":\"" + comment + "\"}");
		if (like) {
			TestSupport.post(CloudAlbums.AGREE, "{" + CloudAlbums.me() + on + "}");
		}
		JSONObject me = new JSONObject("{" + owner + "}");
		// Only userId and secrettoken are put back; phoneNumber keeps the commenter's value.
		prefs().edit().putInt("userId", me.getInt("userId")).putString("secrettoken", me.getString("secrettoken"))
				.commit();
		// Returns the commenter's phone number, shown as the row's username, and the photo's image
		// name, which is passed on when a row is tapped.
		return new String[] { other, photo.getString("image") };
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static NewCommentActivity open(int type) {
		return Robolectric.buildActivity(NewCommentActivity.class,
				new Intent().putExtra("commentType", type)).setup().get();
	}

	@Test
	public void listsWhoCommentedAndWhoLikedAndARowOpensThePhoto() throws Exception {
		String[] by = commentedOwner("拍得真好", true);
		NewCommentActivity comments = open(5);
		final ListView list = (ListView) comments.findViewById(R.id.mine_collect_listview);
		// The list fills from a background request, so it is polled until the single comment row
		// is drawn.
		TestSupport.waitUntil("comment row", () -> list.getChildCount() == 1);
		assertEquals("谁评论了我", ((TextView) comments.findViewById(R.id.title)).getText().toString());
		View row = list.getChildAt(0);
		assertEquals(by[0], text(row, R.id.campagin_detail_listview_username));
		// Only the shape of the date and time is checked, since their values depend on when the
		// comment was posted.
		assertTrue(text(row, R.id.campagin_detail_listview_date).matches("\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(text(row, R.id.campagin_detail_listview_time).matches("\\d{2}:\\d{2}:\\d{2}"));
		assertEquals("拍得真好", text(row, R.id.campagin_detail_listview_description));

		// performItemClick goes through the list's item click listener, as a finger tap does.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent image = Shadows.shadowOf(comments).getNextStartedActivity();
		assertEquals(ChatDetailImageActivity.class.getName(), image.getComponent().getClassName());
		// images carries the photo's image name, and position 0 selects it.
		assertEquals(by[1], image.getStringExtra("images"));
		assertEquals(0, image.getIntExtra("position", -1));
		assertEquals(1, image.getIntExtra("oldImage", -1));

		// A like row exists only because commentedOwner was called with like set to true.
		NewCommentActivity likes = open(7);
		final ListView likeList = (ListView) likes.findViewById(R.id.mine_collect_listview);
		TestSupport.waitUntil("like row", () -> likeList.getChildCount() == 1);
		assertEquals("谁赞了我", ((TextView) likes.findViewById(R.id.title)).getText().toString());
		assertEquals(by[0], text(likeList.getChildAt(0), R.id.campagin_detail_listview_username));
	}

	@Test
	public void hubShowsTheDotUntilTheCommentsAreListed() throws Exception {
		commentedOwner("什么时候拍的", false);
		ActivityController<FunctionEntranceActivity> hub = Robolectric.buildActivity(FunctionEntranceActivity.class)
				.setup();
		final View dot = hub.get().findViewById(R.id.noticepoint);
		// The dot appears once the hub's request finds the unread comment.
		TestSupport.waitUntil("dot", () -> dot.getVisibility() == View.VISIBLE);

		// The hub is paused, so resuming it later matches the user coming back from the list.
		hub.pause();
		final ListView list = (ListView) open(5).findViewById(R.id.mine_collect_listview);
		// Waiting for the row ensures the comment list has loaded before the hub resumes.
		TestSupport.waitUntil("comment row", () -> list.getChildCount() == 1);
		hub.resume();
		// After the resume the hub checks again, and the dot must go.
		TestSupport.waitUntil("no dot", () -> dot.getVisibility() == View.GONE);
		TestSupport.chatLoggedIn();
	}

	@Test
	public void leavingWhileTheFirstPageLoadsIsQuiet() throws Exception {
		TestSupport.login();
		ActivityController<NewCommentActivity> c = Robolectric.buildActivity(NewCommentActivity.class,
				new Intent().putExtra("commentType", 5)).create();
		Thread.sleep(1000); // the page arrives, but is not handled yet
		// Destroying before the reply is handled leaves that reply to arrive at a torn-down
		// screen.
		c.destroy();
		// settle lets the pending reply run inside this test, so any exception it raises fails
		// here.
		TestSupport.settle(300);
	}
}
