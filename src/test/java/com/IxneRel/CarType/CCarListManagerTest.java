/*
 * Robolectric tests that drive the my-car screen only through its views. Each test first calls
 * CTestDataUploadTest.StoreDay and CFuncTestSummeryTest.Reports, then MyCar opens the screen, and
 * the assertions compare the string that Form builds. Cars are added, browsed and deleted with the
 * AddCar, Prev, Next and DelCar buttons; Register_BtnOK saves and btn_back leaves without saving.
 */
package com.IxneRel.CarType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.IxneRel.FuncDetectionDisp.CFuncTestSummeryTest;
import com.IxneRel.Main.CTestDataUploadTest;
import com.IxneRel.Main.User;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.CPageReports;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The list of the user's cars on the my-car screen (CCarListManager in CFuncInputCarInfo).
 */
@RunWith(RobolectricTestRunner.class)
public class CCarListManagerTest {
    /** Opens the my-car screen from the report page's car. */
    static Activity MyCar() throws Exception {
        CPageReports.Instance().FuncDetectionList.GetCurrDispMgr().MainView.findViewById(R.id.CarLogo).performClick();
        // The screen is the activity that AppDriver.Next returns after the click. The tests
        // reassign info after each reopening so that their assertions read the new screen.
        return AppDriver.Next();
    }

    static String Form(Activity info) {
        // The title holds the n/m counter, so one string checks both the position and the car
        // type, for example 2/2 with the first type entered.
        return ((TextView) info.findViewById(R.id.CarTypeTitle)).getText() + " " + ((EditText) info.findViewById(R.id.Register_CarType)).getText();
    }

    @Test
    public void theCarConfirmedLastStaysTheCurrentOneOfTheList() throws Exception {
        CTestDataUploadTest.StoreDay(CTestDataUploadTest.Report(System.currentTimeMillis(), "", 800));
        CFuncTestSummeryTest.Reports();
        Activity info = MyCar();
        ((EditText) info.findViewById(R.id.Register_CarType)).setText("速腾");
        info.findViewById(R.id.AddCar).performClick();
        ((EditText) info.findViewById(R.id.Register_CarType)).setText("朗逸");
        info.findViewById(R.id.Next).performClick();
        // After AddCar and Next, car 2 of 2 shows the first type entered, and that is the car the
        // save confirms.
        assertEquals("车辆2/2 速腾", Form(info));
        info.findViewById(R.id.Register_BtnOK).performClick();
        assertTrue("registered", Looping.Until(info::isFinishing, 10000));
        // Saving finishes the screen and then shows a dialog, which is dismissed before MyCar
        // clicks again.
        assertTrue(Looping.Until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        ShadowDialog.getLatestDialog().dismiss();

        // reopened: the confirmed car is the second of two, and the other one is still there
        info = MyCar();
        // The reopened title gains a prefix for the confirmed car, which the unconfirmed cars'
        // titles lack.
        assertEquals("我的车辆2/2 速腾", Form(info));
        info.findViewById(R.id.Prev).performClick();
        assertEquals("车辆1/2 朗逸", Form(info));
        info.findViewById(R.id.Next).performClick();
        assertEquals("车辆2/2 速腾", Form(info));
    }

    @Test
    public void aMileageInTensOfThousandsWithADecimalIsSavedInKilometres() throws Exception {
        CTestDataUploadTest.StoreDay(CTestDataUploadTest.Report(System.currentTimeMillis(), "", 800));
        CFuncTestSummeryTest.Reports();
        Activity info = MyCar();
        ((EditText) info.findViewById(R.id.MileAge)).setText("1.5万公里");
        info.findViewById(R.id.Register_BtnOK).performClick();
        assertTrue("registered", Looping.Until(info::isFinishing, 10000));
        // The entry 1.5 with the ten-thousand unit and km must become 15000, which is 1.5 × 10000,
        // both in the field and in User.Instance().mileage.
        assertEquals("15000", ((EditText) info.findViewById(R.id.MileAge)).getText().toString());
        assertEquals("15000", User.Instance().mileage);
    }

    @Test
    public void deletingACarBeforeTheLastKeepsTheOtherCarsAfterReopening() throws Exception {
        CTestDataUploadTest.StoreDay(CTestDataUploadTest.Report(System.currentTimeMillis(), "", 800));
        CFuncTestSummeryTest.Reports();
        Activity info = MyCar();
        EditText type = info.findViewById(R.id.Register_CarType);
        type.setText("速腾");
        info.findViewById(R.id.AddCar).performClick();
        type.setText("朗逸");
        info.findViewById(R.id.AddCar).performClick();
        type.setText("宝来");
        info.findViewById(R.id.Next).performClick();
        info.findViewById(R.id.Prev).performClick();
        // With three cars entered, Next then Prev lands on an earlier car, and DelCar there leaves
        // 1/2 showing the second type entered.
        info.findViewById(R.id.DelCar).performClick();
        assertEquals("车辆1/2 朗逸", Form(info));
        info.findViewById(R.id.btn_back).performClick();

        // reopened without saving: browsing the two cars left does not write one over the other
        info = MyCar();
        info.findViewById(R.id.Prev).performClick();
        info.findViewById(R.id.Next).performClick();
        // Prev then Next must leave car 2 unchanged, so moving between cars does not copy one form
        // into another.
        assertEquals("车辆2/2 速腾", Form(info));
        info.findViewById(R.id.Prev).performClick();
        assertEquals("车辆1/2 朗逸", Form(info));
    }
}
