// Stand-in for com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger (SwipeToLoadLayout by Aspsine):
// the library is not served by Maven Central.
package com.aspsine.swipetoloadlayout;

/** A footer that shows the loading-more state. */
public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
