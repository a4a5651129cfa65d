/*
 * Holds a response that lists, for each record, the records similar to it. The result string sits
 * beside a list of DetailBean, and each DetailBean carries a recordId, a recordName, a status and
 * a list typed as CaseFile.DetailBean. status has a getter but no setter, so code using these
 * accessors can read it but cannot change it.
 */
package com.qualezo.bean;

import java.util.List;

public class SameCaseFile {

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

        private int recordId;
        /**
         * The entries reuse CaseFile.DetailBean. The list is returned by reference, so edits made
         * through the getter change this object.
         */
        private List<CaseFile.DetailBean> similarRecord;
        private int status;
        private String recordName;

        public int getRecordId() {
            return recordId;
        }

        public List<CaseFile.DetailBean> getSimilarRecord() {
            return similarRecord;
        }

        public String getRecordName() {
            return recordName;
        }

        public void setRecordId(int recordId) {
            this.recordId = recordId;
        }

        public void setSimilarRecord(List<CaseFile.DetailBean> similarRecord) {
            this.similarRecord = similarRecord;
        }

        public void setRecordName(String recordName) {
            this.recordName = recordName;
        }

        public int getStatus() {
            return status;
        }
    }


}
