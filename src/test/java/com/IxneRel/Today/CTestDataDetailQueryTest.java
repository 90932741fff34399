package com.IxneRel.Today;

import static com.IxneRel.Main.CTestDataUploadTest.Report;
import static com.IxneRel.Main.CTestDataUploadTest.StartApp;
import static com.IxneRel.Main.CTestDataUploadTest.StoreDay;
import static com.UQNewCar.Looping.Until;
import static com.IxneRel.Main.CTestDataUploadTest.Upload;
import static com.IxneRel.Today.CQueryTestDataListTest.Cards;
import static com.IxneRel.Today.CQueryTestDataListTest.Func;
import static com.IxneRel.Today.CQueryTestDataListTest.List;
import static com.IxneRel.Today.CQueryTestDataListTest.Rows;
import static com.IxneRel.Today.CQueryTestDataListTest.Text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.IxneRel.Common.ActivityCommon;
import com.IxneRel.R;
import com.UQNewCar.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A test card of a list opens the test's detail (its Func NetTestDataDetail); there the
 * owner likes the test and deletes it (CDelAndLike), and the server's refusal is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CTestDataDetailQueryTest {
    static View Row(List<View> rows, int idOfRow) {
        for (View v : rows) if (v.findViewById(idOfRow) != null) return v;
        throw new AssertionError("no such row");
    }

    @Test
    public void cardOpensTheDetailWhereTheOwnerLikesAndDeletesTheTest() throws Exception {
        long now = System.currentTimeMillis();
        StoreDay(Report(now, "速腾", 800));
        StartApp();
        Upload();

        Activity my = Func("{\"FuncCmd\":\"TestDataMy\"}");
        List<View> rows = Rows(my);
        View card = Cards(rows).get(0);
        ListView lv = List(my);
        int pos = rows.indexOf(card);
        lv.performItemClick(card, pos, 0);
        Activity detail = AppDriver.Next();
        assertTrue(detail instanceof ActivityCommon);

        List<View> items = Rows(detail);
        View top = Cards(items).get(0);
        assertEquals("速腾", Text(top, R.id.content));
        boolean rpm = false;
        for (View v : items) rpm |= "转速".equals(Text(v, R.id.Name)) && "801±5".equals(Text(v, R.id.Desc));
        assertTrue("no RPM item", rpm);
        View comment = Row(items, R.id.btn_like);
        assertEquals("0", Text(comment, R.id.likenum));
        assertEquals(View.VISIBLE, comment.findViewById(R.id.btn_del).getVisibility());

        comment.findViewById(R.id.btn_like).performClick();
        assertTrue(Until(() -> "1".equals(Text(comment, R.id.likenum)), 20000));
        // The liked test is now on the list of what the user liked or commented.
        assertEquals(1, Cards(Rows(Func("{\"FuncCmd\":\"TestDataGuanZhu\"}"))).size());

        comment.findViewById(R.id.btn_del).performClick();
        assertTrue(Until(() -> "检测数据已删除".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The lists still open query again: the test is gone from the owner's list.
        assertTrue(Until(() -> lv.getAdapter().getCount() == 1, 20000));
        assertEquals("我的爱车，共0条", Text(Rows(my).get(0), R.id.Tips));

        // The deleted test's row is still on the detail screen: liking it shows the server's message.
        comment.findViewById(R.id.btn_like).performClick();
        assertTrue(Until(() -> "该检测数据不存在或已删除".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("1", Text(comment, R.id.likenum));
    }
}
