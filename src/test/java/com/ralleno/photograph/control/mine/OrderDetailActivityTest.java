/*
 * Tests the order detail screen, which shows one studio's quote on a published order. Before each
 * test a fresh order gets two quotes: one from studio 7 with two photos and one from studio 8
 * without, and payment is set to fail. Most tests reach the detail the way a user does, through my
 * orders. Two open it directly with the extras the chat's order card sends, and the screen then
 * confirms the quote as soon as it opens. Results are read back through OrdersSupport.orders,
 * where status 1 lists trading orders and 2 unpaid ones.
 */
package com.ralleno.photograph.control.mine;

import static com.ralleno.photograph.control.mine.OrdersSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.alipay.PartnerConfig;
import com.ralleno.photograph.control.campaign.LargeImageActivity;
import com.ralleno.photograph.control.studio.StudioDetailActivity;
import com.ralleno.photograph.xmpp.ChatMineAcitivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail of a studio's quote: its photos, confirming it and paying, the studio's chat and shop. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	/**
	 * The order published in quotedOrder, holding its id and orderno, read by every test method.
	 */
	private JSONObject order;

	@Before
	public void quotedOrder() throws Exception {
		TestSupport.login();
		// The pay flag is static, so it is reset here in case an earlier test left it set.
		PayTask.setPaidForTest(false);
		order = publish();
		// Studio 7 quotes with two photos, joined by '|' as the quote stores them.
		quote(order.getInt("id"), 7, "光影工作室", "p1.png|p2.png");
		quote(order.getInt("id"), 8, "时光照相馆", "");
	}

	/** Opened as the trading tab opens it: the order expanded and the quote tapped. */
	private OrderDetailActivity openFromMyOrders() throws Exception {
		OrderMineActivity orders = Robolectric.buildActivity(OrderMineActivity.class, new Intent()).setup().get();
		// The order row appears only after the list request returns; tapping it expands its
		// quotes, which load separately.
		waitFor(orders, order.getString("orderno"));
		tap(orders, order.getString("orderno"));
		waitFor(orders, "光影工作室");
		row(orders, "光影工作室").performClick();
		// TestSupport.next gives the screen that the quote tap started.
		return TestSupport.next(orders);
	}

	@Test
	public void showsTheQuoteAndItsPhotos() throws Exception {
		OrderDetailActivity detail = openFromMyOrders();
		String shown = screen(detail);
		// Each expected line must occur exactly in the screen's joined texts; the prices and the
		// service list come from OrdersSupport.quote.
		for (String s : new String[] { "需求单号:" + order.getString("orderno"), "类别:婚纱摄影",
				"预算价格:1000-2000元", "报价价格:3000", "预付价格:500", "服务清单：精修20张" }) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		ViewGroup photos = (ViewGroup) detail.findViewById(R.id.images_body);
		// One photo view for each path in "p1.png|p2.png".
		assertEquals(2, photos.getChildCount());
		// Tapping the second photo gives position 1, while the whole path string is passed in the
		// images extra.
		photos.getChildAt(1).performClick();
		Intent large = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(LargeImageActivity.class.getName(), large.getComponent().getClassName());
		assertEquals("p1.png|p2.png", large.getStringExtra("images"));
		assertEquals(1, large.getIntExtra("position", -1));
		assertEquals(1, large.getIntExtra("oldImage", -1));
	}

	@Test
	public void confirmPicksTheQuoteAndUnpaidPaymentFails() throws Exception {
		PartnerConfig.PARTNER = "";
		PartnerConfig.RSA_PRIVATE = "";
		OrderDetailActivity detail = openFromMyOrders();
		// The pay button confirms the chosen quote and then tries to pay, which fails while
		// setPaidForTest(false) is in force.
		detail.findViewById(R.id.studio_detail_pay_layout).performClick();
		TestSupport.waitUntil("paid?", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

		// Confirming moved the order from trading (status 1) to unpaid (status 2), keeping only
		// the confirmed studio's quote.
		assertEquals(0, orders(1).length());
		JSONArray unpaid = orders(2);
		assertEquals(order.getString("orderno"), unpaid.getJSONObject(0).getString("orderno"));
		assertEquals(1, unpaid.getJSONObject(0).getJSONArray("siteOrders").length());
		assertEquals("光影工作室", unpaid.getJSONObject(0).getJSONArray("siteOrders").getJSONObject(0).getString("company"));

		OrderMineActivity orders = Robolectric.buildActivity(OrderMineActivity.class, new Intent()).setup().get();
		// The list opens on its first tab, now empty; waiting for the empty text keeps the tab tap
		// from racing that first load.
		waitFor(orders, "暂无订单");
		orders.findViewById(R.id.noPayCard).performClick();
		waitFor(orders, order.getString("orderno"));
		// The unpaid row offers to pay again.
		assertTrue(screen(orders).contains("付款"));
	}

	@Test
	public void fromTheChatTheQuoteIsConfirmedOnOpening() throws Exception {
		// the chat's order card opens it with the studio it chats with, without isfromOrder
		Intent intent = new Intent().putExtra("orderId", order.getInt("id")).putExtra("studioId", 8)
				.putExtra("ordernum", order.getString("orderno")).putExtra("studioName", "时光照相馆");
		Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
		// The confirm request runs in the background after setup, so the server is polled until
		// the order turns unpaid.
		TestSupport.waitUntil("confirmed", () -> orders(2).length() == 1);
		// The confirmed quote is studio 8's, the one named in the extras.
		assertEquals(8, orders(2).getJSONObject(0).getJSONArray("siteOrders").getJSONObject(0).getInt("id"));
	}

	@Test
	public void aRefusedConfirmationClosesTheLoadingDialog() throws Exception {
		// studio 9 has not quoted on the order
		Intent intent = new Intent().putExtra("orderId", order.getInt("id")).putExtra("studioId", 9)
				.putExtra("ordernum", order.getString("orderno"));
		Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
		// Confirming a studio that never quoted is refused, and the screen reports it with the
		// connection failure toast.
		TestSupport.waitUntil("refused", () -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog opened for the confirm must also close on the failure path.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void consultAndShopOpenTheStudio() throws Exception {
		OrderDetailActivity detail = openFromMyOrders();
		detail.findViewById(R.id.studio_detail_chat_layout).performClick();
		Intent chat = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatMineAcitivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(7, chat.getIntExtra("studioId", -1));
		assertEquals("光影工作室", chat.getStringExtra("studioName"));
		// The quote was saved with an empty logo, which reaches the chat and shop extras
		// unchanged.
		assertEquals("", chat.getStringExtra("studioLogo"));

		detail.findViewById(R.id.studio_detail_going_layout).performClick();
		Intent shop = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(StudioDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(7, shop.getIntExtra("studioId", -1));
		assertEquals("光影工作室", shop.getStringExtra("name"));
		assertEquals("", shop.getStringExtra("logo"));
		// Neither the chat nor the shop confirms anything, so the order is still trading.
		assertEquals(1, orders(1).length());
	}
}
