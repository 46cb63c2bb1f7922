/*
 * Runs the slideshow end to end. The default music is registered with ShadowMediaPlayer, and every
 * player the app creates has its shadow collected. AudioService is built by hand and offered to
 * bindService. After login, the first photo of an album is opened through CloudAlbums, and its
 * play button starts PlayImagesActivity. That activity must start AudioService and swap the top
 * image for the bottom one showing the album's second photo. On a tap it must finish with
 * RESULT_OK, store 1 in mFriendSdMusicPlayPositon and pause the player.
 */
package com.ralleno.photograph.control.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.utils.service.AudioService;
import com.ralleno.photograph.control.BaseApplication;
import com.ralleno.photograph.control.cloudalbum.CommonFriendInfoPicActivity;
import com.ralleno.photograph.control.cloudalbum.CloudAlbums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The slideshow with music, started from the platform photo viewer's play button. */
@RunWith(RobolectricTestRunner.class)
public class PlayImagesActivityTest {

	@Test
	public void turnsThePhotosWithMusicUntilATapStopsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DataSource defaultMusic = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.album_bgmusic);
		// The raw resource is described as 60000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(defaultMusic, new ShadowMediaPlayer.MediaInfo(60000, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects every player's shadow so the test can inspect the one the service creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();
		// Binding returns the binder of the same service instance that later receives
		// startCommand.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.get().onBind(null));

		TestSupport.login();
		CommonFriendInfoPicActivity viewer = CloudAlbums.openPhoto("全家福", 0);
		viewer.findViewById(R.id.common_right_btn).performClick();
		final PlayImagesActivity show = TestSupport.next(viewer);

		// Robolectric only records started services, so the test waits for the start request and
		// forwards it to the hand-built service itself.
		TestSupport.waitUntil("music started", () -> Shadows.shadowOf(app).peekNextStartedService() != null);
		Intent music = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(AudioService.class.getName(), music.getComponent().getClassName());
		service.withIntent(music).startCommand(0, 1);
		// The first player created plays the default raw music and has started.
		assertEquals(defaultMusic, players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		final ImageView top = (ImageView) show.findViewById(R.id.pictureTop);
		final ImageView bottom = (ImageView) show.findViewById(R.id.pictureBottom);
		TestSupport.waitUntil("second photo", () -> bottom.getVisibility() == View.VISIBLE
				&& top.getVisibility() == View.GONE);
		String second = ((BaseApplication) app).mFriendInfoDetailData.get(1).getImage();
		// The loader's URI for the bottom view is a full address built around the image path,
		// hence contains rather than equals.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(bottom).contains(second));

		bottom.performClick();
		ShadowActivity shadow = Shadows.shadowOf(show);
		assertTrue(show.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(1, ((BaseApplication) app).mFriendSdMusicPlayPositon);
		assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
	}
}
