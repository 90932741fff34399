/*
 * Checks CAutoApp's device id: it is generated once and stored in a file, stays stable across
 * calls, is overridden by a forced value and derives only from stored bytes. Two view helpers are
 * checked as well.
 */
package com.RaldaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.IxneRel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CAutoAppTest {
    @Test
    public void deviceIdIsStableAndAForcedIdWins() {
        CAutoApp.GenUin();
        String first = CAutoApp.uid;
        assertNotEquals("0", first);
        assertTrue(new File(CAutoApp.GetBaseStorageDir(), "uqche.cc").exists());

        CAutoApp.GenUin();
        // A second call keeps the id rather than making a new one.
        assertEquals(first, CAutoApp.uid);

        CAutoApp.ForceChangeUin(0x123456789L);
        CAutoApp.GenUin();
        assertEquals(String.valueOf(0x123456789L), CAutoApp.uid);
    }

    @Test
    public void uinComesFromTheStoredBytesOnly() {
        byte[] bs = {1, 2, 3, 4, 5, 6, 7, 8};
        long uin = CAutoApp.CalcUin(bs);
        // A clone gives the same uin, so the uin depends on the bytes' values, not on the array
        // object; one changed byte changes it.
        assertEquals(uin, CAutoApp.CalcUin(bs.clone()));
        assertNotEquals(uin, CAutoApp.CalcUin(new byte[]{1, 2, 3, 4, 5, 6, 7, 9}));
        // 14 hex digits at most, never negative.
        assertTrue(uin >= 0 && uin <= 0xffffffffffffffL);
    }

    @Test
    public void iconAndParentListHelpers() {
        // The bitmap's height is the size that was asked for.
        assertEquals(20, CAutoApp.Icon2BitMap(R.string.icon_good, 20).getHeight());
        // a view on a screen, in no list
        Activity a = Robolectric.setupActivity(Activity.class);
        TextView v = new TextView(a);
        a.setContentView(v);
        // A view with no ListView ancestor gives null.
        assertNull(CAutoApp.GetParentListView(v));
    }
}
