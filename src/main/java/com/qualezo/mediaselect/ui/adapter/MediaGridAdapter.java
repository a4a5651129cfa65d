/*
 * Subclasses supply onSelectedCountChanged, and the host sets the three listeners and any
 * preselection before the grid is shown. When mediaType is "video", adapter position 0 is the
 * camera tile and an item's index is its position minus one, so getItemCount adds one cell and
 * getPaths leaves it out. The selection is kept in selectedItems and matched to grid items by
 * path, so entries from an earlier pick check the cells with the same path. Check-box taps go
 * through toggle, which asks the ItemSelectListener before changing the list; cell taps and long
 * presses go straight to the ItemClickListener.
 */
package com.qualezo.mediaselect.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.mediaselect.listener.ItemClickListener;
import com.qualezo.mediaselect.listener.ItemSelectListener;
import com.qualezo.mediaselect.ui.MediaItem;
import com.qualezo.mediaselect.ui.SelectedMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the media picker, three to a row. For videos the grid starts with a camera tile. A tap
 * on an item's check box selects it, a tap elsewhere opens it and a long press asks to delete the
 * selected files.
 */
public abstract class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.MediaViewHolder> {

    private static final int COLUMNS = 3;

    private Context context;
    private List<MediaItem> items;
    private String mediaType;
    private boolean showCamera;
    /**
     * Checked files in the order they were checked; getSelectedItems hands out this list itself,
     * not a copy.
     */
    private List<SelectedMedia> selectedItems = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private ItemSelectListener itemSelectListener;
    private View.OnClickListener cameraClickListener;

    public MediaGridAdapter(Context context, List<MediaItem> items, String mediaType) {
        this.context = context;
        this.items = items;
        this.mediaType = mediaType;
        this.showCamera = "video".equals(mediaType);
    }

    /**
     * Called after every change of the selection with the new count.
     */
    public abstract void onSelectedCountChanged(int selectedCount);

    public List<SelectedMedia> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Paths of all items in grid order, without the camera tile.
     */
    public List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        for (MediaItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }

    /**
     * Items checked when the picker opens; null checks none.
     */
    public void setPreselected(List<SelectedMedia> preselected) {
        if (preselected != null) {
            selectedItems.addAll(preselected);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemSelectListener(ItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public void setOnCameraClickListener(View.OnClickListener listener) {
        this.cameraClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Ten videos give eleven cells, the first being the camera tile.
        return showCamera ? items.size() + 1 : items.size();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.media_grid_item, parent, false);
        // Square cells: as tall as a column is wide.
        view.getLayoutParams().height = parent.getMeasuredWidth() / COLUMNS;
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder holder, int position) {
        // Holders are reused between the camera tile and items, so each branch sets every view's
        // visibility and every listener it uses.
        if (showCamera && position == 0) {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            holder.imageView.setImageResource(R.drawable.video_add_menu);
            holder.checkBox.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(cameraClickListener);
            // Clears a long press left from a media cell this holder showed before.
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        // With the camera tile, position 4 shows items.get(3).
        final MediaItem item = items.get(showCamera ? position - 1 : position);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Audio has no picture to load, so every audio cell shows the same icon.
        if ("audio".equals(mediaType)) {
            holder.imageView.setImageResource(R.drawable.icon_voice_background);
        } else {
            Glide.with(context).load(new File(item.getPath())).centerCrop().into(holder.imageView);
        }
        holder.durationText.setVisibility(item.getDuration() != null ? View.VISIBLE : View.GONE);
        holder.durationText.setText(item.getDuration());
        holder.checkBox.setVisibility(View.VISIBLE);
        // Checked state comes from the selection by path on every bind, never from what the reused
        // holder showed last.
        holder.checkBox.setChecked(findSelected(item.getPath()) != null);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, since the bound position can be stale once the
                // list changes.
                toggle(holder.getAdapterPosition(), item);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter position, camera tile included; the listener subtracts one
                // when isCamera is true.
                itemClickListener.onItemClick(v, holder.getAdapterPosition(), showCamera);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemClickListener.onDeleteClick(v, holder.getAdapterPosition());
                return true;
            }
        });
    }

    /**
     * Checks or unchecks item once the select listener agrees; the grid is redrawn either way, so
     * a refused tap leaves the check box as it was.
     */
    private void toggle(int position, MediaItem item) {
        // An unchecked item gets a new SelectedMedia built from its path and duration, typed with
        // this grid's mediaType.
        SelectedMedia selected = findSelected(item.getPath());
        boolean isCheck = selected != null;
        if (!isCheck) {
            selected = new SelectedMedia(item.getPath(), item.getDuration(), mediaType);
        }
        // If the listener refuses, the list stays as it was and onSelectedCountChanged is not
        // called.
        if (itemSelectListener.onItemSelect(position, selected, isCheck, selectedItems.size())) {
            if (isCheck) {
                // selected is the very object found in the list, so remove finds it even though
                // the shown classes compare by identity.
                selectedItems.remove(selected);
            } else {
                selectedItems.add(selected);
            }
            onSelectedCountChanged(selectedItems.size());
        }
        notifyDataSetChanged();
    }

    private SelectedMedia findSelected(String path) {
        for (SelectedMedia media : selectedItems) {
            // Linear scan returning the first match, run for every bound cell.
            if (media.getPath().equals(path)) {
                return media;
            }
        }
        return null;
    }

    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
        TextView durationText;

        public MediaViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.media_grid_image);
            checkBox = (CheckBox) view.findViewById(R.id.media_grid_check);
            durationText = (TextView) view.findViewById(R.id.media_grid_duration);
        }
    }
}
