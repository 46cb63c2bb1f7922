package com.ralleno.photograph.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.studio.MapGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		f.studioSends(3, "光影影楼|苏州市人民路100号", "31.3025", "120.6196");
		TestSupport.waitUntil("the map card", () -> ChatFixture.shown(chat, R.id.StudioMap).size() == 1);
		assertEquals("光影影楼", ((TextView) ChatFixture.shown(chat, R.id.studioName).get(0)).getText().toString());
		assertEquals("苏州市人民路100号", ((TextView) ChatFixture.shown(chat, R.id.studioAdress).get(0)).getText().toString());
		assertFalse(ChatFixture.isRight(ChatFixture.shown(chat, R.id.StudioMap).get(0)));

		ChatFixture.shown(chat, R.id.StudioMap).get(0).performClick();
		Intent map = shadowOf(chat).getNextStartedActivity();
		assertEquals(MapGuideActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(31.3025, map.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(120.6196, map.getDoubleExtra("lon", 0), 1e-9);
	}
}
