/*
 * Keeps the tab views in one horizontal LinearLayout inside the scroll view. mCurrentPosition is
 * the selected tab; mScrollPosition and mScrollOffset are where onDraw places the block. selectTab
 * is the one place that sets all three, marks the selected tab and scrolls it toward the centre.
 * Pager scrolling updates only the two scroll fields, so the block glides between tabs while the
 * selection changes only when the pager selects a page.
 */
package net.bravevel.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import net.bravevel.app.R;

/**
 * A horizontal row of tab views, one per page. The selected tab is marked selected and the
 * sliding block drawable is drawn behind it; with a ViewPager set, the block follows the
 * pager's scrolling and a tab click turns the pager to that page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface OnClickTabListener {
		void onClickTab(View tab, int index);
	}

	private final LinearLayout mTabsLayout;
	private ViewPager mViewPager;
	private boolean mDisableViewPager = false;
	private boolean mAllowWidthFull = false;
	private Drawable mSlidingBlockDrawable;
	private OnClickTabListener mOnClickTabListener;
	private int mCurrentPosition = 0;
	/** Page and offset of the pager while it scrolls; the block is drawn between the two tabs. */
	private int mScrollPosition = 0;
	private float mScrollOffset = 0f;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// A HorizontalScrollView skips onDraw by default; without this call the block would never
		// be drawn.
		setWillNotDraw(false);
		mTabsLayout = new LinearLayout(context);
		mTabsLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The row wraps the width of its tabs so it can grow wider than the strip and scroll.
		// setAllowWidthFull turns on fillViewport to stretch the row instead.
		addView(mTabsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mDisableViewPager)
					return;
				// This moves only the block, and the selection waits for onPageSelected. Halfway
				// from page 1 to page 2, for example, the position is 1 and the offset is 0.5.
				mScrollPosition = position;
				mScrollOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				if (mDisableViewPager)
					return;
				selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * When true the tabs share the whole width equally instead of taking their own widths.
	 */
	public void setAllowWidthFull(boolean allowWidthFull) {
		mAllowWidthFull = allowWidthFull;
		setFillViewport(allowWidthFull);
		// Tabs already added get the new layout params too, so the mode can be switched at any
		// time.
		for (int i = 0; i < mTabsLayout.getChildCount(); i++)
			mTabsLayout.getChildAt(i).setLayoutParams(newTabLayoutParams());
	}

	public void setSlidingBlockDrawable(Drawable drawable) {
		mSlidingBlockDrawable = drawable;
		invalidate();
	}

	/**
	 * When true the pager is neither followed nor driven; tabs change only by setCurrentItem and
	 * the click listener.
	 */
	public void setDisableViewPager(boolean disableViewPager) {
		mDisableViewPager = disableViewPager;
	}

	public void setOnClickTabListener(OnClickTabListener listener) {
		mOnClickTabListener = listener;
	}

	public void addTab(View tabView) {
		final int index = mTabsLayout.getChildCount();
		tabView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is looked up at click time, not taken from index, because removeTab
				// can shift tabs to the left.
				int position = mTabsLayout.indexOfChild(v);
				setCurrentItem(position);
				if (mOnClickTabListener != null)
					mOnClickTabListener.onClickTab(v, position);
			}
		});
		mTabsLayout.addView(tabView, newTabLayoutParams());
		tabView.setSelected(index == mCurrentPosition);
	}

	public void removeTab(int index, int count) {
		mTabsLayout.removeViews(index, count);
		// When the selected index is past the new end, it falls back to the last tab, or to 0 when
		// no tabs remain. With 5 tabs and tab 4 selected, removing 2 tabs at index 3 leaves 3 tabs
		// and selects tab 2.
		if (mCurrentPosition >= mTabsLayout.getChildCount())
			mCurrentPosition = Math.max(0, mTabsLayout.getChildCount() - 1);
		selectTab(mCurrentPosition);
	}

	public void removeAllTab() {
		mTabsLayout.removeAllViews();
		mCurrentPosition = 0;
		mScrollPosition = 0;
		mScrollOffset = 0f;
		invalidate();
	}

	public View GetView(int position) {
		return mTabsLayout.getChildAt(position);
	}

	/**
	 * The badge-capable title (tab_title) of the tab at position.
	 */
	public BGABadgeTextView getBadgeView(int position) {
		// This returns null when the tab has no tab_title view; a tab_title of another type fails
		// the cast.
		return (BGABadgeTextView) GetView(position).findViewById(R.id.tab_title);
	}

	public void setCurrentItem(int position) {
		selectTab(position);
		if (mViewPager != null && !mDisableViewPager)
			mViewPager.setCurrentItem(position);
	}

	public int getCurrentItem() {
		return mCurrentPosition;
	}

	private void selectTab(int position) {
		mCurrentPosition = position;
		mScrollPosition = position;
		mScrollOffset = 0f;
		for (int i = 0; i < mTabsLayout.getChildCount(); i++)
			mTabsLayout.getChildAt(i).setSelected(i == position);
		View tab = mTabsLayout.getChildAt(position);
		if (tab != null)
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		invalidate();
	}

	private LinearLayout.LayoutParams newTabLayoutParams() {
		if (mAllowWidthFull)
			return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// onDraw runs before the children are drawn, so the block is painted behind the tabs.
		View tab = mTabsLayout.getChildAt(mScrollPosition);
		if (mSlidingBlockDrawable == null || tab == null)
			return;
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = mTabsLayout.getChildAt(mScrollPosition + 1);
		// Both edges move toward the next tab by the offset. With tabs at 0 to 100 and 100 to 300
		// and an offset of 0.5, the block spans 50 to 200.
		if (mScrollOffset > 0f && next != null) {
			left += (next.getLeft() - left) * mScrollOffset;
			right += (next.getRight() - right) * mScrollOffset;
		}
		mSlidingBlockDrawable.setBounds((int) left, 0, (int) right, getHeight());
		mSlidingBlockDrawable.draw(canvas);
	}
}
