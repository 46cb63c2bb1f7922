/*
 * Covers IMChatService when no chat screen is open for the sender. Each arriving message is stored
 * by its sender id, plays a ring and sends the "roster.newmessage" broadcast carrying the studio
 * id. Later the chat shows the stored message on the left. A message from another studio is stored
 * and broadcast but not shown in the open chat. A service that is destroyed and created again
 * stores each message once and releases every ring it plays. newMessage() finds the first
 * broadcast with that action among everything the application has sent.
 */
package com.ralleno.photograph.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.control.model.IMMessage;
import com.ralleno.photograph.xmpp.service.IMChatService;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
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
		// Every MediaPlayer created from now on is recorded in creation order, so the first ring
		// can be checked as players.get(0).
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		f.startService();
		// the user chatted with the studio before and left the chat
		ActivityController<ChatMineAcitivity> before = f.openChat();
		before.get().findViewById(R.id.common_back).performClick();
		// Pressing back and running the whole lifecycle leaves no chat open when the message
		// arrives.
		before.pause().stop().destroy();
		f.studioSends(0, "您的照片已修好", null, null);
		TestSupport.waitUntil("the broadcast", () -> newMessage() != null);

		assertEquals(f.studioId, newMessage().getIntExtra("studioId", -1));
		// The ring uses R.raw.office and is already playing when the broadcast is seen.
		assertEquals(R.raw.office, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Stored messages are looked up by the studio's id as sender, and the recipient is the
		// user's id.
		List<IMMessage> stored = MessageManager.getInstance(f.app).getMessageListByFrom(String.valueOf(f.studioId));
		assertEquals("您的照片已修好", stored.get(0).getMessageContent());
		assertEquals(String.valueOf(f.userId), stored.get(0).getMessageTo());

		// the hub's chat tile opens the chat with the studio id alone
		Intent toChat = new Intent(f.app, ChatMineAcitivity.class).putExtra("studioId", f.studioId);
		ChatMineAcitivity chat = Robolectric.buildActivity(ChatMineAcitivity.class, toChat).setup().get();
		TestSupport.settle(300);
		// The intent has no name extra, yet the title still shows the studio name from the earlier
		// chat.
		assertEquals("光影影楼", ((TextView) chat.findViewById(R.id.studioTitle)).getText().toString());
		assertFalse(ChatFixture.isRight(ChatFixture.bubble(chat, "您的照片已修好")));
		// Reopening the chat shows both the stored message, on the left, and the welcome line
		// built from the studio's name.
		assertTrue(ChatFixture.bubble(chat, "欢迎光临 光影影楼") != null);
	}

	@Test
	public void aMessageFromAnotherStudioIsKeptButNotShownHere() throws Exception {
		f.startService();
		ChatMineAcitivity chat = f.openChat().get();
		// A second studio, studioId+5, gets its own connection and is disconnected in finally
		// whatever the outcome.
		XMPPConnection other = f.connectStudio(f.studioId + 5);
		try {
			f.send(other, f.studioId + 5, 0, "别家的消息", null, null);
			TestSupport.waitUntil("it is kept", () -> MessageManager.getInstance(f.app)
					.getMessageListByFrom(String.valueOf(f.studioId + 5)).size() == 1);
			TestSupport.settle(200);
			// The broadcast names the other studio, while the chat stays open on f.studioId.
			assertEquals(f.studioId + 5, newMessage().getIntExtra("studioId", -1));
			assertEquals(null, ChatFixture.bubble(chat, "别家的消息"));
		} finally {
			other.disconnect();
		}
	}

	@Test
	public void aRestartedServiceKeepsEachMessageOnceAndFreesItsRings() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// the service is stopped and started again, while the chat connection stays up
		Robolectric.buildService(IMChatService.class).create().destroy();
		ServiceController<IMChatService> service = Robolectric.buildService(IMChatService.class).create();
		f.studioSends(0, "第一条", null, null);
		f.studioSends(0, "第二条", null, null);
		TestSupport.waitUntil("both kept", () -> MessageManager.getInstance(f.app)
				.getMessageListByFrom(String.valueOf(f.studioId)).size() >= 2);
		TestSupport.settle(500);
		assertEquals(2, MessageManager.getInstance(f.app).getMessageListByFrom(String.valueOf(f.studioId)).size());
		// One player per message: a destroyed service must leave no ring of its own behind.
		assertEquals(2, players.size());
		// Each source plays for 2 s, so the first ring has ended by now, and the second one ends
		// only when the service is destroyed.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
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
