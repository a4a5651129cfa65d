package com.qualezo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 体检档案: one page of the user's health archives.
 */
public class BodyCheck {

    private List<DetailBean> detail;

    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * One archive. Its fields are those of HealthFile.DetailBean.HealthArchivesBean, so both parse
     * the same JSON; this one can also travel in a Bundle.
     */
    public static class DetailBean extends HealthFile.DetailBean.HealthArchivesBean implements Parcelable {

        /**
         * Reads fields in the order writeToParcel writes them.
         */
        protected DetailBean(Parcel in) {
            setId(in.readInt());
            setUserId(in.readInt());
            setTitle(in.readString());
            setContent(in.readString());
            setExamineTime(in.readString());
            setImages(in.readString());
            setImagesList(in.createStringArrayList());
            setUploadTime(in.readLong());
        }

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in the same order as the Parcel constructor above.
            dest.writeInt(getId());
            dest.writeInt(getUserId());
            dest.writeString(getTitle());
            dest.writeString(getContent());
            dest.writeString(getExamineTime());
            dest.writeString(getImages());
            dest.writeStringList(getImagesList());
            dest.writeLong(getUploadTime());
        }
    }
}
