/*
 * Shows video and audio entries as thumbnail tiles with a type badge and duration text in a
 * RecyclerView. onCreateViewHolder and onBindViewHolder delegate to typed helpers. Binding
 * switches on each MediaItem2's type string and wires a tap to the video or audio listener,
 * passing the item's path. The list can be swapped with setMediaList.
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
import com.qualezo.mediaselect.ui.MediaItem2;

import java.io.File;
import java.util.List;

/**
 * 集视频、音频为一体的适配器
 */
public class MediaAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MediaItem2> mediaList;
    private VideoListener videoListener;
    private AudioListener audioListener;
    /**
     * The list is kept by reference and may be null, in which case getItemCount reports zero.
     */
    public MediaAdapter(Context context, List<MediaItem2> mediaList) {
        this.context = context;
        this.mediaList = mediaList;
    }

    public MediaViewHolder createMediaViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout attributes on media_item's root are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.media_item, null, false);
        return new MediaViewHolder(view);
    }

    public void bindViewHolder(MediaViewHolder holder, int position) {
        final MediaItem2 item = mediaList.get(position);
        // Null entries and types other than "video" or "audio" leave the holder as it was, so a
        // recycled holder keeps its earlier image, badge and text.
        if (item != null) {
            switch (item.getType()) {
                case "video":
                    holder.typeIcon.setBackgroundResource(R.drawable.icon_video_flag);
                    holder.durationText.setText(item.getDuration());
                    // Paths starting with "http" load the item's thumbnail; any other path is
                    // treated as a local file and loaded directly by Glide as the preview.
                    if(item.getPath().startsWith("http")){
                        Glide.with(context).load(item.getThumbnail()).dontAnimate().centerCrop().into(holder.imageView);
                    }else{
                        Glide.with(context).load(new File(item.getPath())).dontAnimate().centerCrop().into(holder.imageView);
                    }
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // videoListener is not null-checked, so setVideoListener must be
                            // called before a video tile can be tapped.
                            videoListener.onVideoSelected(item.getPath());
                        }
                    });
                    break;
                case "audio":
                    holder.typeIcon.setBackgroundResource(R.drawable.icon_voice_flag);
                    holder.durationText.setText(item.getDuration());
                    // Audio has no picture, so every audio tile shows the same drawable.
                    Glide.with(context).load(Integer.valueOf(R.drawable.icon_voice_background)).dontAnimate().centerCrop().into(holder.imageView);
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same rule applies to setAudioListener for audio tiles.
                            audioListener.onAudioSelected(item.getPath());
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

    public void setMediaList(List<MediaItem2> mediaList){
        // Replaces the list without notifying; the caller must call a notify method for the change
        // to show.
        this.mediaList = mediaList;
    }

    @Override
    public int getItemCount() {
        return mediaList != null ? mediaList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((MediaViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createMediaViewHolder(parent, viewType);
    }


    public class MediaViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ImageView typeIcon;
        private final TextView durationText;

        public MediaViewHolder(View view) {
            super(view);
            this.imageView = (ImageView)view.findViewById(R.id.media_img);
            this.typeIcon = (ImageView)view.findViewById(R.id.media_type);
            this.durationText = (TextView)view.findViewById(R.id.media_duration);
        }
    }

    public interface VideoListener {
        void onVideoSelected(String selectedItem);
    }

    public interface AudioListener {
        void onAudioSelected(String selectedItem);
    }

}
