/*
 * Robolectric tests of CampaignDetailActivity as CampaignListActivity opens it. They check the
 * extras it receives, the fields it shows, the comment list paged ten at a time with pull-up
 * loading, liking and unliking with the list reloading on return, and the share panel's cancel and
 * error paths. Each test starts with Campaigns.reset() and a fresh login. Expected values come
 * from Campaigns.promotion and Campaigns.comments, not from fixed text. open() is the shared path:
 * it taps a row or its comment button, builds the started activity and waits for the comment
 * adapter.
 */
package com.ralleno.photograph.control.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CampaignDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		// Reset comes before login, so every test starts from the same campaign data with a new
		// user.
		Campaigns.reset();
		TestSupport.login();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView comments(CampaignDetailActivity a) {
		return (ListView) a.findViewById(R.id.campagin_detail_listview);
	}

	/** The detail as the list opens it: by the row, or by the row's comment button. */
	private static CampaignDetailActivity open(CampaignListActivity list, int id, boolean byComment)
			throws Exception {
		// The row is found from the promotion's position, so both branches open the same
		// promotion.
		View row = Campaigns.row(Campaigns.list(list), Campaigns.position(id));
		if (byComment) {
			row.findViewById(R.id.campaign_listview_comment_layout).performClick();
		} else {
			ListView lv = Campaigns.list(list);
			int pos = Campaigns.position(id);
			// The item id comes from the adapter, as it would in a real tap.
			lv.performItemClick(row, pos, lv.getAdapter().getItemId(pos));
		}
		// This builds the activity the list started last.
		final CampaignDetailActivity a = TestSupport.next(list);
		// The comment adapter exists only once the comments have loaded, so the field checks wait
		// on it.
		TestSupport.waitUntil("the comments", () -> comments(a).getAdapter() != null);
		return a;
	}

	@Test
	public void rowOpensTheDetailWithCommentsTenAPageAndPullUpLoadsTheNext() throws Exception {
		// Twelve comments are more than one page of ten, so a second page exists.
		for (int i = 0; i < 12; i++) {
			Campaigns.comment(2, "第" + i + "条评论");
		}
		JSONObject p = Campaigns.promotion(2);
		// The total is read after the twelve are added, so it includes them.
		int total = Campaigns.comments(2, 0, 1).getInt("totalCount");
		final CampaignDetailActivity a = open(Campaigns.openList().get(), 2, false);
		Intent in = a.getIntent();
		assertEquals(2, in.getIntExtra("activityId", 0));
		assertEquals(p.getString("company"), in.getStringExtra("company"));
		assertEquals(p.getString("name"), text(a, R.id.campaign_detail_title));
		assertEquals(p.getString("createTime"), text(a, R.id.campaign_detail_time));
		assertEquals(p.getString("content"), text(a, R.id.campaign_detail_content));
		assertEquals(p.getString("company"), text(a, R.id.campaign_listview_author));
		// The like count is shown as a plain number.
		assertEquals("" + p.getInt("agreenNum"), text(a, R.id.campaign_detail_agree_num));
		assertEquals("" + total, text(a, R.id.campaign_detail_comment_num));
		// Promotion 2 must show three images in the grid.
		assertEquals(3, ((GridView) a.findViewById(R.id.campagin_detail_gridview))
				.getAdapter().getCount());

		final ListView list = comments(a);
		// Only the first page of ten is shown, even though there are at least twelve comments.
		assertEquals(10, list.getAdapter().getCount());
		// Settling lets the list lay out its children before getChildAt reads the first one.
		TestSupport.settle(300);
		// Newest first: the top row is the last comment added, written by this test's user, so it
		// shows the phone number that login saved.
		View first = list.getChildAt(0);
		String phone = RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE)
				.getString("phoneNumber", "");
		assertEquals(phone, ((TextView) first.findViewById(R.id.campagin_detail_listview_username))
				.getText().toString());
		assertEquals("第11条评论", ((TextView) first
				.findViewById(R.id.campagin_detail_listview_description)).getText().toString());
		String created = Campaigns.comments(2, 0, 1).getJSONArray("records").getJSONObject(0)
				.getString("createTime");
		// The creation time is split on its space: for "D T", the date view shows D and the time
		// view shows T.
		assertEquals(created.split(" ")[0], ((TextView) first
				.findViewById(R.id.campagin_detail_listview_date)).getText().toString());
		assertEquals(created.split(" ")[1], ((TextView) first
				.findViewById(R.id.campagin_detail_listview_time)).getText().toString());

		Campaigns.pullUp((PullToRefreshScrollView) a.findViewById(R.id.campaign_detail_scrollview));
		TestSupport.waitUntil("the next page",
				() -> list.getAdapter().getCount() == Math.min(20, total));
		// Index 10 is the first row of the second page. Counting from the newest, that is the
		// eleventh comment, the second one added.
		assertEquals("第1条评论", ((TextView) list.getAdapter().getView(10, null, list)
				.findViewById(R.id.campagin_detail_listview_description)).getText().toString());
	}

	@Test
	public void commentButtonOpensTheDetailWithItsExtras() throws Exception {
		JSONObject p = Campaigns.promotion(1);
		CampaignDetailActivity a = open(Campaigns.openList().get(), 1, true);
		Intent in = a.getIntent();
		assertEquals(1, in.getIntExtra("activityId", 0));
		// The images extra carries the promotion's raw images string unchanged.
		assertEquals(p.getString("images"), in.getStringExtra("images"));
		assertEquals(p.getString("name"), text(a, R.id.campaign_detail_title));
		assertEquals(p.getString("content"), text(a, R.id.campaign_detail_content));
		assertEquals(p.getString("company"), text(a, R.id.campaign_listview_author));
		// Promotion 1 must show its single image view.
		assertTrue(a.findViewById(R.id.campaign_detail_imageview).isShown());
		assertEquals("" + Campaigns.comments(1, 0, 1).getInt("totalCount"),
				text(a, R.id.campaign_detail_comment_num));
	}

	@Test
	public void likeInTheDetailIsStoredAndTheListReloadsOnReturn() throws Exception {
		int before = Campaigns.promotion(1).getInt("agreenNum");
		ActivityController<CampaignListActivity> list = Campaigns.openList();
		CampaignDetailActivity a = open(list.get(), 1, false);
		// The list is paused as if the detail covered it, so the later resume can trigger the
		// reload.
		list.pause();
		a.findViewById(R.id.campagin_detail_zan_layout).performClick();
		// The count and icon change at once, before the backend confirms the like.
		assertEquals("" + (before + 1), text(a, R.id.campaign_detail_agree_num));
		assertEquals(R.drawable.album_icon_agree_press,
				Campaigns.drawable((ImageView) a.findViewById(R.id.campagin_detail_zan_image)));
		assertEquals("赞+1", ShadowToast.getTextOfLatestToast());
		// Only after this wait has the backend stored the like.
		TestSupport.waitUntil("the like stored", () -> Campaigns.promotion(1).getInt("isAgreen") == 1);

		a.finish();
		// The resume must reload the row. The wait ends once the row shows the new count.
		list.resume();
		TestSupport.waitUntil("the reloaded row", () -> ((TextView) Campaigns.row(
				Campaigns.list(list.get()), Campaigns.position(1))
				.findViewById(R.id.campaign_listview_agree)).getText().toString()
				.equals("" + (before + 1)));
		View shown = Campaigns.row(Campaigns.list(list.get()), Campaigns.position(1));
		assertEquals(R.drawable.album_icon_agree_press,
				Campaigns.drawable((ImageView) shown.findViewById(R.id.campaign_listview_agree_image)));

		// A second visit opens with the like set, so this click withdraws it and the count drops
		// back to the start.
		CampaignDetailActivity again = open(list.get(), 1, false);
		again.findViewById(R.id.campagin_detail_zan_layout).performClick();
		assertEquals("" + before, text(again, R.id.campaign_detail_agree_num));
		assertEquals("取消赞", ShadowToast.getTextOfLatestToast());
		TestSupport.waitUntil("the like withdrawn", () -> Campaigns.promotion(1).getInt("isAgreen") == 0);
	}

	@Test
	public void shareFromTheDetailReportsCancelAndError() throws Exception {
		CampaignDetailActivity a = open(Campaigns.openList().get(), 3, false);
		// The share button opens an AlertDialog. Its negative button cancels the share.
		a.findViewById(R.id.campagin_detail_share_layout).performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		panel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancel and error are told apart only by the number given to Campaigns.receives.
		assertTrue(Campaigns.receives(a, 19));
		// Settling lets the cancel finish before the second share starts.
		TestSupport.settle(100);

		// no messaging app on the device
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		a.findViewById(R.id.campagin_detail_share_layout).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(Campaigns.receives(a, 20));
	}
}
