/*
 * Backs a ListView with a JSON array of rows, where each row is a JSONObject whose cell view and
 * type name come from AdapterIxneRelCommon helpers. The constructor registers a refresh handler
 * with CTestDataChangedNotify and a listener with CStorageDetailJsonNet. The handler calls the
 * subclass's Query, and the listener redraws the list. A subclass must set vListBase before
 * calling InitList, which builds the adapter and the row-click path that ends in HdlSystemFunc.
 * Click listeners are kept per cell type name and attached to each cell as it is built.
 */
package com.IxneRel.DataListBase;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.NorteTix.NoneLeakHandler;
import com.IxneRel.Common.CStorageDetailJsonNet;
import com.IxneRel.Common.CStorageDetailJsonNetListen;
import com.IxneRel.Common.ScreenShotCmd;
import com.IxneRel.Common.Util;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.Today.CTestDataChangedNotify;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.TreeMap;

public abstract  class CTestDataListBase {
    /**
     * Rows shown by the list. Each entry is cast to JSONObject, and GetData reads its "Data"
     * child.
     */
    protected JSONArray MsgList=new JSONArray();
    protected BaseAdapter Adapter;
    protected ListView vListBase;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Maps a cell type name to the listener that getCellView attaches to cells of that type. There
     * is at most one listener per name.
     */
    private TreeMap<String,AdapterView.OnItemClickListener>OnItemClickListenerMap=new TreeMap<>();
    /**
     * Registered in the constructor. The received payload is ignored and only triggers a redraw,
     * so this does nothing until InitList has created Adapter.
     */
    CStorageDetailJsonNetListen StorageDetailNetHandler =new CStorageDetailJsonNetListen() {
        @Override
        public void OnDataRecv(String RecvData) {
            if(Adapter==null){
                return;
            }
            Adapter.notifyDataSetChanged();
        }
    };

    /**
     * Passing null unbinds the type name, and a second call with the same name replaces the
     * earlier listener. Only cells built after the call pick up the change, because getCellView
     * reads the map on each build.
     */
    public void BindOnItemClickListener(String TypeName,AdapterView.OnItemClickListener mClickListener){
        if(mClickListener==null){
            OnItemClickListenerMap.remove(TypeName);
            return;
        }
        OnItemClickListenerMap.put(TypeName,mClickListener);
    }

    /**
     * Out-of-range positions give an empty JSONObject instead of throwing; with 3 rows, GetData(3)
     * and GetData(-1) both return an empty object. An in-range row's "Data" child goes through
     * Util.CheckNull.
     */
    public JSONObject GetData(int position){
        if(position<0){
            return new JSONObject();
        }
        if(position>=MsgList.size()){
            return new JSONObject();
        }
        JSONObject rc=(JSONObject) MsgList.get(position);
        return Util.CheckNull(rc.getJSONObject("Data"));
    }

    ScreenShotCmd ScreenShotCmd = new ScreenShotCmd();
    /**
     * Passes vListBase as it stands at call time, so call this only after the subclass has set the
     * list view.
     */
    public void InitScreenShot(View mSldeSecond, ScreenShotCmd.ScreenShotCallback mScreenShotSuccess){
        ScreenShotCmd.InitScreenShot(mSldeSecond, vListBase,null ,mScreenShotSuccess);
    }
    /**
     * Same as the other overload but also forwards a Runnable; the other overload passes null in
     * its place.
     */
    public void InitScreenShot(View mSldeSecond, Runnable ReLayoutView,ScreenShotCmd.ScreenShotCallback mScreenShotSuccess){
        ScreenShotCmd.InitScreenShot(mSldeSecond, vListBase,ReLayoutView ,mScreenShotSuccess);
    }

    /**
     * Field initializers run before this body, so RefreshHandler already exists when it is
     * registered here.
     */
    protected CTestDataListBase() {
        CTestDataChangedNotify.Instance().RegisterHandler(RefreshHandler);
        CStorageDetailJsonNet.Instance().RegisterListen(StorageDetailNetHandler);
    }


    /**
     * Does nothing until InitList has built the adapter.
     */
    public void notifyDataSetChanged(){
        if(Adapter==null){
            return;
        }
        Adapter.notifyDataSetChanged();
    }


    /**
     * Position must be a valid index into MsgList. The cell is built or rebound by the common
     * helper, then given the listener stored for its type name. A null or empty row explicitly
     * gets a null listener, so a reused view does not keep a listener from an earlier row.
     */
    public View  getCellView(int position, View convertView, ViewGroup parent) {
        JSONObject t=(JSONObject)MsgList.get(position);
        View Cell= AdapterIxneRelCommon.getCellViewCommon(t,position,convertView,parent,false);

        if(t!=null&&!t.isEmpty()) {
            String TypeName = AdapterIxneRelCommon.getCellViewTypeName(t);
            AdapterIxneRelCommon.SetOnItemClickListener(Cell,OnItemClickListenerMap.get(TypeName));
        }else{
            AdapterIxneRelCommon.SetOnItemClickListener(Cell,null);
        }

        return Cell;
    }

    /**
     * Builds a fresh cell with no convertView just to reach its tag. Returns null if the cell is
     * not tagged with an AdapterIxneRelCommon.
     */
    public AdapterIxneRelCommon getDataAdapterImpl(int position) {
        View Cell=getCellView(position,null, vListBase);
        if(Cell==null){
            return null;
        }
        Object tag= Cell.getTag();
        if(!(tag instanceof AdapterIxneRelCommon)){
            return null;
        }
        return (AdapterIxneRelCommon) tag;
    }

    /**
     * Requires vListBase to be set. getItem returns the position itself and getItemId is always 0,
     * so rows are identified by position through GetData.
     */
    protected void InitList() {
        Adapter=new BaseAdapter(){
            @Override
            public int getCount() {
                return MsgList.size();
            }

            @Override
            public Object getItem(int position) {
                return  position;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rc=null;
                rc=CTestDataListBase.this.getCellView(position,convertView, parent);
                return rc;
            }

            @Override
            public int getItemViewType(int position) {
                // View type ids come from CellViewTypeList in first-seen order. getViewTypeCount
                // reserves 100, so at most 100 distinct type names fit.
                return getCellViewType(position);
            }

            @Override
            public int getViewTypeCount() {
                return 100;
            }
        };
        // The list row takes focus only when no view inside the cell wants it, which lets
        // focusable children in a cell receive focus.
        vListBase.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        vListBase.setAdapter(Adapter);
        Adapter.notifyDataSetChanged();
        vListBase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only cells tagged with an AdapterIxneRelCommon respond. Their own listener runs
                // first, then the row's "Func" action.
                Object o=view.getTag();
                if(o==null){
                    return;
                }
                if(!(o instanceof AdapterIxneRelCommon)){
                    return;
                }
                AdapterIxneRelCommon ViewAdapterImp=(AdapterIxneRelCommon) o;
                if(ViewAdapterImp.mOnItemClickListener!=null){
                    ViewAdapterImp.mOnItemClickListener.onItemClick(parent,view,position,id);
                }
                HdlSystemFunc(position);
            }
        });
    }

    /**
     * Reads the row's "Data" object, then its "Func" child, and hands that to
     * CSystemFunc.NewSystemFunc.
     */
    public void HdlSystemFunc(int position) {
        JSONObject Data=GetData(position);
        JSONObject Func=Data.getJSONObject("Func");
        CSystemFunc.NewSystemFunc(Func);
    }

    /**
     * Calls Query on the held list base for every message and skips the message when the base is
     * null.
     */
    static class CRefreshHandler extends NoneLeakHandler<CTestDataListBase> {
        public CRefreshHandler(CTestDataListBase base) {
            super(base);
        }

        @Override
        public void handleMessage(Message mes, CTestDataListBase base) {
            if(base==null){
                return;
            }
            base.Query();

        }

    }

    /**
     * Created as a field initializer, so it exists when the constructor registers it.
     */
    CRefreshHandler RefreshHandler =new CRefreshHandler(this);
    public  abstract void Query();

    /**
     * Requires Adapter to be set. Builds a fresh cell for every row; for each tagged cell whose
     * IsDispOK is false, it calls Disp again with that row. It returns true only when no row
     * needed this. Example: with 3 rows where only row 1 is not ready, Disp runs for row 1 and the
     * method returns false.
     */
    public boolean CheckCellLoad() {
        boolean rc=true;
        int Count=Adapter.getCount();
        for(int i=0; i<Count; i++){
            View Cell=getCellView(i,null, vListBase);
            Object tag= Cell.getTag();
            if(tag instanceof AdapterIxneRelCommon) {
                AdapterIxneRelCommon TagImpl = (AdapterIxneRelCommon) tag;
                if(!TagImpl.IsDispOK()){
                    TagImpl.Disp((JSONObject) MsgList.get(i),Cell);
                    rc=false;
                }
            }
        }
        return rc;
    }

    public ListView getListView() {
        return vListBase;
    }

    /**
     * Type names in the order they were first seen; a name's index is its view type id. The list
     * is never cleared, so ids stay the same for the object's lifetime.
     */
    ArrayList<String>CellViewTypeList=new ArrayList<>();

    /**
     * Uses a linear search. For example, rows typed A, B, A map to 0, 1, 0, and a new name C gets
     * 2 and is appended.
     */
    int getCellViewType(int position) {
        Object Data= MsgList.get(position);
        JSONObject t=(JSONObject)Data;
        String TypeName= AdapterIxneRelCommon.getCellViewTypeName(t);
        for(int i = 0; i< CellViewTypeList.size(); i++){
            if(TypeName.contentEquals(CellViewTypeList.get(i))){
                return i;
            }
        }
        int rc= CellViewTypeList.size();
        CellViewTypeList.add(TypeName);
        return rc;
    }

}
