package com.RaldaTo.Common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A peak tracked without a tail (Calc with nTail 0) ends at the first sample that turns. */
public class CPeakTailLTest {
    @Test
    public void aRunWithoutTailEndsOnlyWhenItTurns() {
        CPeakTailL falling = new CPeakTailL();
        assertFalse(falling.Calc(5, 0));
        assertFalse(falling.Calc(3, 0));
        assertFalse(falling.Calc(2, 0));
        assertTrue(falling.Calc(4, 0));

        CPeakTailL rising = new CPeakTailL();
        assertFalse(rising.Calc(1, 0));
        assertFalse(rising.Calc(3, 0));
        assertFalse(rising.Calc(4, 0));
        assertTrue(rising.Calc(0, 0));
    }
}
