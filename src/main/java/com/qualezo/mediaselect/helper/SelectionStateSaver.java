package com.qualezo.mediaselect.helper;

import android.content.Context;
import android.os.Bundle;

/**
 * Instance state of the media picker. The picker fragment is retained across configuration
 * changes and keeps its selection in its adapter, so there is nothing to write or read here.
 */
public class SelectionStateSaver {

    public SelectionStateSaver(Context context) {
    }

    public void saveInstanceState(Bundle outState) {
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
    }
}
