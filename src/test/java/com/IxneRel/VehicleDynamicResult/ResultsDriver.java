package com.IxneRel.VehicleDynamicResult;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.IxneRel.CarType.CNewCarConfig;
import com.IxneRel.Main.User;
import com.IxneRel.R;
import com.RaldaTo.CAutoApp;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import net.bravevel.app.AppConfig;
import net.bravevel.app.AppContext;

/**
 * What the report and ranking tests send before they look: the app started past its agreement,
 * a nickname registered, vehicle-dynamics results and ended tasks of a car, each through the
 * app's own classes.
 */
public class ResultsDriver {
    public static SharedPreferences Config() {
        return CAutoApp.MyContext.getSharedPreferences("Config", 0);
    }

    /**
     * Robolectric keeps the app's singletons between tests of one JVM, while each test's app has
     * a new device id and data directory: drops the cached users, the settings file of an earlier
     * app and the flags of requests an earlier test left in flight, as a fresh process would.
     */
    public static void FreshProcess() throws Exception {
        for (Field f : new Field[]{User.class.getDeclaredField("sInstance"), AppContext.class.getDeclaredField("MyUser"),
                AppConfig.class.getDeclaredField("appConfig")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        CPageHelp.Instance().IsQuery = false;
        CDataTabResultSummery.Instance().IsQuery = false;
        CDataTabResultDetailReport.Instance().IsQuery = false;
    }

    /** MainActivity, once the grant sync at its start has saved the (unpaid) answer. */
    public static Activity StartMain() throws Exception {
        FreshProcess();
        AppDriver.Launch();
        AppDriver.Next().findViewById(R.id.BtnOK).performClick();
        AppDriver.Idle();
        Activity main = AppDriver.Next();
        assertTrue("grant sync", Looping.Until(() -> Config().contains("Grant.GrantToUseNewCar"), 10000));
        return main;
    }

    /** What a payment would leave in the prefs CPayManager reads. */
    public static void SetPaid() {
        Config().edit().putBoolean("Grant.GrantToUseNewCar", true).commit();
    }

    /** Registers the nickname through the setup menu's register screen. */
    public static void Register(Activity main, String nick) throws Exception {
        main.findViewById(R.id.btr_main_setup).performClick();
        PopupWindow menu = shadowOf(AppDriver.App()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.MenuRegister).performClick();
        Activity login = AppDriver.Next();
        EditText name = login.findViewById(R.id.Register_NickName);
        // the screen first shows the name it knows or logs in to ask the server
        assertTrue(Looping.Until(() -> name.length() > 0 || ShadowToast.getLatestToast() != null, 10000));
        name.setText(nick);
        login.findViewById(R.id.Register_BtnOK).performClick();
        assertTrue("registered", Looping.Until(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast())
                || "资料已更新".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** Makes the car current in the new-car config, as the car dialog does. */
    public static void SelectCar(String name, String type, String model) {
        JSONObject car = new JSONObject();
        car.put("CarName", name);
        car.put("CarType", type);
        car.put("CarModel", model);
        car.put("CylinderNum", "4");
        CNewCarConfig.Instance().SaveCurrCarData(car);
    }

    /**
     * A vehicle-dynamics result of the current car, as the kernel hands it to the measuring page
     * (what 19): the app commits it to the server. Its reply is ignored, so this waits a little.
     */
    public static void Commit(String result) throws Exception {
        CStartWorking.Instanc().UIHandler.handleMessage(Message.obtain(null, 19, result));
        Thread.sleep(500);
    }

    /** The EndTask a stopped measurement of the current car sends; its reply runs OnStopWork. */
    public static void EndTask(String task) {
        JSONObject car = CNewCarConfig.Instance().GetCurrCarData();
        CStartWorking w = CStartWorking.Instanc();
        w.CarName = car.getString("CarName");
        w.TestInfo.CarType = car.getString("CarType");
        w.TestInfo.CarModel = car.getString("CarModel");
        w.TestInfo.TaskName = task;
        w.NotifyStartWork(false);
    }

    /** The texts of a view's TextViews, one a line. */
    public static String Texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(Texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The texts of every row of a list, each row built by the list's adapter. */
    public static String Rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            b.append(Texts(list.getAdapter().getView(i, null, list))).append("--\n");
        return b.toString();
    }

    /** The help list of the main screen's third tab (CPageHelp). */
    public static ListView HelpList(Activity main) {
        return main.findViewById(R.id.vd_page2).findViewById(R.id.listview_refresh);
    }

    /** Taps the help list row showing the text (a row carrying a server Func). */
    public static void TapHelpRow(Activity main, String text) throws Exception {
        ListView list = HelpList(main);
        assertTrue("help list has " + text, Looping.Until(() -> Rows(list).contains(text), 10000));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView tips = row.findViewById(R.id.vd_Tips);
            if (tips != null && text.contentEquals(tips.getText())) {
                tips.performClick();
                return;
            }
        }
    }
}
