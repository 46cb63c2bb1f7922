/*
 * Drives the take-photo screen under Robolectric after a login, checking three things: that a
 * published order is stored and listed, that a missing choice is refused, and that destroying the
 * screen mid-load is quiet. open() runs before each test and builds the screen the way the hub's
 * tile starts it. It then blocks until the categories have loaded, so every click acts on tiles
 * that already hold their server labels. The publish path runs from the category tile to a budget
 * entry, then notifyShops, the success dialog, the stored order and the order list.
 */
package com.ralleno.photograph.control.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.mine.OrderMineActivity;
import com.ralleno.photograph.control.mine.OrdersSupport;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Publishing a take-photo order from the hub's tile. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoesTest {

	private TakePhotoes screen;

	@Before
	public void open() throws Exception {
		TestSupport.login();
		// the hub's tile starts it with no extras
		screen = Robolectric.buildActivity(TakePhotoes.class, new Intent()).setup().get();
		final TextView record = (TextView) screen.findViewById(R.id.record_texv);
		// The record tile's label comes only from the loaded categories, so this wait is what
		// separates the default layout from the filled one.
		TestSupport.waitUntil("categories", () -> "纪实摄影".equals(record.getText().toString()));
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void publishedOrderIsListedInMyOrders() throws Exception {
		assertEquals("婚纱摄影", text(R.id.wedding_texv));
		assertEquals("1000-2000元", text(R.id.price12));
		screen.findViewById(R.id.recordPhoto).performClick();
		// Tapping a category replaces the budget row with that category's own entries, so the
		// heading and the first entry now name its subtypes instead of price ranges.
		assertEquals("纪实类别", text(R.id.budgetPrice));
		assertEquals("会议记录", text(R.id.meeting_record));
		screen.findViewById(R.id.meeting_record_rel).performClick();
		screen.findViewById(R.id.notifyShops).performClick();
		// Publishing is asynchronous, so stored orders are read only after the success dialog
		// appears.
		OrdersSupport.waitForDialog("发布成功");

		// The stored order keeps the picked category as name and the picked entry as pricename,
		// exactly as the screen labelled them.
		JSONArray stored = OrdersSupport.orders(1);
		assertEquals("纪实摄影", stored.getJSONObject(0).getString("name"));
		assertEquals("会议记录", stored.getJSONObject(0).getString("pricename"));
		OrdersSupport.confirmDialog();
		// The order list fills in later, so the check waits for the new order number before it
		// looks for the category and entry texts.
		OrderMineActivity orders = TestSupport.next(screen);
		OrdersSupport.waitFor(orders, stored.getJSONObject(0).getString("orderno"));
		assertTrue(OrdersSupport.screen(orders).contains("纪实摄影"));
		assertTrue(OrdersSupport.screen(orders).contains("会议记录"));
	}

	@Test
	public void submitNeedsCategoryAndBudget() throws Exception {
		screen.findViewById(R.id.notifyShops).performClick();
		assertEquals("请先选择相应的类别和预算价格", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.childrenPhoto).performClick();
		ShadowToast.reset();
		screen.findViewById(R.id.notifyShops).performClick();
		assertEquals("请先选择相应的类别和预算价格", ShadowToast.getTextOfLatestToast());

		// a budget picked, then another category: the budget must be picked again
		screen.findViewById(R.id.price34).performClick();
		// Picking familyPhoto after price34 drops the budget choice, so this third submit is
		// refused just like the first two.
		screen.findViewById(R.id.familyPhoto).performClick();
		ShadowToast.reset();
		screen.findViewById(R.id.notifyShops).performClick();
		assertEquals("请先选择相应的类别和预算价格", ShadowToast.getTextOfLatestToast());
		// The pause gives any request that slipped through time to land before the test asserts
		// that nothing was stored.
		TestSupport.settle(500);
		assertEquals(0, OrdersSupport.orders(1).length());

		screen.findViewById(R.id.price10).performClick();
		screen.findViewById(R.id.notifyShops).performClick();
		// A submit is accepted only when a category and a budget picked after it are both set;
		// here price10 follows familyPhoto.
		TestSupport.waitUntil("order stored", () -> OrdersSupport.orders(1).length() == 1);
		assertEquals("全家福", OrdersSupport.orders(1).getJSONObject(0).getString("name"));
		assertEquals("10000元以上", OrdersSupport.orders(1).getJSONObject(0).getString("pricename"));
	}

	@Test
	public void leavingWhileTheCategoriesLoadIsQuiet() throws Exception {
		ActivityController<TakePhotoes> c = Robolectric.buildActivity(TakePhotoes.class, new Intent()).create();
		Thread.sleep(1000); // the categories arrive, but are not handled yet
		c.destroy();
		// The test has no assertion: it passes only if the categories arriving after destroy throw
		// nothing during the settle.
		TestSupport.settle(300);
	}
}
