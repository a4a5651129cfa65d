// Stand-in for the app's analytics agent (com.stats.agent.StatisticsAgent): no such library is
// served by Maven Central, and nothing is reported anywhere, so every call does nothing.
package com.stats.agent;

import android.content.Context;

/** Analytics hooks of the screens; all do nothing. */
public class StatisticsAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context) {
    }

    public static void onPageEnd(Context context) {
    }

    public static void onKillProcess(Context context) {
    }
}
