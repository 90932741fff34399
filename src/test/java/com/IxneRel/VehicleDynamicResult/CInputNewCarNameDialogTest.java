/*
 * Exercises the car dialog that the start button opens once the user is paid. The helpers open it,
 * save the car shown and close the task dialog that follows, and join its title, name and cylinder
 * fields into one string for comparison. The first test adds two cars, pages between them and
 * deletes one, checking the position counter, the name lock and the cylinder radios. The second
 * checks that deleting an unsaved record that borrows a saved car's name leaves that car's
 * committed results on the server.
 */
package com.IxneRel.VehicleDynamicResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.IxneRel.CarType.CNewCarConfig;
import com.IxneRel.R;
import com.UQNewCar.AppDriver;
import com.UQNewCar.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The new-car test's car dialog over CNewCarConfig: cars added, browsed and deleted, each with its cylinders.
 */
@RunWith(RobolectricTestRunner.class)
public class CInputNewCarNameDialogTest {
    /** The car dialog as the start button opens it (paid). */
    static Activity Open(Activity main) throws Exception {
        // With the grant set, the next started activity is the car dialog, so callers must call
        // SetPaid first.
        main.findViewById(R.id.StartWorkBtn).performClick();
        return AppDriver.Next();
    }

    /** Saves the car shown; the task dialog that follows is closed. */
    static void Save(Activity dialog) throws Exception {
        // OK must close the car dialog, and the task dialog it starts is closed without starting a
        // session.
        dialog.findViewById(R.id.BtnOK).performClick();
        assertTrue(dialog.isFinishing());
        AppDriver.Next().findViewById(R.id.btnCloseParent).performClick();
    }

    /**
     * Fields are joined with single spaces, so an empty name shows as two spaces, as in 车辆1/2  纯电.
     */
    static String Shown(Activity d) {
        return ((TextView) d.findViewById(R.id.CarTypeTitle)).getText() + " " + ((EditText) d.findViewById(R.id.CarName)).getText()
                + " " + ((EditText) d.findViewById(R.id.CylinderNum)).getText();
    }

    @Test
    public void carsAreAddedBrowsedAndDeletedEachWithItsCylinders() throws Exception {
        Activity main = ResultsDriver.StartMain();
        ResultsDriver.SetPaid();

        // no car yet: a blank one to name
        Activity d = Open(main);
        EditText name = d.findViewById(R.id.CarName);
        // A car not yet saved has an editable name.
        assertTrue(name.isFocusable());
        name.setText("甲");
        // The Cylinder6 radio puts 6 in the cylinder field, as the next check shows.
        d.findViewById(R.id.Cylinder6).performClick();
        Save(d);

        // the saved name is locked; a new car comes first, and only one unsaved at a time
        d = Open(main);
        assertEquals("车辆1/1 甲 6", Shown(d));
        // Once saved, the name can no longer be edited.
        assertFalse(((EditText) d.findViewById(R.id.CarName)).isFocusable());
        d.findViewById(R.id.AddCar).performClick();
        // The added car is placed first, so the counter reads 1/2 with an empty name and the 纯电
        // cylinder text.
        assertEquals("车辆1/2  纯电", Shown(d));
        d.findViewById(R.id.AddCar).performClick();
        // A second add is refused with a toast while the new record is unsaved.
        assertEquals("当前记录没有保存", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.CarName)).setText("乙");
        d.findViewById(R.id.Cylinder3).performClick();
        Save(d);

        d = Open(main);
        // The newest saved car, 乙, is listed first.
        assertEquals("车辆1/2 乙 3", Shown(d));
        d.findViewById(R.id.Next).performClick();
        assertEquals("车辆2/2 甲 6", Shown(d));
        // The cylinder radios follow the car shown, so only Cylinder6 is checked for 甲.
        assertTrue(((RadioButton) d.findViewById(R.id.Cylinder6)).isChecked());
        assertFalse(((RadioButton) d.findViewById(R.id.Cylinder3)).isChecked());
        d.findViewById(R.id.Next).performClick();
        // Next on the last car leaves the dialog at 2/2.
        assertEquals("车辆2/2 甲 6", Shown(d));
        d.findViewById(R.id.Prev).performClick();
        // Prev returns to 乙, and deleting it leaves 甲 as the only car, 1/1.
        d.findViewById(R.id.DelCar).performClick();
        assertEquals("车辆1/1 甲 6", Shown(d));
        // The config's current car and its count match what the dialog shows.
        assertEquals("甲", CNewCarConfig.Instance().GetValue("CarName"));
        assertEquals(1, CNewCarConfig.Instance().GetCarNum());
    }

    @Test
    public void deletingAnUnsavedRecordNamedLikeASavedCarKeepsThatCarsServerResults() throws Exception {
        Activity main = ResultsDriver.StartMain();
        ResultsDriver.SetPaid();
        String car = "甲" + System.nanoTime();
        ResultsDriver.SelectCar(car, "本田", "思域");
        ResultsDriver.Commit("{\"Type\":\"YawInfo\",\"RollMM\":30}");
        // The server holding a result for this car makes the later check meaningful.
        assertTrue(AppDriver.ServerStore().getJSONArray("vd").toString().contains(car));

        // a new record, given the saved car's name but not saved, is deleted again
        Activity d = Open(main);
        d.findViewById(R.id.AddCar).performClick();
        ((EditText) d.findViewById(R.id.CarName)).setText(car);
        d.findViewById(R.id.DelCar).performClick();
        // The saved car is shown again with its cylinder count of 4.
        assertEquals("车辆1/1 " + car + " 4", Shown(d));
        // A condition that never holds simply runs the loop for 2 s, giving any deletion request
        // time to reach the server before the check.
        Looping.Until(() -> false, 2000);
        assertTrue("the saved car's results are kept on the server", AppDriver.ServerStore().getJSONArray("vd").toString().contains(car));
    }
}
