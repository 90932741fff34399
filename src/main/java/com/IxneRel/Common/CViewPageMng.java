/*
 * Shows a swipeable set of pages with a circle indicator, and gives each page its own handler
 * object. Init binds the pager and indicator and installs an empty adapter. NotifyChangePageNum
 * then builds a new adapter with one inflated view per page. For each view it creates a handler by
 * reflection and calls the handler's Init. Page handlers are asked to Refresh when a page is built
 * by the pager or when SnapToPage jumps to it. Init must run first, because every other method
 * uses the pager it stores.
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

import java.lang.reflect.Array;

public class
CViewPageMng
{
      private MyPagerAdapter   PagerAdapte;
      private ViewPager              GuidePage;
      private CirclePageIndicator    pageIndicator;
      /**
       * Implementations are created by reflection, so they need a no-argument constructor. Init
       * receives the page's inflated view once, and Refresh receives the page index.
       */
      public interface
      IViewPageMng {
            public void Init( View _v );
            public void Refresh( int PageNum );
      }
      /**
       * Read only when NotifyChangePageNum builds pages, so a new value must be set before that
       * call.
       */
      public int LayoutId = R.layout.listbase_refresh;

      public void NotifyChangePageNum( Class HdlClass,int TabNum )
      {
            // A negative count keeps the current adapter. Zero installs an adapter with no pages.
            if( TabNum < 0 ) return;
            PagerAdapte =new MyPagerAdapter();
            PagerAdapte.Init( HdlClass,TabNum );
            GuidePage.setAdapter(PagerAdapte);
      }

      public void Init( View _v )
      {
            GuidePage = (ViewPager) _v.findViewById(R.id.GuidePage);
            // 加载ViewPager
            PagerAdapte =new MyPagerAdapter();
            GuidePage.setAdapter(PagerAdapte);
            GuidePage.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
            @Override
            public void onPageScrolled(int i, float v, int i2) { ; }

            @Override
            public void onPageSelected(int i) {
            }

            private boolean mIsScrolled;

            @Override
            public void onPageScrollStateChanged(int i) {
            switch (i) {
            case ViewPager.SCROLL_STATE_DRAGGING: // 开始滑动的时候
                  mIsScrolled = false;
                  break;
            case ViewPager.SCROLL_STATE_SETTLING:
                  mIsScrolled = true;
                  break;
            }
            }
            });
            this.pageIndicator= (CirclePageIndicator) _v.findViewById(R.id.pageIndicator);
            //注意这里,viewPage和Indicator进行绑定了
            this.pageIndicator.setViewPager( GuidePage );
            this.pageIndicator.setFillColor( Color.parseColor("#FF9933") );
      }

      public void SnapToPage( int PageNo )
      {
            // Only indexes below the page count are used. Before NotifyChangePageNum the count is
            // 0, so every call is ignored.
            if( PageNo >= PagerAdapte.getCount() ) return;
            pageIndicator.setCurrentItem(PageNo);
            this.GuidePage.setCurrentItem( PageNo );
            // Refreshes the page directly, on top of the delayed refresh that instantiateItem
            // schedules.
            PagerAdapte.Refresh( PageNo );
      }

    public IViewPageMng
    GetCurrentPageHdl()
    {
        // Needs an adapter built by NotifyChangePageNum; the adapter installed by Init has no
        // handler array.
        return PagerAdapte.PageHdl[GuidePage.getCurrentItem()];
    }

      class
      MyPagerAdapter extends PagerAdapter {
            View[] ViewList;
            IViewPageMng PageHdl[];
            void  Refresh ( int _PageNo ) {
                  // Ignores calls made before Init and indexes past the last handler.
                  if( this.ViewList==null ) return;
                  if( _PageNo >= this.PageHdl.length ) return;
                  this.PageHdl[_PageNo].Refresh( _PageNo );
            }


            void Init( Class HdlClass,int _Num ) {
                  this.ViewList = new View[_Num];//一组View，每个View为一页
                  // Array.newInstance gives an array whose element type is HdlClass. The cast
                  // succeeds only if HdlClass implements IViewPageMng.
                  this.PageHdl = (IViewPageMng[]) Array.newInstance(HdlClass,_Num);
                  for ( int i = 0; i < this.ViewList.length; i++ ) {
                        this.ViewList[i] = LayoutInflater.from( GuidePage.getContext() ).inflate( LayoutId,null,false );
                        try {
                              // If construction throws, the stack trace is printed and this slot
                              // stays null.
                              this.PageHdl[i] = (IViewPageMng) HdlClass.newInstance();
                        } catch ( Exception e) {
                              e.printStackTrace();
                        }
                        this.PageHdl[i].Init( this.ViewList[i] );
                  }
                  // Makes the ViewPager read the new count.
                  notifyDataSetChanged();
            }

            public
            MyPagerAdapter() {
            }

            @Override
            public int getCount()
            {
                  if( this.ViewList==null ) return 0;
                  return this.ViewList.length;
            }


            @Override
            public Object instantiateItem( ViewGroup container, final int position )
            {
                  // Views are built once in Init and reused. destroyItem only detaches a view, so
                  // the same object can be added again here.
                  container.addView ( this.ViewList[position] );
                  this.ViewList[position].removeCallbacks(null);
                  // The handler's Refresh runs 200 ms after the view is attached, not during
                  // instantiation.
                  this.ViewList[position].postDelayed( new Runnable() {
                  @Override
                  public void run() {
                    MyPagerAdapter.this.Refresh( position );
                  }
                  },200L);
                  return this.ViewList[position];
            }

            @Override
            public void destroyItem( ViewGroup container,int position,Object SaveObj ) {
                  container.removeView ( this.ViewList[position] );
            }

            @Override
            public boolean isViewFromObject(View view,Object saveObj)
            {
                  // Works because instantiateItem returns the page view itself as the key.
                  return ( view == saveObj );
            }

    }


}
