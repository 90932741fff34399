/*
 * Shows a full-screen dialog that fetches the tasks for the current car and lists them with
 * single-choice check cells. CreateNew clears the static result fields and opens the host
 * activity. Init, given that host, wires the buttons and keys and starts the query. The OK button
 * copies the checked task's name and running-detection flag into the static fields, runs the
 * caller's callback, and closes the dialog. The other code reads the chosen task from TaskName and
 * IsRunningDetection after the callback.
 */
package com.IxneRel.VehicleDynamicResult;

import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.RaldaTo.CAutoApp;
import com.IxneRel.CarType.CNewCarConfig;
import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.OnKeyDownListener;
import com.IxneRel.Common.Util;
import com.IxneRel.CommonList.CCommonListBaseCell;
import com.IxneRel.CommonList.CCommonListBaseEx;
import com.IxneRel.CommonList.CellCommonSmallSingleTips;
import com.IxneRel.CommonList.CommonGetCellClsType;
import com.IxneRel.Main.User;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class CSelectTaskDialog implements ActivityFullScreenCommonFunc {
    public static boolean IsRunningDetection=false;

    /**
     * The statics are reset before each dialog, so a task chosen earlier cannot pass as this
     * dialog's choice; TaskName stays empty until OK finds a checked entry.
     */
    public static void CreateNew(Runnable CallBack)
    {
        TaskName="";
        IsRunningDetection=false;
        CSelectTaskDialog e=new CSelectTaskDialog();
        e.CallBack=CallBack;
        ActivityFullScreenCommon.CreateNew(e);

    }

    @Override
    public int GetLayoutId() {
        return R.layout.newcar_select_task;
    }

    Runnable CallBack;
    public static String TaskName="";
    WeakReference<ActivityFullScreenCommon> that;

    @Override
    public void Init(final ActivityFullScreenCommon DlgParent) {
        that=new WeakReference<ActivityFullScreenCommon>(DlgParent);
        DlgParent.findViewById(R.id.btnCloseParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlgParent.finish();
            }
        });

        DlgParent.setOnKeyDownListener(new OnKeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Any key closes the dialog without a choice, and returning true keeps the key
                // from going further.
                DlgParent.finish();
                return true;
            }
        });

        ((Button) DlgParent.findViewById(R.id.BtnOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first checked entry wins. Because check changes keep at most one entry
                // checked, this is the user's selection.
                for(int i=0;i<TaskList.size();i++)
                {
                    JSONObject J=TaskList.getJSONObject(i);
                    if(Util.getBoolean(J,"IsChecked"))
                    {
                        TaskName=Util.getString(J,"TaskName");
                        IsRunningDetection=Util.getBoolean(J,"IsRunningDetection");
                        break;
                    }
                }
                // With nothing checked, TaskName keeps the value set in CreateNew; the tip is
                // shown, and the dialog stays open without running the callback.
                if(TaskName.isEmpty())
                {
                    CAutoApp.Tips("请选择一个任务");
                    return;
                }
                // The callback runs before finish, so it sees TaskName and IsRunningDetection
                // already set.
                CallBack.run();
                DlgParent.finish();
            }
        });

        ListBase.InitList(DlgParent.findViewById(R.id.SelectTask));

        Query();
    }

    //选择任务
    void onTaskListCheckedChanged(int position, boolean isChecked) {
        // Single-choice rule: unchecking is ignored, so once a task is checked one stays checked.
        // For example, with entry 1 checked, checking entry 2 sets entry 2 true, clears entry 1,
        // and refreshes the list.
        if (null == TaskList)
            return;

        if (!isChecked)
            return;
        TaskList.getJSONObject(position).put("IsChecked", true);

        for (int i = 0; i < TaskList.size(); i++) {
            if (i != position) {
                JSONObject json = TaskList.getJSONObject(i);
                if (Util.getBoolean(json, "IsChecked"))
                    json.put("IsChecked", false);
            }
        }

        ListBase.notifyDataSetChanged(TaskList);
    }

    private JSONArray TaskList = new JSONArray();
    CCommonListBaseEx ListBase = new CCommonListBaseEx(null) {
        @Override
        public Class<?> GetCellClsType(int position) {
            JSONObject json = CommonList.getJSONObject(position);
            Class<?> res = CommonGetCellClsType.GetCellClsType(Util.getString(json, "Type"));
            if (null != res) return res;
            return CellCommonSmallSingleTips.class;
        }

        @Override
        public CCommonListBaseCell GetCellObj(int position) {
            CellSelectTaskName v;
            try {
                // Every row gets a task-name cell whose check changes are routed to
                // onTaskListCheckedChanged; if reflection fails, null is returned for that row.
                v = CellSelectTaskName.class.newInstance();
                v.SetOnCheckedChangedListen(new CellSelectTaskName.OnCheckedChangedListen() {
                    @Override
                    public void onCheckedChanged(int postion, boolean isChecked) {
                        onTaskListCheckedChanged(postion, isChecked);
                    }
                });
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            }
            return v;
        }

        @Override
        public void Query() {
            // The list's own refresh sends no request; data only comes from the dialog's Query,
            // called once in Init.
            QueryEnd();
        }

        @Override
        public void OnItemClickListener(int position, View view) {

        }
    };

    void QueryResult(JSONObject json) {
        // The reply's TaskList replaces the current array, and the check flags stored on its
        // entries drive the OK button.
        TaskList = Util.getJSONArray(json, "TaskList");
        ListBase.notifyDataSetChanged(TaskList);
    }

    void Query() {
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        User user = User.Instance();
        params.put("uid", user.getId());
        params.put("phone", "AndNewCar");
        params.put("MANUFACTURER", Build.MANUFACTURER);
        params.put("BRAND", Build.BRAND);
        params.put("Version", 2);
        {
            // The car type, model and name come from the currently selected car config, not from
            // the user record.
            JSONObject json = CNewCarConfig.Instance().GetCurrCarData();
            params.put("CarType", Util.getString(json, "CarType"));
            params.put("CarModel", Util.getString(json, "CarModel"));
            params.put("CarName", Util.getString(json, "CarName"));
        }
        params.put("CMD", "QueryTask");
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post("http://p.service.example/tsvr/NewCarDetection", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any exception while parsing or showing the reply is caught, so a bad reply
                // leaves the list as it was.
                try {
                    JSONObject json = JSON.parseObject(new String(responseBody));
                    QueryResult(json);
                } catch (Exception e) {
                    // malformed response is ignored
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the body is logged, and the list stays empty until a later query
                // succeeds.
                if (null != responseBody) Log.v("IxneRel", "onFailure Recv:" + new String(responseBody));
            }
        });
    }


    /**
     * The dialog keeps no resources that need handling on these lifecycle calls.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
