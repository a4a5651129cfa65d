/*
 * Shows Mediafile entries, video or audio, as thumbnail tiles with a type badge and duration in a
 * RecyclerView. The create and bind overrides delegate to typed helpers. Binding switches on the
 * type string, loads a preview with Glide and wires a tap to the video or audio listener, passing
 * the file's URL.
 */
package com.qualezo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qualezo.R;
import com.qualezo.bean.Mediafile;

import java.util.List;

/**
 * 集视频、音频为一体的适配器
 */
public class MediafileAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Kept by reference and may be null, which getItemCount reports as zero items.
     */
    private List<Mediafile> mediaList;
    private VideoListener videoListener;
    private MediafileAdapter.AudioListener audioListener;

    public MediafileAdapter(Context context, List<Mediafile> mediaList) {
        this.context = context;
        this.mediaList = mediaList;
    }

    public MediaViewHolder createMediaViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the layout attributes on media_item's root are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.media_item, null, false);
        return new MediaViewHolder(view);
    }

    public void bindViewHolder(MediaViewHolder holder, int position) {
        final Mediafile media = mediaList.get(position);
        // Null entries and unknown types leave the holder unchanged, so a recycled holder keeps
        // its previous contents.
        if (media != null) {
            switch (media.getType()) {
                case "video":
                    holder.typeIcon.setBackgroundResource(R.drawable.icon_video_flag);
                    holder.durationText.setText(media.getMultfileTime());
                    // thumbnail(0.1f) first shows a copy at a tenth of the size while the full
                    // image from getImagUrl loads.
                    Glide.with(context).load(media.getImagUrl()).dontAnimate().centerCrop().thumbnail(0.1f).into(holder.imageView);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The file URL, not the image URL, is reported; videoListener must be
                            // set before a tap, as it is not null-checked.
                            videoListener.onVideoSelected(media.getFileUrl());
                        }
                    });
                    break;
                case "audio":
                    holder.typeIcon.setBackgroundResource(R.drawable.icon_voice_flag);
                    holder.durationText.setText(media.getMultfileTime());
                    // All audio tiles share one fixed drawable because audio has no image of its
                    // own.
                    Glide.with(context).load(Integer.valueOf(R.drawable.icon_voice_background)).dontAnimate().centerCrop().thumbnail(0.1f).into(holder.imageView);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // audioListener must likewise be set before an audio tile is tapped.
                            audioListener.onAudioSelected(media.getFileUrl());
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    public void setAudioListener(AudioListener listener) {
        this.audioListener = listener;
    }

    @Override
    public int getItemCount() {
        return mediaList != null ? mediaList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((MediafileAdapter.MediaViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createMediaViewHolder(parent, viewType);
    }


    /**
     * Holds the three views found once per inflated item, so binding avoids repeated lookups.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ImageView typeIcon;
        private final TextView durationText;

        public MediaViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.media_img);
            this.typeIcon = (ImageView) view.findViewById(R.id.media_type);
            this.durationText = (TextView) view.findViewById(R.id.media_duration);
        }
    }

    public interface VideoListener {
        void onVideoSelected(String selectedItem);
    }

    public interface AudioListener {
        void onAudioSelected(String selectedItem);
    }

}
