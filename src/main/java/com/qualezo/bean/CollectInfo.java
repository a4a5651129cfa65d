/*
 * Wraps a result string and a list of entries, each pairing a CaseFile.DetailBean record with a
 * long time and an int type; every accessor only stores or returns its value.
 */
package com.qualezo.bean;

import java.util.List;

public class CollectInfo {
  private List<DetailBean> detail;
  private String result;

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
     * Stored by reference; an entry built without setRecord keeps it null, so callers must check
     * it before reading through it.
     */
    private CaseFile.DetailBean record;
    private long time;
    private int type;

    public CaseFile.DetailBean getRecord() {
      return record;
    }

    public long getTime() {
      return time;
    }

    public int getType() {
      return type;
    }

    public void setRecord(CaseFile.DetailBean record) {
      this.record = record;
    }

    public void setTime(long time) {
      this.time = time;
    }

    public void setType(int type) {
      this.type = type;
    }
  }
}
