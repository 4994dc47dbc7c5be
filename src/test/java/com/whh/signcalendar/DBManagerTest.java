/*
 * Checks that signed days written through DBManager survive closing and reopening it. Two batches
 * add the same day twice, and a fresh manager over the same application context must read back
 * each day once, oldest first, each with state "true".
 */
package com.whh.signcalendar;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void signedDaysAreKeptOncePerDayAndReadBackInDateOrder() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.add(Arrays.asList(new sqlit("2015-12-02", "true"), new sqlit("2015-11-10", "true")));
        // Adding 2015-11-10 again must not create a second row for that day.
        db.add(Arrays.asList(new sqlit("2015-11-10", "true")));
        db.closeDB();

        DBManager reopened = new DBManager(RuntimeEnvironment.getApplication());
        List<String> dates = new ArrayList<String>();
        for (sqlit s : reopened.query()) {
            dates.add(s.getDate());
            assertEquals("true", s.getState());
        }
        reopened.closeDB();
        assertEquals(Arrays.asList("2015-11-10", "2015-12-02"), dates);
    }
}
