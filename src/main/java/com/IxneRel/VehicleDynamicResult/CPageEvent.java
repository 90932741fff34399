/*
 * Keeps the live list of vehicle-dynamics events for one page and decides which cell type draws
 * each row. DoAtStartWorking seeds the list with an "Underpan" row and registers for new events.
 * DispEvent then inserts each incoming event below that row and also forwards it to the underpan
 * cell. Acceleration messages go only to the underpan cell through PassbyAccelInfoMsg.
 */
package com.IxneRel.VehicleDynamicResult;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.R;
import com.IxneRel.VDCell.CellVehicleDynameEvent;
import com.IxneRel.VDCell.CellVehicleDynameEventBig;
import com.IxneRel.VDCell.CellVehicleDynameEventUnderpan;
import com.IxneRel.VDCommon.CVDPlayerConfig;
import com.IxneRel.VDCommon.CVehicleDynamicEvent;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CPageEvent {

	static private CPageEvent instance = null;

	public static CPageEvent Instance() {
		if (instance == null) {
			instance = new CPageEvent();
		}
		return instance;
	}

	View VehicleDynamicDisp;
	JSONArray VehicleDynamicEventList = new JSONArray();
	/**
	 * The anonymous list reads VehicleDynamicEventList through the enclosing object, so it always
	 * sees the current array, including the one assigned in InitDisp.
	 */
	CCommonListBaseEx ListBase = new CCommonListBaseEx(null) {
		
		@Override
		public void Query() {
			// Shows an empty list first and, 10 ms later, the real list, followed by QueryEnd to
			// finish the refresh.
			notifyDataSetChanged(new JSONArray( ));
			
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					notifyDataSetChanged(VehicleDynamicEventList);
					QueryEnd();
				}
			}, 10);
		}
		
		@Override
		public void OnItemClickListener(int arg0, View arg1) {
		}
		
		// Row 0 normally holds the "Underpan" entry, so the newest event, which DispEvent inserts
		// at row 1, gets the big cell. If row 0 is any other event, that row gets the big cell
		// instead.
		@Override
		public Class<?> GetCellClsType(int position) {
			if( position >= VehicleDynamicEventList.size() )
			{
				return CellVehicleDynameEvent.class;
			}
			
			String EventName = Util.getString( VehicleDynamicEventList.getJSONObject(position) , "EventName" );
			if( EventName.contentEquals("Underpan") )
			{
				return CellVehicleDynameEventUnderpan.class;
			}
			else if( position == 0 )
			{
				return CellVehicleDynameEventBig.class;
			}
			else if( position == 1 )
			{
				// Row 1 gets the big cell only when row 0 is the underpan row. Otherwise it is an
				// ordinary older event.
				EventName = Util.getString( VehicleDynamicEventList.getJSONObject(0) , "EventName" );
				if( EventName.contentEquals("Underpan") )
				{
					return CellVehicleDynameEventBig.class;
				}
				else
				{
					return CellVehicleDynameEvent.class;
				}
			}
			else
			{
				return CellVehicleDynameEvent.class;
			}
		}
	};

	CPageEvent() {

	}


	/**
	 * Replaces the event list with a new empty array on every call, even when the view is not
	 * found.
	 */
	public void InitDisp( View v,
        int ResId ) {

		VehicleDynamicEventList = new JSONArray( );
		
		VehicleDynamicDisp = null;

		VehicleDynamicDisp = v.findViewById( ResId );
		
		// With no matching view, the list and the beep status are never set up.
		if( VehicleDynamicDisp == null )
		{
			return;
		}

		ListBase.InitList( VehicleDynamicDisp );
		
		VehicleDynamicDisp.findViewById(R.id.listview_refresh).setBackgroundResource(R.color.black);
		
        CVDPlayerConfig.Instance().InitEnableBeepStatus( v );
	}


	/**
	 * Stores a clone, so later changes to the caller's object do not change the displayed row.
	 */
	void DispEvent( JSONObject EventData ) {
		JSONObject AddObject = (JSONObject)EventData.clone();
		if( VehicleDynamicEventList.isEmpty() )
		{
			VehicleDynamicEventList.add( AddObject );
		}
		else
		{
			// Inserting at 1 keeps row 0, normally the underpan row, fixed and puts the newest
			// event directly under it.
			VehicleDynamicEventList.add(1, AddObject );
		}

		ListBase.notifyDataSetChanged( VehicleDynamicEventList );

		// The underpan cell may not exist yet, so forwarding is skipped while Instance() returns
		// null.
		if( CellVehicleDynameEventUnderpan.Instance() != null )
		{
			CellVehicleDynameEventUnderpan.Instance().DispEvent( AddObject );
		}
	}

	void DispUnderpan(JSONObject AccelInfo )
	{
		CellVehicleDynameEventUnderpan Underpan = CellVehicleDynameEventUnderpan.Instance();
		if( Underpan == null ) return;
		Underpan.DispAccelInfoMsg( AccelInfo );
	}

	public static boolean IsManager = false;
	/**
	 * Drops messages that convert to an empty object; the rest go to the underpan cell, if it
	 * exists.
	 */
	public void PassbyAccelInfoMsg( Message msg )
	{
		JSONObject AccelInfo = CFuncCommon.Message2JSONObject( msg );
		if( AccelInfo.isEmpty() ) return;
		DispUnderpan( AccelInfo );
	}


	/**
	 * Resets the list to just the underpan placeholder before listening, so new events land at row
	 * 1 from the start.
	 */
	void DoAtStartWorking() {
		VehicleDynamicEventList .clear( );
		JSONObject AddObject = new JSONObject( );
		AddObject.put("EventName", "Underpan");
		VehicleDynamicEventList.add(0, AddObject );

		ListBase.notifyDataSetChanged( VehicleDynamicEventList );

		SetOnNewEventListener();
	}

	void SetOnNewEventListener( )
	{
		CVehicleDynamicEvent.Instance().SetOnNewEventListener(new CVehicleDynamicEvent.OnNewEventListener() {
			@Override
			public void NewEvent(JSONObject EventData) {
				DispEvent( EventData );
			}
		}, false );
	}
	
}
