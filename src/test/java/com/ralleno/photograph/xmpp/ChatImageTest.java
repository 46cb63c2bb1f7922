/*
 * Checks the image path of the chat: choose() opens the image popup and returns the activity
 * request it starts. The test then feeds that request a red JPEG, either written to the camera's
 * output file or served through the content resolver. sentImage() reads what the studio received
 * and checks the type-1 format, the shrinking and the colour, then returns the content; the camera
 * test uses that content to open the large view. A result that has no readable photo must close
 * the progress dialog, show the failure toast and send nothing.
 */
package com.ralleno.photograph.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.ralleno.photograph.PhoneMedia;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.control.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Images: a photo from the camera or the phone is compressed, sent and shown; tapping it opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatImageTest {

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
	public void aPhotoFromTheCameraIsSentShownAndOpened() throws Exception {
		PhoneMedia.install();
		ChatMineAcitivity chat = f.openChat().get();
		IntentForResult camera = choose(chat, R.id.take_photo_mode_from_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera request names its output file; the test writes a 1600x1200 photo there before
		// returning RESULT_OK with no data intent.
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(new File(out.getPath()))) {
			file.write(photo(1600, 1200));
		}
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		TestSupport.settle(300);

		// The 1600-wide photo must arrive narrower than 1600 and no wider than the screen.
		String content = sentImage(1600);
		ImageView bubble = (ImageView) ChatFixture.shown(chat, R.id.image).get(0);
		assertTrue(ChatFixture.isRight(bubble));
		assertNotNull(((BitmapDrawable) bubble.getDrawable()).getBitmap());

		bubble.performClick();
		// Peek leaves the intent queued, so TestSupport.next(chat) can still start the detail
		// screen from it.
		Intent open = shadowOf(chat).peekNextStartedActivity();
		assertEquals(ChatDetailImageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(content, open.getStringExtra("imagebitmap"));
		Activity detail = TestSupport.next(chat);
		ImageView big = (ImageView) detail.findViewById(R.id.chat_detail_image);
		assertEquals(View.VISIBLE, big.getVisibility());
		// The large view must decode the same content back into a red image.
		assertTrue(red(((BitmapDrawable) big.getDrawable()).getBitmap().getPixel(5, 5)));
	}

	@Test
	public void aPhotoFromThePhoneIsSent() throws Exception {
		ChatMineAcitivity chat = f.openChat().get();
		IntentForResult pick = choose(chat, R.id.take_photo_mode_from_album);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		final byte[] jpeg = photo(600, 800);
		// The content resolver now serves the 600x800 JPEG for this uri, and the picker's result
		// returns that uri.
		shadowOf(chat.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		TestSupport.settle(300);

		sentImage(600);
		assertEquals(1, ChatFixture.shown(chat, R.id.image).size());
	}

	@Test
	public void aPhotoThatCannotBeReadClosesTheDialogAndSaysSo() throws Exception {
		PhoneMedia.install();
		ChatMineAcitivity chat = f.openChat().get();
		// the camera app comes back without having written the photo
		IntentForResult camera = choose(chat, R.id.take_photo_mode_from_camera);
		// No file was written to the requested output, so reading the photo fails.
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		TestSupport.settle(300);
		// The progress dialog must be closed even though the send failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("图片发送失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		// the picker comes back with no photo
		ShadowToast.reset();
		IntentForResult pick = choose(chat, R.id.take_photo_mode_from_album);
		// A null data intent gives the picker path no uri to read, so it fails the same way.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, null);
		TestSupport.settle(300);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("图片发送失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		// Neither failure may send anything, so the studio's inbox stays empty for a full second.
		assertEquals(null, f.studioInbox.poll(1, java.util.concurrent.TimeUnit.SECONDS));
	}

	/** Taps the image button, then this choice in its popup; returns the request it starts. */
	private static IntentForResult choose(ChatMineAcitivity chat, int choice) {
		// The image button opens a popup window, and the choice is clicked inside that window's
		// content view.
		chat.findViewById(R.id.from_album_send).performClick();
		shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
		return shadowOf(chat).getNextStartedActivityForResult();
	}

	/** A red JPEG photo. */
	private static byte[] photo(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the source large, so the smaller width seen later comes from the app's
		// own compression.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** What the studio got: a type-1 image no wider than the screen; returns the content. */
	private String sentImage(int originalWidth) throws Exception {
		IMMessage sent = f.studioReceives();
		assertEquals(1, sent.getMessageType());
		String content = sent.getMessageContent();
		// The content must be "base64" followed by 14 digits, 20 characters in all, so
		// substring(20) is the Base64 data; those first 20 characters also serve as the failure
		// message.
		assertTrue(content.substring(0, 20), content.matches("base64\\d{14}.*"));
		byte[] jpeg = Base64.decode(content.substring(20), Base64.DEFAULT);
		Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// Both limits hold at once: the sent width is at most Constants.SCREEN_WIDTH and strictly
		// below the original width.
		assertTrue(image.getWidth() + " wide", image.getWidth() <= Constants.SCREEN_WIDTH && image.getWidth() < originalWidth);
		assertTrue(red(image.getPixel(5, 5)));
		return content;
	}

	private static boolean red(int pixel) {
		// The thresholds leave room for JPEG colour drift; a pure red pixel reads as about 254 red
		// with near-zero green and blue.
		return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
	}
}
