// Stand-in for com.aspsine.swipetoloadlayout.SwipeRefreshTrigger (SwipeToLoadLayout by Aspsine):
// the library is not served by Maven Central.
package com.aspsine.swipetoloadlayout;

/** A header that shows the refreshing state. */
public interface SwipeRefreshTrigger {
    void onRefresh();
}
