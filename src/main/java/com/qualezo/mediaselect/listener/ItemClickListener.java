package com.qualezo.mediaselect.listener;

import android.view.View;

/**
 * Taps on the media grid. position is the adapter position; isCamera tells that the grid starts
 * with the camera tile, so the media index is position - 1.
 */
public interface ItemClickListener {
    /**
     * Long press on an item: the selected items are to be deleted.
     */
    void onDeleteClick(View view, int position);

    void onItemClick(View view, int position, boolean isCamera);
}
