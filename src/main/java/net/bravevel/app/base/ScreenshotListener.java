package net.bravevel.app.base;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the MediaStore images for a new screenshot while listening and reports its path.
 * A new image counts as a screenshot when it was added after startListening, within the last
 * few seconds, and its path names a screenshot.
 */
public abstract class ScreenshotListener {

	private static final String[] KEYWORDS = {
			"screenshot", "screen_shot", "screen-shot", "screen shot",
			"screencapture", "screen_capture", "screen-capture", "screen capture",
			"screencap", "screen_cap", "screen-cap", "screen cap", "截屏", "截图"
	};
	private static final String[] PROJECTION = {
			MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED
	};
	/** An image added longer ago than this is an old one being re-indexed. */
	private static final long MAX_AGE_MS = 10000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ContentObserver mInternalObserver;
	private ContentObserver mExternalObserver;
	private long mStartTime;

	public abstract void onScreenshotDetected(String path);

	/**
	 * Calling it again while listening changes nothing.
	 */
	public void startListening() {
		if (mExternalObserver != null)
			return;
		mStartTime = System.currentTimeMillis();
		mInternalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		mExternalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		BaseApplication._context.getContentResolver().registerContentObserver(
				MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
		BaseApplication._context.getContentResolver().registerContentObserver(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
	}

	public void stopListening() {
		if (mExternalObserver == null)
			return;
		BaseApplication._context.getContentResolver().unregisterContentObserver(mInternalObserver);
		BaseApplication._context.getContentResolver().unregisterContentObserver(mExternalObserver);
		mInternalObserver = null;
		mExternalObserver = null;
	}

	private void handleMediaChange(Uri contentUri) {
		String path;
		long dateAdded;
		try (Cursor cursor = BaseApplication._context.getContentResolver().query(contentUri, PROJECTION,
				null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
			if (cursor == null || !cursor.moveToFirst())
				return;
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
			dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED)) * 1000;
		} catch (SecurityException e) {
			// no permission to read the images
			return;
		}
		if (path == null || dateAdded < mStartTime - 1000 || System.currentTimeMillis() - dateAdded > MAX_AGE_MS)
			return;
		String lower = path.toLowerCase(Locale.ROOT);
		for (String keyword : KEYWORDS) {
			if (lower.contains(keyword)) {
				onScreenshotDetected(path);
				return;
			}
		}
	}

	private class MediaObserver extends ContentObserver {
		private final Uri mContentUri;

		MediaObserver(Uri contentUri) {
			super(mHandler);
			mContentUri = contentUri;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			handleMediaChange(mContentUri);
		}
	}
}
