/*
 * Opens StudioDetailActivity for studio 3 with the extras the list sends, and waits until the
 * package pager has an adapter. The tests check the title, the introduction, the banner and the
 * package cards, and the intents for a package, chat and the map. Calling goes through a confirm
 * dialog. Collecting and uncollecting are checked against the server's favourites list. setUp
 * gives the media player a fake clip so the page's sound can be prepared under Robolectric.
 */
package com.ralleno.photograph.control.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.xmpp.ChatMineAcitivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** A studio's page: banner, introduction, packages, call, map, chat and collect. */
@RunWith(RobolectricTestRunner.class)
public class StudioDetailActivityTest {

	/**
	 * MediaInfo(500, 0) reports a 500 ms clip that prepares with no delay.
	 */
	@Before
	public void setUp() {
		// the device plays the page's sound (res/raw/office)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/** Opens 石路儿童摄影 as the list does. */
	static StudioDetailActivity open(int isCollect) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudioDetailActivity.class)
				.putExtra("isCollect", isCollect).putExtra("name", "石路儿童摄影")
				.putExtra("studioId", 3).putExtra("logo", "studio3_logo.png");
		StudioDetailActivity activity = Robolectric.buildActivity(StudioDetailActivity.class, intent).setup().get();
		// The adapter is only set once the packages reply has been handled, so its presence marks
		// the page as loaded.
		TestSupport.waitUntil("the studio's packages", () -> ((ViewPager) activity
				.findViewById(R.id.studio_detail_package_viewPager)).getAdapter() != null);
		return activity;
	}

	@Test
	public void showsTheStudioAndOpensItsPackagesChatAndMap() throws Exception {
		TestSupport.login();
		StudioDetailActivity activity = open(0);
		assertEquals("石路儿童摄影", StudioTests.text(activity, R.id.studio_detail_title));
		assertTrue(StudioTests.text(activity, R.id.studio_detail_content_textview)
				.startsWith("石路儿童摄影位于姑苏区石路步行街36号"));
		// two banner images, each with its dot
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.viewGroup)).getChildCount());
		ViewPager banner = (ViewPager) activity.findViewById(R.id.studio_detail_auto_viewPager);
		// Banner images load asynchronously, so the test waits for the first page to get a
		// drawable.
		TestSupport.waitUntil("a banner image", () -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);

		// two packages: one page of two cards
		ViewPager packages = (ViewPager) activity.findViewById(R.id.studio_detail_package_viewPager);
		// Cards are laid out two per page, so two packages give an adapter count of 1.
		assertEquals(1, packages.getAdapter().getCount());
		TestSupport.waitUntil("the package cards", () -> packages.getChildCount() == 1);
		ViewGroup page = (ViewGroup) packages.getChildAt(0);
		assertEquals("个人艺术写真", StudioTests.text(page, R.id.viewpager_item_name));
		assertEquals("写真套系", StudioTests.text(page, R.id.viewpager_item_title));
		assertEquals("2499", StudioTests.text(page, R.id.viewpager_item_price));
		assertEquals("3499", StudioTests.text(page, R.id.viewpager_item_unreal_price));
		assertEquals("旅拍套系", StudioTests.text(page, R.id.viewpager_item_title2));
		// The right-hand card is the second package, series 107. Its "images" extra holds a single
		// name.
		page.findViewById(R.id.studio_detail_right_layout).performClick();
		Intent pkg = shadowOf(activity).getNextStartedActivity();
		assertEquals(PackageDetailActivity.class.getName(), pkg.getComponent().getClassName());
		assertEquals(3, pkg.getIntExtra("studioId", -1));
		assertEquals(107, pkg.getIntExtra("seriesId", -1));
		assertEquals("园林旅拍", pkg.getStringExtra("name"));
		assertEquals("series107_a.png", pkg.getStringExtra("images"));

		activity.findViewById(R.id.studio_detail_chat_layout).performClick();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatMineAcitivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(3, chat.getIntExtra("studioId", -1));
		assertEquals("石路儿童摄影", chat.getStringExtra("studioName"));
		assertEquals("studio3_logo.png", chat.getStringExtra("studioLogo"));

		activity.findViewById(R.id.studio_detail_map_layout).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapGuideActivity.class.getName(), map.getComponent().getClassName());
		// These are studio 3's coordinates, the same point as its map marker in
		// StudioActivityTest.
		assertEquals(31.3170, map.getDoubleExtra("lat", 0), 1E-9);
		assertEquals(120.6010, map.getDoubleExtra("lon", 0), 1E-9);
	}

	@Test
	public void callAsksFirst() throws Exception {
		TestSupport.login();
		StudioDetailActivity activity = open(0);
		activity.findViewById(R.id.studio_detail_phone_layout).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否拨打0512-00000003？", StudioTests.text(ask.getWindow().getDecorView(),
				R.id.common_msg_dialog_msg));
		// Tapping the phone row only opens the dialog; no call intent exists until "yes" is
		// chosen.
		assertNull(shadowOf(activity).getNextStartedActivity());
		ask.findViewById(R.id.common_msg_dialog_no).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.studio_detail_phone_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.common_msg_dialog_yes).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		// After "yes" the intent is ACTION_CALL with a tel: URI built from the number in the
		// dialog.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0512-00000003", call.getDataString());
	}

	@Test
	public void collectAndUncollectShowInTheFavourites() throws Exception {
		int userId = TestSupport.login();
		StudioDetailActivity activity = open(0);
		activity.findViewById(R.id.studio_detail_collect_btn).performClick();
		// The toast appears at once, before the server has stored the favourite, so the server
		// list is polled afterwards.
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		TestSupport.waitUntil("the studio among the favourites", () -> favourites(userId).length() == 1);
		assertEquals(3, favourites(userId).getJSONObject(0).getInt("id"));
		assertEquals(1, favourites(userId).getJSONObject(0).getInt("isCollect"));

		// opened again from the favourites, it shows as collected, and a tap takes it out
		StudioDetailActivity again = open(favourites(userId).getJSONObject(0).getInt("isCollect"));
		again.findViewById(R.id.studio_detail_collect_btn).performClick();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		TestSupport.waitUntil("no favourites", () -> favourites(userId).length() == 0);
	}

	/** The user's favourites as the server answers the favourites screen. */
	static JSONArray favourites(int userId) throws Exception {
		// Reads the token the app keeps in its "Photograph" preferences after login.
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE)
				.getString("secrettoken", null);
		// Asks for the first 10 records from start 0. That is enough because these tests expect at
		// most one favourite.
		return new JSONArray(TestSupport.post("https://api.photo-studio.example/website/collectsite/list",
				"{\"userId\":" + userId + ",\"secrettoken\":\"" + token + "\",\"limit\":10,\"start\":0}")
				.getString("records"));
	}
}
