/*
 * Drives the new-car main page: a scroll layout of pages with a three-tab bar whose icons and text
 * colour follow the page shown. InitView must run first. It wires the tabs, sets up the report and
 * help pages and hooks into CStartWorking. A session start then moves the report page to its live
 * screen, and the EndTask reply returns it to screen 0 with a fresh summary.
 */
package com.IxneRel.VehicleDynamicResult;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.IxneRel.CarType.CNewCarConfig;
import com.IxneRel.Common.MyScrollLayout;
import com.IxneRel.R;

////! 车况检测出报告的主页面
public class CVehicleDynamic {
	public MyScrollLayout mScrollMain;
	static CVehicleDynamic instance;
	public static CVehicleDynamic Instance() {
		if(instance==null) instance=new CVehicleDynamic();
		return instance;
	}


	private ImageView[] mImageViews = new ImageView[3];
	private TextView[] mTextViews = new TextView[3];
	static int[] NormalIcons = new int[]{
			R.drawable.cardetection_n,
			R.drawable.score51,
		    R.drawable.vehiclemenu3
	};
	static int[] SelectedIcons = new int[]{
			R.drawable.cardetection_s,
			R.drawable.score51_s,
			R.drawable.vehiclemenu3_2
	};

	/**
	 * Gives the tab at SelectedIndex its selected icon and orange text and resets the others to
	 * grey; an index outside 0..2 leaves all three grey.
	 */
	void FlipMenuDisp(int SelectedIndex){
		for(int i = 0; i < mImageViews.length; i++) {
			if (i == SelectedIndex) {
				mImageViews[i].setImageResource(SelectedIcons[i]);
				mTextViews[i].setTextColor(Color.parseColor("#FE6A20"));
			} else {
				mImageViews[i].setImageResource(NormalIcons[i]);
				mTextViews[i].setTextColor(Color.parseColor("#818080"));
			}
		}
	}

	View.OnClickListener TabsOnClickListener=new View.OnClickListener() {
		@Override public void onClick(View v) {
			// The index is the tag set on each tab in InitView.
			int Index=(Integer)v.getTag();
			SnapToScreen(Index);
		}
	};

	public void SnapToScreen(int Screen){
		mScrollMain.snapToScreen(Screen);
		FlipMenuDisp(Screen);
	}

	TextView Tips;
	String OrigTips;
	Activity MyActivity;
	/**
	 * TestTime -1 is only the starting value; the task dialog in CStartWorking overwrites it
	 * before each session.
	 */
	void InitStartWork(View MainView){
		CStartWorking.Instanc().TestTime=-1;
		CStartWorking.Instanc().Init(MyActivity, MainView,new Runnable() {
			@Override
			public void run() {
				OnStartingWork();
			}
		});
		CStartWorking.Instanc().OnStopWorking=new Runnable() {
			@Override
			public void run() {
				OnStopWork();
			}
		};

	}
	/**
	 * Called from CStartWorking just before the session opens; after 500 ms it moves the report
	 * page to screen 2 for a running detection and to screen 3 otherwise.
	 */
	void OnStartingWork(){
		Tips.setText("检测任务已经开始，请放稳手机");
		String CarName= CNewCarConfig.Instance().GetValue("CarName");
		CDataTabResultDetailReport.Instance().Query( CarName);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(CSelectTaskDialog.IsRunningDetection){

					CPageReports.Instance().SnapToScreen(2);
				}
				else {
					CPageReports.Instance().SnapToScreen(3);
				}
			}
		},500);
	}

	/**
	 * Runs after the server acknowledges EndTask: resets the summary's IsQuery flag, queries it
	 * again, returns the report page to screen 0 and restores the original tip.
	 */
	void OnStopWork(){
		CDataTabResultSummery.Instance().IsQuery=false;
		CDataTabResultSummery.Instance().Query();
		CPageReports.Instance().SnapToScreen(0);
		Tips.setText(OrigTips);
	}

	public void InitView( Activity MainActView){
		MyActivity=MainActView;
		mScrollMain =(MyScrollLayout) MainActView.findViewById(R.id.NewCarScrollMain);

		LinearLayout lllayout=(LinearLayout) MainActView.findViewById(R.id.lllayout);
		View Page0=MainActView.findViewById(R.id.vd_page0);
		Tips=(TextView) Page0.findViewById(R.id.Tips);
		OrigTips= String.valueOf( Tips.getText() );

		int CountTabs=mImageViews.length;
		// Each child of lllayout is one tab, with child 0 as its icon and child 1 as its label;
		// the tab index is stored as the view tag for the click listener.
		for(int tabIndex=0;tabIndex<CountTabs;tabIndex++){
			LinearLayout llTab = (LinearLayout) lllayout.getChildAt(tabIndex);
			llTab.setOnClickListener(TabsOnClickListener);
			llTab.setTag(tabIndex);
			//对应的图片icon
			mImageViews[tabIndex] = (ImageView) llTab.getChildAt(0);
			mTextViews[tabIndex] = (TextView) llTab.getChildAt(1);
		}

		CPageReports.Instance().InitView(mScrollMain.findViewById(R.id.vd_page1));
		CPageHelp.Instance().InitListBase(mScrollMain.findViewById(R.id.vd_page2));
		InitStartWork(mScrollMain);
	}
	/**
	 * Back key: from any screen other than 1 it returns to screen 1 and consumes the key; on
	 * screen 1 the report page decides.
	 */
	public boolean onExitKeyDown() {
		if(GetCurrentScreen()!=1){
			SnapToScreen(1);
			return true;}
		else return CPageReports.Instance().onExitKeyDown();
	}

	 private int GetCurrentScreen() {
		return mScrollMain.GetCurrScreen();
	}

	public  int GetLayoutId() {
		return R.layout.newcar_main;
	}

}
