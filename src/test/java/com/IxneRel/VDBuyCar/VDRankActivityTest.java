/*
 * Drives the rank screen end to end through the shared results helpers. A freshly registered user
 * commits two zero-roll results for a new car, opens the rank screen from the help tab and reads
 * its own row in each of the two ranking tabs. A second test builds list cells straight from JSON
 * and checks that both cell kinds start the same screen from their Func command.
 */
package com.IxneRel.VDBuyCar;

import static com.IxneRel.VehicleDynamicResult.ResultsDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.IxneRel.DataListBase.AdapterIxneRelCommon;
import com.IxneRel.R;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;
import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The handling and shake rankings of vehicle-dynamics results (QueryVDRank). */
@RunWith(RobolectricTestRunner.class)
public class VDRankActivityTest {
    @Test
    public void ranksTheRegisteredUsersCommittedResults() throws Exception {
        Activity main = StartMain();
        // The modulo keeps the nickname's numeric suffix to at most nine digits while still giving
        // each run its own user.
        String nick = "控" + System.nanoTime() % 1000000000L;
        Register(main, nick);
        // The full nanoTime makes each run rank a car of its own.
        SelectCar("己" + System.nanoTime(), "马自达", "昂克赛拉");
        // One YawInfo and one RollShake result give the user an entry in both rankings; the rows
        // below expect 100分 for these zero rolls.
        Commit("{\"Type\":\"YawInfo\",\"RollMM\":0}");
        Commit("{\"Type\":\"RollShake\",\"RollMM\":0}");

        // as the app opens it: a help row carrying the server's FuncCmd ToVDRank
        TapHelpRow(main, "操控、抖动排行榜");
        Activity rank = AppDriver.Next();
        assertTrue(rank instanceof VDRankActivity);
        TextView title = rank.findViewById(R.id.main_title);
        // The child at index 3 is read as the user's own row, and the same view is read again
        // after the tab switch.
        View mine = ((ViewGroup) rank.findViewById(R.id.rank_list)).getChildAt(3);
        // The title ending changes only when that tab's ranking is shown, so the row is read only
        // after this poll succeeds.
        assertTrue(Looping.Until(() -> title.getText().toString().endsWith("操控排行榜"), 10000));
        // The row text doubles as the failure message, and the newlines make the nick and the
        // score and kind lines match as whole lines.
        assertTrue(Texts(mine), Texts(mine).contains(nick + "\n") && Texts(mine).contains("100分\n操控\n"));

        ((ViewGroup) rank.findViewById(R.id.lllayout)).getChildAt(1).performClick();
        // Child 1 of lllayout switches to the shake tab, and the poll waits for that title before
        // the row is checked again.
        assertTrue(Looping.Until(() -> title.getText().toString().endsWith("抖动排行榜"), 10000));
        assertTrue(Texts(mine), Texts(mine).contains(nick + "\n") && Texts(mine).contains("100分\n抖动\n"));
    }

    @Test
    public void rankEntryAndTipCellsRunTheirRowsFunc() throws Exception {
        Activity main = StartMain();
        for (String type : new String[]{"VDRankEnter", "LogoTips"}) {
            // Each cell comes from a message of the loop's MsgType whose Func carries FuncCmd
            // ToVDRank, at position 0 and with no view to reuse.
            View cell = AdapterIxneRelCommon.getCellViewCommon(JSON.parseObject("{\"MsgType\":\"" + type
                    + "\",\"Data\":{\"Func\":{\"FuncCmd\":\"ToVDRank\"}}}"), 0, null, new ListView(main), false);
            cell.performClick();
            // The type is the message, so a failure names the cell kind.
            assertTrue(type, AppDriver.Next() instanceof VDRankActivity);
        }
    }
}
