/*
 * Checks the help tab. It must show the server's help entries and a 我的检测 row whose two numbers,
 * parsed by COUNTS, are the user's task count and result count. After one ended task and two
 * commits, a fresh query must raise these by exactly 1 and 2.
 */
package com.IxneRel.VehicleDynamicResult;

import static com.IxneRel.VehicleDynamicResult.ResultsDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.UQNewCar.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The help tab lists the server's help rows after a row with the user's own counts. */
@RunWith(RobolectricTestRunner.class)
public class CPageHelpTest {
    /**
     * Group 1 is the number of detection tasks and group 2 the number of dynamic results.
     */
    static final Pattern COUNTS = Pattern.compile("我的检测\n已完成(\\d+)次检测任务，(\\d+)条动态检测结果");

    static int[] Counts(ListView help) {
        Matcher m = COUNTS.matcher(Rows(help));
        // A missing counts row fails with the full row text as the message.
        assertTrue(Rows(help), m.find());
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    @Test
    public void listsTheHelpAndCountsWhatWasSent() throws Exception {
        Activity main = StartMain();
        ListView help = HelpList(main);
        assertTrue(Looping.Until(() -> COUNTS.matcher(Rows(help)).find(), 10000));
        String rows = Rows(help);
        assertTrue(rows, rows.contains("使用帮助") && rows.contains("怠速检测\n车辆停稳") && rows.contains("点此查看完整帮助"));
        // The counts are compared as increases over these values rather than fixed numbers.
        int[] before = Counts(help);

        SelectCar("丁" + System.nanoTime(), "大众", "宝来");
        Commit("{\"Type\":\"YawInfo\",\"RollMM\":10}");
        EndTask("怠速检测");
        Commit("{\"Type\":\"RollShake\",\"RollMM\":3}");
        CPageHelp.Instance().ListBase.Query();
        // For example, before {3, 7} waits for 9 results and then expects 4 tasks.
        assertTrue(Looping.Until(() -> Counts(help)[1] == before[1] + 2, 10000));
        assertEquals(before[0] + 1, Counts(help)[0]);
    }
}
