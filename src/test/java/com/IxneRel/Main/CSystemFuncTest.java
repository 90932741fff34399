package com.IxneRel.Main;

import static com.IxneRel.VehicleDynamicResult.ResultsDriver.Config;
import static com.IxneRel.VehicleDynamicResult.ResultsDriver.StartMain;
import static com.IxneRel.VehicleDynamicResult.ResultsDriver.TapHelpRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.IxneRel.R;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The server's Func objects (help rows, list cells, the pay prompt's buttons) run through
 * CSystemFunc.NewSystemFunc, one test a group of commands that take the same path (DispRank,
 * ToVDRank, NetTestDataDetail and the TestDataMy/Cartype/GuanZhu lists are in their screens'
 * tests). The update prompt opens the market.
 */
@RunWith(RobolectricTestRunner.class)
public class CSystemFuncTest {
    /** Runs a Func object as a server reply hands it to the app's cells. */
    static void Func(String json) {
        CSystemFunc.NewSystemFunc(JSONObject.parseObject(json));
        AppDriver.Idle();
    }

    static Intent Started() {
        return shadowOf(AppDriver.App()).getNextStartedActivity();
    }

    /** The intent a chooser started by the app offers. */
    static Intent Chosen() {
        Intent chooser = Started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void browserCodesOpenTheUrlAndShareOffersTheScreenshot() throws Exception {
        Activity main = StartMain();
        Func("{\"FuncCode\":2,\"Content\":\"http://www.carapp.example/news.html\"}");
        Intent view = Chosen();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.carapp.example/news.html"), view.getData());

        // a file the server names by a file:// URL goes out through the app's file provider
        File page = new File(main.getExternalFilesDir(null), "report.html");
        Files.writeString(page.toPath(), "<html>报告</html>");
        Func("{\"FuncCode\":2,\"Content\":\"file://" + page.getPath() + "\"}");
        view = Chosen();
        assertEquals("content", view.getData().getScheme());
        assertEquals("<html>报告</html>", new String(main.getContentResolver().openInputStream(view.getData()).readAllBytes(), "UTF-8"));

        Func("{\"FuncCode\":2,\"Content\":\"\"}");
        assertNull(Started());

        // 113: with storage granted, the main screen's screenshot goes to the system share chooser
        shadowOf(AppDriver.App()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Func("{\"FuncCode\":113}");
        Intent send = Chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void screenCodesOpenTheirScreens() throws Exception {
        Activity main = StartMain();
        // the help list's row carries FuncCode 103: the help page of the assets
        TapHelpRow(main, "点此查看完整帮助");
        Activity help = AppDriver.Next();
        assertEquals("帮助", ((TextView) help.findViewById(R.id.tv_actionbar_title)).getText().toString());

        Func("{\"FuncCode\":1,\"Content\":\"http://www.carapp.example/faq.html\",\"Name\":\"常见问题\"}");
        Activity web = AppDriver.Next();
        assertEquals("常见问题", ((TextView) web.findViewById(R.id.tv_actionbar_title)).getText().toString());
        assertEquals("http://www.carapp.example/faq.html", shadowOf((WebView) web.findViewById(R.id.web_diag_1)).getLastLoadedUrl());

        // as the help row 手机麦克风与传感器自检 carries it: the mic and sensor self-test
        Func("{\"FuncCode\":106}");
        assertNotNull(AppDriver.Next().findViewById(R.id.SensorFS));

        Func("{\"FuncCmd\":\"TestDataNewst\"}");
        Activity list = AppDriver.Next();
        assertTrue(Looping.Until(() -> {
            ListView lv = list.findViewById(R.id.listview_refresh);
            return lv.getAdapter().getCount() > 0
                    && ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.Tips)).getText().toString().startsWith("最新检测，共");
        }, 10000));
    }

    @Test
    public void payPromptButtonsRunTheServersCommands() throws Exception {
        StartMain();
        // ToVehicleDynamic taps the start button: unpaid, the server's pay prompt opens
        Func("{\"FuncCmd\":\"ToVehicleDynamic\",\"TaskName\":\"怠速检测\"}");
        assertTrue(Looping.Until(() -> shadowOf(AppDriver.App()).peekNextStartedActivity() != null, 10000));
        Activity prompt = AppDriver.Next();
        // its button carries FuncCmd ShowDiag: the server's message in a dialog
        prompt.findViewById(R.id.BtnOK).performClick();
        AppDriver.Idle();
        assertTrue(LoginActivityTest.Find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "替代服务器不提供付费，授权保持未付费状态。") != null);
        // the rebind button carries FuncCode 104: the login screen
        prompt.findViewById(R.id.VIPRebind).performClick();
        assertNotNull(AppDriver.Next().findViewById(R.id.Register_NickName));

        Func("{\"FuncCode\":400}");
        assertTrue(ShadowToast.showedToast("功能开发中,敬请期待"));
    }

    /** How many times the WeChat SDK logged this message. */
    static int Wechat(String msg) {
        int n = 0;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) if (msg.equals(l.msg)) n++;
        return n;
    }

    @Test
    public void wechatCommandsGoToWechatWhichIsNotInstalled() throws Exception {
        Activity main = StartMain();
        ShadowLog.clear();
        // mini program: at once (117, OpenWXMP with NoTips), or after the app's dialog when a cell gives its screen
        Func("{\"FuncCode\":117,\"Content\":\"gh_0000\",\"Name\":\"pages/index\"}");
        Func("{\"FuncCmd\":\"OpenWXMP\",\"AppId\":\"gh_0000\",\"URL\":\"pages/index\",\"Version\":\"RELEASE\",\"NoTips\":true}");
        CSystemFunc.NewSystemFunc(JSONObject.parseObject("{\"FuncCmd\":\"OpenWXMP\",\"AppId\":\"gh_0000\",\"URL\":\"pages/index\",\"Version\":\"RELEASE\"}"), main);
        LoginActivityTest.Tap("好的");
        // shares of a web page, an image link and a mini-program card (its cover loaded from the server first)
        Func("{\"FuncCmd\":\"WXShareURL\",\"Title\":\"新车神器\",\"Content\":\"分享\",\"URL\":\"http://www.carapp.example/\",\"Logo\":\"logo180\"}");
        Func("{\"FuncCmd\":\"WXShareImgURL\",\"Title\":\"新车神器\",\"Content\":\"分享\",\"URL\":\"http://www.carapp.example/\",\"Logo\":\"logo180\",\"IsTimeline\":true}");
        Func("{\"FuncCmd\":\"WXShareMP\",\"AppId\":\"gh_0000\",\"URL\":\"pages/index\",\"Title\":\"新车神器\",\"Description\":\"分享\",\"ThumbURL\":\"http://www.carapp.example/img/task/IDLE.png\"}");
        assertTrue(Looping.Until(() -> Wechat("openWXApp failed, not installed or signature check failed") == 3
                && Wechat("sendReq failed for wechat app signature check failed") == 3, 10000));
        assertNull(Started());
    }

    @Test
    public void updatePromptOpensTheMarket() throws Exception {
        Activity main = StartMain();
        // the server's startup options (ReqVersion 2: the version the app sends) ask for no update
        Config().edit().remove("Grant.IsPayed").commit();
        Func("{\"FuncCmd\":\"OpenESoundPay\",\"ESId\":\"E1\"}");
        assertTrue(Looping.Until(() -> Config().contains("Grant.IsPayed"), 10000));
        assertNull(ShadowDialog.getLatestDialog());

        // a newer ReqVersion in startup options the server hands over asks, and opens the market
        Func("{\"FuncCmd\":\"StartupPopup\",\"StartupPopupData\":{\"ReqVersion\":{\"Version\":3}}}");
        LoginActivityTest.Tap("马上更新");
        Intent market = Started();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), market.getData());

        Func("{\"FuncCmd\":\"ReqUpdateSoft\"}");
        LoginActivityTest.Tap("稍侯");
        assertNull(Started());
    }
}
