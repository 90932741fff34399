/*
 * Drives a single chassis view with live values. InitId caches its views and sizes the view to
 * four thirds of the screen width. DispEvent writes short tips into per-type labels, and
 * DispAccelInfoMsg refreshes acceleration, speed, a hand-held warning and the chassis image
 * rotation. Each constructor call replaces the static weak reference, so Instance() returns the
 * latest cell, or null once it has been collected, which lets other code push updates without
 * holding the list. Both update methods need InitId to have run first.
 */
package com.IxneRel.VDCell;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.CChartAccelYDialog;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.TreeMap;

public class CellVehicleDynameEventUnderpan implements CCommonListBaseCell {

    View MainView;
    @Override
    public void InitId(View MainView) {
        this.MainView =MainView;
        vd_g=MainView.findViewById(R.id.vd_g);
        vd_speed=MainView.findViewById(R.id.vd_speed);
        vd_inhand=MainView.findViewById(R.id.vd_inhand);
        vd_underpan_img=MainView.findViewById(R.id.vd_underpan_img);

        // Tapping the acceleration block opens the acceleration chart dialog.
        MainView.findViewById(R.id.vd_g_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CChartAccelYDialog.CreateNew();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager)MainView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowMgr.getDefaultDisplay();
        disp.getMetrics(dm);
        int wid = dm.widthPixels;
        // Height is four thirds of the screen width: a 1080 px wide screen gives 1080*4/3 = 1440
        // px, and the integer division happens after the multiply.
        MainView.setLayoutParams(new LinearLayout.LayoutParams(wid, wid*4/3));
    }

    /**
     * Maps an event Type to the label that shows it; the map is filled once, on the first
     * DispEvent call.
     */
    TreeMap<String,Integer> NameList=new TreeMap<>();
    public void DispEvent(JSONObject obj){
        if(NameList.isEmpty()){
            NameList.put("BrakePitch",R.id.vd_t_BrakePitch);
            NameList.put("AccelPitch",R.id.vd_t_AccelPitch);
            NameList.put("Gap",R.id.vd_t_Gap);
            NameList.put("0_100",R.id.vd_t_0_100);
            NameList.put("YawClearance",R.id.vd_t_YawClearance);
            NameList.put("BrakeYaw",R.id.vd_t_BrakeYaw);
            NameList.put("RollShake",R.id.vd_t_RollShake);
            NameList.put("RollClearance",R.id.vd_t_RollClearance);
            NameList.put("RollInfo",R.id.vd_t_RollInfo);
        }
        String Type= Util.getString(obj,"Type");
        // Unknown types, labels absent from the layout and empty tips all return early, so the
        // label keeps its previous text.
        if(!NameList.containsKey(Type)){
            return;
        }
        int Id=NameList.get(Type);
        TextView t=MainView.findViewById(Id);
        if(t==null){
            return;
        }
        String msg=Util.getString(obj,"EventShortTips");
        if(msg.isEmpty()){
            return;
        }
        t.setText(msg);
    }

    @Override
    public int GetLayoutId(int row) {
        return R.layout.cell_vd_underpan2;
    }

    @Override
    public void Disp(int row, JSONObject obj, View MainView) {

    }


    private static WeakReference<CellVehicleDynameEventUnderpan> s_Instance;
    TextView vd_g,vd_speed;
    TextView vd_inhand;
    View vd_underpan_img;
    public CellVehicleDynameEventUnderpan(){
        s_Instance=new WeakReference<>(this);
    }
    public static CellVehicleDynameEventUnderpan Instance(){
        if(null==s_Instance){
            return null;
        }
        return s_Instance.get();
    }
    long LastDispAccelInfoTime=0;
    public void DispAccelInfoMsg(JSONObject obj){
        long tm=System.currentTimeMillis();
        // Throttles updates to one per second. The timestamp is stored before the empty check, so
        // an empty message still uses up that second.
        if(tm- LastDispAccelInfoTime <1000){
            return;
        }
        LastDispAccelInfoTime=tm;
        if (obj.isEmpty()) {
            return;
        }
        double YAvg1s = Util.getDouble(obj, "YAvg1s");
        double RzAvg1s = Util.getDouble(obj, "RzAvg1s");
        int GPSSpeed = Util.getInt(obj, "GPSSpeed");
        boolean InHand = Util.getBoolean(obj, "InHand");

        vd_g.setText(String.format("%.1f",YAvg1s));
        vd_speed.setText(String.format("%d",GPSSpeed));
        // Above 2 the value turns red, below -2 it turns blue, and otherwise it is white; exactly
        // 2 or -2 stays white.
        if (YAvg1s > 2) {
            vd_g.setTextColor(Color.parseColor("#FF0000"));
        } else if (YAvg1s < -2) {
            vd_g.setTextColor(Color.parseColor("#33B5E5"));
        } else {
            vd_g.setTextColor(Color.parseColor("#FFFFFF"));
        }
        if (InHand) {
            vd_inhand.setVisibility(View.VISIBLE);
            // The label flashes through CFuncCommon while InHand is true, and the else branch
            // clears that animation before hiding the label.
            CFuncCommon.DoFlashAlphaAnimation(vd_inhand, -1);
        } else {
            vd_inhand.clearAnimation();
            vd_inhand.setVisibility(View.INVISIBLE);
        }

        // 底盘图按横摆角速度（弧度转角度，取反）旋转，限制在±45度
        double carAngle = ((RzAvg1s) * -57.29577951308232);
        // Example: an RzAvg1s of 0.5 gives -28.6 degrees and is kept as is; 1.0 gives -57.3 and is
        // clamped to -45.
        carAngle = Math.max(carAngle, -45);
        carAngle = Math.min(carAngle, 45);
        vd_underpan_img.setRotation((float) carAngle);
    }
}
