package com.qualezo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Dump {
    public static void texts(Activity a) { walk(a.getWindow().getDecorView(), 0); }
    static void walk(View v, int d) {
        String id = v.getId() > 0 ? safe(v) : "";
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        if (v.getVisibility() == View.VISIBLE && (t.length() > 3 || !id.isEmpty()))
            System.out.println(new String(new char[d]).replace("\0", " ") + v.getClass().getSimpleName() + " " + id + t);
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), d + 1);
    }
    static String safe(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#" + v.getId(); } }
}
