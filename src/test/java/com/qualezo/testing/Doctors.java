package com.qualezo.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import backend.Model;
import backend.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * Set-up for the doctor tests: coins, ratings, signs and case files put straight into the
 * server's store (what other screens or no client make), and the texts of a list's rows.
 */
public final class Doctors {
    private static final long DAY = 24L * 3600 * 1000;

    private Doctors() {
    }

    public static void credit(String phone, long gold) {
        Store store = Backend.server().store();
        synchronized (store) {
            store.userByPhone(phone).gold += gold;
        }
    }

    /** A rating of the doctor by a new patient account. */
    public static void rate(int doctorId, int status, String text) {
        Model.User patient = Users.user(Users.register());
        Store store = Backend.server().store();
        synchronized (store) {
            Model.DoctorAppraise a = new Model.DoctorAppraise();
            a.id = store.newId();
            a.doctorId = doctorId;
            a.userId = patient.id;
            a.status = status;
            a.describes = text;
            a.time = System.currentTimeMillis();
            store.doctorAppraises.add(a);
        }
    }

    /** How many ratings of the doctor the server holds with the status, or in all for status 0. */
    public static int ratingsOf(int doctorId, int status) {
        Store store = Backend.server().store();
        synchronized (store) {
            int n = 0;
            for (Model.DoctorAppraise a : store.doctorAppraises) {
                n += a.doctorId == doctorId && (status == 0 || a.status == status) ? 1 : 0;
            }
            return n;
        }
    }

    /** A contract of the user with the doctor, running for the given days from now. */
    public static void sign(String phone, int doctorId, int days) {
        Store store = Backend.server().store();
        synchronized (store) {
            Model.Sign s = new Model.Sign();
            s.id = store.newId();
            s.userId = store.userByPhone(phone).id;
            s.doctorId = doctorId;
            s.start = System.currentTimeMillis();
            s.end = s.start + days * DAY;
            store.signs.add(s);
        }
    }

    /** A case file of the user; returns its id. */
    public static long record(String phone, String name) {
        Store store = Backend.server().store();
        synchronized (store) {
            Model.Record r = new Model.Record();
            r.id = store.newId();
            r.userId = store.userByPhone(phone).id;
            r.name = name;
            r.uploadTime = System.currentTimeMillis();
            store.records.put(r.id, r);
            return r.id;
        }
    }

    public static int signsOf(String phone, int doctorId) {
        Store store = Backend.server().store();
        synchronized (store) {
            long userId = store.userByPhone(phone).id;
            int n = 0;
            for (Model.Sign s : store.signs) {
                n += s.userId == userId && s.doctorId == doctorId ? 1 : 0;
            }
            return n;
        }
    }

    /** The texts of each row the adapter makes, joined by "|". */
    public static List<String> rows(ListAdapter adapter, ViewGroup parent) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            StringBuilder text = new StringBuilder();
            texts(adapter.getView(i, null, parent), text);
            rows.add(text.toString());
        }
        return rows;
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
