/*
 * Holds a recommendation response: a result string and a DetailBean that pairs a list of records,
 * typed as CaseFile.DetailBean, with a list of VideosBean entries. Only VideosBean is Parcelable,
 * so a single video can go through a Parcel while the outer wrapper and DetailBean cannot.
 * VideosBean writes its five strings in a fixed order, and its Parcel constructor reads them back
 * in that same order.
 */
package com.qualezo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecommandData {

    private DetailBean detail;
    private String result;

    public DetailBean getDetail() {
        return detail;
    }

    public String getResult() {
        return result;
    }

    public void setDetail(DetailBean detail) {
        this.detail = detail;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public static class DetailBean {
        /**
         * The records reuse CaseFile.DetailBean, so this list changes shape whenever that type
         * does.
         */
        private List<CaseFile.DetailBean> records;
        private List<VideosBean> videos;

        public List<CaseFile.DetailBean> getRecords() {
            return records;
        }

        public List<VideosBean> getVideos() {
            return videos;
        }

        public void setRecords(List<CaseFile.DetailBean> records) {
            this.records = records;
        }

        public void setVideos(List<VideosBean> videos) {
            this.videos = videos;
        }

        /**
         * Five text fields, any of which may be null. writeString and readString carry a null
         * through the Parcel as null.
         */
        public static class VideosBean implements Parcelable {

            private String image;
            private String videoUrl;
            private String title;
            private String descp;
            private String source;

            /**
             * Needed for building entries through setters, because declaring the Parcel
             * constructor removes the implicit no-argument one.
             */
            public VideosBean(){

            }

            /**
             * Reads image, videoUrl, title, descp and source in the order writeToParcel wrote
             * them. All five are strings, so swapping two calls on only one side would silently
             * swap those two values instead of failing.
             */
            protected VideosBean(Parcel in) {
                image = in.readString();
                videoUrl = in.readString();
                title = in.readString();
                descp = in.readString();
                source = in.readString();
            }

            /**
             * Android finds this field by the name CREATOR when it rebuilds VideosBean objects or
             * arrays of them.
             */
            public static final Creator<VideosBean> CREATOR = new Creator<VideosBean>() {
                @Override
                public VideosBean createFromParcel(Parcel in) {
                    return new VideosBean(in);
                }

                @Override
                public VideosBean[] newArray(int size) {
                    // The array entries start as null.
                    return new VideosBean[size];
                }
            };

            public String getDescp() {
                return descp;
            }

            public String getImage() {
                return image;
            }

            public String getSource() {
                return source;
            }

            public String getTitle() {
                return title;
            }

            public String getVideoUrl() {
                return videoUrl;
            }

            public void setDescp(String descp) {
                this.descp = descp;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setVideoUrl(String videoUrl) {
                this.videoUrl = videoUrl;
            }

            /**
             * Zero, because none of the five strings is a file descriptor.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The flags argument is ignored. This order must stay identical to the reads in
                // the Parcel constructor.
                dest.writeString(image);
                dest.writeString(videoUrl);
                dest.writeString(title);
                dest.writeString(descp);
                dest.writeString(source);
            }
        }
    }
}
