package com.IxneRel.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.ResultsDriver;
import com.RaldaTo.CAutoApp;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The setup menu's MenuRegister opens LoginActivity (register_user): nickname login and
 * register (CarGroup3/Login, CarGroup3/Register), delete user, VIP state, uid rebind.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A new process of the app: the cached users and settings are read again (Robolectric keeps
     * the app's static fields from test to test).
     */
    public static void NewProcess() throws Exception {
        ResultsDriver.FreshProcess();
    }

    /**
     * Starts the app (a new process) from its launcher and agrees to the first-run agreement;
     * returns MainActivity.
     */
    public static Activity Main() throws Exception {
        NewProcess();
        AppDriver.Launch();
        Activity a = AppDriver.Next();
        if (a.findViewById(R.id.BtnOK) != null) {
            a.findViewById(R.id.BtnOK).performClick();
            AppDriver.Idle();
            a = AppDriver.Next();
        }
        return a;
    }

    public static ActivityController<ActivityFullScreenCommon> OpenLogin(Activity main) throws Exception {
        main.findViewById(R.id.btr_main_setup).performClick();
        PopupWindow menu = shadowOf(AppDriver.App()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.MenuRegister).performClick();
        Intent intent = shadowOf(AppDriver.App()).getNextStartedActivity();
        assertEquals(ActivityFullScreenCommon.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityFullScreenCommon> c = Robolectric.buildActivity(ActivityFullScreenCommon.class, intent).setup();
        AppDriver.Idle();
        return c;
    }

    static String Nick(Activity login) {
        return ((EditText) login.findViewById(R.id.Register_NickName)).getText().toString();
    }

    public static void Register(Activity login, String nick) throws Exception {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.Register_NickName)).setText(nick);
        login.findViewById(R.id.Register_BtnOK).performClick();
        assertTrue(Toast("注册成功"));
    }

    static boolean Toast(String text) throws InterruptedException {
        return Looping.Until(() -> ShadowToast.showedToast(text), 10000);
    }

    /** The app reinstalled on the same phone: settings gone, the device id kept on storage. */
    public static void Reinstall() throws Exception {
        AppDriver.App().getSharedPreferences("Preferences", 0).edit().clear().commit();
    }

    /** Taps the button with this text in the dialog shown last. */
    static void Tap(String text) throws Exception {
        assertTrue(text, Looping.Until(() -> ShadowDialog.getLatestDialog() != null
                && Find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, 10000));
        Dialog d = ShadowDialog.getLatestDialog();
        Find(d.getWindow().getDecorView(), text).performClick();
    }

    static View Find(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = Find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void registeredNicknameComesBackUntilTheUserIsDeleted() throws Exception {
        Activity main = Main();
        Activity login = OpenLogin(main).get();
        // an unknown uid: the server's message is shown
        assertTrue(Toast("还没有注册，请输入昵称"));
        login.findViewById(R.id.Register_BtnOK).performClick();
        assertTrue(ShadowToast.showedToast("请输入昵称"));

        String nick = "n" + System.nanoTime();
        Register(login, nick);
        login.findViewById(R.id.closeparent).performClick();
        assertTrue(login.isFinishing());
        assertEquals(nick, Nick(OpenLogin(main).get()));

        // after a reinstall the nickname comes from the server's login
        Reinstall();
        main = Main();
        Activity again = OpenLogin(main).get();
        assertTrue(Looping.Until(() -> nick.equals(Nick(again)), 10000));

        again.findViewById(R.id.register_deluser).performClick();
        assertTrue(Toast("用户信息已删除"));
        assertTrue(again.isFinishing());
        Reinstall();
        main = Main();
        ShadowToast.reset();
        Activity gone = OpenLogin(main).get();
        assertTrue(Toast("还没有注册，请输入昵称"));
        // nothing left to delete: the server says so
        gone.findViewById(R.id.register_deluser).performClick();
        assertTrue(Toast("没有该用户的信息"));
        assertFalse(gone.isFinishing());
    }

    static SharedPreferences Config() {
        return AppDriver.App().getSharedPreferences("Config", 0);
    }

    /** Waits for the server's grant answer to be stored (after clearing it, for a new answer). */
    static void GrantStored() throws InterruptedException {
        assertTrue("grant stored", Looping.Until(() -> Config().contains("Grant.IsPayed"), 10000));
    }

    @Test
    public void vipStateFollowsTheGrantSettings() throws Exception {
        Activity main = Main();
        GrantStored();
        Config().edit().remove("Grant.IsPayed").commit();
        Activity login = OpenLogin(main).get();
        GrantStored();
        ImageView logo = login.findViewById(R.id.GrantToUseNewCarLogo);
        TextView name = login.findViewById(R.id.GrantToUseNewCar);
        assertEquals(R.drawable.vipno, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(Color.parseColor("#c0c0c0"), name.getCurrentTextColor());
        login.finish();

        // paid (set by the test): the VIP mark, and the rebind button only says so
        Config().edit().putBoolean("Grant.VIP", true)
                .putBoolean("Grant.GrantToUseNewCar", true).commit();
        login = OpenLogin(main).get();
        logo = login.findViewById(R.id.GrantToUseNewCarLogo);
        assertEquals(R.drawable.vip, shadowOf(logo.getDrawable()).getCreatedFromResId());
        login.findViewById(R.id.VipRefresh).performClick();
        assertTrue(ShadowToast.showedToast("您已经是我们尊贵的会员！"));
    }

    @Test
    public void uidRebindMovesThisPhoneToTheFirstUserOfItsNickname() throws Exception {
        String nick = "r" + System.nanoTime();
        Activity main = Main();
        long first = User.Instance().getId();
        Register(OpenLogin(main).get(), nick);

        // another phone registers the same nickname
        for (String f : new String[]{"uqche.cc", "uqche.ccc"}) new File(CAutoApp.GetBaseStorageDir(), f).delete();
        Reinstall();
        main = Main();
        assertNotEquals(first, User.Instance().getId());
        ActivityController<ActivityFullScreenCommon> login = OpenLogin(main);
        Register(login.get(), nick);

        // the rebind goes through WeChat; back in LoginActivity the server offers the first uid
        login.get().findViewById(R.id.VipRefresh).performClick();
        login.pause().resume();
        Tap("好的");
        assertEquals(first, User.Instance().getId());
        assertEquals(first, CAutoApp.GetUin());
        assertTrue(login.get().isFinishing());
        assertTrue(main.isFinishing());
    }
}
