/*
 * Holds the home page banner list parsed from the server and lets one banner travel between
 * screens as a Parcelable. With no setters, values come only from parsing, and a DetailBean is
 * flattened and rebuilt as three strings in a fixed order.
 */
package com.qualezo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Home page banners.
 */
public class BannerInfo {

    private List<DetailBean> detail;

    /**
     * Stays null when the response has no detail, which differs from an empty list.
     */
    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * One banner: its image, title, and the page ShowWebActivity opens for it.
     */
    public static class DetailBean implements Parcelable {

        private String imageAndroid;
        private String title;
        private String linkUrl;

        /**
         * Reads fields in the order writeToParcel writes them.
         */
        protected DetailBean(Parcel in) {
            imageAndroid = in.readString();
            title = in.readString();
            linkUrl = in.readString();
        }

        /**
         * Android looks this field up by name when unparceling a DetailBean.
         */
        public static final Creator<DetailBean> CREATOR = new Creator<DetailBean>() {
            @Override
            public DetailBean createFromParcel(Parcel in) {
                return new DetailBean(in);
            }

            @Override
            public DetailBean[] newArray(int size) {
                return new DetailBean[size];
            }
        };

        public String getImageAndroid() {
            return imageAndroid;
        }

        public String getTitle() {
            return title;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Keep this order in step with the constructor: all three are strings, so swapping two
            // writes would exchange, say, title and link with no error.
            dest.writeString(imageAndroid);
            dest.writeString(title);
            dest.writeString(linkUrl);
        }
    }
}
