package com.qualezo.bean;

import java.util.List;

/**
 * The newest app version: its code, its name, the change notes and the APK address.
 */
public class AppUpdateInfo {

    private DetailBean detail;

    public DetailBean getDetail() {
        return detail;
    }

    public static class DetailBean {

        private int versionCode;
        private String versionNumber;
        private List<String> updateMessage;
        private String url;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionNumber() {
            return versionNumber;
        }

        public List<String> getUpdateMessage() {
            return updateMessage;
        }

        public String getUrl() {
            return url;
        }
    }
}
