package com.qualezo.bean;

import java.util.List;

/**
 * One page of a doctor's appraisals with the count of each level. count0..count3 cover all
 * appraisals of the doctor, not only this page.
 */
public class AppraiseData {

    private DetailBean detail;

    public DetailBean getDetail() {
        return detail;
    }

    public static class DetailBean {

        private int count0;
        private int count1;
        private int count2;
        private int count3;
        private List<AppraisesBean> appraises;

        public int getCount0() {
            return count0;
        }

        public int getCount1() {
            return count1;
        }

        public int getCount2() {
            return count2;
        }

        public int getCount3() {
            return count3;
        }

        public List<AppraisesBean> getAppraises() {
            return appraises;
        }

        /**
         * status is the level: 3 good, 2 medium, 0 or 1 bad. appraiseTime is shown as sent.
         */
        public static class AppraisesBean {

            private String headImage;
            private String patientName;
            private int status;
            private String appraiseTime;
            private String describes;

            public String getHeadImage() {
                return headImage;
            }

            public String getPatientName() {
                return patientName;
            }

            public int getStatus() {
                return status;
            }

            public String getAppraiseTime() {
                return appraiseTime;
            }

            public String getDescribes() {
                return describes;
            }
        }
    }
}
