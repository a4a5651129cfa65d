/*
 * Holds a health-archive response as plain mutable fields: a result string plus a DetailBean that
 * carries two lists, one of HealthArchivesBean entries and one of CaseFile.DetailBean records.
 * Nothing here validates or copies data. Every getter returns the stored reference, so callers
 * share the very lists they read. Any field that was never set stays null, or zero for the numeric
 * ones.
 */
package com.qualezo.bean;

import java.util.List;

public class HealthFile {

    private DetailBean detail;
    /**
     * Stored as given; no code here checks or interprets its value.
     */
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
        private List<HealthArchivesBean> healthArchives;
        /**
         * Reuses the CaseFile.DetailBean type instead of a local class, so any change to that type
         * changes what this list holds.
         */
        private List<CaseFile.DetailBean> record;

        public List<HealthArchivesBean> getHealthArchives() {
            return healthArchives;
        }

        public List<CaseFile.DetailBean> getRecord() {
            return record;
        }

        public void setHealthArchives(List<HealthArchivesBean> healthArchives) {
            this.healthArchives = healthArchives;
        }

        public void setRecord(List<CaseFile.DetailBean> record) {
            this.record = record;
        }

        /**
         * One archive entry. images and imagesList are independent fields: setting one neither
         * fills nor clears the other.
         */
        public static class HealthArchivesBean {

            private String content;
            /**
             * examineTime is kept as text while uploadTime is a long; neither is derived from or
             * converted into the other here.
             */
            private String examineTime;
            private int id;
            private String images;
            private List<String> imagesList;
            private String title;
            private long uploadTime;
            private int userId;

            public String getContent() {
                return content;
            }

            public String getExamineTime() {
                return examineTime;
            }

            public int getId() {
                return id;
            }

            public String getImages() {
                return images;
            }

            public List<String> getImagesList() {
                return imagesList;
            }

            public String getTitle() {
                return title;
            }

            public long getUploadTime() {
                return uploadTime;
            }

            public int getUserId() {
                return userId;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setExamineTime(String examineTime) {
                this.examineTime = examineTime;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setImages(String images) {
                this.images = images;
            }

            public void setImagesList(List<String> imagesList) {
                this.imagesList = imagesList;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUploadTime(long uploadTime) {
                this.uploadTime = uploadTime;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }
        }


    }
}
