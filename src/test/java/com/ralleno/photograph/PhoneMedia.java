/*
 * Backs MediaStore queries in Robolectric tests with a fixed list of files. install() fills the
 * static row list shared with PhoneImages, then registers PhoneImages under the MediaStore
 * authority, so any later query on that authority is answered from those rows. Each row holds an
 * id, the file path and the parent folder's name, and query() maps each requested column onto one
 * of them. call() returns the file Uri of whatever path it is given. install() must run before the
 * code under test queries, and each call replaces the rows of the one before.
 */
package com.ralleno.photograph;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The phone's media store, as far as the camera and the photo pickers touch it. */
public class PhoneMedia {

	/**
	 * Makes MediaStore list these files as the phone's images, each in its folder. Android also
	 * scans the file a camera is to write before it starts the camera; the scan answers the file's
	 * own Uri.
	 */
	public static void install(File... files) {
		// The list is static, so it is cleared first to keep rows from an earlier install out of
		// this one.
		PhoneImages.rows.clear();
		for (File f : files) {
			// Ids start at 1 and follow the argument order: for files a and b, a gets 1 and b gets
			// 2. A file with no parent folder makes getParentFile() return null and throws here.
			PhoneImages.rows.add(new Object[] { PhoneImages.rows.size() + 1, f.getPath(),
					f.getParentFile().getName() });
		}
		Robolectric.setupContentProvider(PhoneImages.class, MediaStore.AUTHORITY);
	}

	/** The phone's image store: the rows given to install(). */
	public static class PhoneImages extends ContentProvider {
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sort) {
			// The cursor's columns are exactly the projection, and projection.length is read for
			// every row, so a null projection fails once any row exists.
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] row : rows) {
				Object[] out = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					String col = projection[i];
					// Any column other than _ID, DATA and BUCKET_DISPLAY_NAME comes back null.
					// Selection, args and sort are ignored, so every query returns all rows in
					// install order.
					out[i] = col.equals(MediaStore.Images.Media._ID) ? row[0]
							: col.equals(MediaStore.Images.Media.DATA) ? row[1]
									: col.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? row[2] : null;
				}
				c.addRow(out);
			}
			return c;
		}

		/** The media scanner, asked for a file's address, gives the file's own. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The method name and extras are ignored: the path in arg comes back as its own file
			// Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
