package com.IxneRel.VDBuyCar;

import static com.IxneRel.Main.CTestDataUploadTest.StartApp;
import static com.UQNewCar.Looping.Until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.MyScrollLayout;
import com.IxneRel.R;
import com.UQNewCar.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A screen nothing on the main path opens, started directly: VDBuyCar.HomeActivity with its
 * pages (reports, help guide from the server, tabs), and the VDBuyCar car dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void homeShowsItsPagesAndTheCarDialogOpens() throws Exception {
        Activity main = StartApp();
        HomeActivity.CreateNew(main, null);
        Activity home = AppDriver.Next();
        assertTrue(home instanceof HomeActivity);
        assertEquals("新车神器", ((TextView) home.findViewById(R.id.main_title)).getText().toString());

        // The help page gets its guide pages once the server's guide texts arrive.
        ViewPager guide = home.findViewById(R.id.vd_page2).findViewById(R.id.GuidePage);
        assertTrue(Until(() -> guide.getAdapter().getCount() == 16, 10000));
        // The reports page has its four tabs' screens; the bottom tabs switch the pages.
        MyScrollLayout reports = home.findViewById(R.id.vd_page1).findViewById(R.id.ScrollMain);
        assertEquals(4, reports.getChildCount());
        MyScrollLayout pages = home.findViewById(R.id.NewCarScrollMain);
        LinearLayout tabs = home.findViewById(R.id.lllayout);
        tabs.getChildAt(2).performClick();
        AppDriver.Idle();
        assertEquals(2, pages.GetCurrScreen());

        CInputNewCarNameDialog.CreateNew(null);
        Activity car = AppDriver.Next();
        assertTrue(car instanceof ActivityFullScreenCommon);
        assertTrue(car.findViewById(R.id.BtnOK).isShown());
    }
}
