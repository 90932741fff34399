/*
 * Checks the detail report tab of the results page. After two handling results for one car and an
 * ended task, the detail list must summarise them with a count and a maximum roll. Its screenshot
 * button must write one JPEG into the share directory and pass it to the media scanner. The second
 * test taps two summary rows without waiting and expects the detail to settle on the car tapped
 * last.
 */
package com.IxneRel.VehicleDynamicResult;

import static com.IxneRel.VehicleDynamicResult.ResultsDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.IxneRel.R;
import com.RaldaTo.CAutoApp;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The 详细报告 tab shows the selected car's results and saves itself to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class CDataTabResultDetailReportTest {
    @Test
    public void showsTheCommittedResultsAndSavesAScreenshot() throws Exception {
        Activity main = StartMain();
        SetPaid();
        View page = main.findViewById(R.id.vd_page1);
        ListView detail = page.findViewById(R.id.data_report).findViewById(R.id.listview_refresh);
        String car = "丙" + System.nanoTime();
        SelectCar(car, "本田", "思域");
        // Rolls of 30 and -12 give 最大30mm whether the maximum is taken over signed values or
        // magnitudes, so this pair does not tell the two apart.
        Commit("{\"Type\":\"YawInfo\",\"RollMM\":30}");
        Commit("{\"Type\":\"YawInfo\",\"RollMM\":-12}");
        // Ending the task is what produces the 检测任务 count of 1 checked below.
        EndTask("行驶检测");
        // The report loads asynchronously, so the test polls until the header names this run's car
        // before reading the rows.
        assertTrue(Looping.Until(() -> Rows(detail).contains(car + " 检测报告"), 10000));
        String rows = Rows(detail);
        assertTrue(rows, rows.contains("本田\n") && rows.contains("转弯侧倾\n2次，最大30mm\n")
                && rows.contains("侧倾偏大时检查减震器与防倾杆。") && rows.contains("检测任务\n1次"));

        // Screen 1 of the reports page holds the detail report, so it is brought forward before
        // its screenshot button is tapped.
        CPageReports.Instance().SnapToScreen(1);
        page.findViewById(R.id.data_report).findViewById(R.id.screenshot).performClick();
        // Idling lets the posted save and its toast run before they are checked.
        AppDriver.Idle();
        assertEquals("报告已经保存到手机相册", ShadowToast.getTextOfLatestToast());
        // Only files with the share prefix and the .jpeg extension count, so other files in the
        // directory do not change the expected count of one.
        File[] saved = CAutoApp.GetShareStorageDir().listFiles((d, n) -> n.startsWith("IxneRelShare") && n.endsWith(".jpeg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // the media scanner is told of it, which puts it in the gallery
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
    }

    @Test
    public void theLastOfTwoQuickTapsOnTheSummaryShowsItsCarsReport() throws Exception {
        Activity main = StartMain();
        SetPaid();
        View page = main.findViewById(R.id.vd_page1);
        ListView summary = page.findViewById(R.id.data_reportlist).findViewById(R.id.listview_refresh);
        ListView detail = page.findViewById(R.id.data_report).findViewById(R.id.listview_refresh);
        String carA = "甲" + System.nanoTime(), carB = "乙" + System.nanoTime();
        SelectCar(carA, "大众", "朗逸");
        Commit("{\"Type\":\"YawInfo\",\"RollMM\":30}");
        SelectCar(carB, "丰田", "卡罗拉");
        Commit("{\"Type\":\"RollShake\",\"RollMM\":5}");
        // The query relists both cars, and B, committed last, is expected first and selected.
        CDataTabResultSummery.Instance().ListBase.Query();
        assertTrue(Looping.Until(() -> Rows(summary).startsWith(carB + "\n") && Rows(detail).contains(carB + " 检测报告"), 10000));

        // B's row and then A's row are tapped before B's report comes back
        summary.performItemClick(summary.getAdapter().getView(0, null, summary), 0, 0);
        // The second tap follows the first at once, so B's report may still arrive after A has
        // been chosen.
        summary.performItemClick(summary.getAdapter().getView(1, null, summary), 1, 0);
        // The detail must end on A's report, so a late reply for B must not replace it; the rows
        // are the failure message.
        assertTrue(Rows(detail), Looping.Until(() -> Rows(detail).contains(carA + " 检测报告"), 10000));
    }
}
