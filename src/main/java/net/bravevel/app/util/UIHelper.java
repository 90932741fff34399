package net.bravevel.app.util;

import android.content.Context;
import android.content.Intent;

import net.bravevel.app.ui.ImagePreviewActivity;

public class UIHelper {

	/**
	 * Opens the image preview on the first of the given image URLs.
	 */
	public static void showImagePreview(Context context, String[] imageUrls) {
		Intent intent = new Intent(context, ImagePreviewActivity.class);
		intent.putExtra(ImagePreviewActivity.BUNDLE_KEY_IMAGES, imageUrls);
		intent.putExtra(ImagePreviewActivity.BUNDLE_KEY_INDEX, 0);
		context.startActivity(intent);
	}
}
