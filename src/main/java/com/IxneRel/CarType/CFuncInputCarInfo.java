/*
 * Runs the screen where the user enters car details and uploads them together with contact fields.
 * One shared instance serves every opening: OpenActivity stores a return action and starts
 * ActivityCommon with this object, whose Init binds the activity and sets up the car list manager
 * and OK button. OK saves the car, saves user info, shows a wait dialog and calls Register. A
 * reply that parses closes the screen and posts the return action; a failure or unparsable reply
 * hides the dialog and shows a toast. onDestroy resets view state only when no live activity is
 * bound.
 */
package com.IxneRel.CarType;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.ActivityCommon;
import com.IxneRel.Common.ActivityCommonFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.LocalConfigMng;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import net.bravevel.app.AppContext;
import net.bravevel.app.base.BaseActivity;
import net.bravevel.app.bean.ResultInfo;
import net.bravevel.app.bean.User;
import net.bravevel.app.util.XmlUtils;

public class CFuncInputCarInfo implements ActivityCommonFunc {
    /**
     * Created eagerly; RReturn, MyActivity and CarListManager therefore carry over between
     * openings.
     */
    private static CFuncInputCarInfo s_FuncInputCarInfo = new CFuncInputCarInfo();

    public static CFuncInputCarInfo Instance() {
        return s_FuncInputCarInfo;
    }

    WeakReference<BaseActivity> MyActivity;
    CCarListManager CarListManager = new CCarListManager();
    TextView BtnOK;

    /**
     * Stays null until OpenActivity sets it; posted after a successful upload.
     */
    Runnable RReturn = null;

    // 进入输入车款信息界面
    public void OpenActivity(Context ctx, Runnable rReturn) {
        RReturn = rReturn;

        ActivityCommon.CreateNew(this);
    }

    /**
     * Must run before OK, which reads MyActivity.
     */
    public void BindActivity(BaseActivity ac) {
        MyActivity = new WeakReference<BaseActivity>(ac);
        InitView();
    }

    /**
     * Expects MyActivity to hold a live activity. If the layout has no Register_BtnOK, nothing is
     * wired and OK cannot be triggered from here.
     */
    void InitView() {
        BaseActivity ac = MyActivity.get();
        // 初始化车辆列表管理
        View U = ac.findViewById(R.id.carlist_manager);
        CarListManager.InitView(U);

        BtnOK = ac.findViewById(R.id.Register_BtnOK);

        if (BtnOK != null) {
            BtnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OK();
                }
            });
        }
    }
    /**
     * Builds the upload from two sources: car fields and nickname from the app-wide User, and
     * gender, QQ and WeChat from busInfo; the reply goes straight to CallBack.
     */
    public static void Register(User busInfo, AsyncHttpResponseHandler CallBack)
    {
        // The car and nickname are those the app keeps in its User (CCarListManager.Save, LoginActivity).
        com.IxneRel.Main.User mycar = com.IxneRel.Main.User.Instance();

        RequestParams rp = new RequestParams();
        String CarType = mycar.getCartype();
        String CarModel = mycar.carmodel;
        String CarDesc = mycar.cardesc;
        String CarAgeAndMileage=mycar.carage;
        CarAgeAndMileage +="年";
        CarAgeAndMileage += mycar.mileage;
        CarAgeAndMileage +="公里";

        // A zero id is replaced with CAutoApp.PhoneId on the passed User object itself.
        if (busInfo.getId() == 0) {
            busInfo.setId(CAutoApp.PhoneId);
        }
        rp.put("uid", CFuncCommon.Uid);
        rp.put("nickname", mycar.getName());
        rp.put("cartype", CarType);
        rp.put("carmodel", CarModel);
        rp.put("carage", mycar.carage);
        rp.put("mileage", mycar.mileage);
        rp.put("cardesc", CarDesc);
        rp.put("gender", busInfo.gender);
        rp.put("qq", busInfo.getQQ());
        rp.put("wechat", busInfo.getWechat());
        // Sent as an empty string.
        rp.put("phone", "");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type","application/x-www-form-urlencoded; charset=UTF-8");
        client.post("https://q.carquery.example/Group3/Register/phone/And", rp,CallBack);

    }
    /**
     * saveCar runs before Register, so the car fields Register reads come after the save.
     */
    void OK() {
        // Returns silently if the screen is already gone.
        if (MyActivity.get() == null)
            return;

        CarListManager.saveCar(true);

        AppContext.getInstance().saveUserInfo();

        MyActivity.get().showWaitDialog(R.string.uploading);

        //上传数据
        Register(AppContext.getInstance().getLoginUser(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Each callback checks again, since the activity may have been destroyed while the
                // request was running.
                if (MyActivity.get() == null)
                    return;
                MyActivity.get().hideWaitDialog();
                AppContext.showToastShort("网络故障");
            }
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (MyActivity.get() == null)
                    return;

                // The reply body is parsed as XML. A null result counts as a network fault, and
                // any non-null result counts as success whatever its content.
                final ResultInfo resultBean = XmlUtils.toBean(ResultInfo.class,
                        new ByteArrayInputStream(bytes));

                if(resultBean==null) {
                    AppContext.showToastShort("网络故障");
                    MyActivity.get().hideWaitDialog();
                }
                else{
                    MyActivity.get().hideWaitDialog();
                    MyActivity.get().finish();

                    // Runs RReturn later on the looper of the thread running this callback, after
                    // finish has been requested.
                    new Handler().post(RReturn);
                }
            }

        });
    }

    @Override
    public void Init(ActivityCommon ac) {
        BindActivity(ac);
    }

    @Override
    public int GetLayoutId() {
        return R.layout.activity_carinfo;
    }

    @Override
    public String getActionBarTitle() {
        return "输入车型信息";
    }

    @Override
    public boolean haveSpinner() {
        return false;
    }

    @Override
    public void onDestroy() {
        // A newer screen may already have bound this shared instance; its views stay then.
        BaseActivity ac = MyActivity == null ? null : MyActivity.get();
        if (ac != null && !ac.isDestroyed()) return;
        // Dropping the button and replacing the manager makes the next bind start from a fresh car
        // list manager.
        BtnOK = null;
        CarListManager = new CCarListManager();
    }
}
