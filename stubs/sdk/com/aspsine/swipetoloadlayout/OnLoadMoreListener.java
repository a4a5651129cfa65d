// Stand-in for com.aspsine.swipetoloadlayout.OnLoadMoreListener (SwipeToLoadLayout by Aspsine): the library is
// not served by Maven Central.
package com.aspsine.swipetoloadlayout;

/** Told by SwipeToLoadLayout when it starts loading more. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
