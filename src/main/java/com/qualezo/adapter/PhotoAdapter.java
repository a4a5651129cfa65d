/*
 * Shows a RecyclerView of photo paths in which the entry equal to the add-icon path becomes an add
 * tile and all others become photo tiles. getItemViewType decides the tile kind by comparing each
 * path with addImagePath, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * loads the image with Glide. Taps on the add tile, on a photo or on its delete mark all go to one
 * OnItemClickListener with the tapped view and position.
 */
package com.qualezo.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.util.CaseFileUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list, which stays shared and
     * drives the count.
     */
    private ArrayList<String> paths = new ArrayList<>();
    private int viewTypeAdd = 0;//不同的item类型标识
    private int viewTypePhoto = 1;
    /**
     * Fetched once from CaseFileUtils; any path equal to it is drawn as the add tile, so a list
     * with no such entry has no add tile.
     */
    private String addImagePath;
    private boolean editable = false;//是否显示相片右上角的X

    public PhotoAdapter(Context context, ArrayList<String> paths) {
        this.paths = paths;
        this.context = context;
        addImagePath = CaseFileUtils.getAddIconPath(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType 0 inflates show_icon_add with an AddViewHolder; any other value gives a
        // PhotoViewHolder.
        if (viewType == viewTypeAdd) {
            View view = inflater.inflate(R.layout.show_icon_add, parent, false);
            holder = new AddViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.show_item_photo, parent, false);
            holder = new PhotoViewHolder(view);
        }
        return holder;
    }

    /**
     * Only stores the flag; delete marks change on the next bind, so the caller must notify the
     * adapter to see it.
     */
    public void setDeleteVisible(boolean editable){
        this.editable = editable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoViewHolder) {
            if(editable){
                ((PhotoViewHolder) holder).deleteView.setVisibility(View.VISIBLE);
            }else {
                ((PhotoViewHolder) holder).deleteView.setVisibility(View.GONE);
            }
            //本地文件按Uri加载，否则按地址加载
            if(new File(paths.get(position)).exists()){
                // The placeholder shows while loading, and error_picture shows if the load fails.
                Glide.with(context).load(Uri.fromFile(new File(paths.get(position))))
                        .dontAnimate().placeholder(R.drawable.default_picture).error(R.drawable.error_picture).into(((PhotoViewHolder) holder).imageView);
            }else{
                Glide.with(context).load(paths.get(position))
                        .dontAnimate().placeholder(R.drawable.default_picture).error(R.drawable.error_picture).into(((PhotoViewHolder) holder).imageView);
            }


        } else if (holder instanceof AddViewHolder) {
            // The add tile loads its own path the same way, so the add icon must be an existing
            // local file or a loadable address.
            if(new File(paths.get(position)).exists()){
                Glide.with(context).load(Uri.fromFile(new File(paths.get(position))))
                        .dontAnimate().placeholder(R.drawable.default_picture).error(R.drawable.error_picture).into(((AddViewHolder) holder).imageView);
            }else {
                Glide.with(context).load(paths.get(position))
                        .dontAnimate().placeholder(R.drawable.default_picture).error(R.drawable.error_picture).into(((AddViewHolder) holder).imageView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public int getItemViewType(int position) {
        return paths.get(position).equals(addImagePath) ? viewTypeAdd : viewTypePhoto;
    }

    /**
     * The listener receives the ImageView and getLayoutPosition, the tile's position in the
     * current layout.
     */
    public class AddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public AddViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_photo);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }

    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private View deleteView;
        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_photo);
            deleteView = itemView.findViewById(R.id.icon_delect);
            imageView.setOnClickListener(this);
            // Image and delete mark share one handler, so the listener tells them apart by the
            // view it receives, for example by its id.
            deleteView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    /**
     * Optional: each tap checks it for null and is ignored while it is unset.
     */
    public OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }


}
