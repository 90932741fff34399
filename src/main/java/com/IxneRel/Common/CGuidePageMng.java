/*
 * Builds a paged guide screen. Init finds a ViewPager and a circle indicator inside the given
 * view, attaches a MyPagerAdapter and links the indicator to the pager. Pages are supplied later
 * by calling SetLayoutIdList on MyAdapter, which inflates each layout once, keeps the views for
 * the pager to add and remove, and reports each new page to the listener. Init must run before
 * SetLayoutIdList, because inflation uses the pager's context. The listener must be set before
 * that call for it to see the pages.
 */
package com.IxneRel.Common;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.IxneRel.R;
import com.viewpagerindicator.CirclePageIndicator;

public class CGuidePageMng {
    public ViewPager GuidePage;
    public MyPagerAdapter MyAdapter;
    CirclePageIndicator pageIndicator;

    /**
     * Optional; while it is null, pages are inflated without any callback.
     */
    OnPageInitedListener onPageInitedListener = null;

    public interface OnPageInitedListener {
        void OnPageInited(int Index, int LayoutID , View v);
    }

    public void setOnPageInitedListener(OnPageInitedListener onPageInitedListener) {
        this.onPageInitedListener = onPageInitedListener;
    }

    protected void Init(View view)
    {
        GuidePage = (ViewPager)view.findViewById(R.id.GuidePage);
        MyAdapter =new MyPagerAdapter();
        GuidePage.setAdapter(MyAdapter);
        GuidePage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private boolean mIsScrolled;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING :
                        // A new drag clears the flag and SETTLING sets it, so reaching IDLE with
                        // the flag still false means the drag ended without the pager settling.
                        mIsScrolled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING :
                        mIsScrolled = true;
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (mIsScrolled == false) {
                            GuidePage.getCurrentItem();
                        }
                        mIsScrolled = true;
                        break;
                }
            }
        });

        pageIndicator=view.findViewById(R.id.pageIndicator);
        // The indicator takes its page count and position from the pager, so it follows whatever
        // the adapter reports.
        pageIndicator.setViewPager(GuidePage);
        pageIndicator.setFillColor(Color.parseColor("#FF9933"));

    }


    public class MyPagerAdapter extends PagerAdapter
    {
        public  View[] ViewList;
        int[] LayoutIdList;
        public void SetLayoutIdList(int[] LayoutIdList_)
        {
            // The array is sized to the id list, so getCount, instantiateItem and destroyItem all
            // index the same range; for example, three layout ids give pages 0 to 2.
            ViewList=new View[LayoutIdList_.length];
            LayoutIdList=LayoutIdList_;
            for(int i=0;i<ViewList.length;i++)
            {
                // Inflated with no parent, so the view is not attached yet; instantiateItem adds
                // it to the container when the pager asks for that page.
                View tmp = LayoutInflater.from(GuidePage.getContext()).inflate(LayoutIdList[i], null, false);
                ViewList[i]=tmp;
                if(onPageInitedListener !=null)
                {
                    onPageInitedListener.OnPageInited(i,LayoutIdList[i],tmp);
                }
            }
            // Tells the pager that the count has changed, so it rebuilds its pages from the new
            // list.
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Until SetLayoutIdList is called, the pager has no pages.
            if(LayoutIdList==null)return 0;
            return LayoutIdList.length;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {//当前view
            // The stored view itself is returned as the page key, and isViewFromObject matches it
            // by identity.
            View view = ViewList[position];
            container.addView(view);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {//销毁
            // The view is only detached and stays in ViewList, so the same instance is added again
            // when the user pages back.
            container.removeView(ViewList[position]);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }
}
