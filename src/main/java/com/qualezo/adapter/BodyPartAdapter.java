/*
 * Supplies a grid or list with eight fixed image cells: each position inflates the bodypart_item
 * layout and sets the matching drawable from imageResIds as the ImageView background. Items carry
 * no data object or id.
 */
package com.qualezo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qualezo.R;

public class BodyPartAdapter extends BaseAdapter {
    private Context context;
    /**
     * Order here is display order; getCount returns this array's length, so adding a drawable adds
     * a cell.
     */
    private int[] imageResIds = {
            R.drawable.manbody_guideone_select,
            R.drawable.manbody_guidetwo_select,
            R.drawable.manbody_guidethree_select,
            R.drawable.manbody_guidefour_select,
            R.drawable.manbody_guidefive_select,
            R.drawable.manbody_guidesix_select,
            R.drawable.manbody_guideseven_select,
            R.drawable.manbody_guideeight_select
    };

    public BodyPartAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return imageResIds.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is not reused, so no per-row
        // state carries over between positions.
        convertView = View.inflate(this.context, R.layout.bodypart_item, null);
        ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView_part);
        imageView.setBackgroundResource(imageResIds[position]);
        return convertView;
    }
}
