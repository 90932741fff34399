package com.IxneRel.Today;

import static com.IxneRel.Main.CTestDataUploadTest.Report;
import static com.IxneRel.Main.CTestDataUploadTest.StartApp;
import static com.IxneRel.Main.CTestDataUploadTest.StoreDay;
import static com.UQNewCar.Looping.Until;
import static com.IxneRel.Main.CTestDataUploadTest.Upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.IxneRel.Common.ActivityCommon;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.R;
import com.UQNewCar.AppDriver;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.CombinedChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The test-data lists the server's Func commands open (CSystemFunc TestDataMy / Cartype /
 * GuanZhu) show the tests uploaded before, with their charts; the car-type list filters by the
 * type picked in the car picker.
 */
@RunWith(RobolectricTestRunner.class)
public class CQueryTestDataListTest {
    /** Runs a server Func object as the app's cells do; returns the screen it opens. */
    public static Activity Func(String json) throws Exception {
        CSystemFunc.NewSystemFunc(JSONObject.parseObject(json));
        Activity a = AppDriver.Next();
        assertTrue(a instanceof ActivityCommon);
        return a;
    }

    public static ListView List(Activity a) {
        return a.findViewById(R.id.listview_refresh);
    }

    /** The rows of the list as the adapter builds them, once it has any. */
    public static List<View> Rows(Activity a) throws Exception {
        ListView lv = List(a);
        assertTrue("list stays empty", Until(() -> lv.getAdapter().getCount() > 0, 20000));
        List<View> rows = new ArrayList<>();
        ListAdapter ad = lv.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) rows.add(ad.getView(i, null, lv));
        return rows;
    }

    public static String Text(View row, int id) {
        TextView t = row.findViewById(id);
        return t == null ? null : t.getText().toString();
    }

    /** The test cards (TestData / TestDataDetail cells: those with a chart). */
    static List<View> Cards(List<View> rows) {
        List<View> r = new ArrayList<>();
        for (View v : rows) if (v.findViewById(R.id.Chart) != null) r.add(v);
        return r;
    }

    @Test
    public void myListShowsTheUploadedTestsWithTheirCharts() throws Exception {
        long now = System.currentTimeMillis();
        StoreDay(Report(now - 1000, "朗逸", 800), Report(now, "卡罗拉", 820));
        StartApp();
        Upload();

        Activity my = Func("{\"FuncCmd\":\"TestDataMy\"}");
        List<View> rows = Rows(my);
        List<View> cards = Cards(rows);
        assertEquals(2, cards.size());
        assertEquals("卡罗拉", Text(cards.get(0), R.id.content));
        assertEquals("朗逸", Text(cards.get(1), R.id.content));
        for (View c : cards) assertEquals("我的检测", Text(c, R.id.OwnerLabel));

        // Each card's chart loads the test's JSON (CStorageDetailJsonNet) and draws it.
        ListView lv = List(my);
        assertTrue(Until(() -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                CombinedChart chart = lv.getAdapter().getView(i, null, lv).findViewById(R.id.Chart);
                if (chart != null && chart.getData() == null) return false;
            }
            return true;
        }, 20000));
    }

    /** Picks the row of the car picker's list that shows text. */
    static void Pick(Activity picker, String text) throws Exception {
        ListView lv = List(picker);
        int[] at = {-1};
        assertTrue("no row " + text, Until(() -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++)
                if (text.equals(Text(lv.getAdapter().getView(i, null, lv), R.id.tv_carname))) at[0] = i;
            return at[0] >= 0;
        }, 20000));
        lv.performItemClick(lv.getAdapter().getView(at[0], null, lv), at[0], 0);
        AppDriver.Idle();
    }

    @Test
    public void carTypeListShowsOnlyThePickedTypeAndAnEmptyListShowsItsTip() throws Exception {
        long now = System.currentTimeMillis();
        StoreDay(Report(now - 1000, "朗逸", 800), Report(now, "卡罗拉", 820));
        StartApp();
        Upload();

        Activity list = Func("{\"FuncCmd\":\"TestDataCartype\"}");
        Pick(AppDriver.Next(), "大众");
        Pick(AppDriver.Next(), "朗逸");
        Pick(AppDriver.Next(), "2023款 1.5L 自动满逸版");
        assertTrue(Until(() -> List(list).getAdapter().getCount() > 1, 20000));
        assertEquals("智能分析-朗逸", ((TextView) list.findViewById(R.id.tv_actionbar_title)).getText().toString());
        List<View> cards = Cards(Rows(list));
        int mine = 0;
        for (View c : cards) {
            assertEquals("朗逸", Text(c, R.id.content));
            if (Text(c, R.id.OwnerLabel).equals("我的检测")) mine++;
        }
        assertEquals(1, mine);

        // Nothing liked or commented yet: the list holds only the server's tip.
        List<View> rows = Rows(Func("{\"FuncCmd\":\"TestDataGuanZhu\"}"));
        assertEquals(1, rows.size());
        assertEquals("我评论或点赞过的检测，共0条", Text(rows.get(0), R.id.Tips));
    }

    @Test
    public void replyThatIsNotJsonEmptiesTheListInsteadOfCrashing() throws Exception {
        StartApp();
        CQueryTestDataList func = new CQueryTestDataList(3, "", "最新");
        Activity list = AppDriver.Next();
        Rows(list);

        // A proxy's error page sent with status 200, as the success callback hands it over.
        func.HdlData("<!DOCTYPE html><html><body><h1>502 Bad Gateway</h1></body></html>"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(0, List(list).getAdapter().getCount());
    }
}
