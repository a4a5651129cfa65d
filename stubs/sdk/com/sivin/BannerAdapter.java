// Stand-in for com.sivin.BannerAdapter (sivin's Banner widget): the library is not served by Maven
// Central.
package com.sivin;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Binds the items of a list to a Banner. The list is kept by reference; after changing it call
 * Banner.notifyDataChanged().
 */
public abstract class BannerAdapter<T> {

    private final List<T> data;

    public BannerAdapter(List<T> data) {
        this.data = data;
    }

    /** Shows the item's picture in the page's image view. */
    public abstract void bindImage(ImageView imageView, T t);

    /** Shows the item's title in the banner's title line. */
    protected abstract void bindTitle(TextView textView, T t);

    int getCount() {
        return data == null ? 0 : data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }
}
