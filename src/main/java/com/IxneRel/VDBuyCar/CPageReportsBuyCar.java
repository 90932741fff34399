/*
 * Report page with four tabs (report, detailed report, date and a car-condition chart) laid over a
 * MyScrollLayout instead of a ViewPager. InitView builds the tabs and hands each screen of the
 * scroll layout to its helper: the summary list, the detailed report, the detection list and the
 * test summary. SnapToScreen keeps the tab strip and the scroll layout on the same index. When the
 * summary changes the date, the shared date in CTodayString is updated and the detection list is
 * refreshed. onExitKeyDown lets the back key return to the first screen before it leaves the page.
 */
package com.IxneRel.VDBuyCar;

import android.content.res.Resources;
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

public class CPageReportsBuyCar {

    public CFuncDetectionList FuncDetectionList;
    private CFuncTestSummery FuncTestSummery;
    PagerSlidingTabStrip mTabStrip;
    /**
     * Lazily created on the first Instance call and shared afterwards.
     */
    private static CPageReportsBuyCar sInstance;

    public static CPageReportsBuyCar Instance()
    {
        if(sInstance == null)
            sInstance = new CPageReportsBuyCar();
        return sInstance;
    }

    /**
     * Tabs are inflated without a parent, and their index follows the order of addTab calls, which
     * matches the screen index passed to snapToScreen.
     */
    void addTab(String title)
    {
            // 创建tabView
            View tabView = LayoutInflater.from(mTabStrip.getContext()).inflate(
                    R.layout.base_viewpage_fragment_tab_item, null, false);
            TextView tv = (TextView) tabView.findViewById(R.id.tab_title);
            tv.setText(title);

            mTabStrip.addTab(tabView);
    }
    MyScrollLayout ScrollMain;
    /**
     * Moves both the tab highlight and the scroll layout, while a tab click moves only the scroll
     * layout.
     */
    public void SnapToScreen(int dest)
    {
        mTabStrip.setCurrentItem(dest);
        ScrollMain.snapToScreen(dest);
    }

    void InitView(View mainView)
    {
        mTabStrip = (PagerSlidingTabStrip) mainView.findViewById(R.id.pager_tabstrip);
        // 设置tab是否完全填充父布局
        mTabStrip.setAllowWidthFull(true);
        Resources resources = mTabStrip.getResources();
        Drawable block = resources.getDrawable(R.drawable.image_sliding_block);
        mTabStrip.setSlidingBlockDrawable(block);
        // No ViewPager drives this strip; tab clicks are forwarded to ScrollMain instead.
        mTabStrip.setDisableViewPager(true);
        addTab("报告");
        addTab("详细报告");
        addTab("日期");
        addTab("车况心电图");

        mTabStrip.setOnClickTabListener(new PagerSlidingTabStrip.OnClickTabListener() {
            @Override
            public void onClickTab(View view, int i) {
                ScrollMain.snapToScreen(i);
            }
        });

        // ScrollMain is assigned after the tab listener is set, which works because that listener
        // only reads it when a tab is clicked later.
        ScrollMain = mainView.findViewById(R.id.ScrollMain);

        CReportTabResultSummery.Instance().InitListBase(ScrollMain, R.id.data_reportlist);
        CDataTabResultDetailReport.Instance().InitDisp(ScrollMain.findViewById(R.id.data_report));

        FuncDetectionList = new CFuncDetectionList();
        FuncDetectionList.Init4NewCar((ViewGroup) ScrollMain.findViewById(R.id.data_detection));
        FuncDetectionList.NotifDataChanged();
        FuncDetectionList.OnTapCarMsgListener = new CFuncDetectionList.OnTapCarMsgBtnListener() {
            @Override
            public void OnTapCarMsgBtn() {
                SnapToScreen(0);
            }
        };

        FuncTestSummery = new CFuncTestSummery();
        FuncTestSummery.SetOnDateNumChanged(new CFuncTestSummery.OnDateNumChanged() {
            @Override
            public void OnDateNumChanged(long nNewDateNum,boolean IsByTapBtn) {
                // Only date changes made by a button jump to screen 3. Every change stores the new
                // date, refreshes the detection list and moves it to its last item.
                if(IsByTapBtn) {
                    SnapToScreen(3);
                }

                CTodayString.Instance().SetDateNum(nNewDateNum);
                FuncDetectionList.NotifDataChanged();
                FuncDetectionList.setLastItem();
            }
        });
        FuncTestSummery.Init(ScrollMain.findViewById(R.id.func_Summery));

    }
    /**
     * Returns true when it used the key to go back to screen 0, and false on screen 0 so the
     * caller can handle the exit.
     */
    boolean onExitKeyDown()
    {
        if(ScrollMain.GetCurrScreen() != 0) {
            SnapToScreen(0);
            return true;
        }
        return false;
    }

    public static void onDestroy() {
    }

    public static void onPause() {

    }

    public static void onResume() {
    }
}
