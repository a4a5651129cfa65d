package com.qualezo.mediaselect.listener;

import com.qualezo.mediaselect.ui.SelectedMedia;

/**
 * Asked before an item's check mark changes. isCheck is true when the item is checked now (the tap
 * unchecks it); selectedItemCount is the count before the tap. Returning false keeps it as it is.
 */
public interface ItemSelectListener {
    boolean onItemSelect(int position, SelectedMedia item, boolean isCheck, int selectedItemCount);
}
