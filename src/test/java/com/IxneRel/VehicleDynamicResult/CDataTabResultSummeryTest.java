package com.IxneRel.VehicleDynamicResult;

import static com.IxneRel.VehicleDynamicResult.ResultsDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.MyScrollLayout;
import com.IxneRel.R;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 报告 tab lists the user's cars from what the app sent, behind the grant gate. */
@RunWith(RobolectricTestRunner.class)
public class CDataTabResultSummeryTest {
    @Test
    public void listsTheCarsWhoseTasksEndedOnlyOncePaid() throws Exception {
        Activity main = StartMain();
        View page = main.findViewById(R.id.vd_page1);
        MyScrollLayout screens = page.findViewById(R.id.ScrollMain);
        ListView summary = page.findViewById(R.id.data_reportlist).findViewById(R.id.listview_refresh);
        ListView detail = page.findViewById(R.id.data_report).findViewById(R.id.listview_refresh);
        String carA = "甲" + System.nanoTime(), carB = "乙" + System.nanoTime();

        // Unpaid: a measurement of car A ends (its EndTask reply brings the reports page back to
        // its first screen), yet the summary does not list it; pulling it opens the server's pay
        // prompt.
        SelectCar(carA, "大众", "朗逸");
        Commit("{\"Type\":\"YawInfo\",\"RollMM\":30}");
        CPageReports.Instance().SnapToScreen(2);
        EndTask("怠速检测");
        assertTrue(Looping.Until(() -> screens.GetCurrScreen() == 0, 10000));
        CDataTabResultSummery.Instance().ListBase.Query();
        assertTrue(Looping.Until(() -> shadowOf(AppDriver.App()).peekNextStartedActivity() != null, 10000));
        Activity prompt = AppDriver.Next();
        assertTrue(prompt instanceof ActivityFullScreenCommon);
        assertTrue(((TextView) prompt.findViewById(R.id.Content)).getText().toString().contains("付费授权"));
        assertFalse(Rows(summary).contains(carA));

        // Paid: the pull lists car A with the score of its result and selects its detail report.
        SetPaid();
        CDataTabResultSummery.Instance().ListBase.Query();
        assertTrue(Looping.Until(() -> Rows(summary).startsWith(carA + "\n") && Rows(detail).contains(carA + " 检测报告"), 10000));
        String row = Rows(summary).split("--\n")[0];
        assertTrue(row, row.contains(carA + "\n大众 朗逸\n") && row.contains("\n25\n操控评分\n"));

        // The end of car B's measurement refreshes the list: B comes first and is selected, and
        // tapping A's row opens A's detail report.
        SelectCar(carB, "丰田", "卡罗拉");
        Commit("{\"Type\":\"RollShake\",\"RollMM\":5}");
        EndTask("行驶检测");
        assertTrue(Looping.Until(() -> Rows(summary).startsWith(carB + "\n") && Rows(detail).contains(carB + " 检测报告"), 10000));
        assertTrue(Rows(summary).startsWith(carB + "\n丰田 卡罗拉\n"));
        summary.performItemClick(summary.getAdapter().getView(1, null, summary), 1, 0);
        assertTrue(Looping.Until(() -> Rows(detail).contains(carA + " 检测报告"), 10000));
        assertEquals(1, screens.GetCurrScreen());
    }
}
