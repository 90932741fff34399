/*
 * Builds the reports page, a singleton: a tab strip with four tabs is tied to a MyScrollLayout
 * whose screens hold a summary list, a detail report, a detection list and a test summary.
 * InitView must run before any other instance method, because it sets the strip, ScrollMain and
 * FuncDetectionList. A date picked in the test summary is stored in CTodayString and reloads the
 * detection list. A day deleted from the detection list makes the test summary query again.
 * onExitKeyDown turns the back key into a return to the first screen.
 */
package com.IxneRel.VehicleDynamicResult;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.IxneRel.Common.MyScrollLayout;
import com.IxneRel.FuncDetectionDisp.CFuncDetectionList;
import com.IxneRel.FuncDetectionDisp.CFuncTestSummery;
import com.IxneRel.Main.CTodayString;
import com.IxneRel.R;

import net.bravevel.app.widget.PagerSlidingTabStrip;

public class CPageReports {
    private static CPageReports sInstance = null;

    public static CPageReports Instance() {
        if (null == sInstance)
            sInstance = new CPageReports();
        return sInstance;
    }

    PagerSlidingTabStrip mTabStrip;
    MyScrollLayout ScrollMain;


    public static void onResume() {
    }


    public static void onPause() {
    }

    public static void onDestroy() {
    }

    public CFuncDetectionList FuncDetectionList;
    private CFuncTestSummery FuncTestSummery;

    void addTab(String title) {
        LayoutInflater mInflater = LayoutInflater.from(mTabStrip.getContext());
        View view = mInflater.inflate(R.layout.base_viewpage_fragment_tab_item, null, false);
        ((TextView) view.findViewById(R.id.tab_title)).setText(title);
        mTabStrip.addTab(view);
    }

    /**
     * Moves the tab highlight and the visible screen together; a tab click itself only needs to
     * move ScrollMain.
     */
    public void SnapToScreen(int index) {
        mTabStrip.setCurrentItem(index);
        ScrollMain.snapToScreen(index);
    }

    void InitView(View view) {
        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pager_tabstrip);
        mTabStrip.setAllowWidthFull(true);
        Drawable d= mTabStrip.getResources().getDrawable(R.drawable.image_sliding_block);
        mTabStrip.setSlidingBlockDrawable(d);
        // The strip is not bound to a ViewPager; its clicks reach ScrollMain through the tab
        // listener set below.
        mTabStrip.setDisableViewPager(true);
        addTab("报告");
        addTab("详细报告");
        addTab("日期");
        addTab("发动机心电图");
        mTabStrip.setOnClickTabListener(new PagerSlidingTabStrip.OnClickTabListener() {
            @Override
            public void onClickTab(View view, int position) {
                ScrollMain.snapToScreen(position);
            }
        });

        ScrollMain = (MyScrollLayout) view.findViewById(R.id.ScrollMain);

        // ScrollMain must be found before these lines, because each screen's views are looked up
        // inside it.
        CDataTabResultSummery.Instance().InitListBase(ScrollMain, R.id.data_reportlist);
        CDataTabResultDetailReport.Instance().InitDisp(ScrollMain.findViewById(R.id.data_report));
        FuncDetectionList = new CFuncDetectionList();
        FuncDetectionList.Init((ViewGroup) ScrollMain.findViewById(R.id.data_detection));
        FuncDetectionList.NotifDataChanged();

        // The date listener is registered before Init is called on the summary.
        FuncTestSummery = new CFuncTestSummery();
        // picking a date in the summary refreshes the detection list
        FuncTestSummery.SetOnDateNumChanged(new CFuncTestSummery.OnDateNumChanged() {
            @Override
            public void OnDateNumChanged(long DateNum, boolean IsFromFuncSummery) {
                // When the change comes from the test summary, the page also jumps to screen 3,
                // the fourth tab.
                if(IsFromFuncSummery)
                    SnapToScreen(3);
                CTodayString.Instance().SetDateNum(DateNum);
                FuncDetectionList.NotifDataChanged();
                FuncDetectionList.setLastItem();
            }
        });
        FuncTestSummery.Init(ScrollMain.findViewById(R.id.func_Summery));
        // a day deleted on its pages leaves the date list
        FuncDetectionList.SetOnDeleteAllListener(new CFuncDetectionList.OnDeleteAllListener() {
            @Override
            public void OnDeleteDatenum(long DateNum) {
                FuncTestSummery.Query();
            }
        });
    }

    /**
     * Used by NVHDetection.CFuncTestSummery after it picked a day: the same steps as the date
     * listener in InitView, split in two calls.
     */
    public void UpdateCurrDateNum(String DateNum) {
        // Long.parseLong throws NumberFormatException if the string is not a plain decimal number;
        // in that case the stored date and the list are left unchanged.
        CTodayString.Instance().SetDateNum(Long.parseLong(DateNum));
        FuncDetectionList.NotifDataChanged();
    }

    public void FuncDetectionListsetLastItem() {
        FuncDetectionList.setLastItem();
    }

    boolean onExitKeyDown()
    {
        // Returns true when the back key was used to go back to screen 0. It returns false on
        // screen 0, leaving the key to the caller.
        if(ScrollMain.GetCurrScreen()!=0)
        {
            SnapToScreen(0);
            return true;
        }
        return false;
    }
}
