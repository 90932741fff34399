/*
 * Full-screen form that pages through and edits the list of cars kept by CNewCarConfig, showing
 * one car at a time. CreateNew stores the callback and opens ActivityFullScreenCommon, which calls
 * Init. Init wires the close and OK buttons, InitView binds the fields and shows the current car,
 * and Query posts a car-list request. Prev and Next move through the cars, AddCar and DelCar
 * change the list, and OK saves the fields into the current car, closes the form and runs the
 * callback. Whether the car-name field is focusable doubles as the flag for an unsaved record.
 */
package com.IxneRel.VehicleDynamicResult;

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
import com.IxneRel.CarType.CNewCarConfig;
import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.ICallBackResultSN;
import com.IxneRel.Common.Util;
import com.IxneRel.Main.User;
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
     * Held weakly, so the form does not keep the host activity alive; DataSaveCar uses it to close
     * the screen.
     */
    WeakReference<ActivityFullScreenCommon> that;

    public EditText tvCarType;
    public EditText tvCarModel;
    public EditText tvCylinderNum;
    public EditText tvCarName;
    public EditText tvCarVendor;
    public TextView tvCarTypeTitle;
    View tvCylinderNumSel;

    /**
     * Run only after a successful save; closing with the close button never runs it.
     */
    Runnable CallBack;

    public static void CreateNew(Runnable CallBack) {
        CInputNewCarNameDialog dialog = new CInputNewCarNameDialog();
        dialog.CallBack = CallBack;
        ActivityFullScreenCommon.CreateNew(dialog);
    }

    @Override
    public void Init(final ActivityFullScreenCommon that) {
        this.that = new WeakReference<>(that);

        // 关闭
        that.findViewById(R.id.btnCloseParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without saving and without running CallBack.
                that.finish();
            }
        });

        // 确定
        Button BtnOK = (Button) that.findViewById(R.id.BtnOK);
        BtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataSaveCar();
            }
        });

        // The decor view covers the whole layout, so every field below can be found from it.
        InitView(that.getWindow().getDecorView());
        Query();
    }

    public void InitView(View rootView) {
        // Set first because DispCarInfo, reached at the end of this method, and the radio
        // listeners look up buttons through MainView.
        MainView = rootView;
        tvCarType = (EditText) rootView.findViewById(R.id.Register_CarType);
        tvCarModel = (EditText) rootView.findViewById(R.id.CarModel);
        tvCylinderNum = (EditText) rootView.findViewById(R.id.CylinderNum);
        tvCarName = (EditText) rootView.findViewById(R.id.CarName);
        tvCarVendor = (EditText) rootView.findViewById(R.id.CarVendor);
        tvCarTypeTitle = (TextView) rootView.findViewById(R.id.CarTypeTitle);
        tvCylinderNumSel = rootView.findViewById(R.id.CylinderNumSel);

        // Only logs the field's focusable and enabled state; editing is governed by
        // EnableEditCarName.
        tvCarName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("tvCarName", v.toString());
                Log.v("tvCarName", String.format("%b %b", v.isFocusable(), v.isEnabled()));
            }
        });


        rootView.findViewById(R.id.Prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DispNextCarType(-1);
            }
        });
        rootView.findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DispNextCarType(1);
            }
        });
        rootView.findViewById(R.id.AddCar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCar();
            }
        });
        rootView.findViewById(R.id.DelCar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelCar();
            }
        });


        // The cylinder choices are split over two radio groups that act as one: checking a button
        // in one group clears the other. clearCheck reports the id -1 to the other group's
        // listener, and the -1 test makes that call return at once, so the two listeners do not
        // call each other again.
        final RadioGroup rg1 = (RadioGroup) rootView.findViewById(R.id.CylinderNumSel);
        final RadioGroup rg2 = (RadioGroup) rootView.findViewById(R.id.CylinderNumSel2);
        rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup arg0, int cID) {
                if (arg0.getCheckedRadioButtonId() == -1)
                    return;
                RadioButton rb = (RadioButton) MainView.findViewById(cID);
                // Ignores a change whose reported button is not checked, so only a real selection
                // rewrites the cylinder text.
                if (rb != null && ! rb.isChecked())
                    return;

                rg2.clearCheck();
                CheckCylindNum(cID);
            }
        });
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup arg0, int cID) {
                if (arg0.getCheckedRadioButtonId() == -1)
                    return;
                RadioButton rb = (RadioButton) MainView.findViewById(cID);
                if (rb != null && ! rb.isChecked())
                    return;

                rg1.clearCheck();
                CheckCylindNum(cID);
            }
        });

        // The brand picker returns a string array; entries 1 and 2 fill the type and model fields,
        // so it must return at least three entries.
        BtnSelectCartype = rootView.findViewById(R.id.Register_BtnCarType);
        BtnSelectCartype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CFuncCarBrandDialog.CreateNew(new ICallBackResultSN() {
                    @Override
                    public void onCallback(String[] sn) {
                        tvCarType.setText(sn[1]);
                        tvCarModel.setText(sn[2]);
                    }
                });
            }
        });

        DispCarInfo();
    }

    /**
     * Ids not listed leave the text unchanged; Cylinder0 writes the electric-only label rather
     * than a number.
     */
    void CheckCylindNum(int checkedId){
        switch (checkedId) {
            case R.id.Cylinder0: tvCylinderNum.setText("纯电"); break;
            case R.id.Cylinder3: tvCylinderNum.setText("3"); break;
            case R.id.Cylinder4: tvCylinderNum.setText("4"); break;
            case R.id.Cylinder5: tvCylinderNum.setText("5"); break;
            case R.id.Cylinder6: tvCylinderNum.setText("6"); break;
            case R.id.Cylinder8: tvCylinderNum.setText("8"); break;
        }
    }

    /**
     * Text that is not a whole number, such as the electric label or an empty string, parses as 0
     * and checks Cylinder0. A number with no button also lands there: stored "7" checks Cylinder0,
     * and that group's listener then overwrites the field shown as "7" with the electric label.
     */
    void DispCylindNum(String CylindNum) {
        int NumCylind = 0;
        try {
            NumCylind = Integer.parseInt(CylindNum);
        }catch (Exception vE) {}
        if (NumCylind == 0) {
            ((RadioButton)MainView.findViewById(R.id.Cylinder0)).setChecked(true);
        }
        else {
            switch (NumCylind) {
                case 3: ((RadioButton)MainView.findViewById(R.id.Cylinder3)).setChecked(true); break;
                case 4: ((RadioButton)MainView.findViewById(R.id.Cylinder4)).setChecked(true); break;
                case 5: ((RadioButton)MainView.findViewById(R.id.Cylinder5)).setChecked(true); break;
                case 6: ((RadioButton)MainView.findViewById(R.id.Cylinder6)).setChecked(true); break;
                case 8: ((RadioButton)MainView.findViewById(R.id.Cylinder8)).setChecked(true); break;
                default:((RadioButton)MainView.findViewById(R.id.Cylinder0)).setChecked(true); break;
            }
        }
    }

    /**
     * With no cars, the name field is first made non-focusable so AddCar's unsaved-record check
     * passes. AddCar then creates a car and calls back here to show it.
     */
    void DispCarInfo() {
        int CarIdx = CNewCarConfig.Instance().CurrCarIdx;
        int NumCar = CNewCarConfig.Instance().GetCarNum();
        if (NumCar <= 0) {
            tvCarName.setFocusable(false);
            AddCar();
            return;
        }
        JSONObject data = CNewCarConfig.Instance().GetCurrCarData();
        // The index is zero-based and shown one-based: index 0 of 2 cars displays as 车辆1/2.
        tvCarTypeTitle.setText(String.format("车辆%d/%d",(CarIdx+1),NumCar));
        tvCarType.setText(Util.getString(data,"CarType"));
        tvCarModel.setText(Util.getString(data,"CarModel"));
        tvCarName.setText(Util.getString(data,"CarName"));
        tvCarVendor.setText(Util.getString(data,"CarVendor"));
        tvCylinderNum.setText(Util.getString(data,"CylinderNum"));
        DispCylindNum(Util.getString(data,"CylinderNum"));
        // A car with no stored name is treated as a new, unsaved record, so its name is editable;
        // once a name is stored it is locked.
        if (Util.getString(data,"CarName").isEmpty())
            EnableEditCarName(true);
        else
            EnableEditCarName(false);
    }

    /**
     * Moves are bounded here before CNewCarConfig is changed; for example, Prev at index 0 gives
     * -1 and does nothing.
     */
    void DispNextCarType(int offset) {
        int Idx = CNewCarConfig.Instance().CurrCarIdx + offset;
        if (Idx<0 || Idx >= GetCarNum())
            return;
        CNewCarConfig.Instance().NextCar(offset);
        DispCarInfo();
    }

    /**
     * Refuses to add while the current record is unsaved, so at most one unnamed car is created
     * through this form at a time.
     */
    void AddCar() {
        if (IsEnableEditCarName()) {
            CAutoApp.Tips("当前记录没有保存");
            return ;
        }
        CNewCarConfig.Instance().AddCar();
        DispCarInfo();
    }

    void DelCar() {
        // Must run before the local delete while tvCarName still holds this car's name. An editable
        // name marks an unsaved record, which skips the server call and is only removed locally.
        if (!IsEnableEditCarName())
            NotifyDelCar();
        // After the local delete, DispCarInfo shows whichever car is now current, or adds a blank
        // car if none are left.
        CNewCarConfig.Instance().DelCar();
        DispCarInfo();
    }




    // 调用查询服务区, 得到所有已注册的车名
    String DetectionType = "NewCarDetection";

    @Override
    public int GetLayoutId() {
        // Layout that ActivityFullScreenCommon inflates for this form; InitView looks up every
        // view id in it.
        return R.layout.newcar_input_cartype;
    }

    @Override
    public void onResume() {}

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {}

    /**
     * Saving requires a car name. The five fields go into a fresh object stored as the current
     * car. The name is then locked, which is what marks the record as saved for AddCar and DelCar.
     * The screen closes before CallBack runs.
     */
    void DataSaveCar() {
        if (tvCarName.getText().toString().isEmpty()) {
            CAutoApp.Tips("请输入车名");
            return ;
        }
        JSONObject data = new JSONObject();
        data.put("CarName",tvCarName.getText().toString());
        data.put("CarVendor",tvCarVendor.getText().toString());
        data.put("CarType",tvCarType.getText().toString());
        data.put("CarModel",tvCarModel.getText().toString());
        data.put("CylinderNum",tvCylinderNum.getText().toString());
        CNewCarConfig.Instance().SaveCurrCarData(data);
        EnableEditCarName(false);
        that.get().finish();
        CallBack.run();
    }


    /**
     * Posts the same user and device fields used by the other requests, with CMD QueryCarList, to
     * the path named by DetectionType.
     */
    void	Query() {
        User user = User.Instance();
        RequestParams params = new RequestParams();

        params.setUseJsonStreamer(true);
        params.put("uid", user.getId());
        params.put("phone","AndNewCar");
        params.put("MANUFACTURER",Build.MANUFACTURER);
        params.put("BRAND",Build.BRAND);
        params.put("Version", 2);
        params.put("CarType", user.getCartype());
        params.put("CarModel", user.carmodel);

        params.put("CMD","QueryCarList");

        String URLStr = "https://api.cardetect.example/tsvr/"+DetectionType;

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post(URLStr, params, new AsyncHttpResponseHandler() 	{
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 	{
                JSONObject json ;
            	try {
                    json = JSON.parseObject(new String(responseBody));
                    Util.getJSONArray(json,"CarList");

                } catch (JSONException e) {
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody!=null)
                    Log.v("IxneRel","onFailure Recv:"+new String(responseBody));
            }
        });
    }


    /**
     * Takes the car name from the field rather than from CNewCarConfig, so it must run while the
     * field still shows the car being deleted. An empty name sends nothing.
     */
    void NotifyDelCar() {
        String carname = tvCarName.getText().toString();
        if (carname.isEmpty())
            return;
    	User user = User.Instance();
    	RequestParams params = new RequestParams();

		params.setUseJsonStreamer(true);
		params.put("uid", user.getId());
		params.put("phone","AndNewCar");
		params.put("MANUFACTURER",Build.MANUFACTURER);
		params.put("BRAND",Build.BRAND);
		params.put("Version", 2);
		params.put("CarType", user.getCartype());
		params.put("CarModel", user.carmodel);

		params.put("CMD","DelCar");
		params.put("CarName",carname);
		
		String URLStr = "https://api.cardetect.example/tsvr/"+DetectionType;

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Fire-and-forget: DelCar removes the car locally without waiting for this reply.
        client.post(URLStr, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                JSONObject json ;
                try {
                    json = JSON.parseObject(new String(responseBody));
                    Util.getJSONArray(json,"CarList");

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody!=null)
                    Log.v("IxneRel","onFailure Recv:"+new String(responseBody));
            }
        });
    }

    View MainView;
    /**
     * Focusability stands in for an unsaved-record flag: true means the shown car has no stored
     * name yet.
     */
    boolean IsEnableEditCarName() {
        return tvCarName.isFocusable();
    }
    /**
     * Enabling also makes the field editable by touch, turns it white and enables it. Disabling
     * only removes focus and greys the background; the enabled state is not changed.
     */
    void EnableEditCarName(boolean b) {
        tvCarName.setFocusable(b);
        tvCarName.setFocusableInTouchMode(b);
        if (b) {
            tvCarName.setBackgroundColor(Color.WHITE);
            tvCarName.setEnabled(true);
        } else
            tvCarName.setBackgroundColor(Color.parseColor("#f0f0f0"));//灰色
    }

    /**
     * Car count from CNewCarConfig, used as the upper bound when paging with Prev and Next.
     */
    int GetCarNum() {
        return CNewCarConfig.Instance().GetCarNum();
    }
    private View BtnSelectCartype;
}
