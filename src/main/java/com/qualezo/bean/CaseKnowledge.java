/*
 * Carries one disease's four knowledge texts as parsed from the server, and each getter feeds one
 * tab. With no setters, a text the response omits stays null.
 */
package com.qualezo.bean;

/**
 * Knowledge about one disease, one text per tab.
 */
public class CaseKnowledge {

    /**
     * Null when the response has no detail object.
     */
    private DetailBean detail;

    public DetailBean getDetail() {
        return detail;
    }

    public static class DetailBean {

        private String introduction;
        private String symptom;
        private String identify;
        private String help;

        public String getIntroduction() {
            return introduction;
        }

        public String getSymptom() {
            return symptom;
        }

        public String getIdentify() {
            return identify;
        }

        public String getHelp() {
            return help;
        }
    }
}
