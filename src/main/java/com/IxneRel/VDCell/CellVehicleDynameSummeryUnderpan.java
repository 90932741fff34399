/*
 * Fills a summary chassis cell whose first row can be stretched to nearly full screen, with up to
 * thirteen tag labels and an optional action button. The constructor records the thirteen label
 * ids in display order and replaces the static weak reference that Instance() reads. InitId must
 * run before Disp, because DispTagList looks labels up through the stored MainView rather than
 * through Disp's argument.
 */
package com.IxneRel.VDCell;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CellVehicleDynameSummeryUnderpan implements CCommonListBaseCell {
    private static WeakReference<CellVehicleDynameSummeryUnderpan> s_Instance;
    public CellVehicleDynameSummeryUnderpan(){
        s_Instance=new WeakReference<>(this);

        // This order fixes which TagList array entry lands in which label: entry 0 goes to vd_t_1
        // and entry 12 goes to vd_t_13.
        TagList.add(R.id.vd_t_1);
        TagList.add(R.id.vd_t_2);
        TagList.add(R.id.vd_t_3);
        TagList.add(R.id.vd_t_4);
        TagList.add(R.id.vd_t_5);
        TagList.add(R.id.vd_t_6);
        TagList.add(R.id.vd_t_7);
        TagList.add(R.id.vd_t_8);
        TagList.add(R.id.vd_t_9);
        TagList.add(R.id.vd_t_10);
        TagList.add(R.id.vd_t_11);
        TagList.add(R.id.vd_t_12);
        TagList.add(R.id.vd_t_13);
    }
    public static CellVehicleDynameSummeryUnderpan Instance(){
        if(null==s_Instance){
            return null;
        }
        return s_Instance.get();
    }


    View MainView;
    @Override
    public void InitId(View MainView) {
        this.MainView=MainView;
        CFuncCommon.StartAnimationDrawable(MainView);
    }
    void SetFullScreen(View MainView){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowMgr = (WindowManager)MainView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowMgr.getDefaultDisplay();
        disp.getMetrics(dm);
        int hei = dm.heightPixels;

        // Subtracts 88 dp converted to pixels: at density 3 that is 264 px, so a 2340 px screen
        // leaves 2076 px.
        hei-=(int)(88*dm.density);

        // The cell is only ever enlarged; if it already measures taller than the remaining height,
        // its layout stays unchanged.
        if(hei< MainView.getMeasuredHeight()){
            return;
        }

        MainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hei));
    }
    @Override
    public void Disp(int row, JSONObject obj, View MainView) {
        if(row==0){
            SetFullScreen(MainView);
        }
        DispTagList(obj);

        Button btn=MainView.findViewById(R.id.JoinWXG4);
        final JSONObject FuncData=Util.getJSONObject(obj,"FuncData");
        // With no FuncData the extra info block is removed from the layout, while the button is
        // only hidden and keeps its space.
        if(FuncData.isEmpty()){
            MainView.findViewById(R.id.MoreInfo).setVisibility(View.GONE);
            btn.setVisibility(View.INVISIBLE);
        } else {
            MainView.findViewById(R.id.MoreInfo).setVisibility(View.VISIBLE);
            btn.setVisibility(View.VISIBLE);
            btn.setText(Util.getString(FuncData,"Tips"));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FuncData is final so the listener can read it, and each click hands its Func
                    // object to CSystemFunc.
                    CSystemFunc.NewSystemFunc(Util.getJSONObject(FuncData,"Func"));
                }
            });

            TextView MoreTipsText=MainView.findViewById(R.id.MoreTips);
            String tips=Util.getString(FuncData,"MoreTips");
            // An empty MoreTips leaves whatever text the view already had.
            if(!tips.isEmpty()){
                MoreTipsText.setText(tips);
            }
        }
    }

    ArrayList<Integer> TagList=new ArrayList<>();
    void DispTagList(JSONObject obj){
        JSONArray arr=Util.getJSONArray(obj,"TagList");

        int cnt=arr.size();
        // The loop stops at whichever is shorter, the array or the 13 labels, and labels past the
        // array's length keep their earlier state.
        for(int i=0;i<cnt&& i<TagList.size();i++){
            String msg=arr.getString(i);
            TextView t=MainView.findViewById(TagList.get(i));
            if(t==null){
                continue;
            }
            if(msg.isEmpty()){
                // INVISIBLE rather than GONE keeps the empty tag's slot, so the other tags stay in
                // place.
                t.setVisibility(View.INVISIBLE);
            }else {
                t.setVisibility(View.VISIBLE);

                t.setText(msg);

                // A tag containing any of these keywords or a question mark is drawn dark gray;
                // every other tag is drawn white.
                if(msg.contains("异常") ||
                        msg.contains("老化") ||
                        msg.contains("衰减") ||
                        msg.contains("差") ||
                        msg.contains("偏高") ||
                        msg.contains("关注") ||
                        msg.contains("不稳") ||
                        msg.contains("?")
                ){
                    t.setTextColor(Color.DKGRAY);
                }else {
                    t.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        }
    }

    @Override
    public int GetLayoutId(int row) {
        return R.layout.cell_vd_underpan;
    }
}
