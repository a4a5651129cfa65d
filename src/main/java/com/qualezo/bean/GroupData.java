package com.qualezo.bean;

import java.util.List;

/**
 * Patient groups offered to the user.
 */
public class GroupData {

    private List<DetailBean> detail;

    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * id is the chat group id, which ChatActivity reads as a String extra. status is true when
     * the user has joined the group.
     */
    public static class DetailBean {

        private String id;
        private String name;
        private boolean status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isStatus() {
            return status;
        }
    }
}
