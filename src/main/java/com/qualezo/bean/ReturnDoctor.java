/*
 * Holds a doctor listing grouped by record. The wrapper has a result string and a list of
 * DetailBean, and each DetailBean carries a recordId, a recordName and a list of ListBean doctor
 * entries. None of these types is Parcelable or Serializable. Every getter returns the stored
 * reference, and fields that were never set stay null or zero.
 */
package com.qualezo.bean;

import java.util.List;

public class ReturnDoctor {

    private String result;
    private List<DetailBean> detail;

    public List<DetailBean> getDetail() {
        return detail;
    }

    public String getResult() {
        return result;
    }

    public void setDetail(List<DetailBean> detail) {
        this.detail = detail;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public static class DetailBean {

        /**
         * recordId and recordName are independent values, and neither is checked against the
         * other.
         */
        private String recordName;
        private int recordId;
        /**
         * Returned by reference, so adding to or removing from the list obtained through getList
         * changes this group.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public int getRecordId() {
            return recordId;
        }

        public String getRecordName() {
            return recordName;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setRecordId(int recordId) {
            this.recordId = recordId;
        }

        public void setRecordName(String recordName) {
            this.recordName = recordName;
        }

        /**
         * One doctor entry. status, rank and pay are plain ints with no range check, so any int,
         * including a negative one, is stored as given.
         */
        public static class ListBean {

            private String department;
            private int status;
            private String hospital;
            private String headImage;
            private int rank;
            private String hxAccount;
            private String realname;
            /**
             * Nothing here stops the same doctorId from appearing more than once in a list, or
             * under several DetailBean groups.
             */
            private int doctorId;
            private int pay;

            public String getDepartment() {
                return department;
            }

            public int getStatus() {
                return status;
            }

            public String getHospital() {
                return hospital;
            }

            public String getHeadImage() {
                return headImage;
            }

            public int getRank() {
                return rank;
            }

            public String getHxAccount() {
                return hxAccount;
            }

            public String getRealname() {
                return realname;
            }

            public int getDoctorId() {
                return doctorId;
            }

            public int getPay() {
                return pay;
            }

            public void setDepartment(String department) {
                this.department = department;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public void setHospital(String hospital) {
                this.hospital = hospital;
            }

            public void setHeadImage(String headImage) {
                this.headImage = headImage;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }

            public void setHxAccount(String hxAccount) {
                this.hxAccount = hxAccount;
            }

            public void setRealname(String realname) {
                this.realname = realname;
            }

            public void setDoctorId(int doctorId) {
                this.doctorId = doctorId;
            }

            public void setPay(int pay) {
                this.pay = pay;
            }
        }
    }
}
