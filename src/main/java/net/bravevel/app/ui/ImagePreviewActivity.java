/*
 * Reads the URL array and start index from the intent, feeds the array to a ViewPager, and keeps a
 * position label in step through the page listener. Each page is an ImageView that Glide fills;
 * the pager removes it from the container when it drops the page. The share buttons pass the
 * current page's URL and a timeline flag to the static listener, and do nothing while that
 * listener is unset.
 */
package net.bravevel.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import net.bravevel.app.R;
import net.bravevel.app.base.BaseActivity;

/**
 * Shows the images whose URLs it is started with (UIHelper.showImagePreview), one page each,
 * and shares the one shown to WeChat through WechatShareListener. A tap on the image closes it.
 */
public class ImagePreviewActivity extends BaseActivity {

	public static final String BUNDLE_KEY_IMAGES = "bundle_key_images";
	public static final String BUNDLE_KEY_INDEX = "bundle_key_index";

	/** Set by the main screen; does the actual sharing. */
	public static IWechatShareListener WechatShareListener;

	private String[] mImageUrls;
	private ViewPager mViewPager;
	private TextView mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);

		mImageUrls = getIntent().getStringArrayExtra(BUNDLE_KEY_IMAGES);
		mIndex = (TextView) findViewById(R.id.image_preview_index);
		mViewPager = (ViewPager) findViewById(R.id.image_preview_pager);
		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = getIntent().getIntExtra(BUNDLE_KEY_INDEX, 0);
		// setCurrentItem reports no page change when the page is already 0, so the direct
		// showIndex call is what fills the label in that case.
		mViewPager.setCurrentItem(index);
		showIndex(index);

		findViewById(R.id.image_preview_share_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(false);
			}
		});
		findViewById(R.id.image_preview_share_timeline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(true);
			}
		});
	}

	void showIndex(int position) {
		// The label counts from 1, so the third of five images reads 3/5.
		mIndex.setText((position + 1) + "/" + mImageUrls.length);
	}

	void share(boolean IsTimeLine) {
		// The listener is read once into a local so that the null check and the call see the same
		// object.
		IWechatShareListener listener = WechatShareListener;
		if (listener == null) {
			return;
		}
		listener.ShareImg(mImageUrls[mViewPager.getCurrentItem()], IsTimeLine);
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageUrls.length;
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			// instantiateItem returns the ImageView itself, so a page's key object is its own
			// view.
			return view == object;
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			ImageView image = new ImageView(container.getContext());
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The loading drawable shows until Glide has the image.
			Glide.with(image).load(mImageUrls[position]).placeholder(R.drawable.loading).into(image);
			return image;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			// This removes the view that instantiateItem added, so the container holds only the
			// pages the pager keeps.
			container.removeView((View) object);
		}
	}
}
