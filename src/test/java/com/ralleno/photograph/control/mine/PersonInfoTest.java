/*
 * Exercises the profile editor reached from the personal centre. openFromCentre logs in and starts
 * CenterMineActivity with newCommentFlag and newZanFlag at 0. It waits for the name to load, taps
 * the avatar, pauses the centre and returns the PersonInfo that was started. backToCentre waits
 * for the editor to finish, then brings the same centre back to the foreground. The tests cover
 * renaming, a save the server refuses because of a bad token, and a new avatar from the camera or
 * the phone album. The avatar path goes through crop, upload and display in the centre.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.ralleno.photograph.PhoneMedia;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.control.BaseApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonInfoTest {

	/**
	 * Controller for the centre opened by openFromCentre. It is kept so backToCentre can drive
	 * that same instance back through its lifecycle.
	 */
	private ActivityController<CenterMineActivity> centre;

	@After
	public void tearDown() {
		// The flag is static and outlives a single test in the same JVM, so a successful save
		// would otherwise leave it set for the next test.
		PersonInfo.refresh = false;
	}

	/** Opens the personal centre as the hub does and taps the avatar, which opens the profile. */
	private PersonInfo openFromCentre() throws Exception {
		TestSupport.login();
		centre = Robolectric.buildActivity(CenterMineActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), CenterMineActivity.class)
				.putExtra("newCommentFlag", 0).putExtra("newZanFlag", 0)).setup();
		final CenterMineActivity c = centre.get();
		// The name being filled in shows that the centre's profile request has answered.
		TestSupport.waitUntil("the profile", () -> ((TextView) c.findViewById(R.id.MyName)).length() > 0);
		c.findViewById(R.id.MyIcon).performClick();
		// Paused and stopped as the platform does when the editor covers the centre, so the later
		// restart goes through the real lifecycle calls.
		centre.pause().stop();
		return TestSupport.next(c);
	}

	/** Back in the centre once the profile screen has closed. */
	private CenterMineActivity backToCentre(final PersonInfo p) {
		TestSupport.waitUntil("the profile to be saved", () -> p.isFinishing());
		// Restart, start, resume in that order replays the return to the centre. Only the resumed
		// centre is then checked for the saved change.
		return centre.restart().start().resume().get();
	}

	/**
	 * Reads the profile straight from the server with the stored user id and token and returns its
	 * object part. The tests therefore check what was saved, not what a screen shows.
	 */
	private static JSONObject profile() throws Exception {
		android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("Photograph", Context.MODE_PRIVATE);
		return TestSupport.post("http://api.photo-app.example/website/queryUserinfoByMap/queryuserinfo",
				"{\"userId\":" + prefs.getInt("userId", -1) + ",\"secrettoken\":\""
						+ prefs.getString("secrettoken", "") + "\"}").getJSONObject("object");
	}

	@Test
	public void aNewNameIsSavedAndTheCentreShowsIt() throws Exception {
		PersonInfo p = openFromCentre();
		p.findViewById(R.id.saveChange).performClick();
		// Saving before anything has changed is refused on the device.
		assertEquals("未做修改，无需保存！", ShadowToast.getTextOfLatestToast());

		p.findViewById(R.id.UsernameChange).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.common_msg_dialog_edit)).setText("   ");
		dialog.findViewById(R.id.common_msg_dialog_yes).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.common_msg_dialog_edit)).setText(" 阿珍 ");
		dialog.findViewById(R.id.common_msg_dialog_yes).performClick();
		// The dialog closes only once a non-empty name is accepted, and the screen shows the
		// trimmed value.
		assertFalse(dialog.isShowing());
		assertEquals("阿珍", ((TextView) p.findViewById(R.id.mUsernameTV)).getText().toString());
		p.findViewById(R.id.saveChange).performClick();

		final CenterMineActivity c = backToCentre(p);
		assertEquals("修改个人信息成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("阿珍", profile().getString("name"));
		// The restarted centre loads the name again asynchronously, so the test waits for it.
		TestSupport.waitUntil("the new name in the centre",
				() -> "阿珍".equals(((TextView) c.findViewById(R.id.MyName)).getText().toString()));
	}

	@Test
	public void aRefusedSaveShowsTheReasonAndKeepsTheScreen() throws Exception {
		final PersonInfo p = openFromCentre();
		// The token is spoiled after the editor has opened. Loading has already worked, but the
		// save carries a token the server rejects.
		RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE).edit()
				.putString("secrettoken", "stale").commit();
		p.findViewById(R.id.UsernameChange).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.common_msg_dialog_edit)).setText("阿珍");
		dialog.findViewById(R.id.common_msg_dialog_yes).performClick();
		p.findViewById(R.id.saveChange).performClick();
		// The toast shows the server's refusal message.
		TestSupport.waitUntil("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(p.isFinishing());
		// A refused save leaves the static flag clear.
		assertFalse(PersonInfo.refresh);
	}

	@Test
	public void aPhotoFromTheCameraIsCroppedRoundedUploadedAndShownInTheCentre() throws Exception {
		// The camera option is taken with external storage reported as mounted, and with
		// PhoneMedia installed with no photos.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhoneMedia.install();
		PersonInfo p = openFromCentre();
		p.findViewById(R.id.IconChange).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.take_photo_mode_from_camera).performClick();
		assertFalse(popup.isShowing());

		// the camera writes its photo where it was asked to
		IntentForResult camera = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(40, 120, 200));
		new File(output.getPath()).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data, so the screen has to take the photo from the file it named,
		// not from the result intent.
		shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// the crop app is given that photo and returns a 300x300 square
		IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is given the camera's output Uri and asked for a 300-pixel-wide result.
		assertEquals(output, crop.intent.getData());
		assertEquals(300, crop.intent.getIntExtra("outputX", 0));
		Bitmap square;
		try (InputStream in = new FileInputStream(crop.intent.getData().getPath())) {
			// Acts as the crop app: the photo is scaled to a 300x300 square and returned in the
			// data extra of the result intent.
			square = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), 300, 300, true);
		}
		shadowOf(p).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", square));
		p.findViewById(R.id.saveChange).performClick();

		CenterMineActivity c = backToCentre(p);
		final String icon = profile().getString("icon");
		assertNotEquals("", icon);
		Bitmap uploaded;
		// getWholeUrl turns the stored icon path into the address the image is downloaded from.
		try (InputStream in = new URL(ImageUtils.getWholeUrl(icon)).openStream()) {
			uploaded = BitmapFactory.decodeStream(in);
		}
		assertEquals(300, uploaded.getWidth());
		// Pixel (2,2) lies about 209 pixels from the centre (150,150), outside the 150 radius, so
		// alpha 0 there shows the rounding was applied before upload. The middle stays opaque and
		// within 8 of the photo's red and blue despite JPEG loss.
		assertEquals(0, Color.alpha(uploaded.getPixel(2, 2)));
		int middle = uploaded.getPixel(150, 150);
		assertEquals(255, Color.alpha(middle));
		assertTrue(Math.abs(Color.blue(middle) - 200) < 8 && Math.abs(Color.red(middle) - 40) < 8);
		final ImageView shown = (ImageView) c.findViewById(R.id.MyIcon);
		TestSupport.waitUntil("the avatar in the centre",
				() -> shown.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		// The loader's memory cache holds the bitmap under the address from getOldWholeUrl, which
		// differs from the one used to download it.
		assertFalse(MemoryCacheUtils.findCachedBitmapsForImageUri(ImageUtils.getOldWholeUrl(icon),
				ImageLoader.getInstance().getMemoryCache()).isEmpty());
		// The new icon path is also kept in the preferences under usericon.
		assertEquals(icon, RuntimeEnvironment.getApplication().getSharedPreferences("Photograph", Context.MODE_PRIVATE)
				.getString("usericon", null));
	}

	@Test
	public void aPhotoFromThePhoneGoesToTheCrop() throws Exception {
		PersonInfo p = openFromCentre();
		p.findViewById(R.id.IconChange).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.take_photo_mode_from_album).performClick();
		IntentForResult album = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(PhoneAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		// The profile asks the album for a single photo with num 1.
		assertEquals(1, album.intent.getIntExtra("num", 0));

		((BaseApplication) RuntimeEnvironment.getApplication()).mLocalSdPhotos.add("/sdcard/DCIM/a.jpg");
		shadowOf(p).receiveResult(album.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/DCIM/a.jpg")), crop.intent.getData());
	}
}
