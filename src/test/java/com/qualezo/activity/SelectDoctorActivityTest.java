/*
 * Tests the nearby-doctor screen, which orders doctors by distance from the device's last known
 * GPS location. Before each test the backend starts, fine location permission is granted and a
 * user logs in. The first test places the device, expects six rows with the nearest first and the
 * distance shown on each row, and checks that a tap opens that doctor. The second starts with no
 * location: the screen reports failure in a toast, in its address line and with its error view,
 * and after a location is set the reload button brings up the list.
 */
package com.qualezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualezo.R;
import com.qualezo.constant.PrefKeys;
import com.qualezo.testing.Backend;
import com.qualezo.testing.Doctors;
import com.qualezo.testing.Users;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectDoctorActivityTest {

    @Before
    public void setUp() {
        Backend.server();
        // Location permission is granted up front, so a failure in the second test comes from
        // having no known location, not from a refused permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Users.registerAndLogin();
    }

    /** The doctors nearest the device's location come first; a tap opens the doctor. */
    @Test
    public void listsTheDoctorsNearestTheDeviceFirst() {
        // The location must be set before the screen is built, because the screen reads the last
        // known location while it sets up.
        locateAt(39.9552, 116.3807);
        SelectDoctorActivity screen = Robolectric.buildActivity(SelectDoctorActivity.class).setup().get();
        Backend.settle();

        ListView list = (ListView) screen.findViewById(R.id.swipe_target);
        List<String> rows = Doctors.rows(list.getAdapter(), list);
        // Each row is flattened into "|"-separated fields; the checks read the name, the kind of
        // medicine, the distance and the hospital from them.
        assertEquals(6, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("孙丽|西医|") && rows.get(0).contains("|0m|市儿童医院|"));
        assertTrue(rows.get(1), rows.get(1).startsWith("赵秀兰|中医|") && rows.get(1).contains("|5.1km|"));
        assertTrue(rows.get(5), rows.get(5).startsWith("周红梅|"));

        // Clicks position 1, the second row, whose doctor must come through as id "4" under the
        // doctor id key.
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoctorDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra(PrefKeys.doctorIdKey));
    }

    /** Without a known location the screen says so; reload locates again once one is known. */
    @Test
    public void withoutALocationTheScreenFailsUntilReload() {
        SelectDoctorActivity screen = Robolectric.buildActivity(SelectDoctorActivity.class).setup().get();
        Backend.settle();
        // With no last known location set, the screen's failure shows in three places: the latest
        // toast, the address line and the error view.
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        assertEquals("定位失败", ((TextView) screen.findViewById(R.id.location_address)).getText().toString());
        assertEquals(View.VISIBLE, screen.errorView.getVisibility());

        // A different point than in the first test, so a different doctor, "周红梅", must come first
        // after the reload.
        locateAt(39.871, 116.403);
        screen.findViewById(R.id.btn_reload).performClick();
        Backend.settle();
        assertEquals(View.VISIBLE, screen.successView.getVisibility());
        ListView list = (ListView) screen.findViewById(R.id.swipe_target);
        assertTrue(Doctors.rows(list.getAdapter(), list).get(0).startsWith("周红梅|"));
    }

    /**
     * Sets a GPS fix on the shadowed location manager, stamped with the current time so it reads
     * as a fresh fix. It replaces any earlier fix, which lets the reload test move the device
     * between attempts.
     */
    private static void locateAt(double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }
}
