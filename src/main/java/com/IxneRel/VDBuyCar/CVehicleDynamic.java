/*
 * Singleton for the main screen: a three-page scroll layout with a bottom tab bar whose tab 1
 * doubles as the start/stop control. InitView binds the tabs and start button, initializes the
 * report, help and task pages, then selects screen 0 shortly afterwards. Tapping tab 1 when
 * already on screen 1, or while CStartWorking is working, wires the start and stop callbacks and
 * calls BtnPlay. The start callback loads the current car's detail and switches pages. The stop
 * callback forces a summary reload and picks the report page by TestTime.
 */
package com.IxneRel.VDBuyCar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.IxneRel.Common.MyScrollLayout;
import com.IxneRel.Prof.CFuncProfTask;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.CStartWorking;

public class CVehicleDynamic {

    View StartWorkBtn;
    static CVehicleDynamic instance = null;
    public MyScrollLayout mScrollMain;
    Activity MyActivity;
    /**
     * Tabs are shown by tinting the images in place; SelectedIcons' length sizes the view arrays
     * below.
     */
    static int[] NormalIcons = {
            R.drawable.bikan_n,
            R.drawable.cardetection_n,
            R.drawable.score51,
    };
    static int[] SelectedIcons = {
            R.drawable.bikan_s,
            R.drawable.cardetection_s,
            R.drawable.score51_s,
    };

    public static CVehicleDynamic Instance() {
        if (instance == null) {
            instance = new CVehicleDynamic();
        }
        return instance;
    }

    void FlipStartWorkBtnDisp(int idx){
        // Tab 1 also swaps the start button background (background4 when selected, background5
        // otherwise). Its unselected tint is #ababab, while the other tabs use #818080.
        for(int i=0;i<mImageViews.length;i++){
            if(1 == i){
                if(i==idx){
                    mImageViews[i].setColorFilter(Color.parseColor("#FE6A20"), PorterDuff.Mode.SRC_IN);
                    mTextViews[i].setTextColor(Color.parseColor("#FE6A20"));
                    StartWorkBtn.setBackgroundResource(R.drawable.playbutton_background4);
                }else{
                    StartWorkBtn.setBackgroundResource(R.drawable.playbutton_background5);
                    mImageViews[i].setColorFilter(Color.parseColor("#ababab"), PorterDuff.Mode.SRC_IN);
                    mTextViews[i].setTextColor(Color.parseColor("#818080"));
                }
                continue;
            }
            if(i==idx){
                mImageViews[i].setColorFilter(Color.parseColor("#FE6A20"), PorterDuff.Mode.SRC_IN);
                mTextViews[i].setTextColor(Color.parseColor("#FE6A20"));
            }else{
                mImageViews[i].setColorFilter(Color.parseColor("#818080"), PorterDuff.Mode.SRC_IN);
                mTextViews[i].setTextColor(Color.parseColor("#818080"));
            }
        }
    }
    View.OnClickListener TabsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int  idx = (int) view.getTag();
            // The screen is read before switching, so the code can tell a first tap on tab 1,
            // which only switches, from a second tap while already on it, which starts or stops.
            int CurrScreen = GetCurrentScreen();
            SnapToScreen(idx);
            if(idx == 1){
                if(CurrScreen == 1 || CStartWorking.Instanc().IsWorking()){
                    OnMenuPlayOnClickListener();
                }
            }
        }
    };

    public void SnapToScreen(int idx){
        mScrollMain.snapToScreen(idx);
        FlipStartWorkBtnDisp(idx);

    }
    void InitStartWork(){
        // Run on every play tap, so the callbacks and the shared detection list are in place
        // before BtnPlay.
        CStartWorking.Instanc().Init(MyActivity,StartWorkBtn);
        CStartWorking.Instanc().FuncDetectionList = CPageReportsBuyCar.Instance().FuncDetectionList;
        CStartWorking.Instanc().OnStopWorking = new Runnable(){
            @Override
            public void run() {
                OnStopWork();
            }
        };
        CStartWorking.Instanc().OnStartWorking = new Runnable(){
            @Override
            public void run() {
                OnStartingWork();
            }
        };
    }
    void OnMenuPlayOnClickListener(){
        InitStartWork();
        CStartWorking.Instanc().BtnPlay();
    }

    void OnStartingWork(){
        String CarName = CStartWorking.Instanc().CarName;
        // An empty data id is passed for the car now being tested.
        CDataTabResultDetailReport.Instance().Query(CarName,"");
        SnapToScreen(2);
        CPageReportsBuyCar.Instance().SnapToScreen(3);
    }

    void OnStopWork(){
        // IsQuery is cleared so a stale in-flight flag cannot make Query skip the post-run reload.
        CReportTabResultSummery.Instance().IsQuery = false;
        CReportTabResultSummery.Instance().Query();
        SnapToScreen(2);
        // A negative TestTime returns the report pager to screen 0; otherwise it shows screen 3
        // with the detection list moved to its last item.
        if(CStartWorking.Instanc().TestTime < 0){
            CPageReportsBuyCar.Instance().SnapToScreen(0);
        }else{
            CPageReportsBuyCar.Instance().SnapToScreen(3);
            CPageReportsBuyCar.Instance().FuncDetectionList.setLastItem();
        }
    }
    private final ImageView[] mImageViews = new ImageView[SelectedIcons.length];
    private final TextView[] mTextViews = new TextView[SelectedIcons.length];
    public void InitView(Activity act){
        MyActivity = act;

        mScrollMain = (MyScrollLayout) act.findViewById(R.id.NewCarScrollMain);
        LinearLayout lllayout = (LinearLayout)act.findViewById(R.id.lllayout);
        for(int i=0;i<mImageViews.length;i++){
            LinearLayout item = (LinearLayout) lllayout.getChildAt(i);
            item.setOnClickListener(TabsOnClickListener);
            item.setTag(i);

            mImageViews[i] = (ImageView) item.getChildAt(0);
            mTextViews[i] = (TextView) item.getChildAt(1);
        }

        StartWorkBtn = (View) MyActivity.findViewById(R.id.StartWorkBtn);

        // Each child page is initialized with its own sub-view of the scroll layout; the task page
        // also receives the start button.
        CPageReportsBuyCar.Instance().InitView(mScrollMain.findViewById(R.id.vd_page1));
        CPageHelp.Instance().InitMainView(mScrollMain.findViewById(R.id.vd_page2));
        CFuncProfTask.Instance().Init(mScrollMain.findViewById(R.id.vd_proftask),StartWorkBtn);

        Handler handler = new Handler();
        Runnable action =new Runnable(){
            public void run() {
                SnapToScreen(0);
            }
        };
        // Screen 0 is selected 10 ms later through the main-thread handler.
        handler.postDelayed(action,10);
    }

    /**
     * Returns true when the back key was consumed: any screen other than 2 snaps to 2, and on
     * screen 2 the decision passes to CPageReportsBuyCar.
     */
    public boolean onExitKeyDown(){
        boolean ret = false;
        int CurrScreen = GetCurrentScreen();
        if(CurrScreen !=2 ){
            SnapToScreen(2);
            ret = true;
        }else{
            ret = CPageReportsBuyCar.Instance().onExitKeyDown();
        }
        return ret;
    }
    private int GetCurrentScreen() {
        return mScrollMain.GetCurrScreen();
    }
}
