/*
 * Robolectric tests of FunctionEntranceActivity against the backend and the chat server. Each test
 * logs in a fresh user and builds the activity. The tests then check which screen each tile
 * starts, that the poster banner fills from the poster list and turns on its own, that a simulated
 * GPS fix ends up in the app's shared preferences, and that the chat service starts with an
 * account that can log in. The hub registers and logs in to chat in the background on a shared
 * connection. close() therefore waits for that login and then disconnects the singleton, so
 * nothing carries over into the next test.
 */
package com.ralleno.photograph.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.campaign.CampaignListActivity;
import com.ralleno.photograph.control.cloudalbum.PlatformAlbumActivity;
import com.ralleno.photograph.control.mine.CenterMineActivity;
import com.ralleno.photograph.control.studio.PackageWebviewActivity;
import com.ralleno.photograph.control.studio.StudioActivity;
import com.ralleno.photograph.control.takephoto.TakePhotoes;
import com.ralleno.photograph.xmpp.modle.XmppConnectionManager;
import com.ralleno.photograph.xmpp.service.IMChatService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The hub: its five tiles, the poster banner, the location fix and the chat account. */
@RunWith(RobolectricTestRunner.class)
public class FunctionEntranceActivityTest {

	/**
	 * This is set only by open(). It stays null when a test fails before open(), and close() then
	 * skips the hub teardown.
	 */
	private ActivityController<FunctionEntranceActivity> controller;

	private FunctionEntranceActivity open() throws Exception {
		TestSupport.login();
		// The login is saved before the activity is built, so the hub finds a user when it is
		// created.
		controller = Robolectric.buildActivity(FunctionEntranceActivity.class).setup();
		return controller.get();
	}

	@After
	public void close() {
		if (controller != null) {
			// Waiting here keeps the background chat login from finishing during the next test.
			TestSupport.chatLoggedIn();
			controller.pause().stop().destroy();
		}
		// This runs even when no hub was opened, so a connection left by earlier code is closed
		// too.
		XmppConnectionManager.getInstance().disconnect();
	}

	private static String opens(FunctionEntranceActivity hub, int tile) {
		hub.findViewById(tile).performClick();
		// Each call takes the intent off Robolectric's queue, so the next call sees only its own
		// click. A tile that starts nothing makes this throw a NullPointerException.
		return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachTileOpensItsScreen() throws Exception {
		FunctionEntranceActivity hub = open();

		assertEquals(TakePhotoes.class.getName(), opens(hub, R.id.function_takephoto));
		assertEquals(PlatformAlbumActivity.class.getName(), opens(hub, R.id.function_cloudalbum));
		assertEquals(StudioActivity.class.getName(), opens(hub, R.id.function_studio));
		assertEquals(CampaignListActivity.class.getName(), opens(hub, R.id.function_campaign));
		hub.findViewById(R.id.function_mine).performClick();
		Intent mine = shadowOf(hub).getNextStartedActivity();
		assertEquals(CenterMineActivity.class.getName(), mine.getComponent().getClassName());
		// Only the presence of both extras is checked, not their values.
		assertTrue(mine.hasExtra("newCommentFlag") && mine.hasExtra("newZanFlag"));
	}

	@Test
	public void thePostersTurnByThemselvesAndOpenTheirPage() throws Exception {
		// The poster list is fetched directly first, giving the count the banner must reach.
		JSONArray posters = TestSupport.post("http://request.example/website/poster/list", "{}")
				.getJSONArray("records");
		FunctionEntranceActivity hub = open();
		ViewPager banner = (ViewPager) hub.findViewById(R.id.viewpager);

		TestSupport.waitUntil("the posters", () -> banner.getAdapter().getCount() == posters.length());
		// custom_space must hold exactly one child for each poster.
		assertEquals(posters.length(), ((ViewGroup) hub.findViewById(R.id.custom_space)).getChildCount());
		// No swipe is made: the banner has to move from item 0 to item 1 by itself.
		TestSupport.waitUntil("the banner to turn", () -> banner.getCurrentItem() == 1);

		// A click on the second page must start the web page with the second poster's url.
		banner.getChildAt(1).performClick();
		Intent page = shadowOf(hub).getNextStartedActivity();
		assertEquals(PackageWebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(posters.getJSONObject(1).getString("url"), page.getStringExtra("url"));
	}

	@Test
	public void theLocationFixIsSaved() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		// The fix is simulated before the hub is built, so it is in place before the hub asks for
		// a location.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		open();

		TestSupport.waitUntil("the fix", () -> BaseApplication.getInstance().mSharedPreferences
				.getString("mylat", null) != null);
		// Coordinates are stored as strings, so 31.2304 is saved as "31.2304".
		assertEquals("31.2304", BaseApplication.getInstance().mSharedPreferences.getString("mylat", null));
		assertEquals("121.4737", BaseApplication.getInstance().mSharedPreferences.getString("mylon", null));
	}

	@Test
	public void theChatAccountIsRegisteredAndLoggedIn() throws Exception {
		FunctionEntranceActivity hub = open();
		// This reads the id that TestSupport.login() saved.
		int userId = BaseApplication.getInstance().mSharedPreferences.getInt("userId", -1);

		// The service starts asynchronously, hence the wait. peek leaves the intent queued for
		// getNextStartedService to read next.
		TestSupport.waitUntil("the chat service", () -> shadowOf(hub).peekNextStartedService() != null);
		assertEquals(IMChatService.class.getName(),
				shadowOf(hub).getNextStartedService().getComponent().getClassName());
		XMPPConnection app = XmppConnectionManager.getInstance().getConnection();
		assertTrue(app.isAuthenticated());
		// The local part of the chat user is the app user id followed by "customer": id 57 gives
		// 57customer.
		assertEquals(userId + "customer", app.getUser().split("@")[0]);

		// the account is on the chat server with the app's password
		XMPPConnection other = new XMPPConnection(new ConnectionConfiguration(
				hub.getString(R.string.xmpp_host), hub.getResources().getInteger(R.integer.xmpp_port),
				hub.getString(R.string.xmpp_service_name)));
		// A second, separate connection shows the account exists on the server itself, not only in
		// the app's session.
		other.connect();
		try {
			other.login(userId + "customer", "111111", "test");
			assertTrue(other.isAuthenticated());
		} finally {
			// Disconnecting in finally keeps a failed login from leaving the extra connection
			// open.
			other.disconnect();
		}
	}
}
