/*
 * Walks the car picker's three screens as a user would. Search types into querystring, taps
 * btn_menu and polls until the rows equal the given list exactly; Rows reads tv_carname from each
 * row the adapter builds; Pick taps a row, asserts the current screen is finishing and hands the
 * next screen to Loaded, which waits for its first non-empty list. The tests check that the chosen
 * brand, model and series reach the callback, that a search with no match empties each screen's
 * list, and that back closes the first screen without calling the callback.
 */
package com.IxneRel.CarType;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.IxneRel.Main.LoginActivityTest;
import com.IxneRel.R;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The brand -> model -> series picker against the server's catalogue, filtered by the
 * search text of each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CarPickerTest {
    /** Types the search text, taps search and waits until the list shows exactly rows. */
    static ListView Search(Activity a, String text, String... rows) throws Exception {
        ((EditText) a.findViewById(R.id.querystring)).setText(text);
        a.findViewById(R.id.btn_menu).performClick();
        ListView list = a.findViewById(R.id.listview_refresh);
        // The message carries the rows seen, for diagnosis; with no rows passed the expected list
        // is empty, so the call waits for the list to empty.
        assertTrue("rows for " + text + ": " + Rows(list), Looping.Until(() -> Rows(list).equals(Arrays.asList(rows)), 10000));
        return list;
    }

    static List<String> Rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_carname)).getText().toString());
        return rows;
    }

    /** Taps the row; returns the next picker screen once its first list has come. */
    static Activity Pick(Activity a, ListView list, int row) throws Exception {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        // A pick closes the current screen before the next one starts.
        assertTrue(a.isFinishing());
        return Loaded(AppDriver.Next());
    }

    static Activity Loaded(Activity a) throws Exception {
        ListView list = a.findViewById(R.id.listview_refresh);
        assertTrue("first list", Looping.Until(() -> list.getAdapter().getCount() > 0, 10000));
        return a;
    }

    @Test
    public void searchedBrandModelAndSeriesReachTheCaller() throws Exception {
        LoginActivityTest.Main();
        // A one-element array serves as a holder the lambda can write to, since a lambda may only
        // capture effectively final locals.
        String[][] picked = {null};
        CFuncCarBrandDialog.CreateNew(sn -> picked[0] = sn);
        Activity brands = Loaded(AppDriver.Next());

        // the brand search also finds a brand by one of its models
        Activity models = Pick(brands, Search(brands, "卡罗", "丰田"), 0);
        Activity series = Pick(models, Search(models, "R", "RAV4荣放"), 0);
        ListView list = series.findViewById(R.id.listview_refresh);
        // After the pick the series list already has exactly one row, without a search.
        assertEquals(Arrays.asList("2023款 2.0L CVT两驱都市版"), Rows(list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(series.isFinishing());
        // The callback gets brand, model and series, in that order.
        assertArrayEquals(new String[]{"丰田", "RAV4荣放", "2023款 2.0L CVT两驱都市版"}, picked[0]);
    }

    @Test
    public void searchWithoutMatchEmptiesEachList() throws Exception {
        LoginActivityTest.Main();
        CFuncCarBrandDialog.CreateNew(sn -> {});
        Activity brands = Loaded(AppDriver.Next());
        // No expected rows: the wait passes only once the list is empty.
        Search(brands, "无此品牌");
        Activity models = Pick(brands, Search(brands, "大众", "大众"), 0);
        Search(models, "无此车型");
        Activity series = Pick(models, Search(models, "朗逸", "朗逸"), 0);
        Search(series, "无此款");
    }

    @Test
    public void backClosesTheBrandPicker() throws Exception {
        LoginActivityTest.Main();
        String[][] picked = {null};
        CFuncCarBrandDialog.CreateNew(sn -> picked[0] = sn);
        Activity brands = Loaded(AppDriver.Next());
        // A full key press, down then up, as the system delivers it.
        brands.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        brands.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("back closes the picker", brands.isFinishing());
        // Closing by back never calls the callback.
        assertNull(picked[0]);
    }
}
