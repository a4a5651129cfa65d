/*
 * Checks two local stores tied to the application: the search history kept by RecordStore, and the
 * per-doctor visit window in the application's database field.
 */
package com.qualezo.localdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualezo.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    @Test
    public void searchHistoryKeepsEachNameOnceUntilCleared() {
        RecordStore store = new RecordStore(RuntimeEnvironment.getApplication());
        store.addRecord("糖尿病");
        store.addRecord("湿疹");
        // Adding a name a second time still leaves two entries, with 糖尿病 first.
        store.addRecord("糖尿病");
        assertEquals(Arrays.asList("糖尿病", "湿疹"), store.getRecords());
        assertTrue(store.hasRecord("湿疹"));
        // hasRecord matches whole names, so 湿, a prefix of 湿疹, is not found.
        assertFalse(store.hasRecord("湿"));
        store.clearRecords();
        assertTrue(store.getRecords().isEmpty());
    }

    @Test
    public void visitWindowIsKeptPerDoctorForItsCase() {
        VisitStore visits = ((MyApplication) RuntimeEnvironment.getApplication()).database;
        assertNull(visits.getStartTime("d1"));
        visits.saveVisit("d1", "c1", "1000");
        assertTrue(visits.hasVisit("d1", "c1"));
        assertFalse(visits.hasVisit("d1", "c2"));
        // A null case id does not match the saved visit.
        assertFalse(visits.hasVisit("d1", null));
        // Saving again for d1 replaces its window. The start time becomes 2000 and the c1 visit no
        // longer counts, so one doctor holds one case at a time.
        visits.saveVisit("d1", "c2", "2000");
        assertEquals("2000", visits.getStartTime("d1"));
        assertFalse(visits.hasVisit("d1", "c1"));
    }
}
