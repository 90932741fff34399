/*
 * Drives a full-screen user page hosted by ActivityFullScreenCommon: it shows and registers the
 * user's nickname, shows the VIP state, and can move the user to a new uid. Init stores the host
 * in Me, wires the views and then calls Login, which either shows the name already cached in the
 * User singleton or asks the server for it. OK posts the nickname through Register.
 * DoVipRebindFunc opens a WeChat mini program and sets DoVipRebind. The next onResume refreshes
 * the VIP views from CPayManager and, if the flag is set, sends a UidRebind request whose reply
 * can switch the app to a new uid.
 */
package com.IxneRel.Main;

import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.IxneRel.StartupPop.CStartupPopup;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zf.iosdialog.widget.iosAlertDialog;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import net.bravevel.app.AppContext;
import net.bravevel.app.api.ApiHttpClient;
import net.bravevel.app.api.remote.OSChinaApi;
import net.bravevel.app.bean.LoginUserBean;
import net.bravevel.app.bean.Result;
import net.bravevel.app.bean.ResultBean;
import net.bravevel.app.bean.ResultInfo;
import net.bravevel.app.bean.UserResult;
import net.bravevel.app.util.SimpleTextWatcher;
import net.bravevel.app.util.XmlUtils;
import net.bravevel.app.widget.AvatarView;

/**
 * The host calls Init, onResume and the other callbacks. Me and the view fields stay null until
 * Init runs, so no other method may run before it.
 */
public class LoginActivity implements ActivityFullScreenCommonFunc {
    /**
     * The host screen, used for view lookups, finish() and as the dialog context in
     * HdlUidRebindResp.
     */
    ActivityFullScreenCommon Me;
    AvatarView Portrait;
    EditText NickName;
    ImageView BtnClearNickName;
    TextView BtnOK;
    TextView VipRefresh;
    /**
     * Set once the rebind mini program has been opened. DoUidRebind reads it on the next onResume
     * and clears it.
     */
    boolean DoVipRebind = false;
    /**
     * Shared by all instances. Register and login post the command names "Register" and "Login"
     * through it instead of full URLs.
     */
    static ApiHttpClient simpleApiHttpClient = new ApiHttpClient();
    /**
     * Handles the Login reply. The body is parsed as XML into LoginUserBean, and the result's
     * errorCode picks the branch.
     */
    AsyncHttpResponseHandler hdlLogin = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            // The User singleton and the name field stay unchanged on a network failure.
            AppContext.showToastShort("网络故障，没有查到您的信息");
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            try {
                LoginUserBean user = XmlUtils.toBean(
                        LoginUserBean.class, new ByteArrayInputStream(arg2));
                UserResult loginuser = user.getResult();
                // On errorCode 0, the name and the four car fields go into the shared User, so a
                // later Register sends them back.
                if (loginuser.errorCode == 0) {
                    User CurrUser = User.Instance();
                    CurrUser.setName(loginuser.getName());
                    CurrUser.carmodel = loginuser.carmodel;
                    CurrUser.carage = loginuser.carage;
                    CurrUser.mileage = loginuser.mileage;
                    CurrUser.cardesc = loginuser.cardesc;
                    Disp(CurrUser);
                    return;
                } else {
                    AppContext.showToastShort(loginuser.errorMessage);
                    return;
                }
            } catch (Exception e) {

            }
            // Reached only when parsing or reading the result throws, since both branches above
            // return.
            AppContext.showToastShort("请输入您的昵称");
        }
    };
    /**
     * The clear button goes INVISIBLE rather than GONE when the field is empty, so the layout
     * keeps its space.
     */
    private final TextWatcher mNickNameWatcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            BtnClearNickName.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE
                    : View.VISIBLE);
        }
    };

    /**
     * Entry point: the new instance gets no views here; the host later passes itself to Init.
     */
    public static void CreateNew() {
        LoginActivity activity = new LoginActivity();
        ActivityFullScreenCommon.CreateNew(activity);
    }

    @Override
    public void Init(ActivityFullScreenCommon param) {
        // Me must be set before DispVip, which looks up its views through Me.
        Me = param;
        InitView(param);
        DispVip();
    }

    void InitView(final ActivityFullScreenCommon param) {
        View carlist_manager = param.findViewById(R.id.carlist_manager);
        NickName = (EditText) param.findViewById(R.id.Register_NickName);
        VipRefresh = (TextView) param.findViewById(R.id.VipRefresh);
        BtnOK = (TextView) param.findViewById(R.id.Register_BtnOK);
        BtnClearNickName = (ImageView) param
                .findViewById(R.id.Register_clearNickName);
        // The watcher is added before Login, so text that Disp writes also shows the clear button;
        // setText fires onTextChanged.
        NickName.addTextChangedListener(mNickNameWatcher);
        BtnClearNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NickName.setText("");
            }
        });
        param.findViewById(R.id.register_deluser).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DelUser();
                    }
                });
        VipRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoVipRebindFunc();
            }
        });
        BtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No trim is applied, so a nickname made only of spaces passes this check.
                if (NickName.getText().toString().isEmpty()) {
                    CAutoApp.ShortTips("请输入昵称");
                    return;
                }
                OK();
            }
        });
        param.findViewById(R.id.closeparent).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        param.finish();
                    }
                });
        // Runs last, because Disp writes into NickName, which must already be found.
        Login();
    }

    /**
     * VIP users get a short tip and nothing else. Everyone else gets a JSON command to CSystemFunc
     * that opens the mini program page.
     */
    void DoVipRebindFunc() {
        if (CPayManager.Instance().IsVIP()) {
            CAutoApp.ShortTips("您已经是我们尊贵的会员！");
            return;
        }
        // The page gets the login uid2 as a query value, e.g. uid2 42 gives
        // "...VIPMSRebind?uid2=42".
        String VIPMSRebindURL = "pages/VIPMSRebind/VIPMSRebind?uid2=" + User.Instance().getLoginUid2();
        JSONObject json = new JSONObject();
        json.put("FuncCmd", "OpenWXMP");
        json.put("AppId", "YOUR_MINIPROGRAM_ID");
        json.put("URL", VIPMSRebindURL);
        json.put("Version", "RELEASE");
        CSystemFunc.NewSystemFunc(json);
        WeakReference wr = new WeakReference<LoginActivity>(this);
        WeakReference wrthis = new WeakReference<LoginActivity>(this);
        // Set after the launch, so the onResume that follows the user's return from the mini
        // program sends the rebind request.
        DoVipRebind = true;
    }

    /**
     * Shows the server's message either way and closes the page only when the parsed result
     * reports OK.
     */
    void DelUser() {
        // The XML DelUser request, whose reply this handler reads.
        OSChinaApi.DelUser(AppContext.getInstance().getLoginUser(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        ResultBean res = XmlUtils.toBean(ResultBean.class,
                                new ByteArrayInputStream(arg2));
                        Result rstobj = res.getResult();
                        AppContext.showToastShort(rstobj.getErrorMessage());
                        if (rstobj.OK()){
                            Me.finish();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        AppContext.showToastShort("网络故障");
                    }
                });
    }

    /**
     * Does nothing if the instance has been collected. Otherwise it refreshes the VIP views at
     * once, and for non-VIP users shows the grant popup.
     */
    void RefreshDispVip(WeakReference wr) {
        final LoginActivity param = (LoginActivity) wr.get();
        if (param == null)
            return;
        param.DispVip();
        if (CPayManager.Instance().IsVIP())
            return;
        // 弹出授权提示，2秒后再次刷新
        CStartupPopup.Instance().DispOptionStartUP("OnlyGrantInfo", "");

        // A Handler made this way binds to the calling thread's looper, which is the UI thread
        // when called from onResume, so the delayed DispVip may touch views. The runnable holds
        // param strongly until it runs.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                param.DispVip();
            }
        }, 2000);

    }

    void Disp(User user) {
        NickName.setText(user.getName());
    }

    /**
     * Returns false when the cached name is non-empty and no request is sent, and true when a
     * Login request was posted.
     */
    boolean Login() {
        User user = User.Instance();
        if (!user.getName().isEmpty()) {
            Disp(user);
            return false;
        }
        login(user.getId(), hdlLogin);
        return true;
    }

    void OK() {
        User user = User.Instance();
        // Register also rereads the name from the field, so both writes give the same value.
        user.setName(NickName.getText().toString());
        Register(user, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                ResultInfo res = XmlUtils.toBean(ResultInfo.class,
                        new ByteArrayInputStream(arg2));
                // A reply that parses to null gets the same toast as a network failure; otherwise
                // the server's own message is shown.
                if (res == null) {
                    AppContext.showToastShort("网络故障");
                    return;
                }
                AppContext.showToastShort(res.getResult().getErrorMessage());
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                AppContext.showToastShort("网络故障");
            }
        });
    }

    /**
     * Views are looked up on each call because this runs from both Init and onResume.
     */
    void DispVip() {
        ImageView GrantToUseNewCarLogo = (ImageView) Me
                .findViewById(R.id.GrantToUseNewCarLogo);
        TextView GrantToUseNewCar = (TextView) Me
                .findViewById(R.id.GrantToUseNewCar);
        TextView ExpirationDateNewCar = (TextView) Me
                .findViewById(R.id.ExpirationDateNewCar);
        View VIPInfo = Me.findViewById(R.id.VIPInfo);

        // An active grant gets the vip logo and the darker gray #808080; without it, the vipno
        // logo and the lighter #c0c0c0. The expiry text is set in both cases.
        if (CPayManager.Instance().IsAnyVIP("GrantToUseNewCar")) {
            GrantToUseNewCarLogo.setImageResource(R.drawable.vip);
            GrantToUseNewCar.setTextColor(Color.parseColor("#808080"));
            ExpirationDateNewCar.setTextColor(Color.parseColor("#808080"));
        } else {
            GrantToUseNewCarLogo.setImageResource(R.drawable.vipno);
            GrantToUseNewCar.setTextColor(Color.parseColor("#c0c0c0"));
            ExpirationDateNewCar.setTextColor(Color.parseColor("#c0c0c0"));
        }
        ExpirationDateNewCar.setText(CPayManager.Instance().ExpirationDateNewCar);
    }

    /**
     * The VIP views refresh first; the rebind check follows and does nothing unless
     * DoVipRebindFunc ran.
     */
    @Override
    public void onResume() {
        WeakReference wr = new WeakReference<LoginActivity>(this);
        RefreshDispVip(new WeakReference<LoginActivity>(this));
        DoUidRebind();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    void DoUidRebind() {
        if (!DoVipRebind)
            return;
        // The flag is cleared before the request is sent, so each mini program launch gives at
        // most one rebind attempt, even if that request fails.
        DoVipRebind = false;

        User user = User.Instance();

        RequestParams params = new RequestParams();
        // The params go as a JSON body, despite the form-encoded content-type header added below.
        params.setUseJsonStreamer(true);
        params.put("uid", user.getId());
        params.put("CMD", "UidRebind");
        params.put("phone", "And");
        params.put("Version", 2);
        String uidCodeMoreUrl = "http://p.server.example/tsvr/MPCmd";
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post(uidCodeMoreUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                HdlUidRebindResp(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Returns silently on a null body, text that is not JSON, a nonzero errorCode or a missing
     * newuid (read as 0). Only a valid new uid opens the dialog.
     */
    void HdlUidRebindResp(byte[] responseBody) {
        if (responseBody == null)
            return;
        // Decoded with the platform default charset.
        String recvdata = new String(responseBody);
        JSONObject json;
        try {
            json = JSON.parseObject(recvdata);
        } catch (JSONException e) {
            return;
        }
        if (json == null)
            return;
        int ret = Util.getInt(json, "errorCode");

        if (ret != 0) {
            return;
        }
        final long newuid = Util.getLong(json, "newuid");
        if (newuid == 0) {
            return;
        }
        iosAlertDialog dialog = new iosAlertDialog(Me);
        dialog.builder();
        dialog.setTitle("重新绑定用户");
        dialog.getTextView().setGravity(Gravity.START);
        dialog.setNegativeButton("不用了", null);
        dialog.setMsg(Util.getString(json, "errorMessage"));
        dialog.setPositiveButton("好的",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new uid is written to CAutoApp, to the User singleton and to the
                        // stored "user.uid" property, then both this page and MainActivity close
                        // so the app restarts with it.
                        CAutoApp.ForceChangeUin(newuid);
                        User.Instance().setId(newuid);
                        AppContext.getInstance().setProperty("user.uid", "" + newuid + "");
                        CAutoApp.Tips("APP需要重启");
                        Me.finish();
                        MainActivity.Instance().finish();
                    }
                });
        // Not cancelable, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public int GetLayoutId() {
        return R.layout.register_user;
    }

    @Override
    public void onDestroy() {

    }


    /**
     * A uid of 0 is replaced by CAutoApp.PhoneId before posting, so an unregistered user registers
     * under the device id. Gender is sent as "0" and the qq, wechat and phone fields are sent
     * empty.
     */
    public void Register(User user, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        if (user.getId() == 0)
            user.setId(com.RaldaTo.CAutoApp.PhoneId);
        user.setName(NickName.getText().toString());
        params.put("uid", user.getId());
        params.put("nickname", user.getName());
        params.put("cartype", user.getCartype());
        params.put("carmodel", user.carmodel);
        params.put("carage", user.carage);
        params.put("mileage", user.mileage);
        params.put("cardesc", user.cardesc);
        params.put("gender", "0");
        params.put("qq", "");
        params.put("wechat", "");
        params.put("phone", "");
        simpleApiHttpClient.post("Register", params, handler);
    }

    /**
     * Sends only the uid. The reply handler decides whether the profile exists.
     */
    public static void login(long id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid", id);
        simpleApiHttpClient.post("Login", params, handler);
    }

    /**
     * The uid is read from User.Instance(). The JSON body carries the device's Build.MANUFACTURER
     * and BRAND with CMD "EndTask".
     */
    public static void DelUser(User user, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        User user1 = User.Instance();
        params.put("uid", user1.getId());
        params.put("phone", "AndNewCar");
        params.put("MANUFACTURER", Build.MANUFACTURER);
        params.put("BRAND", Build.BRAND);
        params.put("Version", 2);
        params.put("CMD", "EndTask");

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post("http://p.server.example/tsvr/NewCarDetection", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // responseBody is decoded without a null check, in the default charset.
                String recvdata = new String(responseBody);
                JSONObject json = null;
                try {
                    json = JSON.parseObject(recvdata);
                } catch (JSONException e) {
                    return;
                }

                // The server's errorMessage is shown as a tip. A body that is not JSON is ignored.
                CAutoApp.Tips(Util.getString(json, "errorMessage"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure body, when present, only goes to the verbose log under the "IxneRel"
                // tag.
                if (responseBody != null) {
                    String recvdata = new String(responseBody);
                    Log.v("IxneRel", "onFailure Recv:" + recvdata);
                }
            }
        });
    }
}
