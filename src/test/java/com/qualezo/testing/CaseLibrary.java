package com.qualezo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backend.Model;
import backend.Store;

import com.qualezo.activity.HomeActivity;

import org.robolectric.Robolectric;

/**
 * Set-up for the case library tests: published case files on the server and a reader's gold.
 */
public final class CaseLibrary {

    private CaseLibrary() {
    }

    /**
     * Puts a case file on the server as publishing leaves it (shared, with a picture): a patient's
     * free one with price 0, else a paid one, as the doctors' cases are.
     */
    public static Model.Record publish(String disease, int price) {
        Store store = Backend.server().store();
        synchronized (store) {
            Model.Record r = new Model.Record();
            r.id = store.newId();
            r.userId = 2;
            r.name = disease;
            r.payable = price > 0;
            r.pay = price;
            r.uploadTime = System.currentTimeMillis();
            r.updateTimes = r.uploadTime;
            r.recordDescp_list.addAll(store.record(2).recordDescp_list);
            r.recordDescp = store.record(2).recordDescp;
            for (Model.Disease d : store.diseases) {
                if (d.name.equals(disease)) {
                    r.diseaseCategoryId = d.categoryId;
                }
            }
            r.verified = true;
            r.verifyStatus = true;
            store.records.put(r.id, r);
            return r;
        }
    }

    /** Starts the home screen, which every other screen is reached from (it stores the screen size). */
    public static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.settle();
        return home;
    }

    /** Starts the home screen, taps one of its views and returns the start of the screen it opens. */
    public static Intent tapOnHome(int viewId) {
        HomeActivity home = home();
        home.findViewById(viewId).performClick();
        Backend.settle();
        return shadowOf(home).getNextStartedActivity();
    }
}
