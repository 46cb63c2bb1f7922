/*
 * Checks the studio's two card message types against a live chat server through ChatFixture: type
 * 3 carries a map point and type 4 an order number. With the chat open, a map card opens the route
 * screen and an order number raises an in-chat order panel. With only IMChatService running, the
 * order comes up as a dialog instead. quotedOrder creates a real order and a quote from this
 * studio first, because the panel, the dialog and OrderDetailActivity all show the quote's prices
 * and content. checkOrderDetail holds the extras that both ways into the order detail must carry.
 */
package com.ralleno.photograph.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.mine.OrderDetailActivity;
import com.ralleno.photograph.control.studio.MapGuideActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Map and order cards from the studio. */
@RunWith(RobolectricTestRunner.class)
public class ChatCardTest {

	private ChatFixture f;

	@Before
	public void setUp() throws Exception {
		f = new ChatFixture();
	}

	@After
	public void tearDown() {
		f.close();
	}

	@Test
	public void aMapCardOpensTheRouteToItsPoint() throws Exception {
		f.startService();
		ChatMineAcitivity chat = f.openChat().get();
		// A type-3 body puts "name|address" in the content and the coordinates in lat/lon as
		// strings; the card shows the two parts separately.
		f.studioSends(3, "光影影楼|苏州市人民路100号", "31.3025", "120.6196");
		TestSupport.waitUntil("the map card", () -> ChatFixture.shown(chat, R.id.StudioMap).size() == 1);
		assertEquals("光影影楼", ((TextView) ChatFixture.shown(chat, R.id.studioName).get(0)).getText().toString());
		assertEquals("苏州市人民路100号", ((TextView) ChatFixture.shown(chat, R.id.studioAdress).get(0)).getText().toString());
		// The card arrived from the studio, so its row must be a left row.
		assertFalse(ChatFixture.isRight(ChatFixture.shown(chat, R.id.StudioMap).get(0)));

		ChatFixture.shown(chat, R.id.StudioMap).get(0).performClick();
		Intent map = shadowOf(chat).getNextStartedActivity();
		assertEquals(MapGuideActivity.class.getName(), map.getComponent().getClassName());
		// The string coordinates reach the route screen as doubles, so they are compared within
		// 1e-9.
		assertEquals(31.3025, map.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(120.6196, map.getDoubleExtra("lon", 0), 1e-9);
	}

	@Test
	public void anOrderNumberShowsTheOrderPanelThatOpensTheOrder() throws Exception {
		String orderNo = quotedOrder();
		f.startService();
		ChatMineAcitivity chat = f.openChat().get();
		// A type-4 message carries only the order number as content and no coordinates.
		f.studioSends(4, orderNo, null, null);
		View panel = chat.findViewById(R.id.order);
		TestSupport.waitUntil("the order panel", () -> panel.getVisibility() == View.VISIBLE);
		assertEquals(orderNo, text(chat, R.id.orderNumber));
		assertEquals("婚纱摄影", text(chat, R.id.classify));
		assertEquals("5200", text(chat, R.id.offer_price));
		assertEquals("1000", text(chat, R.id.advance_price));
		// Besides the panel, the order number also shows as an ordinary left bubble with the
		// "订单号：" prefix.
		assertFalse(ChatFixture.isRight(ChatFixture.bubble(chat, "订单号：" + orderNo)));

		chat.findViewById(R.id.agree).performClick();
		// Agreeing hides the panel before the detail screen starts; the last test relies on it
		// staying hidden.
		assertEquals(View.GONE, panel.getVisibility());
		checkOrderDetail(shadowOf(chat).getNextStartedActivity(), orderNo);
	}

	@Test
	public void withTheChatClosedTheServiceShowsTheOrder() throws Exception {
		String orderNo = quotedOrder();
		f.startService();
		f.studioSends(4, orderNo, null, null);
		// No chat activity exists here, so the service has to show the order on its own, as a
		// dialog.
		TestSupport.waitUntil("the order dialog", () -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(orderNo, ((TextView) dialog.findViewById(R.id.orderNum)).getText().toString());
		assertEquals("光影影楼", ((TextView) dialog.findViewById(R.id.company)).getText().toString());
		assertEquals("价格：5200", ((TextView) dialog.findViewById(R.id.price)).getText().toString());
		assertEquals("预付款：1000", ((TextView) dialog.findViewById(R.id.advPrice)).getText().toString());

		dialog.findViewById(R.id.agree).performClick();
		assertFalse(dialog.isShowing());
		Intent detail = shadowOf(f.app).getNextStartedActivity();
		checkOrderDetail(detail, orderNo);
		// The detail is started from the application context rather than from an activity, which
		// Android allows only with FLAG_ACTIVITY_NEW_TASK.
		assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void aMapCardAfterAnOrderDoesNotBringTheOrderBack() throws Exception {
		String orderNo = quotedOrder();
		f.startService();
		ChatMineAcitivity chat = f.openChat().get();
		f.studioSends(4, orderNo, null, null);
		View panel = chat.findViewById(R.id.order);
		TestSupport.waitUntil("the order panel", () -> panel.getVisibility() == View.VISIBLE);
		chat.findViewById(R.id.agree).performClick();
		f.studioSends(3, "光影影楼|苏州市人民路100号", "31.3025", "120.6196");
		TestSupport.waitUntil("the map card", () -> ChatFixture.shown(chat, R.id.StudioMap).size() == 1);
		// The extra wait after the map card gives a late redisplay of the order panel time to
		// happen before visibility is checked.
		TestSupport.settle(1500);
		assertEquals(View.GONE, panel.getVisibility());
	}

	/** The user's take-photo order, on which this studio has quoted; returns its number. */
	private String quotedOrder() throws Exception {
		// The userId and secrettoken are read from the "Photograph" preferences that the login
		// filled; they default to 0 and "" when missing.
		SharedPreferences p = f.app.getSharedPreferences("Photograph", Context.MODE_PRIVATE);
		// The response is the saved order: its id links the quote below, and its orderno is what
		// the studio sends.
		JSONObject order = TestSupport.post("https://api.photo.example/website/userOrder/save",
				new JSONObject().put("userId", p.getInt("userId", 0)).put("secrettoken", p.getString("secrettoken", ""))
						.put("lableId", 1).put("priceId", 104).toString());
		// The quote ties this order to f.studioId, and its company, dealPrice, prePrice and
		// content are the values the panel, the dialog and the detail later show.
		JSONObject quote = new JSONObject().put("orderId", order.getInt("id")).put("siteId", f.studioId)
				.put("company", "光影影楼").put("logo", "").put("dealPrice", "5200").put("prePrice", "1000")
				.put("content", "全天跟拍").put("images", "");
		// The quote is posted over plain http to the stub, which must answer success true or the
		// test stops here.
		assertTrue(TestSupport.post("http://api.photo.example/stub/order/quote", quote.toString()).getBoolean("success"));
		return order.getString("orderno");
	}

	private void checkOrderDetail(Intent detail, String orderNo) {
		// Both the panel's and the dialog's agree button must start OrderDetailActivity with these
		// extras; classfy and wantPrice come from the order saved in quotedOrder.
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(orderNo, detail.getStringExtra("ordernum"));
		assertEquals(f.studioId, detail.getIntExtra("studioId", -1));
		assertEquals("光影影楼", detail.getStringExtra("studioName"));
		assertEquals("婚纱摄影", detail.getStringExtra("classfy"));
		assertEquals("5000-8000元", detail.getStringExtra("wantPrice"));
		assertEquals("5200", detail.getStringExtra("price"));
		assertEquals("1000", detail.getStringExtra("prePrice"));
		assertEquals("全天跟拍", detail.getStringExtra("service_content"));
	}

	private static String text(ChatMineAcitivity chat, int id) {
		return ((TextView) chat.findViewById(id)).getText().toString();
	}
}
