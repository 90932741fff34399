/*
 * Shared UI and integration helpers. A lazily created singleton owns a WeChat API handle
 * registered with the app's WeChat ID, while static helpers style MPAndroidChart charts and data
 * sets, write scores and icons into TextViews, launch a WeChat mini program and add a calendar
 * event with a reminder. The constructor reads MainActivity.Instance().getActivity(), so
 * Instance() must not run before that activity exists. OpenMPImpl is the helper that uses the
 * instance and creates it on first use.
 */
package com.IxneRel.Main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.CCarMsg;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.CWebDialog;
import com.IxneRel.Common.Util;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zf.iosdialog.widget.iosAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 *	公共函数
 */
public class CFuncBase{

	/**
	 * Created on the first Instance() call and reused after that.
	 */
	private static CFuncBase instance;
	public static CFuncBase Instance(){
		if (instance == null) {
			instance = new CFuncBase();
		}
		return instance;
	}
	public CFuncBase(){
		wxapi = WXAPIFactory.createWXAPI(MainActivity.Instance().getActivity(), CFuncCommon.WechatAppID, false);
		wxapi.registerApp(CFuncCommon.WechatAppID);
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// 界面显示和一些通用变量
	public static final int RUNNING_STATUS_INHAND = 0;
	/**
	 * Running state codes 0 to 3: in hand, moving, not moving, unknown.
	 */
	public static final int RUNNING_STATUS_MOVING = 1;
	public static final int RUNNING_STATUS_NOTMOVING = 2;
	public static final int RUNNING_STATUS_UNKNOW = 3;

	///////////////////////////////////////////////////////////////////////////////////////////
	// 公共函数
	public IWXAPI wxapi;

	/**
	 * Prepares a combined chart for static display: no description, scroll, zoom or touch; X axis
	 * at the bottom; a left axis with five labels starting at zero and printed as whole numbers;
	 * right axis hidden. Lines are drawn before scatter points, so the points appear on top.
	 */
	public static void InitCombinedChart(CombinedChart mChart, String NoDataText)
	{
		mChart.setNoDataText(NoDataText);
		Description desc = new Description();
		desc.setText("");
		mChart.setDescription(desc);
		mChart.disableScroll();
		// disable the drawing of gridlines
		mChart.setDrawGridBackground(false);
		mChart.setPinchZoom(false);
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setLabelCount(5);
		leftAxis.setStartAtZero(true);

		ValueFormatter MyVlueFormat = new ValueFormatter() {
			@Override
			public String getFormattedValue(float v) {
				// Rounds to a whole number, e.g. 12.6 prints as 13 and 12.4 as 12.
				return String.format("%.0f",v);
			}
		};
		leftAxis.setValueFormatter(MyVlueFormat);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);
		mChart.setDrawOrder(new CombinedChart.DrawOrder[] {
				CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
		});
		mChart.setTouchEnabled(false);
	}

	/**
	 * Same base styling as InitCombinedChart, but the whole-number formatter is applied to the X
	 * axis too and touch stays on. An empty LineData is attached so that later calls can add sets
	 * to the chart's data.
	 */
	public static void InitLineChart(LineChart mChart, String NoDataText)
	{
		mChart.setNoDataText(NoDataText);
		Description desc = new Description();
		desc.setText("");
		mChart.setDescription(desc);
		mChart.disableScroll();
		// disable the drawing of gridlines
		mChart.setDrawGridBackground(false);
		mChart.setPinchZoom(false);
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setLabelCount(5);
		leftAxis.setStartAtZero(true);

		ValueFormatter MyVlueFormat = new ValueFormatter() {
			@Override
			public String getFormattedValue(float v) {
				return String.format("%.0f",v);
			}
		};
		leftAxis.setValueFormatter(MyVlueFormat);
		xAxis.setValueFormatter(MyVlueFormat);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);
		mChart.setTouchEnabled(true);
		LineData data = new LineData();
		mChart.setData(data);
		mChart.invalidate();
	}

	/**
	 * Wraps one styled set of the given points in a new LineData; the style matches
	 * LineDataAddSet, but value labels keep their default.
	 */
	public static LineData NewLineData(ArrayList<Entry> Pts, String Label,int Colorint)
	{
		LineDataSet mLineDataSet = new LineDataSet(Pts,Label);
		mLineDataSet.setColor(Colorint);
		mLineDataSet.setCircleColor(Colorint);
		mLineDataSet.setLineWidth(2f);
		mLineDataSet.setCircleSize(2.5f);
		mLineDataSet.setFillAlpha(65);
		mLineDataSet.setFillColor(Colorint);
		mLineDataSet.setHighLightColor(Colorint);

		ArrayList<ILineDataSet> dataSets = new ArrayList<>();
		dataSets.add(mLineDataSet);
		LineData mLineData = new LineData(dataSets);
		return mLineData;
	}

	/**
	 * Appends a styled line set to existing data; turning value drawing off applies to every set
	 * already in mLineData, not only the new one.
	 */
	public static void LineDataAddSet(LineData mLineData, ArrayList<Entry> Pts, String Label, int Colorint)
	{
		LineDataSet mLineDataSet = new LineDataSet(Pts,Label);
		mLineDataSet.setColor(Colorint);
		mLineDataSet.setCircleColor(Colorint);
		mLineDataSet.setLineWidth(2f);
		mLineDataSet.setCircleSize(2.5f);
		mLineDataSet.setFillAlpha(65);
		mLineDataSet.setFillColor(Colorint);
		mLineDataSet.setHighLightColor(Colorint);

		mLineData.addDataSet(mLineDataSet);

		mLineData.setDrawValues(false);
	}
	/**
	 * Differs from LineDataAddSet only in the 0.1 line width, so the points show as circles joined
	 * by a hairline.
	 */
	public static void LineDataAddSetNoLine(LineData mLineData, ArrayList<Entry> Pts, String Label, int Colorint)
	{
		LineDataSet mLineDataSet = new LineDataSet(Pts,Label);
		mLineDataSet.setColor(Colorint);
		mLineDataSet.setCircleColor(Colorint);
		mLineDataSet.setLineWidth(0.1f);
		mLineDataSet.setCircleSize(2.5f);
		mLineDataSet.setFillAlpha(65);
		mLineDataSet.setFillColor(Colorint);
		mLineDataSet.setHighLightColor(Colorint);

		mLineData.addDataSet(mLineDataSet);

		mLineData.setDrawValues(false);
	}

	/**
	 * Adds scatter points as size-24 triangles; LineDataAddPointSetShape does the same with a
	 * shape and size chosen by the caller.
	 */
	public static void LineDataAddPointSet(ScatterData mLineData, ArrayList<Entry> Pts, String Label, int Colorint)
	{
		ScatterDataSet mLineDataSet = new ScatterDataSet(Pts,Label);
		mLineDataSet.setColor(Colorint);
		mLineDataSet.setHighLightColor(Colorint);
		mLineDataSet.setScatterShape(ScatterChart.ScatterShape.TRIANGLE);
		mLineDataSet.setScatterShapeSize(24f) ;
		mLineData.addDataSet(mLineDataSet);

		mLineData.setDrawValues(false);
	}

	public static void LineDataAddPointSetShape(ScatterData mLineData, ArrayList<Entry> Pts, String Label, int Colorint,ScatterChart.ScatterShape Shape,float Size)
	{
		ScatterDataSet mLineDataSet = new ScatterDataSet(Pts,Label);
		mLineDataSet.setColor(Colorint);
		mLineDataSet.setHighLightColor(Colorint);
		mLineDataSet.setScatterShape(Shape);
		mLineDataSet.setScatterShapeSize(Size) ;
		mLineData.addDataSet(mLineDataSet);

		mLineData.setDrawValues(false);
	}

	//////////////////////////////////////////////////////////////////
	public static void DispRunningRPMPSD(TextView Caption, int PSD, boolean RPMStatus)
	{
			// Shows PSD as red text followed by the icon CCarMsg picks for that value, sized at
			// the caption's text size in dip plus 2.
			Caption.setText(CAutoApp.PackImage(CAutoApp.PackColorText(null, String.valueOf(PSD), Color.RED),
					Util.NameToDrawableId(CCarMsg.IconRunningRPMPSD(PSD)), CAutoApp.px2dip((int) Caption.getTextSize()) + 2));
	}

	public static void DispRPMPSD(TextView Caption, int PSD, boolean RPMStatus)
	{
			// The icon name is the first entry of the tips array returned for this PSD.
			String Tips[] = CCarMsg.TipsStoppingRPMPSD("","",PSD);
			Caption.setText(CAutoApp.PackImage(CAutoApp.PackColorText(null, String.valueOf(PSD), Color.RED),
					Util.NameToDrawableId(Tips[0]), CAutoApp.px2dip((int) Caption.getTextSize()) + 2));
	}
	/**
	 * Icon state is 1 below 5, -1 above 15 and 0 from 5 to 15, e.g. 10 gives 0. Text color is set
	 * only when RPMStatus is true: green up to 15 and red above, so 15 is green with state 0.
	 */
	static void DispRPMJitter(TextView t, int Jitter, boolean RPMStatus)
	{
			String Text = String.valueOf(Jitter);
			if(Jitter<5){
				CAutoApp.SetIconText2(t, Text, 1);
			} else if(Jitter>15){
				CAutoApp.SetIconText2(t, Text, -1);
			} else {
				CAutoApp.SetIconText2(t, Text, 0);
			}
			if (RPMStatus == false) { return ; }
			if (Jitter <= 15) {
				t.setTextColor(Color.parseColor("#72A642"));
			}else {
				t.setTextColor(Color.RED);
			}
	}

	// 调整音量强度显示
	public static void DispSumPSD(TextView Caption, int PSD)
	{
		String Text;
		Text = Integer.toString(PSD);
		Caption.setText(Text);
	}

	// 显示百分比
	public static void DispPercent(TextView Caption, int Max, int v)
	{
		String Text;
		// Percentage of v against Max from MathFunc.P100, shown with a percent sign appended.
		Text = Integer.toString((int)MathFunc.P100(v,Max));
		Caption.setText(Text+"%");
	}

	/**
	 * The four Diff helpers all call SetDiffText and differ only in the last argument: 2, 2, 1 and
	 * 3.
	 */
	static void DispRPMPSDDiff(TextView Caption, int D)
	{
		CAutoApp.SetDiffText(Caption,D,2);
	}
	//平方差的
	static void DispRPMJitterDiff(TextView Caption, int D)
	{
		CAutoApp.SetDiffText(Caption,D,2);
	}
	static void DispSubPSDDiff(TextView Caption, int D)
	{
		CAutoApp.SetDiffText(Caption,D,1);
	}

	static void DispRPMDiff(TextView Caption, int D)
	{
		CAutoApp.SetDiffText(Caption, D,3);
	}

	// 显示帮助页面
	static void ShowHelp(Activity TopActivity)
	{
		// Opens the help page bundled in the app assets in a web dialog.
		CWebDialog.Show(TopActivity, "file:///android_asset/webDrvHelp/drvHelp.html" , "帮助");
	}

	// 打开小程序
	// 目标小程序id，和小程序内页面路径
	public static void OpenMP(Context Context,String MPAppId, String URL,String Version) {
		// With no context the mini program opens at once. Otherwise a non-cancelable dialog asks
		// first, and only its positive button opens it.
		if (Context == null) {
			OpenMPImpl(MPAppId, URL, Version);
		} else {

			new iosAlertDialog(Context).builder()
					.setTitle("打开微信")
					.setMsg("我准备打开微信啦")
					.setPositiveButton("好的", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OpenMPImpl(MPAppId, URL,Version);
						}
					})
					.setCancelable(false).show();
		}
	}

	public static void OpenMPImpl(String mAppId, String URL,String Version) {
		// Any null argument makes the call return without launching anything.
		if (mAppId == null || URL == null || Version == null) return;
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = mAppId; // 填小程序原始id
		req.path = URL;                  //拉起小程序页面的路径URL
		// Version is compared ignoring case: RELEASE and PREVIEW pick those types, and any other
		// text opens the test build.
		if (Version.equalsIgnoreCase("RELEASE")) {
			req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
		} else if (Version.equalsIgnoreCase("PREVIEW")) {
			req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;// 可选打开 开发版，体验版和正式版
		} else {
			req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;// 可选打开 开发版，体验版和正式版
		}
		// Going through Instance() creates the singleton, and so registers the WeChat app, if it
		// does not exist yet.
		CFuncBase.Instance().wxapi.sendReq(req);
	}

	//添加到日历,Adv为偏移的天数，PlanType作为日历ID
	public static void AddUseCalanderaCCF(Context context,int Adv,long PlanType)
	{
		// Any failure inside, including a null insert result, is caught and only logged.
		try {
			String CalendarURI="content://";
			// From API level 8 the com.android.calendar authority is used. The URI built here is
			// used only for reminders; the event itself goes to CalendarContract.Events.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
				CalendarURI = "content://com.android.calendar/";
			} else {
				CalendarURI = "content://calendar/";
			}
			Uri calendars = Uri.parse(CalendarURI + "reminders");
			Calendar cal = Calendar.getInstance();
			// The event starts today at 17:30 moved by Adv days (field 5 is Calendar.DATE). Adv 3
			// on a Monday gives Thursday 17:30, and the 60000 ms added below makes it end one
			// minute later.
			cal.set(cal.get( Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 17, 30);
			cal.add(5, Adv);

			ContentValues event = new ContentValues();
			ContentValues values = new ContentValues();
			TimeZone tz = TimeZone.getDefault();
			event.put("dtstart", cal.getTimeInMillis());
			event.put("dtend", cal.getTimeInMillis() + 1 * 60000);
			event.put("title",CFuncCommon.ProjectName);
			event.put("description", "车况现在怎样啦？用APP检测一下吧，路测不费油不积碳的");
			// PlanType is stored as the event's calendar ID.
			event.put("calendar_id",PlanType);
			event.put("eventLocation", "");
			event.put("eventTimezone", tz.getID());

			Uri local_url = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
			Uri Repeat = Uri.parse(calendars+"");
			// The reminder is linked to the new event through the last path segment of the
			// returned URI, which is the event row ID; if that segment is null, ID 1 is used.
			String Lstring = local_url.getLastPathSegment();
			long value;
			if (Lstring == null) {Lstring = "1";}
			value = Long.parseLong(Lstring);
			values.put("event_id", value);
			// An alert reminder one minute before the event starts.
			values.put("minutes", "1");
			values.put("method", CalendarContract.Reminders.METHOD_ALERT);
			context.getContentResolver().insert(Repeat, values);
		} catch (Exception ex) {
			Log.e("IxneRel", "添加日历失败");
		}
	}

	public static void AddUseCalandera(Context context,int DayLeft,long PlanID) {
	}
}
