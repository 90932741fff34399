/*
 * Full-screen page for editing a list of car records kept in a LocalConfigMng store named
 * "NotMyCar", showing one record at a time with Prev/Next, Add and Delete buttons. Init wires the
 * close and OK buttons, binds the layout fields through InitView, makes sure at least one record
 * exists, shows the current record and posts a car-list query. Moving to another record and adding
 * one both call DataSaveCar first, so the visible fields are written into the current record
 * before the store's index changes; DispCarInfo then refills the fields from the newly current
 * record. The cylinder count is held both in a text field and in two radio groups that behave as
 * one selection. OK saves, closes the activity and then runs the callback given to CreateNew.
 */
package com.IxneRel.VDBuyCar;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.IxneRel.CarType.CFuncCarBrandDialog;
import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.ICallBackResultSN;
import com.IxneRel.Common.LocalConfigMng;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class CInputNewCarNameDialog implements ActivityFullScreenCommonFunc {
    /**
     * Set only by CreateNew and run by the OK handler after the record is saved and the activity
     * is asked to finish.
     */
    Runnable CallBack;

    /**
     * Filled in Init, and used by the OK handler to finish the hosting activity.
     */
    WeakReference<ActivityFullScreenCommon> activityRef;

    public EditText tvCarName;

    public EditText tvCarType;
    public EditText tvCarModel;
    public EditText tvCarVendor;
    public EditText tvCylinderNum;

    View tvCylinderNumSel;

    public TextView tvCarTypeTitle;

    private View BtnSelectCartype;

    View MainView;

    /**
     * Store this page edits; its CurrIdx picks the record that DispCarInfo shows and that
     * DataSaveCar overwrites.
     */
    LocalConfigMng ConfigMng = LocalConfigMng.CreateNew("NotMyCar");

    /**
     * Counts records in a different store, "MyCar", not the one this page edits.
     */
    int GetCarNum()
    {
        return LocalConfigMng.CreateNew("MyCar").GetNum();
    }

    /**
     * Name-field focusability doubles as a flag: DispCarInfo unlocks the field only for a record
     * whose stored CarName is empty, and DataSaveCar locks it again, so true means the record has
     * no saved name yet.
     */
    boolean IsEnableEditCarName()
    {
        return tvCarName.isFocusable();
    }

    /**
     * Saves the visible fields first so edits to the record being left are kept, then adds a
     * record and redisplays. The text "4" is set after DispCarInfo, so it overrides the loaded
     * value, and it is stored only on the next DataSaveCar.
     */
    void AddCar()
    {
        DataSaveCar();

        ConfigMng.Add();
        DispCarInfo();
        tvCylinderNum.setText("4");
        DispCylindNum("4");
    }
    void DelCar()
    {
        // An editable name marks an unsaved record: it is only removed locally.
        if(!IsEnableEditCarName())
            NotifyDelCar();
        // DataSaveCar is not called here, so pending edits to the removed record are simply
        // dropped.
        ConfigMng.Del();
        // The store is never left empty, so DispCarInfo always has a current record to show.
        if(ConfigMng.GetNum() == 0)
        {
            ConfigMng.Add();
        }
        DispCarInfo();
    }
    /**
     * Disabling greys the field and removes focus but never calls setEnabled(false), so the field
     * stays enabled yet cannot take input.
     */
    void EnableEditCarName(boolean enable)
    {
        tvCarName.setFocusable(enable);
        tvCarName.setFocusableInTouchMode(enable);
        if(enable) {
            tvCarName.setBackgroundColor(Color.WHITE);
            tvCarName.setEnabled(enable);
        }else{
            tvCarName.setBackgroundColor(Color.parseColor("#f0f0f0"));
        }
    }
    /**
     * Offset is -1 from Prev and +1 from Next; the save comes before Next so edits stick to the
     * record being left, not the one arriving.
     */
    void DispNextCarType(int offset)
    {
        DataSaveCar();

        ConfigMng.Next(offset);

        DispCarInfo();
    }
    /**
     * Must run before any Disp method, since those use the bound fields and MainView.
     */
    public void InitView(View mainView)
    {
        MainView = mainView;
        tvCarType = mainView.findViewById(R.id.Register_CarType);
        tvCarModel= mainView.findViewById(R.id.CarModel);
        tvCylinderNum = mainView.findViewById(R.id.CylinderNum);
        tvCarName = mainView.findViewById(R.id.CarName);
        tvCarVendor = mainView.findViewById(R.id.CarVendor);
        tvCarTypeTitle = mainView.findViewById(R.id.CarTypeTitle);
        tvCylinderNumSel = mainView.findViewById(R.id.CylinderNumSel);

        tvCarName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mainView.findViewById(R.id.Prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DispNextCarType(-1);
            }
        });
        mainView.findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DispNextCarType(1);
            }
        });

        mainView.findViewById(R.id.AddCar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCar();
            }
        });
        mainView.findViewById(R.id.DelCar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        DelCar();
            }
        });

        RadioGroup cylinderNumSel1 = mainView.findViewById(R.id.CylinderNumSel);
        RadioGroup cylinderNumSel2 = mainView.findViewById(R.id.CylinderNumSel2);

        // The two groups act as one selection: checking a button in one clears the other.
        // clearCheck fires the other group's listener with no checked id, and the -1 test stops
        // that from clearing this group in turn; the isChecked test ignores callbacks for buttons
        // being unchecked.
        cylinderNumSel1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(radioGroup.getCheckedRadioButtonId() == -1)
                    return;
                RadioButton rb = MainView.findViewById(i);
                if(rb != null){
                    if(!rb.isChecked())
                        return;
                }
                cylinderNumSel2.clearCheck();
                CheckCylindNum(i);
            }
        });

        cylinderNumSel2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if(radioGroup.getCheckedRadioButtonId() == -1)
                    return;
                RadioButton rb = MainView.findViewById(i);
                if(rb != null){
                    if(!rb.isChecked())
                        return;
                }
                cylinderNumSel1.clearCheck();
                CheckCylindNum(i);
            }
        });

        BtnSelectCartype = mainView.findViewById(R.id.Register_BtnCarType);
        BtnSelectCartype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The brand dialog's result puts the type at index 1 and the model at index 2;
                // index 0 is not used here.
                CFuncCarBrandDialog.CreateNew(new ICallBackResultSN() {
                    @Override
                    public void onCallback(String[] szResult) {
                        tvCarType.setText(szResult[1]);
                        tvCarModel.setText(szResult[2]);
                    }
                });
            }
        });
        DispCarInfo();
    }
    /**
     * Maps a radio button id to the cylinder text. Cylinder0 writes a non-numeric label instead of
     * a count, and an unknown id leaves the text as it is.
     */
    void CheckCylindNum(int resourceId)
    {
        switch (resourceId)
        {
            case R.id.Cylinder0:
                tvCylinderNum.setText("纯电"); break;
            case R.id.Cylinder3:
                tvCylinderNum.setText("3"); break;
            case R.id.Cylinder4:
                tvCylinderNum.setText("4"); break;
            case R.id.Cylinder5:
                tvCylinderNum.setText("5"); break;
            case R.id.Cylinder6:
                tvCylinderNum.setText("6"); break;
            case R.id.Cylinder8:
                tvCylinderNum.setText("8"); break;
        }
    }
    /**
     * Reverse of CheckCylindNum: text that does not parse, such as the Cylinder0 label, leaves num
     * at 0. Any count other than 3, 4, 5, 6 or 8 also selects Cylinder0. For example, "6" checks
     * Cylinder6, while "7" or the label check Cylinder0. Checking a button fires the group
     * listener, which writes the text back through CheckCylindNum.
     */
    void DispCylindNum(String szCylinderNum)
    {
        int num = 0;
        try {
            num = Integer.parseInt(szCylinderNum);
        }catch (Exception e)
        {

        }
        switch ((num))
        {
            case 0:
            {
                RadioButton rb = MainView.findViewById(R.id.Cylinder0);
                rb.setChecked(true);
            }
            break;
            case 3:
            {
                RadioButton rb = MainView.findViewById(R.id.Cylinder3);
                rb.setChecked(true);
            }
            break;
            case 4:
            {
                RadioButton rb = MainView.findViewById(R.id.Cylinder4);
                rb.setChecked(true);
            }
                break;
            case 5:
            {
                RadioButton rb = MainView.findViewById(R.id.Cylinder5);
                rb.setChecked(true);
            }
                break;
            case 6:
            {
                RadioButton rb = MainView.findViewById(R.id.Cylinder6);
                rb.setChecked(true);
            }
            break;
            case 8:
            {
                RadioButton rb = MainView.findViewById(R.id.Cylinder8);
                rb.setChecked(true);
            }
            break;
            default:
            {
                RadioButton rb = MainView.findViewById(R.id.Cylinder0);
                rb.setChecked(true);
            }
            break;
        }
    }

    /**
     * The title shows a 1-based position, e.g. CurrIdx 0 with 3 records gives "车辆1/3". The name
     * field is unlocked only when the stored name is empty.
     */
    void DispCarInfo()
    {
        int nIdx = ConfigMng.CurrIdx;
        int nNum = ConfigMng.GetNum();
        tvCarTypeTitle.setText(String.format("车辆%d/%d",nIdx+1,nNum));
        JSONObject jsonObject = ConfigMng.GetCurrData();
        tvCarType.setText(Util.getString(jsonObject,"CarType"));
        tvCarModel.setText(Util.getString(jsonObject,"CarModel"));
        tvCarName.setText(Util.getString(jsonObject,"CarName"));
        tvCarVendor.setText(Util.getString(jsonObject,"CarVendor"));
        tvCylinderNum.setText(Util.getString(jsonObject,"CylinderNum"));

        DispCylindNum(Util.getString(jsonObject,"CylinderNum"));

        if(Util.getString(jsonObject,"CarName").isEmpty())
            EnableEditCarName(true);
        else
            EnableEditCarName(false);
    }

    /**
     * The callback is kept on the page and runs only once OK passes its empty-name check.
     */
    public static void CreateNew(Runnable CallBack) {
        CInputNewCarNameDialog Page = new CInputNewCarNameDialog();
        Page.CallBack = CallBack;
        ActivityFullScreenCommon.CreateNew(Page);
    }

    @Override
    public void Init(ActivityFullScreenCommon Activity) {
        activityRef = new WeakReference<>(Activity);

        Activity.findViewById(R.id.btnCloseParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity.finish();
            }
        });
        Button btn = Activity.findViewById(R.id.BtnOK);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name blocks the save, shows a tip and keeps the page open.
                if(tvCarName.getText().toString().isEmpty())
                {
                    CAutoApp.Tips("请输入车名");
                    return;
                }
                // Saves before finishing so the current fields reach the store before the callback
                // runs.
                DataSaveCar();
                activityRef.get().finish();
                CallBack.run();
            }
        });

        // The window's decor view is used as the root, so findViewById in InitView searches the
        // whole layout.
        View mainView = Activity.getWindow().getDecorView();

        InitView(mainView);
        // InitView has already displayed once; this makes sure a record exists and displays again.
        if(ConfigMng.GetNum() == 0)
            ConfigMng.Add();
        DispCarInfo();
        Query();
    }

    /**
     * Copies all five fields into the current record's JSON object and passes it to SaveCarData,
     * then locks the name so a saved name cannot be edited in place.
     */
    void DataSaveCar()
    {
        JSONObject jsonObject = ConfigMng.GetCurrData();
        jsonObject.put("CarName",tvCarName.getText().toString());
        jsonObject.put("CarVendor",tvCarVendor.getText().toString());
        jsonObject.put("CarType",tvCarType.getText().toString());
        jsonObject.put("CarModel",tvCarModel.getText().toString());
        jsonObject.put("CylinderNum",tvCylinderNum.getText().toString());
        ConfigMng.SaveCarData(jsonObject);
        EnableEditCarName(false);
    }

    /**
     * Posts the shared uid, app id and device fields as a JSON stream with CMD QueryCarList. Parse
     * errors on success are swallowed, and a failure only logs the response body when there is
     * one.
     */
    void Query()
    {
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", CFuncCommon.AppId);

        params.put("MANUFACTURER", android.os.Build.MANUFACTURER);
        params.put("BRAND", android.os.Build.BRAND);


        params.put("Version", 13);

        params.put("CMD", "QueryCarList");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post(CFuncCommon.BaseURL,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject o = JSON.parseObject(new String(responseBody));
                    Util.getJSONArray(o,"CarList");
                }catch (JSONException e) {}
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                if(responseBody != null)
                    Log.v("IxneRel","onFailure Recv:"+new String(responseBody));
            }
        });
    }
    /**
     * Asks the server to delete a car by name and sends nothing for an empty name. DelCar calls it
     * only when the name field is locked, that is, when the record was saved with a name.
     */
    void NotifyDelCar()
    {
        String CarName = tvCarName.getText().toString();
        if(CarName.isEmpty())
            return;
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CFuncCommon.Uid);
        params.put("phone", CFuncCommon.AppId);

        params.put("MANUFACTURER", android.os.Build.MANUFACTURER);
        params.put("BRAND", android.os.Build.BRAND);


        params.put("Version", 13);

        params.put("CMD", "DelCar");
        params.put("CarName",CarName);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post(CFuncCommon.BaseURL,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject o = JSON.parseObject(new String(responseBody));
                    Util.getJSONArray(o,"CarList");
                }catch (JSONException e) {}
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                if(responseBody != null)
                    Log.v("IxneRel","onFailure Recv:"+new String(responseBody));
            }
        });
    }
    @Override
    public int GetLayoutId() {
        return R.layout.newcar_input_cartype;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
}
