package com.IxneRel.CarType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ElvoBex.CCalcResults;
import com.IxneRel.FuncDetectionDisp.CFuncTestSummeryTest;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.CPageReports;
import com.NorteTix.CCalcResultCollector;
import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageManager;
import com.RaldaTo.TimeUtils;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import net.bravevel.app.widget.PagerSlidingTabStrip;

/**
 * The car edited from a report page (CFuncCarInfo -> CFuncInputCarInfo) is applied to the
 * stored data: the whole day, or the reports of one session.
 */
@RunWith(RobolectricTestRunner.class)
public class CarApplyTest {
    /** One measuring session as the app stores it: a result a second handed to a collector. */
    static void Session(int results) throws Exception {
        CCalcResultCollector collector = new CCalcResultCollector(new Handler(Looper.getMainLooper()));
        for (int i = 1; i <= results; i++) {
            // a report's file is named by its start second
            if (i == 1 || i == 122) Thread.sleep(1000);
            CCalcResults r = new CCalcResults();
            r.ResultSensor = new CCalcResultSensor();
            r.ResultSensor.RPM = 800;
            r.ResultWav = new CCalcResultWav();
            r.ResultWav.RPM = 800;
            r.ResultMotion = new CCalcResultMotion();
            r.ResultMotion.g = 9.8;
            collector.RecvData(r);
        }
        collector.Close();
    }

    /** The car types of the day's stored reports, as read from its file. */
    static ArrayList<String> Stored(long date) {
        CStorageDetail day = new CStorageDetail(date).ReadFrom(CStorageManager.ToFileName(date));
        ArrayList<String> cars = new ArrayList<>();
        for (int i = 0; i < day.getRaldaToCount(); i++) cars.add(day.getRaldaTo(i).getCarType() + "/" + day.getRaldaTo(i).getCarAge());
        return cars;
    }

    static View Page() {
        return CPageReports.Instance().FuncDetectionList.GetCurrDispMgr().MainView;
    }

    /** Edits the car from the shown report page, then picks the sheet's items with this text; returns them. */
    static ArrayList<View> EditCar(String type, String age, String mileage, String item) throws Exception {
        Page().findViewById(R.id.CarLogo).performClick();
        Activity info = AppDriver.Next();
        ((EditText) info.findViewById(R.id.Register_CarType)).setText(type);
        ((EditText) info.findViewById(R.id.CarAge)).setText(age);
        ((EditText) info.findViewById(R.id.MileAge)).setText(mileage);
        info.findViewById(R.id.Register_BtnOK).performClick();
        assertTrue("registered", Looping.Until(info::isFinishing, 10000));
        assertTrue(Looping.Until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void carGoesToTheReportsOfTheChosenSessionOrToTheWholeDay() throws Exception {
        // session 1: two reports (121 results, then 15); session 2: one report
        Session(137);
        Session(20);
        long today = TimeUtils.toDateNum(System.currentTimeMillis());
        Activity main = CFuncTestSummeryTest.Reports();
        ((PagerSlidingTabStrip) main.findViewById(R.id.pager_tabstrip)).GetView(3).performClick();
        AppDriver.Idle();
        ViewPager pager = main.findViewById(R.id.GuidePage);
        assertEquals(3, pager.getAdapter().getCount());

        // the sheet offers each session once, by its start time
        ArrayList<View> sessions = EditCar("速腾", "2", "30000", "的数据");
        assertEquals(2, sessions.size());
        sessions.get(0).performClick();
        AppDriver.Idle();
        assertEquals("[速腾/2年30000公里, 速腾/2年30000公里, /]", Stored(today).toString());
        // a page shows its report's car
        pager.setCurrentItem(0);
        AppDriver.Idle();
        assertEquals("速腾", ((TextView) Page().findViewById(R.id.CarType)).getText().toString());

        EditCar("朗逸", "3", "50000", "全天").get(0).performClick();
        AppDriver.Idle();
        assertEquals("[朗逸/3年50000公里, 朗逸/3年50000公里, 朗逸/3年50000公里]", Stored(today).toString());
    }
}
