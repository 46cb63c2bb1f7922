/*
 * Lets cloud-album tests read and create server data with the same endpoints and JSON bodies the
 * app uses, with every body starting from me(), the logged-in user's credentials. albums, album
 * and photos fetch fresh lists each time with no caching. newPublicAlbum chains key, save, upload
 * and image save, passing the album id from the first call to the others. openAlbum and openPhoto
 * build screens from those lookups. texts walks a view tree for assertions.
 */
package com.ralleno.photograph.control.cloudalbum;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralleno.photograph.R;

import com.ralleno.photograph.TestSupport;
import com.ralleno.photograph.common.utils.UploadFileUitls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Albums and photos at the backend stand-in, asked for and made through the app's endpoints. */
public class CloudAlbums {

	/**
	 * Endpoint addresses shared by the tests in this package, so they post to the same routes the
	 * screens call.
	 */
	public static final String LIST = "https://api.cloud-photos.example/website/platcloudalbum/list";
	public static final String LABEL_LIST = "https://api.cloud-photos.example/website/labellist/list";
	public static final String PHOTOS = "http://api.photos.example/website/albumImage/list";
	public static final String AGREE = "http://api.photoservice.example/website/imageAgree/save";
	public static final String REPORT = "http://api.photoservice.example/website/report/save";
	public static final String COMMENT = "https://api.example/website/imageComment/save";

	/** userId and secrettoken of the logged-in user, as a JSON body starts. */
	public static String me() {
		android.content.SharedPreferences p = RuntimeEnvironment.getApplication()
				.getSharedPreferences("Photograph", Context.MODE_PRIVATE);
		// Without a stored login, userId becomes -1 here, while the campaign helper uses 0 in the
		// same case.
		return "\"userId\":" + p.getInt("userId", -1) + ",\"secrettoken\":\""
				+ p.getString("secrettoken", "") + "\"";
	}

	/** The public albums in the given order (3 time, 2 heat, 1 likes), all of them. */
	public static JSONArray albums(int type) throws Exception {
		// A limit of 1000 is meant to return every album in one page, so tests can compare the
		// screen's pages against the full list.
		return TestSupport.post(LIST, "{" + me() + ",\"type\":" + type + ",\"start\":0,\"limit\":1000}")
				.getJSONArray("records");
	}

	/** The public album of that name. */
	public static JSONObject album(String name) throws Exception {
		// Looks up by name in the type 3 order and returns the first album with that name.
		JSONArray all = albums(3);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("name").equals(name)) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("no album " + name);
	}

	/** The photos of an album. */
	public static JSONArray photos(int albumId) throws Exception {
		return TestSupport.post(PHOTOS, "{" + me() + ",\"albumId\":" + albumId + "}").getJSONArray("records");
	}

	/**
	 * Makes a public album of the logged-in user with one photo, as AlbumMineNewActivity does
	 * (key, save, upload, image save). Returns the photo: id, albumId, image.
	 */
	public static JSONObject newPublicAlbum(String name, int labelId) throws Exception {
		String base = "https://api.cloudalbum.example/website/";
		// The key call hands out a new album id, which every later request in this method uses.
		int id = TestSupport.post(base + "cloudalbum/key", "{" + me() + "}").getInt("cloudalbumId");
		TestSupport.post(base + "cloudalbum/save", "{" + me() + ",\"name\":\"" + name + "\",\"lable\":["
				+ labelId + "],\"role\":1,\"cloudalbumId\":" + id + "}");
		// The upload reads the image from a path relative to the working directory and answers
		// with a JSON string whose "path" is saved as the album's photo.
		String path = new JSONObject(UploadFileUitls.upload(
				new File("stubs/server/data/images/pa_r1.png").getAbsolutePath(), base + "cloudalbum/upload",
				"{" + me() + ",\"cloudalbumId\":" + id + "}")).getString("path");
		TestSupport.post(base + "cloudalbumimage/save", "{" + me() + ",\"cloudalbumId\":" + id
				+ ",\"path\":\"" + path + "|\"}");
		// The new album holds one photo, so record 0 is the one just saved.
		return photos(id).getJSONObject(0);
	}

	/** Opens a public album as a cover tap in the gallery does. */
	public static PlatformAlbumDetailActivity openAlbum(String name) throws Exception {
		// The id comes from a fresh lookup by name, so the album must already exist on the server.
		Intent intent = new Intent().putExtra("name", name).putExtra("id", album(name).getInt("cloudalbumId"));
		return Robolectric.buildActivity(PlatformAlbumDetailActivity.class, intent).setup().get();
	}

	/** Opens a public album and taps its photo at position. */
	public static CommonFriendInfoPicActivity openPhoto(String album, final int position) throws Exception {
		PlatformAlbumDetailActivity detail = openAlbum(album);
		final ListView list = (ListView) detail.findViewById(R.id.album_detail_list);
		// The adapter needs more rows than position before the click is sent; otherwise the index
		// would be out of range.
		TestSupport.waitUntil("photos", () -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// A null view is passed because the click listener is driven by position and id here.
		list.performItemClick(null, position, position);
		return TestSupport.next(detail);
	}

	/** The texts of the views with this id under root, in layout order, shown or not. */
	public static List<String> texts(View root, int id) {
		// A depth-first walk in child order that includes hidden views, so layout order decides
		// the list order.
		List<String> out = new ArrayList<String>();
		collect(root, id, out);
		return out;
	}

	private static void collect(View v, int id, List<String> out) {
		if (v.getId() == id && v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}
}
