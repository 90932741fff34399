package net.bravevel.app.emoji;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;

public class InputHelper {

	/**
	 * The text as a Spannable, keeping its spans. The tree has no emoji image table, so emoji
	 * stay as the characters they are (Android draws Unicode emoji itself).
	 */
	public static Spannable displayEmoji(Resources res, CharSequence s) {
		return new SpannableString(s);
	}
}
