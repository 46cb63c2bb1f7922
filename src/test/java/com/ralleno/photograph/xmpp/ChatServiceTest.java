package com.ralleno.photograph.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Messages in the background: IMChatService stores them, rings and tells the hub. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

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
	public void aMessageWhileTheChatIsClosedIsKeptAndShownLater() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		f.startService();
		f.studioSends(0, "您的照片已修好", null, null);
		TestSupport.waitUntil("the broadcast", () -> newMessage() != null);

		assertEquals(f.studioId, newMessage().getIntExtra("studioId", -1));
		assertEquals(R.raw.office, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		List<IMMessage> stored = MessageManager.getInstance(f.app).getMessageListByFrom(String.valueOf(f.studioId));
		assertEquals("您的照片已修好", stored.get(0).getMessageContent());
		assertEquals(String.valueOf(f.userId), stored.get(0).getMessageTo());

		// the hub's chat tile opens the chat with the studio id alone
		Intent toChat = new Intent(f.app, ChatMineAcitivity.class).putExtra("studioId", f.studioId);
		ChatMineAcitivity chat = Robolectric.buildActivity(ChatMineAcitivity.class, toChat).setup().get();
		TestSupport.settle(300);
		assertFalse(ChatFixture.isRight(ChatFixture.bubble(chat, "您的照片已修好")));
		assertTrue(ChatFixture.bubble(chat, "欢迎光临 ") != null);
	}

	private Intent newMessage() {
		for (Intent intent : shadowOf(f.app).getBroadcastIntents()) {
			if ("roster.newmessage".equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}
}
