// Stand-in for com.aspsine.swipetoloadlayout.SwipeTrigger (SwipeToLoadLayout by Aspsine): the
// library is not served by Maven Central.
package com.aspsine.swipetoloadlayout;

/** Steps of a pull that SwipeToLoadLayout reports to its header and footer. */
public interface SwipeTrigger {

    /** A pull (or a start from code) begins. */
    void onPrepare();

    /** The header (y > 0) or footer (y < 0) is pulled out by y pixels. */
    void onMove(int y, boolean isComplete, boolean automatic);

    /** Let go past the trigger distance. */
    void onRelease();

    /** The refresh or load has finished. */
    void onComplete();

    /** Back to rest, hidden. */
    void onReset();
}
