/*
 * A ContentProvider backed by an in-memory SQLite table with the MediaStore images columns.
 * register builds a row from a file and inserts it through the application's ContentResolver,
 * which reaches insert here when the resolver routes the media authority to this provider. query
 * then serves the rows the app reads, either one row by id or rows chosen by the caller's
 * selection and order. delete and update change nothing and report zero rows.
 */
package com.pelbevik.tbulu.pgy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The MediaStore images table (content://media/external/images/media): rows inserted by the tests,
 * queried with the app's own selection, order and projection.
 */
public class MediaImages extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so the rows last only as long as this provider
		// and the table is built anew on each onCreate.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key, _data text, _display_name text, _size integer, datetaken integer, mime_type text)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// db.insert returns the new row id, which becomes the last path segment, e.g.
		// .../images/media/7.
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(db.insert("images", null, values)));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// EXTERNAL_CONTENT_URI has three path segments (external, images, media), so a fourth one
		// is a row id, and the caller's selection and args are then replaced by a match on that
		// id.
		String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
		return db.query("images", projection, id != null ? "_id = ?" : selection, id != null ? new String[] { id } : args, null, null, order);
	}

	@Override
	public void shutdown() {
		db.close();
	}

	@Override
	public String getType(Uri uri) {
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

	/** Registers a photo file in MediaStore as the camera would have; answers its content Uri. */
	public static Uri register(File file, long takenAt) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, file.getPath());
		v.put(MediaStore.Images.Media.DATE_TAKEN, takenAt);
		// File.length gives 0 for a file that does not exist, so such a row is stored with size 0.
		v.put(MediaStore.Images.Media.SIZE, file.length());
		v.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		// endsWith is case-sensitive: only a name ending in .png gets image/png, and photo.PNG or
		// photo.jpg are both recorded as image/jpeg.
		v.put(MediaStore.Images.Media.MIME_TYPE, file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
		return RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}
}
