/*
 * Builds a paged screen in which a PagerSlidingTabStrip and a ViewPager share one list of tab
 * descriptors. Each added ViewPageInfo inflates a tab view into the strip and is appended to
 * mTabs. The pager reads its page count, titles and fragments from that list. The constructor
 * makes this adapter the pager's adapter and binds the strip to the same pager, so page selection
 * goes through the strip. Every add or remove calls notifyDataSetChanged, and getItemPosition then
 * makes the pager rebuild its pages.
 */
package net.bravevel.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import java.util.ArrayList;

import net.bravevel.app.R;
import net.bravevel.app.widget.PagerSlidingTabStrip;

public class ViewPageFragmentAdapter extends FragmentStatePagerAdapter {

	// 滑动条 Strip View
	protected PagerSlidingTabStrip mPagerStrip;

	/**
	 * mTabs and the strip's tab views are kept in the same order, so index i in one matches index
	 * i in the other; add, remove and removeAll always change both together.
	 */
	private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();
	private final Context mContext;
	private final ViewPager mViewPager;

	public ViewPageFragmentAdapter(final FragmentManager fm, PagerSlidingTabStrip pagerStrip,
			ViewPager viewPage)
	{
		super(fm);
		mContext = viewPage.getContext();
		this.mPagerStrip = pagerStrip;
		this.mViewPager = viewPage;

		mViewPager.setAdapter(this);
		mPagerStrip.setViewPager(viewPage);
		mPagerStrip.setAllowWidthFull(true);

		Drawable mSlidingBlockDrawable = mPagerStrip.getResources().getDrawable(
				R.drawable.image_sliding_block);
		mPagerStrip.setSlidingBlockDrawable(mSlidingBlockDrawable);
	}

	/**
	 * 显示第几页
	 * 
	 * @param index
	 *            参数的下标从0开始
	 */
	public void setCurrentItem(int index)
	{
		mPagerStrip.setCurrentItem(index);
	}
	
	/**
	 * 获取当前页卡
	 */
	public int getCurrentItem()
	{
		return mPagerStrip.getCurrentItem();
	}

	/**
	 * @param title
	 *            标题
	 * @param clss
	 *            指定的Fragment
	 * @param args
	 *            Fragment参数
	 */
	public void addTab(String title, String tag, Class<?> clss, Bundle args)
	{
		addFragment(new ViewPageInfo(title, tag, clss, args));
	}

	/**
	 * 添加列表
	 * 
	 * @param tabs
	 */
	public void addAllTab(ArrayList<ViewPageInfo> tabs)
	{
		for(ViewPageInfo info : tabs){
			addFragment(info);
		}
	}

	private void addFragment(ViewPageInfo info)
	{
		// A null entry is ignored, so neither the strip nor mTabs grows and the two stay aligned.
		if (info == null)
			return;
		// Tab分配主题
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.base_viewpage_fragment_tab_item, null, false);
		TextView title = (TextView)view.findViewById(R.id.tab_title);
		title.setText(info.title);

		mPagerStrip.addTab(view);
		mTabs.add(info);
		// Each added tab triggers its own refresh, so addAllTab with three entries refreshes the
		// pager three times.
		notifyDataSetChanged();
	}
	
	public void remove(){
		remove(0);
	}
	
	/**
	 * Out-of-range indexes are clamped instead of thrown. With three tabs, remove(-2) removes tab
	 * 0 and remove(7) removes tab 2. An empty list does nothing.
	 */
	public void remove(int index){
		if(mTabs.isEmpty())
			return;
		if(index < 0)
			index = 0;
		if(index >= mTabs.size())
			index = mTabs.size() - 1;
		
		mTabs.remove(index);
		mPagerStrip.removeTab(index, 1);
		
		notifyDataSetChanged();
	}
	
	public void removeAll(){
		if(mTabs.isEmpty())
			return;
		
		mPagerStrip.removeAllTab();
		mTabs.clear();
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Each call builds a new instance from the stored class name and args and stores it in
		// info.fragment, replacing the earlier one; getFragment returns the instance from the last
		// such call for that position.
		ViewPageInfo info = mTabs.get(position);
		info.fragment = Fragment.instantiate(mContext, info.clss.getName(), info.args);
		return info.fragment;
	}
	
	public Fragment getFragment(int index)
	{
		return mTabs.get(index).fragment;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return mTabs.get(position).title;
	}

	/**
	 * 设置Tab标题
	 */
	public void setPageTitle(int position, String title)
	{
		// When GetView returns null for the position, the title is left unchanged.
		View view = mPagerStrip.GetView(position);
		if(view == null)
			return;
		TextView txtTitle = (TextView)view.findViewById(R.id.tab_title);
		// Titles longer than three characters are cut to three plus an ellipsis, so "Settings"
		// shows as "Set…". Only the tab view changes; getPageTitle still returns the title given
		// when the tab was added.
		if(title.length() > 3)
			title = title.substring(0, 3) + "…";
		txtTitle.setText(title);
	}
	
	/**
	 * 设置Tab标题
	 */
	public void setPageTitle2(int position, String title)
	{
		View view = mPagerStrip.GetView(position);
		if(view == null)
			return;
		TextView txtTitle = (TextView)view.findViewById(R.id.tab_title);
		txtTitle.setText(title);
	}
	
	/**
	 * 显示或隐藏Tab的标志
	 */
	public void showPageTitleBadge(int position, boolean show)
	{
		View view = mPagerStrip.GetView(position);
		if(view == null)
			return;
		// The view lookup only serves as a guard; the badge itself comes from getBadgeView for the
		// same position.
		BGABadgeTextView badge = mPagerStrip.getBadgeView(position);
		if(show)
			badge.showCirclePointBadge();
		else
			badge.hiddenBadge();
	}
	
	/**
	 * 显示或隐藏Tab的标志
	 */
	public void showPageTitleBadge(int position, String text)
	{
		View view = mPagerStrip.GetView(position);
		if(view == null)
			return;
		BGABadgeTextView badge = mPagerStrip.getBadgeView(position);
		// A null text hides the badge; any non-null text, including an empty one, is shown as a
		// text badge.
		if(text != null)
			badge.showTextBadge(text);
		else
			badge.hiddenBadge();
	}

	/**
	 * tab单击事件监听
	 * 
	 * @param listener
	 */
	public void setOnClickTabListener(PagerSlidingTabStrip.OnClickTabListener listener)
	{
		mPagerStrip.setOnClickTabListener(listener);
	}

	@Override
	public int getItemPosition(Object object) {  
        // Returning POSITION_NONE for every page makes the pager drop and recreate all pages on
        // each notifyDataSetChanged, so getItem runs again after adds and removes.
        return POSITION_NONE; //强制viewPager刷新
    }
}
