/*
 * Picks a row cell class from each item's MsgType, builds or reuses the row view for it, and fills
 * the row with the item's Data. Each built row view carries its cell object as its tag.
 * CreateNewCellView instantiates the class by name, inflates its layout, sets the tag and then
 * calls InitId, and DispView later finds that tag and calls Disp. CheckCreateConvertView reuses a
 * recycled view only when its tag is of the requested class. A failure along the way yields a
 * blank, untagged View, which nothing later binds or reuses.
 */
package com.IxneRel.DataListBase;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.IxneRel.Common.Util;
import com.IxneRel.DateListBaseCell.FullImgAdapterImpl;
import com.IxneRel.DateListBaseCell.GoodSumeryTitleAdapterImpl;
import com.IxneRel.DateListBaseCell.LogoTipsAdapterImpl;
import com.IxneRel.DateListBaseCell.SpaceAdapterImpl;
import com.IxneRel.DateListBaseCell.TestCommentImgAdapterImpl;
import com.IxneRel.DateListBaseCell.TestDataAdapterImpl;
import com.IxneRel.DateListBaseCell.TestDataAllAdapterImpl;
import com.IxneRel.DateListBaseCell.TestReportSubTitleAdapterImpl;
import com.IxneRel.DateListBaseCell.TestReportTipsItemAdapterImpl;
import com.IxneRel.DateListBaseCell.TestSummeryDataAdapterImpl;
import com.IxneRel.DateListBaseCell.TestSummeryTitleCarTypeAdapterImpl;
import com.IxneRel.DateListBaseCell.UserCenterAdapterImpl;
import com.IxneRel.DateListBaseCell.VDRankEnterAdapterImpl;
import com.IxneRel.DateListBaseCell.WebViewAdapterImpl;
import com.alibaba.fastjson.JSONObject;

public abstract class AdapterIxneRelCommon
{
	public boolean IsDispOK()
	{
		return true;
	}
	static LayoutInflater getLayoutInflater(ViewGroup parent){
		return    (LayoutInflater)parent.getContext().getSystemService(parent.getContext().LAYOUT_INFLATER_SERVICE);
	}
	public abstract void InitId(View itemlayout);
	protected abstract void Disp(Object data,View View);
	public AdapterView.OnItemClickListener mOnItemClickListener = null;
	public abstract int GetLayoutId();

	/**
	 * A recycled view whose tag is another cell class is not rebuilt, and the caller gets a blank
	 * View instead. For example, a row last used for Space and now asked for Web shows blank.
	 */
	public static View CheckCreateConvertView(String Cls, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = CreateNewCellView(Cls,parent);
		}
		if(convertView.getTag()==null)
		{
			// A view without a tag came from a failed build or from elsewhere, so it is never
			// reused as a cell.
			return new View(parent.getContext());
		}
		if (!convertView.getTag().getClass().getName().equals(Cls))
		{
			return new View(parent.getContext());
		}
		return convertView;
	}
	private static View CreateNewCellView(String Cls,ViewGroup parent){
		AdapterIxneRelCommon adapter;
		try {
			// The named class needs a public constructor with no arguments, or newInstance fails
			// and the catch blocks below return a blank View.
			adapter = (AdapterIxneRelCommon)Class.forName(Cls).newInstance();
			// Inflating with a null root means the layout's own root layout parameters are not
			// applied; getCellViewCommon sets the row height later when Height is given.
			View convertView =  getLayoutInflater(parent).inflate(adapter.GetLayoutId(), null);
			// The tag is set before InitId, and DispView and SetOnItemClickListener rely on it to
			// find this cell object again.
			convertView.setTag(adapter);
			adapter.InitId(convertView);
			return convertView;
		} catch (IllegalAccessException e) {
			return new View(parent.getContext());
		} catch (InstantiationException e) {
			return new View(parent.getContext());
		} catch (ClassNotFoundException e) {
			return new View(parent.getContext());
		}
	}
	public static void SetOnItemClickListener(View itemlayout,AdapterView.OnItemClickListener ItemClickListener)
	{
		// Views without a cell tag are skipped silently, so the listener is not stored for them.
		Object tag = itemlayout.getTag();
		if(tag==null)
		{
			return;
		}
		if (!(tag instanceof AdapterIxneRelCommon))
			return;
		AdapterIxneRelCommon adapter = (AdapterIxneRelCommon)tag;
		adapter.mOnItemClickListener = ItemClickListener;
	}

	public static void DispView(Object data,View View){
		// Binding only happens through the tag, so the blank Views returned on failure ignore the
		// data.
		Object tag = View.getTag();
		if(tag==null)
		{
			return;
		}
		if (!(tag instanceof AdapterIxneRelCommon))
			return;
		AdapterIxneRelCommon adapter = (AdapterIxneRelCommon)tag;
		adapter.Disp(data,View);
	}

	/**
	 * Returns a blank view for a null item or a missing MsgType. MsgType is matched ignoring case,
	 * and IsTestIxneRel only changes which cell is used for "TestData".
	 */
	public static View getCellViewCommon(JSONObject jItem, int position, View convertView, ViewGroup parent,boolean IsTestIxneRel) {
		if(jItem == null){
			return new View(parent.getContext());
		}
		String MsgType = jItem.getString("MsgType");
		if(MsgType==null)
		{
			return new View(parent.getContext());
		}
		// Data may be absent; it is passed unchanged to the cell's Disp.
		JSONObject Data = jItem.getJSONObject("Data");
		if(MsgType.equalsIgnoreCase("Web"))
		{
			convertView = CheckCreateConvertView(WebViewAdapterImpl.class.getName(),convertView,parent);
		} else if(MsgType.equalsIgnoreCase("FullImg"))
		{
			convertView = CheckCreateConvertView(FullImgAdapterImpl.class.getName(),convertView,parent);
		}
		else if(MsgType.equalsIgnoreCase("UserCenter")){
			convertView = CheckCreateConvertView(UserCenterAdapterImpl.class.getName(),convertView,parent);
		}
		else if(MsgType.equalsIgnoreCase("TestData")){
			if(IsTestIxneRel) {
				convertView = CheckCreateConvertView(TestDataAllAdapterImpl.class.getName(), convertView, parent);
			}else {
				convertView = CheckCreateConvertView(TestDataAdapterImpl.class.getName(), convertView, parent);
			}
		}
		else if(MsgType.equalsIgnoreCase("TestDataDetail")){
			convertView = CheckCreateConvertView(TestDataAllAdapterImpl.class.getName(), convertView, parent);
		}
		else if(MsgType.equalsIgnoreCase("PrimaryComment")||MsgType.equalsIgnoreCase("TestComment")||MsgType.equalsIgnoreCase("TestCommentImg")){
			convertView = CheckCreateConvertView(TestCommentImgAdapterImpl.class.getName(),convertView,parent);
		}
		else if(MsgType.equalsIgnoreCase("TestReportSubTitle")){
			convertView = CheckCreateConvertView(TestReportSubTitleAdapterImpl.class.getName(),convertView,parent);
		}
		else if(MsgType.equalsIgnoreCase("TestReportTipsItem")){
			convertView = CheckCreateConvertView(TestReportTipsItemAdapterImpl.class.getName(),convertView,parent);
		}
		else if(MsgType.equalsIgnoreCase("LogoTips")){
			convertView = CheckCreateConvertView(LogoTipsAdapterImpl.class.getName(),convertView,parent);
		}

		else if(MsgType.equalsIgnoreCase("VDRankEnter")){
			convertView = CheckCreateConvertView(VDRankEnterAdapterImpl.class.getName(),convertView,parent);
		}
		else if(MsgType.equalsIgnoreCase("Space")){
			convertView = CheckCreateConvertView(SpaceAdapterImpl.class.getName(),convertView,parent);
		}
		else if(MsgType.equalsIgnoreCase("TestSummeryTitleCarType")){
			convertView = CheckCreateConvertView(TestSummeryTitleCarTypeAdapterImpl.class.getName(),convertView,parent);
		}
		else if(MsgType.equalsIgnoreCase("GoodSummeryTitle")){
			convertView = CheckCreateConvertView(GoodSumeryTitleAdapterImpl.class.getName(),convertView,parent);
		}
		else if(MsgType.equalsIgnoreCase("TestSummeryData")){
			convertView = CheckCreateConvertView(TestSummeryDataAdapterImpl.class.getName(),convertView,parent);
		}
		else
		{
			// For an unknown type convertView stays as passed in, so a recycled row is redisplayed
			// through whatever cell its tag holds, and a null one becomes a blank View below.
			Log.v("IxneRel","getCellViewCommon: Unknow MsgType:" + MsgType);
		}
		if(convertView==null) {
			return new View(parent.getContext());
		}
		// A missing Height reads as 0, which leaves the row's layout parameters untouched.
		int Height = jItem.getIntValue("Height");
		if(Height>0)
		{
			android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
			((android.app.Activity)parent.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float logicalDensity = metrics.density;
			
			// A positive Height is in density-independent units, so 50 at density 2.0 gives a 100
			// pixel row.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)(Height * logicalDensity)));
		}
		// Example: -3 with a parent measured at 900 px gives 300 px, already in pixels. Before the
		// parent's first measure its height is 0, so the row gets height 0.
		if(Height<0)
		{
			// a negative height means a fraction of the parent's height
			Height = parent.getMeasuredHeight() / (-Height);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,Height));
		}
		DispView(Data,convertView);
		return convertView;
	}

	/**
	 * Returns the raw MsgType, without the case folding that getCellViewCommon applies when
	 * matching.
	 */
	public static String getCellViewTypeName(JSONObject jItem) {
		String MsgType = Util.getString(jItem,"MsgType");
		return MsgType;
	}
}
