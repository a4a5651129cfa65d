package com.qualezo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 病历评论: one page of comments on a record, or of replies to one comment.
 */
public class CaseComment {

    private List<DetailBean> detail;

    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * One comment. time is in milliseconds; praiseAmount is the like count and praise whether
     * the current user liked it. A new comment is posted as this bean's JSON, with parentId 0
     * for a comment on the record and the replied comment's id for a reply.
     */
    public static class DetailBean implements Parcelable {

        private long id;
        private long recordId;
        private long parentId;
        private String userName;
        private String userImage;
        private String content;
        private long time;
        private int praiseAmount;
        private boolean praise;

        public DetailBean(String content, long recordId, long parentId) {
            this.content = content;
            this.recordId = recordId;
            this.parentId = parentId;
        }

        /**
         * Reads fields in the order writeToParcel writes them.
         */
        protected DetailBean(Parcel in) {
            id = in.readLong();
            recordId = in.readLong();
            parentId = in.readLong();
            userName = in.readString();
            userImage = in.readString();
            content = in.readString();
            time = in.readLong();
            praiseAmount = in.readInt();
            praise = in.readByte() != 0;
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

        public long getId() {
            return id;
        }

        public long getRecordId() {
            return recordId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserImage() {
            return userImage;
        }

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }

        public int getPraiseAmount() {
            return praiseAmount;
        }

        public void setPraiseAmount(int praiseAmount) {
            this.praiseAmount = praiseAmount;
        }

        public boolean isPraise() {
            return praise;
        }

        public void setPraise(boolean praise) {
            this.praise = praise;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in the same order as the Parcel constructor above.
            dest.writeLong(id);
            dest.writeLong(recordId);
            dest.writeLong(parentId);
            dest.writeString(userName);
            dest.writeString(userImage);
            dest.writeString(content);
            dest.writeLong(time);
            dest.writeInt(praiseAmount);
            dest.writeByte((byte) (praise ? 1 : 0));
        }
    }
}
