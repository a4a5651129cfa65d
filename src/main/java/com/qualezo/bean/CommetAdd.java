/*
 * Carries a content string and a record id; the only constructor takes both, so each instance must
 * be created with the two values supplied.
 */
package com.qualezo.bean;

public class CommetAdd {
  private String content;
  private String recordId;

  public CommetAdd(String content, String recordId) {
    this.content = content;
    this.recordId = recordId;
  }

  public String getContent() {
    return content;
  }

  public String getRecordId() {
    return recordId;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setRecordId(String recordId) {
    this.recordId = recordId;
  }
}
