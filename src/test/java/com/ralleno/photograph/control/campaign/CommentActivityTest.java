/*
 * End-to-end tests of a promotion's comment screen. The first opens promotion 3 from the list,
 * pages its comments, sends one through the UI and checks the server's stored copy and the detail
 * screen's refresh. The second checks that blank input is refused on the device and that a comment
 * the server refuses neither finishes the screen nor gets stored. Each test starts from reset
 * flags and a fresh login.
 */
package com.ralleno.photograph.control.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	@Before
	public void setUp() throws Exception {
		Campaigns.reset();
		TestSupport.login();
	}

	/**
	 * Builds a fresh row from the adapter instead of reading an on-screen child, so positions that
	 * are not laid out can be read too.
	 */
	private static String description(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list)
				.findViewById(R.id.campagin_detail_listview_description)).getText().toString();
	}

	@Test
	public void commentIsStoredAndShownFirstInTheDetailAfterPaging() throws Exception {
		// Eleven comments are more than one page of 10, so the detail screen has a second page to
		// load when pulled up.
		for (int i = 0; i < 11; i++) {
			Campaigns.comment(3, "旧评论" + i);
		}
		CampaignListActivity listScreen = Campaigns.openList().get();
		ListView rows = Campaigns.list(listScreen);
		int pos = Campaigns.position(3);
		rows.performItemClick(Campaigns.row(rows, pos), pos, pos);
		ActivityController<CampaignDetailActivity> detail = Campaigns.next(listScreen,
				CampaignDetailActivity.class);
		final ListView list = (ListView) detail.get().findViewById(R.id.campagin_detail_listview);
		TestSupport.waitUntil("the comments", () -> list.getAdapter() != null);
		Campaigns.pullUp((PullToRefreshScrollView) detail.get()
				.findViewById(R.id.campaign_detail_scrollview));
		// More than 10 items means the pull-up appended the second page.
		TestSupport.waitUntil("the next page", () -> list.getAdapter().getCount() > 10);

		detail.get().findViewById(R.id.campagin_detail_comment_layout).performClick();
		// Pausing the detail screen stands for it going to the background while the comment screen
		// is on top, so that resume() later can trigger its refresh.
		detail.pause();
		final ActivityController<CommentActivity> send = Campaigns.next(detail.get(),
				CommentActivity.class);
		((EditText) send.get().findViewById(R.id.comment_send_edittext)).setText(" 价格很实在 ");
		// The text was typed with spaces around it, and the stored content is expected to be
		// trimmed.
		send.get().findViewById(R.id.comment_send_btn).performClick();
		TestSupport.waitUntil("the comment sent", () -> send.get().isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Asks for one comment from start 0. The assertions expect the comment just sent to be
		// that first record.
		JSONObject stored = Campaigns.comments(3, 0, 1);
		JSONObject mine = stored.getJSONArray("records").getJSONObject(0);
		assertEquals("价格很实在", mine.getString("content"));
		// The comment's name is expected to match the phone number that login saved in the
		// preferences.
		assertEquals(RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE)
				.getString("phoneNumber", ""), mine.getString("name"));

		// After resume the detail reloads from the first page: the new comment comes first, the
		// list shrinks back to one page of 10, and the count label shows the server's totalCount.
		detail.resume();
		TestSupport.waitUntil("the comment shown", () -> description(list, 0).equals("价格很实在"));
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("" + stored.getInt("totalCount"), ((TextView) detail.get()
				.findViewById(R.id.campaign_detail_comment_num)).getText().toString());
	}

	@Test
	public void blankOrRejectedCommentIsNotReportedAsSent() throws Exception {
		// The count is read before the token is broken, so this request still carries valid
		// credentials.
		int before = Campaigns.comments(1, 0, 1).getInt("totalCount");
		// the login has expired on the server: it rejects the comment
		RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE).edit()
				.putString("secrettoken", "expired").commit();
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
						.putExtra("activityId", 1)).setup().get();
		EditText edit = (EditText) a.findViewById(R.id.comment_send_edittext);
		// Whitespace-only text is refused on the device with a toast, and no request is needed for
		// that.
		edit.setText("   ");
		a.findViewById(R.id.comment_send_btn).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		edit.setText("想报名");
		a.findViewById(R.id.comment_send_btn).performClick();
		TestSupport.waitUntil("the answer", () -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
		// Waits a further 300 ms so that a late finish() or toast would show before the checks
		// below.
		TestSupport.settle(300);
		assertFalse(a.isFinishing());
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
		// An unchanged totalCount shows that the server did not store the refused comment.
		assertEquals(before, Campaigns.comments(1, 0, 1).getInt("totalCount"));
	}
}
