package com.qualezo.bean;

import java.util.List;

/**
 * One page of referral records: which doctor referred the patient to which.
 */
public class TransferRecord {

    private List<DetailBean> detail;

    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * createTime is in milliseconds.
     */
    public static class DetailBean {

        private String recomDoctorName;
        private String acceptDoctorName;
        private String patientName;
        private long createTime;

        public String getRecomDoctorName() {
            return recomDoctorName;
        }

        public String getAcceptDoctorName() {
            return acceptDoctorName;
        }

        public String getPatientName() {
            return patientName;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}
