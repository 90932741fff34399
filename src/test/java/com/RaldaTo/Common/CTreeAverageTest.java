/*
 * Checks that CTreeAverage keeps repeated samples: after 1, 1, 1, 5 its size is 4 and GetAvg(0, 0)
 * gives their mean, 2.0.
 */
package com.RaldaTo.Common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CTreeAverageTest {
    @Test
    public void repeatedSamplesCountInTheAverage() {
        CTreeAverage avg = new CTreeAverage();
        for (double v : new double[]{1, 1, 1, 5}) avg.Calc(v);
        assertEquals(4, avg.size());
        assertEquals(2.0, avg.GetAvg(0, 0), 1e-9);
    }
}
