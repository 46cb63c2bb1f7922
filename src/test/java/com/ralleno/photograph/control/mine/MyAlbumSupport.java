/*
 * Builds the server and device state that the my-album screen tests start from, then drives those
 * screens. Every server call goes through post, which adds the userId and secrettoken saved in the
 * app's preferences, so a user must be logged in before album, groups, stored or photos run. album
 * creates an album in three steps: it reserves an id, saves the album's details, then uploads and
 * registers its photos. groups, stored and photos read that state back for assertions. jpeg and
 * phonePhoto write real JPEG files, and sdCard marks storage as mounted so the screens accept
 * them.
 */
package com.ralleno.photograph.control.mine;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.ralleno.photograph.R;
import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.utils.UploadFileUitls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * For the my-album tests: the user's albums made through the app's own endpoints, photo files as
 * the camera writes them, and the phone's photo store (MediaStore) listing given images.
 */
public class MyAlbumSupport {

	static final String API = "https://album-api.example/website/";

	/** userId and secrettoken of the logged-in user, as the app sends them. */
	static String auth() {
		// Reads the same preferences file the app writes at login; with nobody logged in, the
		// fragment carries userId -1 and an empty token.
		android.content.SharedPreferences p = RuntimeEnvironment.getApplication()
				.getSharedPreferences("Photograph", Context.MODE_PRIVATE);
		return "\"userId\":" + p.getInt("userId", -1) + ",\"secrettoken\":\""
				+ p.getString("secrettoken", "") + "\"";
	}

	static JSONObject post(String path, String fields) throws Exception {
		// Joins the credentials and the extra fields into one JSON object; an empty fields string
		// adds no comma, so post("cloudalbum/order", "\"type\":1") sends
		// {"userId":…,"secrettoken":"…","type":1}.
		return TestSupport.post(API + path, "{" + auth() + (fields.isEmpty() ? "" : "," + fields) + "}");
	}

	/** A new album of the logged-in user holding the given photo files; returns its id. */
	static int album(String name, int label, int role, File... photos) throws Exception {
		// The id must be reserved first, because the save, every upload and the photo registration
		// all name it.
		int id = post("cloudalbum/key", "").getInt("cloudalbumId");
		post("cloudalbum/save", "\"cloudalbumId\":" + id + ",\"name\":\"" + name + "\",\"lable\":["
				+ label + "],\"role\":" + role);
		StringBuilder paths = new StringBuilder();
		for (File f : photos) {
			// Each upload's returned path is followed by a '|', so two photos give "a.jpg|b.jpg|"
			// to the single image save below.
			paths.append(new JSONObject(UploadFileUitls.upload(f.getPath(), API + "cloudalbum/upload",
					"{" + auth() + ",\"cloudalbumId\":" + id + "}")).getString("path")).append('|');
		}
		// With no photos, the image save is skipped and the album stays empty.
		if (photos.length > 0) {
			post("cloudalbumimage/save", "\"cloudalbumId\":" + id + ",\"path\":\"" + paths + "\"");
		}
		return id;
	}

	/**
	 * Opens my albums as the personal centre does, waits for the album covers and taps the first;
	 * returns the album detail it opens, created and resumed.
	 */
	static ActivityController<AlbumMineDetailActivity> openFirstAlbum() throws Exception {
		AlbumMyActivity my = Robolectric.buildActivity(AlbumMyActivity.class).setup().get();
		final ListView list = (ListView) my.findViewById(R.id.common_listview);
		// The covers load in the background, so the grid in the first list row is polled until it
		// has a child before that child is tapped.
		TestSupport.waitUntil("the album covers", () -> ((GridView) list.getChildAt(0)
				.findViewById(R.id.album_mine_time_grid)).getChildCount() > 0);
		((GridView) list.getChildAt(0).findViewById(R.id.album_mine_time_grid)).getChildAt(0)
				.performClick();
		// Robolectric records the started intent instead of opening the screen, so the detail is
		// built here from that same intent.
		Intent open = Shadows.shadowOf(my).getNextStartedActivity();
		ActivityController<AlbumMineDetailActivity> c = Robolectric.buildActivity(
				AlbumMineDetailActivity.class, open).setup();
		final AlbumMineDetailActivity d = c.get();
		// Waiting for the adapter means the detail's photo request has returned before the caller
		// inspects the screen.
		TestSupport.waitUntil("the album's photos", () -> ((ListView) d.findViewById(
				R.id.album_detail_list)).getAdapter() != null);
		return c;
	}

	/** The stored albums of the user, as /cloudalbum/order groups them. */
	static JSONArray groups() throws Exception {
		return post("cloudalbum/order", "\"type\":1").getJSONArray("records");
	}

	/** The stored album with this id, from /cloudalbum/order, or null. */
	static JSONObject stored(int albumId) throws Exception {
		// Searches each group's cloudAlbumList in turn and returns the first entry whose
		// cloudalbumId matches; an id found in no group gives null.
		JSONArray groups = groups();
		for (int i = 0; i < groups.length(); i++) {
			JSONArray list = groups.getJSONObject(i).getJSONArray("cloudAlbumList");
			for (int j = 0; j < list.length(); j++) {
				if (list.getJSONObject(j).getInt("cloudalbumId") == albumId) {
					return list.getJSONObject(j);
				}
			}
		}
		return null;
	}

	/** The stored photos of an album: their ids and image names. */
	static JSONArray photos(int albumId) throws Exception {
		return post("cloudalbumimage/list", "\"cloudalbumId\":" + albumId).getJSONArray("records");
	}

	/** The phone's storage is there, as the screens check before using the camera or photos. */
	static void sdCard() {
		// Sets the state only in the shadow environment of the current Robolectric run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A JPEG as a camera or the phone would hold it; large ones are noisy and well over 200 KB. */
	static File jpeg(File file, int width, int height, boolean large) throws Exception {
		file.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// Seeding with the width gives the same noise on every run for a given size.
		Random r = new Random(width);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Random colours compress poorly, which keeps large files big; the single flat
				// colour of the small ones compresses far smaller.
				img.setRGB(x, y, large ? r.nextInt(0xffffff) : 0x3aa0e8);
			}
		}
		// TYPE_INT_RGB has no alpha channel, which suits the JPEG writer.
		ImageIO.write(img, "jpg", file);
		return file;
	}

	/** A photo in the phone's storage, in the given folder. */
	static File phonePhoto(String folder, String name, boolean large) throws Exception {
		// Folders sit under DCIM in the shadowed external storage, where camera photos are kept.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + folder);
		// Large photos are 1600x1200 and small ones 320x240; e.g. phonePhoto("Camera", "a.jpg",
		// true) writes a noisy 1600x1200 file at DCIM/Camera/a.jpg.
		return jpeg(new File(dir, name), large ? 1600 : 320, large ? 1200 : 240, large);
	}
}
