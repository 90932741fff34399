package com.IxneRel.StartupPop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.IxneRel.Main.CPayManager;
import com.IxneRel.Main.LoginActivityTest;
import com.IxneRel.R;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MainActivity asks the server for the grant (CStartupPopup.OnlyQueryGrant) and stores the
 * answer in the Grant.* settings CPayManager reads. The server always answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class GrantSyncTest {
    static SharedPreferences Config() {
        return AppDriver.App().getSharedPreferences("Config", 0);
    }

    /** The settings a paid grant would leave; set by test code only. */
    static void SetPaid() {
        Config().edit().putBoolean("Grant.IsPayed", true).putBoolean("Grant.VIP", true)
                .putBoolean("Grant.GrantToUseNewCar", true).putBoolean("Grant.GrantToUseT", true).commit();
    }

    @Test
    public void serverUnpaidReplacesStoredPaidAndOnlyPaidPassesTheGate() throws Exception {
        SetPaid();
        Activity main = LoginActivityTest.Main();
        assertTrue("grant stored", Looping.Until(() -> !Config().getBoolean("Grant.IsPayed", true), 10000));
        assertFalse(Config().getBoolean("Grant.VIP", true));
        assertFalse(Config().getBoolean("Grant.YearVIP", true));
        assertFalse(CPayManager.Instance().IsAnyVIP("GrantToUseNewCar"));
        assertFalse(CPayManager.Instance().IsGrantToUse("GrantToUseT"));

        // unpaid: the start button opens the server's pay prompt
        main.findViewById(R.id.StartWorkBtn).performClick();
        assertTrue(Looping.Until(() -> shadowOf(AppDriver.App()).peekNextStartedActivity() != null, 10000));
        Activity prompt = AppDriver.Next();
        assertNotNull(prompt.findViewById(R.id.PriceInfo));
        prompt.finish();

        // paid: the same button goes on to the car dialog
        SetPaid();
        main.findViewById(R.id.StartWorkBtn).performClick();
        Activity car = AppDriver.Next();
        assertNotNull(car.findViewById(R.id.CarName));
    }
}
