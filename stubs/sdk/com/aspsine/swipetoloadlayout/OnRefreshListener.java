// Stand-in for com.aspsine.swipetoloadlayout.OnRefreshListener (SwipeToLoadLayout by Aspsine): the library is
// not served by Maven Central.
package com.aspsine.swipetoloadlayout;

/** Told by SwipeToLoadLayout when it starts refreshing. */
public interface OnRefreshListener {
    void onRefresh();
}
