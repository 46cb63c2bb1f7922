/*
 * Tests the my-orders screen, whose tabs list the user's orders by status: trading, unpaid,
 * unused, refunding and used. Each test logs in, builds the orders it needs through OrdersSupport,
 * and opens the screen with no extras. It then polls the screen's texts, because every tab loads
 * on a background thread. The tests cover expanding a trading order into its quotes, deleting on
 * long press, the code and refund of a paid order, and reloading when the static refresh flag is
 * set. The last one pays an unpaid order with the merchant key from the server and then verifies
 * the signature sent.
 */
package com.ralleno.photograph.control.mine;

import static com.ralleno.photograph.control.mine.OrdersSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.alipay.sdk.app.PayTask;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.alipay.PartnerConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** My orders: the five tabs, the quotes on a trading order, cancelling, the code and refund. */
@RunWith(RobolectricTestRunner.class)
public class OrderMineActivityTest {

	@Before
	public void login() throws Exception {
		TestSupport.login();
		// The refresh flag is static and outlives a test; clearing it means a resume reloads only
		// when a test sets the flag.
		Constants.REFRESH_ORDER_LIST = false;
	}

	/** Opened as the personal centre opens it, with no extras. */
	private OrderMineActivity open() {
		return Robolectric.buildActivity(OrderMineActivity.class, new Intent()).setup().get();
	}

	@Test
	public void eachTabListsItsStatus() throws Exception {
		// One order per tab: this one stays trading, with no quote.
		String trading = publish().getString("orderno");
		JSONObject o = publish();
		quote(o.getInt("id"), 7, "光影工作室", "");
		// Quoted and confirmed, so it waits for payment.
		confirm(o.getInt("id"), 7);
		String unpaid = o.getString("orderno");
		// Paid and never used.
		String unused = paidOrder().getString("orderno");
		JSONObject r = paidOrder();
		// Paid and then refunded, so it sits in the refund tab.
		ok(TestSupport.post(API + "/website/order/refund", "{\"id\":" + r.getInt("id") + ","
				+ user() + "}"));
		String refund = r.getString("orderno");
		// Created last, so it is the newest paid order, index 0 of orders(3), when its code is
		// scanned below; the earlier paid order stays unused.
		String used = paidOrder().getString("orderno");
		// the studio scans the code of the newest paid order
		ok(TestSupport.post(API + "/stub/order/use", "{\"code\":\""
				+ orders(3).getJSONObject(0).getString("code") + "\"}"));

		OrderMineActivity screen = open();
		String[] all = { trading, unpaid, unused, refund, used };
		// The tabs follow the same order as all, so tab i must show all[i]; the tab with id all
		// shows only the used order.
		int[] tabs = { R.id.tradingCard, R.id.noPayCard, R.id.noUsedText, R.id.refundOrder, R.id.all };
		for (int i = 0; i < tabs.length; i++) {
			screen.findViewById(tabs[i]).performClick();
			waitFor(screen, all[i]);
			for (int j = 0; j < all.length; j++) {
				// i == j requires each order to appear in its own tab and in no other; e.g. tab 1
				// shows unpaid and none of the other four.
				assertEquals(all[j] + " in tab " + i, i == j, screen(screen).contains(all[j]));
			}
		}
	}

	@Test
	public void tradingOrderExpandsIntoItsQuotesAndIsMarkedRead() throws Exception {
		JSONObject o = publish();
		quote(o.getInt("id"), 7, "光影工作室", "");
		quote(o.getInt("id"), 8, "时光照相馆", "");
		OrderMineActivity screen = open();
		// The group row counts two bidders before any quote row is loaded.
		waitFor(screen, "竞拍商家(2)");
		TextView bidders = (TextView) row(screen, "竞拍商家(2)").findViewById(R.id.auctionShop);
		assertEquals(screen.getResources().getColor(R.color.common_top_title_color), bidders.getCurrentTextColor());
		// Quote rows stay hidden until the order is expanded.
		assertFalse(screen(screen).contains("光影工作室"));

		tap(screen, o.getString("orderno"));
		waitFor(screen, "时光照相馆");
		assertTrue(screen(screen).contains("光影工作室"));
		// The unread dot shows on a quote not yet seen.
		assertEquals(View.VISIBLE, row(screen, "光影工作室").findViewById(R.id.noreadPoint).getVisibility());
		// Expanding marks the quotes read on the server, so the unread list is polled until it is
		// empty.
		TestSupport.waitUntil("marked read", () -> TestSupport.post(API + "/website/noreadorder/list",
				"{" + user() + "}").getJSONArray("records").length() == 0);
	}

	@Test
	public void tradingOrderWithoutQuotesSaysSo() throws Exception {
		JSONObject o = publish();
		OrderMineActivity screen = open();
		waitFor(screen, "竞拍商家(0)");
		tap(screen, o.getString("orderno"));
		// With no quotes there is no row to wait for, so a short settle gives the toast time to
		// show.
		TestSupport.settle(200);
		assertEquals("暂无竞拍商家给您报价", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressCancelsTheOrderAfterConfirmation() throws Exception {
		String orderno = publish().getString("orderno");
		OrderMineActivity screen = open();
		waitFor(screen, orderno);

		row(screen, orderno).performLongClick();
		waitForDialog("确定要删除此订单吗？");
		// The first dialog is answered no.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.common_msg_dialog_no)
				.performClick();
		TestSupport.settle(300);
		// The order is therefore still trading on the server.
		assertEquals(1, orders(1).length());

		row(screen, orderno).performLongClick();
		waitForDialog("确定要删除此订单吗？");
		// The second dialog is answered yes.
		confirmDialog();
		TestSupport.waitUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, orders(1).length());
		// The row leaves the screen only after the list reloads.
		TestSupport.waitUntil("row gone", () -> !screen(screen).contains(orderno));
	}

	@Test
	public void paidOrderShowsItsCodeAndIsRefunded() throws Exception {
		String orderno = paidOrder().getString("orderno");
		// Status 3 lists paid, unused orders; the code read here is what the QR image must hold.
		String code = orders(3).getJSONObject(0).getString("code");
		OrderMineActivity screen = open();
		// a user waits for the first tab; a tab tapped while it loads may load the first tab's
		// status, since the loading threads read adapterType when they run
		waitFor(screen, "暂无订单");
		screen.findViewById(R.id.noUsedText).performClick();
		waitFor(screen, orderno);

		View quote = row(screen, "光影工作室");
		// decode reads the QR code back from the bitmap the row draws.
		assertEquals(code, decode((ImageView) quote.findViewById(R.id.QRcodeImage)));
		// On a paid quote row, the consult button asks for a refund.
		quote.findViewById(R.id.consult).performClick();
		TestSupport.waitUntil("refund asked", () -> "申请退款成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
		// Status 4 lists orders with a refund requested.
		assertEquals(orderno, orders(4).getJSONObject(0).getString("orderno"));

		// the row is still shown until the tab reloads: a second request is refused
		quote.findViewById(R.id.consult).performClick();
		TestSupport.waitUntil("refused", () -> "该订单不能申请退款".equals(ShadowToast.getTextOfLatestToast()));

		screen.findViewById(R.id.refundOrder).performClick();
		// The refund tab shows the review state next to the order.
		waitFor(screen, "审核中");
		assertTrue(screen(screen).contains(orderno));
	}

	@Test
	public void aRefreshOnReturnReloadsTheTabShown() throws Exception {
		JSONObject o = publish();
		quote(o.getInt("id"), 7, "光影工作室", "");
		confirm(o.getInt("id"), 7);
		ActivityController<OrderMineActivity> c = Robolectric.buildActivity(OrderMineActivity.class, new Intent()).setup();
		waitFor(c.get(), "暂无订单");
		c.get().findViewById(R.id.noPayCard).performClick();
		waitFor(c.get(), o.getString("orderno"));

		// an order detail was opened, and another order was confirmed meanwhile
		JSONObject other = publish();
		quote(other.getInt("id"), 8, "时光照相馆", "");
		confirm(other.getInt("id"), 8);
		// With the flag set, the pause and resume below make the screen reload its current tab,
		// the unpaid one, which now also holds the other order.
		Constants.REFRESH_ORDER_LIST = true;
		c.pause().resume();
		waitFor(c.get(), other.getString("orderno"));
		assertTrue(screen(c.get()).contains("付款"));
	}

	@Test
	public void aQuoteRowShowsItsPriceAfterARowWithoutOne() throws Exception {
		JSONObject unpriced = publish();
		// The unpriced quote is posted directly with empty deal and prepay prices, since
		// OrdersSupport.quote always sends 3000 and 500.
		ok(TestSupport.post(API + "/stub/order/quote", new JSONObject().put("orderId", unpriced.getInt("id"))
				.put("siteId", 8).put("company", "时光照相馆").put("logo", "").put("phone", "")
				.put("dealPrice", "").put("prePrice", "").put("content", "").put("images", "").toString()));
		JSONObject priced = publish();
		quote(priced.getInt("id"), 7, "光影工作室", "");
		OrderMineActivity screen = open();
		waitFor(screen, unpriced.getString("orderno"));
		// Expanding the unpriced order draws a quote row with no prices; the order is then
		// collapsed and the priced one expanded, so that row is drawn after one with hidden price
		// views.
		tap(screen, unpriced.getString("orderno"));
		waitFor(screen, "时光照相馆");
		tap(screen, unpriced.getString("orderno"));
		tap(screen, priced.getString("orderno"));
		waitFor(screen, "光影工作室");
		View quote = row(screen, "光影工作室");
		// The price views must be visible again, not left hidden from the row before.
		assertEquals(View.VISIBLE, quote.findViewById(R.id.price).getVisibility());
		assertEquals("3000", ((TextView) quote.findViewById(R.id.price)).getText().toString());
		assertEquals(View.VISIBLE, quote.findViewById(R.id.advancePayment).getVisibility());
	}

	@Test
	public void leavingWhileATabLoadsIsQuiet() throws Exception {
		ActivityController<OrderMineActivity> c = Robolectric.buildActivity(OrderMineActivity.class, new Intent()).setup();
		waitFor(c.get(), "暂无订单");
		c.get().findViewById(R.id.noPayCard).performClick();
		Thread.sleep(1000); // the tab's page arrives, but is not handled yet
		// The screen is torn down through pause, stop and destroy before the tab's reply is
		// handled.
		c.pause().stop().destroy();
		// settle lets the pending reply run inside this test, so any exception it raises fails
		// here.
		TestSupport.settle(300);
	}

	@Test
	public void aRefusedListSaysSo() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE).edit()
				.putString("secrettoken", "stale").commit();
		open();
		TestSupport.waitUntil("refused", () -> "加载失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unpaidOrderIsPaidWithTheMerchantsKey() throws Exception {
		JSONObject o = publish();
		quote(o.getInt("id"), 7, "光影工作室", "");
		confirm(o.getInt("id"), 7);
		PartnerConfig.PARTNER = "";
		PartnerConfig.RSA_PRIVATE = "";
		// Payment now reports success; the flag is static, so the finally block turns it off again
		// whatever happens.
		PayTask.setPaidForTest(true);
		try {
			OrderMineActivity screen = open();
			waitFor(screen, "暂无订单");
			screen.findViewById(R.id.noPayCard).performClick();
			waitFor(screen, "光影工作室");
			// Tapping the quote row of an unpaid order starts payment.
			row(screen, "光影工作室").performClick();
			TestSupport.waitUntil("paid", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			PayTask.setPaidForTest(false);
		}
		// what went to Alipay: the order, signed with the private key the server gave
		String result = null;
		// Keeps the last message logged under the Alipay tag, which is this payment's result.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Alipay")) {
			result = item.msg;
		}
		// 8 is the length of "result={", so payInfo starts right after it and ends before
		// "&success=".
		String payInfo = result.substring(result.indexOf("result={") + 8, result.lastIndexOf("&success="));
		// The signed part is everything before &sign=".
		String orderInfo = payInfo.substring(0, payInfo.indexOf("&sign=\""));
		assertTrue(orderInfo, orderInfo.contains("out_trade_no=\"" + o.getString("orderno") + "\"")
				&& orderInfo.contains("total_fee=\"500\""));
		// Adding 7 skips &sign=" itself; the signature ends at the quote mark before &sign_type.
		String sign = payInfo.substring(payInfo.indexOf("&sign=\"") + 7, payInfo.indexOf("\"&sign_type"));
		// The server's order detail gives the public key that belongs to the private key it
		// supplied for signing.
		String key = TestSupport.post(API + "/website/order/detail", "{" + user() + "}")
				.getJSONObject("object").getString("publicKey");
		// Checks SHA1WithRSA over the UTF-8 bytes of orderInfo.
		Signature verify = Signature.getInstance("SHA1WithRSA");
		verify.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(java.util.Base64.getDecoder().decode(key))));
		verify.update(orderInfo.getBytes("UTF-8"));
		// The signature in payInfo is URL-encoded Base64, so it is URL-decoded and then
		// Base64-decoded before the check.
		assertTrue(verify.verify(java.util.Base64.getDecoder().decode(URLDecoder.decode(sign, "UTF-8"))));
	}

	private static String decode(ImageView view) throws Exception {
		// The QR view must hold a BitmapDrawable, or the cast throws.
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertNotNull(b);
		// getPixels fills one int per pixel, row by row, with a stride equal to the width.
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// HybridBinarizer turns the luminance into black and white for QRCodeReader, which returns
		// the encoded text or throws if it finds no code.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}
}
