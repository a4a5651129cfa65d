/*
 * Holds one page of system messages parsed from the server, and each item gives a title, a body
 * and a send time. With no setters, values come only from parsing.
 */
package com.qualezo.bean;

import java.util.List;

/**
 * One page of the user's system messages.
 */
public class MessageRecord {

    private List<DetailBean> detail;

    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * createTime is in milliseconds.
     */
    public static class DetailBean {

        private String title;
        private String message;
        /**
         * Read as 0 when the response omits it.
         */
        private long createTime;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}
