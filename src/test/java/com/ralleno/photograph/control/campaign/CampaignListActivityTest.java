/*
 * Robolectric tests of CampaignListActivity. They check that each promotion's row shows its
 * fields, that an empty answer shows the none view, that liking and unliking are stored and shown
 * again after a reload, that a reused row keeps nothing from the row before it, and that sharing
 * sends the promotion's text. Every test starts with Campaigns.reset() and a fresh login. Expected
 * values come from Campaigns.promotions and Campaigns.promotion, so they track the data the screen
 * loads.
 */
package com.ralleno.photograph.control.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.model.CampaignListItemData;
import com.ralleno.photograph.control.model.MyGridImageData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CampaignListActivityTest {

	@Before
	public void setUp() throws Exception {
		Campaigns.reset();
		TestSupport.login();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEachPromotionWithItsFields() throws Exception {
		// openList() hands back a controller, and get() takes its activity.
		CampaignListActivity a = Campaigns.openList().get();
		JSONArray all = Campaigns.promotions();
		ListView list = Campaigns.list(a);
		// There is one row per promotion, and the none view stays gone.
		assertEquals(all.length(), list.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.common_none_btn).getVisibility());
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			View row = Campaigns.row(list, i);
			assertEquals(p.getString("name"), text(row, R.id.campaign_listview_title));
			assertEquals(p.getString("createTime"), text(row, R.id.campaign_listview_time));
			assertEquals(p.getString("content"), text(row, R.id.campaign_listview_content));
			assertEquals(p.getString("company"), text(row, R.id.campaign_listview_author));
			int share = p.getInt("shareNum");
			// A zero count shows the label word instead of 0: a shareNum of 0 shows 分享, and 3
			// shows "3".
			assertEquals(share == 0 ? "分享" : "" + share, text(row, R.id.campaign_listview_share));
			int comments = p.getInt("commentNum");
			assertEquals(comments == 0 ? "评论" : "" + comments,
					text(row, R.id.campaign_listview_comment));
			int likes = p.getInt("agreenNum");
			assertEquals(likes == 0 ? "赞" : "" + likes, text(row, R.id.campaign_listview_agree));
			// split() takes a regex, so the bar is escaped. "a.png|b.png" gives two images, so the
			// grid shows with two cells. Exactly one image shows the single image view instead.
			String[] images = p.getString("images").split("\\|");
			GridView grid = (GridView) row.findViewById(R.id.campaign_listview_gridview);
			View single = row.findViewById(R.id.campaign_listview_imageview);
			assertEquals(images.length > 1, grid.isShown());
			assertEquals(images.length == 1, single.isShown());
			if (images.length > 1) {
				assertEquals(images.length, grid.getAdapter().getCount());
			}
		}
	}

	@Test
	public void emptyListShowsTheNoneView() throws Exception {
		CampaignListActivity a = Campaigns.openList().get();
		// the stand-in always has its catalogue promotions: hand the screen an empty answer
		Campaigns.handler(a).obtainMessage(4097, new ArrayList<CampaignListItemData>()).sendToTarget();
		// Settling lets the looper deliver the posted message.
		TestSupport.settle(200);
		assertTrue(a.findViewById(R.id.common_none_btn).isShown());
		assertEquals("暂无活动", text(a.getWindow().getDecorView(), R.id.common_none_btn));
		assertEquals(View.GONE, Campaigns.list(a).getVisibility());
	}

	@Test
	public void likeAndUnlikeFromTheListAreStoredAndShownOnReload() throws Exception {
		// The first row's promotion id is read, so its stored state can be checked.
		int id = Campaigns.promotions().getJSONObject(0).getInt("id");
		int before = Campaigns.promotion(id).getInt("agreenNum");
		View row = Campaigns.row(Campaigns.list(Campaigns.openList().get()), 0);
		row.findViewById(R.id.campaign_listview_agree_layout).performClick();
		// The row updates at once, before the backend stores the like.
		assertEquals("" + (before + 1), text(row, R.id.campaign_listview_agree));
		assertEquals(R.drawable.album_icon_agree_press, likeIcon(row));
		assertEquals("赞+1", ShadowToast.getTextOfLatestToast());
		TestSupport.waitUntil("the like stored", () -> Campaigns.promotion(id).getInt("isAgreen") == 1);
		assertEquals(before + 1, Campaigns.promotion(id).getInt("agreenNum"));

		// A newly opened list loads from the backend, so the pressed icon and the count must now
		// come from the stored like.
		row = Campaigns.row(Campaigns.list(Campaigns.openList().get()), 0);
		assertEquals("" + (before + 1), text(row, R.id.campaign_listview_agree));
		assertEquals(R.drawable.album_icon_agree_press, likeIcon(row));
		// Clicking again withdraws the like, and the icon and count go back to where they started.
		row.findViewById(R.id.campaign_listview_agree_layout).performClick();
		assertEquals(R.drawable.album_icon_agree_normal, likeIcon(row));
		assertEquals("" + before, text(row, R.id.campaign_listview_agree));
		assertEquals("取消赞", ShadowToast.getTextOfLatestToast());
		TestSupport.waitUntil("the like withdrawn", () -> Campaigns.promotion(id).getInt("isAgreen") == 0);
		assertEquals(before, Campaigns.promotion(id).getInt("agreenNum"));
	}

	@Test
	public void aReusedRowShowsNoLikeImagesOrCompanyOfTheRowBefore() throws Exception {
		CampaignListActivity a = Campaigns.openList().get();
		CampaignListItemData liked = new CampaignListItemData();
		liked.setName("亲子套餐");
		liked.setImages("campaign_kids_1.png|campaign_kids_2.png");
		liked.setImageList(new ArrayList<MyGridImageData>());
		liked.setCompany("小脚丫儿童摄影");
		liked.setAgreenNum(1);
		liked.setIsAgreen(1);
		CampaignListItemData plain = new CampaignListItemData();
		plain.setName("新店开业");
		// The adapter is built directly with two items, so row reuse can be driven by hand.
		CampaignListAdapter adapter = new CampaignListAdapter(Arrays.asList(liked, plain), a, null);
		// With no convertView, getView inflates a new row for the liked item.
		View row = adapter.getView(0, null, Campaigns.list(a));
		assertEquals(R.drawable.album_icon_agree_press, likeIcon(row));

		// The first row is passed back as convertView, so any field that getView does not reset
		// would still show the liked item.
		row = adapter.getView(1, row, Campaigns.list(a));
		assertEquals(R.drawable.album_icon_agree_normal, likeIcon(row));
		assertEquals(View.GONE, row.findViewById(R.id.campaign_listview_gridview).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.campaign_listview_imageview).getVisibility());
		// The company was never set on the plain item, so the author field must be empty.
		assertEquals("", text(row, R.id.campaign_listview_author));
	}

	private static int likeIcon(View row) {
		return Campaigns.drawable((ImageView) row.findViewById(R.id.campaign_listview_agree_image));
	}

	@Test
	public void shareFromARowSendsItsTextAndReportsCompletion() throws Exception {
		CampaignListActivity a = Campaigns.openList().get();
		// Activities the list started earlier are cleared, so the next one read is the share
		// intent.
		Shadows.shadowOf(a).clearNextStartedActivities();
		View row = Campaigns.row(Campaigns.list(a), 0);
		row.findViewById(R.id.campaign_listview_share_layout).performClick();
		// The first item of the share dialog sends by SMS.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Completion is asserted through Campaigns.receives with its number.
		assertTrue(Campaigns.receives(a, 18));
		Intent sms = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body is the first promotion's content, sent with ACTION_SENDTO.
		assertEquals(Campaigns.promotions().getJSONObject(0).getString("content"),
				sms.getStringExtra("sms_body"));
	}
}
