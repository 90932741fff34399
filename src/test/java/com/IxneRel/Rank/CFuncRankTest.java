/*
 * Checks the rankings screen opened from a help row. Its car-type, driving and condition tabs each
 * change the action-bar title and list the user's entries for an uploaded day, and a date picked
 * in the date dialog reloads the list for that day. Each test stores a day with one idle report,
 * starts a fresh process, uploads it, and then opens the rankings. The driving tab also needs a
 * registered user, a selected car and a committed event. Rows are read through the adapter, and
 * Self polls until the row flagged as the user's has arrived.
 */
package com.IxneRel.Rank;

import static com.IxneRel.Main.CTestDataUploadTest.Report;
import static com.IxneRel.Main.CTestDataUploadTest.StartApp;
import static com.IxneRel.Main.CTestDataUploadTest.StoreDay;
import static com.IxneRel.Main.CTestDataUploadTest.Upload;
import static com.IxneRel.VehicleDynamicResult.ResultsDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.IxneRel.Common.ActivityCommon;
import com.IxneRel.R;
import com.RaldaTo.Common.MathFunc;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.bravevel.app.bean.RankDrv;
import net.bravevel.app.bean.RankPersonal;

/** The rankings screen (Rank5, XML) with its three tabs and a date. */
@RunWith(RobolectricTestRunner.class)
public class CFuncRankTest {
    /** Starts the app with a stored day of one idle test of the car type, uploaded as after a measurement. */
    static Activity StartWithUploadedDay(long time) throws Exception {
        // StoreDay comes before FreshProcess and StartApp, so the app started afterwards finds the
        // day already stored. Upload then sends it.
        StoreDay(Report(time, "思域", 800));
        FreshProcess();
        Activity main = StartApp();
        Upload();
        return main;
    }

    /** Opens the rankings as the app does: a help row carrying the server's FuncCmd DispRank. */
    static Activity OpenRank(Activity main) throws Exception {
        TapHelpRow(main, "车型、车况、驾驶排行榜");
        Activity rank = AppDriver.Next();
        assertTrue(rank instanceof ActivityCommon);
        return rank;
    }

    /**
     * The list is looked up inside ListBase, so the listview_refresh found is the one under that
     * view.
     */
    static ListView List(Activity rank) {
        return rank.findViewById(R.id.ListBase).findViewById(R.id.listview_refresh);
    }

    static String Title(Activity rank) {
        return ((TextView) rank.findViewById(R.id.tv_actionbar_title)).getText().toString();
    }

    /** The position of the list's row marked as the user's own (isself), once it has arrived. */
    static int Self(ListView list) throws Exception {
        // The one-element array lets the lambda write the found position. Every poll rescans all
        // rows and keeps the last match, because the rows may not be there yet.
        int[] self = {-1};
        Looping.Until(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof RankDrv && ((RankDrv) item).isself == 1
                        || item instanceof RankPersonal && ((RankPersonal) item).isself == 1) self[0] = i;
            }
            return self[0] >= 0;
        }, 10000);
        // The result of Looping.Until is ignored above, so this assert is what fails, with a
        // message, when the wait runs out and no row has isself == 1.
        assertTrue("no row of the user", self[0] >= 0);
        return self[0];
    }

    @Test
    public void tabsRankWhatTheUserSentToday() throws Exception {
        Activity main = StartWithUploadedDay(System.currentTimeMillis());
        // The nickname is unique per run. nanoTime mod 1e9 keeps at most nine digits, for example
        // 12345678901234 gives 驾678901234, which tells this user's row apart from rows left by
        // earlier runs.
        String nick = "驾" + System.nanoTime() % 1000000000L;
        Register(main, nick);
        SelectCar("戊" + System.nanoTime(), "日产", "轩逸");
        // This committed HiAccBrake event is what the driving row is later expected to count as
        // HitFlyNum 1.
        Commit("{\"Type\":\"HiAccBrake\",\"Y\":0.2}");

        Activity rank = OpenRank(main);
        ListView list = List(rank);
        assertEquals("车型排行榜", Title(rank));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) rank.findViewById(R.id.func_rank_title)).getText().toString());
        // The car-type tab is the first one shown. It lists the car type of the stored report, 思域,
        // not the car selected above.
        assertTrue(Looping.Until(() -> Rows(list).contains("思域\n"), 10000));

        // driving: today's vehicle-dynamics results, in the user's own row layout
        rank.findViewById(R.id.func_rank_drv).performClick();
        assertEquals("驾驶排行榜", Title(rank));
        int me = Self(list);
        RankDrv drv = (RankDrv) list.getAdapter().getItem(me);
        assertEquals(nick, drv.nickname);
        assertEquals("日产", drv.cartype);
        assertEquals(1, drv.HitFlyNum);
        String row = Texts(list.getAdapter().getView(me, null, list));
        // The row shows its place as RankNo + 1, so a RankNo of 0 must read 第1名.
        assertTrue(row, row.contains(nick + "\n") && row.contains("第" + (drv.RankNo + 1) + "名"));

        // condition: today's uploaded idle tests
        rank.findViewById(R.id.func_rank_personal).performClick();
        assertEquals("车况排行榜", Title(rank));
        RankPersonal personal = (RankPersonal) list.getAdapter().getItem(Self(list));
        assertEquals(nick, personal.nickname);
        assertEquals("思域", personal.cartype);
    }

    @Test
    public void aPickedDayShowsItsRecordsAndAnEmptyDayClearsItsFlag() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(2001, 0, 1, 10, 0);
        // The day is moved by nanoTime % 7000 days from the start set above, so each run asks
        // about a different day.
        day.add(Calendar.DAY_OF_YEAR, (int) (System.nanoTime() % 7000));
        // This packs the day as yyyymmdd. The +1 turns Calendar's zero-based MONTH into 1 to 12,
        // so month index 2 and day 9 of year Y give Y*10000 + 309.
        long dateNum = day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
        Activity main = StartWithUploadedDay(day.getTimeInMillis());
        Activity rank = OpenRank(main);
        ListView list = List(rank);
        rank.findViewById(R.id.func_rank_personal).performClick();

        rank.findViewById(R.id.func_rank_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes the zero-based month, so Calendar's value is passed unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.Idle();
        assertEquals(MathFunc.DateNum2Str(dateNum), ((TextView) rank.findViewById(R.id.func_rank_title)).getText().toString());
        RankPersonal personal = (RankPersonal) list.getAdapter().getItem(Self(list));
        assertEquals(dateNum, personal.datenum);
        assertEquals("思域", personal.cartype);

        // errorCode 101: nobody drove that day; the list stays empty and the day's local record
        // flag is cleared
        Config().edit().putLong("RankDrv." + dateNum, 3).commit();
        rank.findViewById(R.id.func_rank_drv).performClick();
        assertTrue(Looping.Until(() -> Config().getLong("RankDrv." + dateNum, -1) == 0, 10000));
        assertEquals(0, list.getAdapter().getCount());
    }
}
