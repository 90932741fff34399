/*
 * Dispatches app actions described either by a numeric code or by a JSON object. The actions open
 * a browser or web dialog, start activities, share content, show dialogs and open mini programs.
 * NewSystemFunc sends any object with a FuncCode above 0 to the switch in SystemFunc. Otherwise it
 * matches the FuncCmd string, ignoring case, against a chain of checks. Every path reaches the UI
 * through MainActivity.Instance(). JoinWXGFunc holds a stored action object that DoJoinWXGFunc
 * replays.
 */
package com.IxneRel.Main;

import android.app.Activity;
import android.content.Context;

import com.RaldaTo.CAutoApp;
import com.IxneRel.Common.ActivityCommon;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.CShareBase;
import com.IxneRel.Common.CWebDialog;
import com.IxneRel.Common.PermissionReqDialog;
import com.IxneRel.Common.Util;
import com.IxneRel.Prof.CFuncProfTask;
import com.IxneRel.Rank.CFuncRank;
import com.IxneRel.StartupPop.CStartupPopup;
import com.IxneRel.Today.CQueryTestDataList;
import com.IxneRel.Today.CTestDataDetailQuery;
import com.IxneRel.VDBuyCar.VDRankActivity;
import com.alibaba.fastjson.JSONObject;
import com.zf.iosdialog.widget.iosAlertDialog;

public class CSystemFunc {

    public static JSONObject ReqGrantFunc = null;
    /**
     * Replayed by DoJoinWXGFunc; null means there is nothing to run.
     */
    public static JSONObject JoinWXGFunc = null;
    /**
     * Content and ref change meaning by code: an address for codes 0 and 2, an address and a title
     * for code 1, and the second and third OpenMP arguments for code 117. Content must be
     * non-null, because codes 0 and 2 call isEmpty on it.
     */
    public static void SystemFunc(int FuncCode, String Content
            ,String ref) {
        MainActivity m = MainActivity.Instance();
        Activity act = m.getActivity();
        // Codes not listed here do nothing.
        switch (FuncCode) {
            case 0:
            case 2:
                // An empty Content skips opening the browser.
                if (Content.isEmpty())
                    break;

                CFuncCommon.OpenBrower(act,Content);
                break;
            case 1:
                // The arguments are in the same order as for code 103: the address to show, then
                // the title.
                CWebDialog.Show(act,Content,ref);
                break;

            case 400:
                CAutoApp.ShortTips("功能开发中,敬请期待");
                break;
            case 103:
                CWebDialog.Show(act,"file:///android_asset/webDrvHelp/drvHelp.html","帮助");
                break;
            case 104:
                LoginActivity.CreateNew();
                break;
            case 106:
                CActivityMicTest.CreateNew();
                break;
            case 113:
                // Share runs only from the Runnable handed to the permission request, not
                // directly.
                PermissionReqDialog.DoReqPermissionSTORAGE(m.getActivity(),
                        "应用将申请【存储/相册】权限，以用于保存分享截图文件",new Runnable() {

                                    @Override
                                    public void run() {
                                        MainActivity.Instance().Share();
                                    }
                                });
                break;
            case 117:

                // A null context is passed here, the same as the NoTips branch below.
                CFuncBase.OpenMP(null,Content,ref,"RELEASE");
                break;
        }

    }
    public static void DoJoinWXGFunc() {

        JSONObject FuncObj = JoinWXGFunc;
        if (FuncObj == null)
            return;

        NewSystemFunc(FuncObj);
    }

    public static void NewSystemFunc(JSONObject FuncObj) {
        NewSystemFunc(FuncObj,null);
    }

    public static void NewSystemFunc(JSONObject FuncObj, Context Ctx) {
        if (FuncObj == null)
            return;

        // fastjson's getIntValue yields 0 for a missing key, so such objects go to the FuncCmd
        // path. For example, {"FuncCode":1,"Content":"a","Name":"T"} becomes
        // SystemFunc(1,"a","T"), with Name arriving as ref.
        final int FuncCode = Util.CheckNull(FuncObj.getIntValue("FuncCode"));
        if (FuncCode > 0) {
            SystemFunc(FuncCode, Util.CheckNull(FuncObj.getString("Content")),
                    Util.CheckNull(FuncObj.getString("Name")));
            return;
        }
        

        String FuncCmd = Util.CheckNull(FuncObj.getString("FuncCmd"));
        // An object with neither a positive FuncCode nor a FuncCmd is ignored.
        if (FuncCmd == null || FuncCmd.isEmpty())
            return;

        // These checks are separate ifs rather than else-ifs. One command string can still match
        // only one name, and only WXShareImgURL returns early.
        if (FuncCmd.equalsIgnoreCase("OpenWXMP")) {

            String AppId = Util.CheckNull(FuncObj.getString("AppId"));
            String URL = Util.CheckNull(FuncObj.getString("URL"));
            String Version = Util.CheckNull(FuncObj.getString("Version"));
            boolean isNoTips = Util.getBoolean(FuncObj,"NoTips");

            if (AppId == null || URL == null || Version == null)
                return;
            // With NoTips set, a null context is passed; otherwise Ctx is passed, which is null
            // when called through the one-argument overload.
            if (isNoTips) {
                CFuncBase.OpenMP(null, AppId, URL, Version);
            }else {
                CFuncBase.OpenMP(Ctx, AppId, URL, Version);
            }
        }

        if (FuncCmd.equalsIgnoreCase("WXShareImgURL")) {

            String Title = Util.CheckNull(FuncObj.getString("Title"));
            String Description = Util.CheckNull(FuncObj.getString("Content"));
            String ShareURL = Util.CheckNull(FuncObj.getString("URL"));
            String ImgURL = Util.CheckNull(FuncObj.getString("Logo"));
            boolean IsTimeline = Util.CheckNull(FuncObj.getBoolean("IsTimeline"));

            // CShareBase needs GetScreenShotName supplied; these shares return null from it.
            new CShareBase(MainActivity.Instance().getActivity()) {
                @Override
                public String GetScreenShotName() {
                    return null;
                }
            }.ShareWechatImgURL(null,ShareURL,Title,Description,ImgURL,IsTimeline);
            return;
        }

        if (FuncCmd.equalsIgnoreCase("WXShareURL")) {

            String Title = Util.CheckNull(FuncObj.getString("Title"));
            String Description = Util.CheckNull(FuncObj.getString("Content"));
            String ShareURL = Util.CheckNull(FuncObj.getString("URL"));
            String ImgURL = Util.CheckNull(FuncObj.getString("Logo"));
            boolean IsTimeline = Util.CheckNull(FuncObj.getBoolean("IsTimeline"));

            new CShareBase(MainActivity.Instance().getActivity()) {
                @Override
                public String GetScreenShotName() {
                    return null;
                }
            }.ShareWechatURL(ShareURL,Title,Description,ImgURL,IsTimeline);
        }
        if (FuncCmd.equalsIgnoreCase("WXShareMP")) {

            String AppId = Util.CheckNull(FuncObj.getString("AppId"));
            String URL = Util.CheckNull(FuncObj.getString("URL"));
            String Version = Util.CheckNull(FuncObj.getString("Version"));
            String Title = Util.CheckNull(FuncObj.getString("Title"));
            String Description = Util.CheckNull(FuncObj.getString("Description"));
            String ThumbURL = Util.CheckNull(FuncObj.getString("ThumbURL"));

            new CShareBase(MainActivity.Instance().getActivity()) {
                @Override
                public String GetScreenShotName() {
                    return null;
                }
            }.ShareWechatMP(AppId,URL,Version,Title,Description,ThumbURL);
        }
        if (FuncCmd.equalsIgnoreCase("StartupPopup")) {

            JSONObject StartupPopupData = FuncObj.getJSONObject("StartupPopupData");
            // A missing StartupPopupData object makes this command do nothing.
            if(StartupPopupData != null)
                CStartupPopup.Instance().HdlStartupPopupData(StartupPopupData);
        }

        if (FuncCmd.equalsIgnoreCase("NetTestDataDetail")) {
            CTestDataDetailQuery t= new CTestDataDetailQuery(null);

            // The numeric fields arrive as strings and go through Util.String2Int with 0 as its
            // second argument. They must be set before ActivityCommon.CreateNew receives the
            // query.
            t.TestDataSeq = Util.String2Int(Util.CheckNull(FuncObj.getString("TestDataSeq")),0);
            t.datenum = Util.String2Int(Util.CheckNull(FuncObj.getString("datenum")),0);
            t.uid2 = Util.CheckNull(FuncObj.getString("uid2"));
            t.RaldaToIdx = Util.String2Int(Util.CheckNull(FuncObj.getString("RaldaToIdx")),0);
            ActivityCommon.CreateNew(t);

        }
        if (FuncCmd.equalsIgnoreCase("DispRank")) {

            CFuncRank rank = new CFuncRank();

        }
        if (FuncCmd.equalsIgnoreCase("TestDataCartype")) {
            // The list screens are opened with modes 2, 3, 5 and 4, each with its own title.
            CQueryTestDataList.CreateNew(2
                    , "", "");
        }
        if (FuncCmd.equalsIgnoreCase("TestDataNewst")) {
            CQueryTestDataList.CreateNew(3
                    ,"","最新");
        }
        if (FuncCmd.equalsIgnoreCase("TestDataMy")) {
            CQueryTestDataList.CreateNew(5
                    ,"","我的爱车");
        }
        if (FuncCmd.equalsIgnoreCase("TestDataGuanZhu")) {
            CQueryTestDataList.CreateNew(4
                    ,"","我评论过的");
        }
        if (FuncCmd.equalsIgnoreCase("ReqUpdateSoft")) {

            CFuncCommon.ReqUpdateSoft(MainActivity.Instance().getActivity());
        }
        if (FuncCmd.equalsIgnoreCase("OpenESoundPay")) {

            String ESId = Util.CheckNull(FuncObj.getString("ESId"));
            CStartupPopup.Instance().DispOptionStartUP("ESoundPay","",ESId);
        }
        if (FuncCmd.equalsIgnoreCase("ToVDRank")) {

            VDRankActivity.CreateNew();
        }

        // The else-if below pairs only with this check, so ToVehicleDynamic is tested just when
        // the command is not ShowDiag.
        if (FuncCmd.equalsIgnoreCase("ShowDiag")) {
            String Msg = Util.getString(FuncObj,"Msg");

            int FuncChoose = Util.getInt(FuncObj,"FuncChoose");
            // The choice is passed on before the dialog with Msg is shown.
            CFuncCommon.NotifyMainFuncChoose(FuncChoose);
            iosAlertDialog.Builder(MainActivity.Instance().getActivity())
                    .setMsg(Msg).show();

        } else if (FuncCmd.equalsIgnoreCase("ToVehicleDynamic")) {

            String TaskName = Util.CheckNull(FuncObj.getString("TaskName"));
            // The task is selected first, so the play menu handler that follows acts on it.
            CFuncProfTask.Instance().SelectTaskName(TaskName);
            MainActivity.Instance().OnMenuPlayOnClickListener();
        }
    }
}
