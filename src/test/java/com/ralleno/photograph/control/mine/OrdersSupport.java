/*
 * Drives both sides of an order for the order tests. The user's side goes through the app's
 * endpoints with the logged-in credentials from preferences; the studio's and the payment's sides
 * are plain posts with no credentials. paidOrder runs publish, quote, confirm and paid in the
 * order an order passes through them. The screen helpers read the window's texts and poll them,
 * find rows among the drawn children of the order list, and tap rows through the list's item click
 * path.
 */
package com.ralleno.photograph.control.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * For the order tests: the logged-in user's orders through the app's endpoints, and the other
 * sides of an order (a studio quoting and scanning the code, Alipay reporting a payment) through
 * the stand-in's own paths.
 */
public class OrdersSupport {

	static final String API = "http://api.photo-service.example";

	static String user() {
		android.content.SharedPreferences p = RuntimeEnvironment.getApplication()
				.getSharedPreferences("Photograph", Context.MODE_PRIVATE);
		// With nobody logged in, the fragment holds userId 0 and an empty token.
		return "\"userId\":" + p.getInt("userId", 0) + ",\"secrettoken\":\"" + p.getString("secrettoken", "")
				+ "\"";
	}

	/** Publishes a wedding order with the first budget; returns {id, orderno}. */
	public static JSONObject publish() throws Exception {
		// Returns the reply unchanged; callers read its id and orderno.
		return TestSupport.post(API + "/website/userOrder/save",
				"{" + user() + ",\"lableId\":1,\"name\":\"婚纱摄影\",\"priceId\":101}");
	}

	/** A studio quotes on the order in its own app. */
	public static void quote(int orderId, int siteId, String company, String images) throws Exception {
		// Every quote has deal price 3000, prepay 500 and content 精修20张, the values the detail and
		// list tests expect; the phone is 0551000 followed by the site id, e.g. "05510007" for
		// studio 7.
		JSONObject q = new JSONObject().put("orderId", orderId).put("siteId", siteId)
				.put("company", company).put("logo", "").put("phone", "0551000" + siteId)
				.put("dealPrice", "3000").put("prePrice", "500").put("content", "精修20张")
				.put("images", images);
		// A rejected quote fails the calling test through ok.
		ok(TestSupport.post(API + "/stub/order/quote", q.toString()));
	}

	public static void confirm(int orderId, int siteId) throws Exception {
		// Confirming chooses this studio's quote and moves the order to unpaid.
		ok(TestSupport.post(API + "/website/order/comfirm",
				"{" + user() + ",\"id\":" + orderId + ",\"siteId\":" + siteId + "}"));
	}

	/** Alipay's servers report the payment of the order. */
	public static void paid(String orderno) throws Exception {
		// The notify post carries TRADE_SUCCESS for the orderno and no user credentials.
		ok(TestSupport.post(API + "/website/order/notify",
				"{\"out_trade_no\":\"" + orderno + "\",\"trade_status\":\"TRADE_SUCCESS\"}"));
	}

	/** An order published, quoted by studio 7, confirmed and paid; returns {id, orderno}. */
	public static JSONObject paidOrder() throws Exception {
		JSONObject o = publish();
		quote(o.getInt("id"), 7, "光影工作室", "");
		confirm(o.getInt("id"), 7);
		paid(o.getString("orderno"));
		return o;
	}

	/** The user's orders in one tab, as /userorder/list gives them. */
	public static JSONArray orders(int status) throws Exception {
		// Status 1 is trading, 2 unpaid, 3 unused and 4 refunding, as the tests use them; only the
		// first 50 orders are read.
		return TestSupport.post("https://api.album-service.example/website/userorder/list",
				"{" + user() + ",\"status\":" + status + ",\"start\":0,\"limit\":50}").getJSONArray("records");
	}

	public static void ok(JSONObject reply) throws Exception {
		// Any reply whose success is false becomes an AssertionError that carries the whole reply.
		if (!reply.getBoolean("success")) {
			throw new AssertionError(reply.toString());
		}
	}

	/** The texts the screen shows, joined. */
	public static String screen(Activity a) {
		// List.toString joins the texts as "[a, b]", so contains finds a text anywhere on the
		// screen.
		return TestSupport.texts(a.getWindow().getDecorView()).toString();
	}

	/** Waits for the screen to show the text. */
	public static void waitFor(final Activity a, final String text) {
		// The failure message is built from the screen as it is when the call is made, before any
		// waiting.
		TestSupport.waitUntil(text + " on " + screen(a), () -> screen(a).contains(text));
	}

	/** The rows the order list shows. */
	public static ExpandableListView list(Activity a) {
		return ((com.handmark.pulltorefresh.library.PullToRefreshExpandableListView) a
				.findViewById(R.id.auctionShop_list)).getRefreshableView();
	}

	/** The shown row that holds the text. */
	public static View row(Activity a, String text) {
		ExpandableListView list = list(a);
		// Only the children drawn now are searched, and the first one holding the text is
		// returned; rows scrolled out of view are never found.
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = TestSupport.texts(list.getChildAt(i));
			if (texts.toString().contains(text)) {
				return list.getChildAt(i);
			}
		}
		// The error lists the screen's texts, showing what was there instead.
		throw new AssertionError("no row with " + text + " on " + screen(a));
	}

	/** Taps the shown row that holds the text, as a finger on the list does. */
	public static void tap(Activity a, String text) {
		ExpandableListView list = list(a);
		View row = row(a, text);
		// The adapter position is the first visible position plus the child's index; e.g. 3 plus 2
		// gives 5.
		int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
		// performItemClick with the real position and id runs the list's own handling, so group
		// rows expand or collapse as they do under a finger.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Waits for a dialog that shows the text. */
	public static void waitForDialog(final String text) {
		TestSupport.waitUntil("dialog " + text, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only the newest dialog counts: it must be showing, and its texts must contain the
			// text.
			return d.isShowing() && TestSupport.texts(d.getWindow().getDecorView()).toString().contains(text);
		});
	}

	/** Taps "确定" on the confirmation dialog shown last. */
	public static void confirmDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Clicks the dialog's yes view directly.
		d.findViewById(R.id.common_msg_dialog_yes).performClick();
	}
}
