package net.bravevel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.bravevel.app.R;

/**
 * A user's round portrait; keeps the user's id and name for click handlers.
 */
public class AvatarView extends ImageView {

	public long id;
	public String name;

	public AvatarView(Context context) {
		super(context);
	}

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setUserInfo(long id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Loads the portrait; an empty URL shows the default person image.
	 */
	public void setAvatarUrl(String url) {
		Glide.with(this).load(url).placeholder(R.drawable.person).error(R.drawable.person)
				.circleCrop().into(this);
	}
}
