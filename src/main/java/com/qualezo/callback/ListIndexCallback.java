/*
 * Callback that delivers a list of image paths together with the clicked position.
 */
package com.qualezo.callback;

import java.util.ArrayList;

//list callback
public interface ListIndexCallback {
    void onItemsReceived(ArrayList<String> imagePaths, int clickPosition);
}
