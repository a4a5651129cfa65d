/*
 * Holds one page of re-examination records parsed from the server. Each item names the patient,
 * the doctor and the disease, with a creation time. With no setters, values come only from
 * parsing, and absent ones stay null or 0.
 */
package com.qualezo.bean;

import java.util.List;

/**
 * One page of the user's re-examination records.
 */
public class VisitRecord {

    private List<DetailBean> detail;

    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * createTime is in milliseconds.
     */
    public static class DetailBean {

        private String patientName;
        private String doctorName;
        private String diseaseName;
        private long createTime;

        public String getPatientName() {
            return patientName;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public String getDiseaseName() {
            return diseaseName;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}
