/*
 * Binds one row of the task-selection list to its JSONObject. The checkbox shows the task name and
 * IsChecked, and each change is written back to that object and passed, with the row index, to an
 * optional listener. InitId runs once per view, and Disp runs on each bind.
 */
package com.IxneRel.VehicleDynamicResult;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

public class CellSelectTaskName  implements CCommonListBaseCell {
    public static interface OnCheckedChangedListen{
        public void onCheckedChanged(int Row, boolean IsChecked);
    }
    CheckBox TaskName;
    TextView TaskDesc;
    TextView FuncLabel;
    JSONObject Data;
    int Row;
    @Override public void InitId(View view) {
        TaskName=(CheckBox)view.findViewById(R.id.TaskName);
        TaskDesc=(TextView)view.findViewById(R.id.TaskDesc);
        FuncLabel=(TextView)view.findViewById(R.id.FuncLabel);
        // Tapping the description toggles the checkbox, so it takes the same path as tapping the
        // box itself.
        TaskDesc.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                TaskName.setChecked(!TaskName.isChecked());
            }
        });
    }

    /**
     * Data and Row are set before setChecked, so a change fired during rebinding is written to the
     * row now shown; the change listener is replaced on each bind.
     */
    @Override public void Disp(int Row, JSONObject Data, View view) {
        this.Data=Data;
        this.Row=Row;
        TaskName.setChecked( Util.getBoolean(Data,"IsChecked") );
        TaskName.setText( Util.getString(Data,"TaskName") );
        TaskDesc.setText(Util.getString(Data,"TaskDesc"));
        FuncLabel.setText( Util.getString(Data,"FuncLabel") );

        TaskName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DoOnTaskNameChecked( isChecked );
            }
        });
    }
    /**
     * Storing IsChecked in the row's JSON keeps the choice when the row is displayed again.
     */
    void DoOnTaskNameChecked(boolean isChecked){
        Data.put("IsChecked",isChecked);
        if(onCheckedChangedListen!=null)onCheckedChangedListen.onCheckedChanged(Row,isChecked);
    }
    OnCheckedChangedListen onCheckedChangedListen;
    public void SetOnCheckedChangedListen(OnCheckedChangedListen listen){ onCheckedChangedListen =listen;}
    /**
     * Goes through the checkbox, so a real change fires the listener and updates Data just like a
     * tap.
     */
    public void setChecked(boolean Checked) { TaskName.setChecked(Checked); }
    @Override public int GetLayoutId(int Type) { return R.layout.cell_newcar_select_task; }
}
