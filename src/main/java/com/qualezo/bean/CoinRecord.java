/*
 * Holds one result string together with a list of DetailBean trade entries, each a set of flat
 * fields with plain getters and setters. Nothing here checks or derives a value: every getter
 * returns exactly what the matching setter last stored, and a field never set keeps the Java
 * default of null, 0, 0.0 or false.
 */
package com.qualezo.bean;

import java.util.List;

public class CoinRecord  {
  /**
   * getDetail returns this same list reference, not a copy, so edits made through it show up in
   * the record; it stays null until setDetail is called.
   */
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

  /**
   * Keeps a long amount and a double money field side by side; they are stored separately and
   * nothing keeps them consistent with each other.
   */
  public static class DetailBean {

    private boolean status;
    private long amount;
    private long userId;
    private long accountId;
    private String type;
    private String tradeNo;
    private String title;
    private double money;
    private long tradeTime;

    public long getAccountId() {
      return accountId;
    }

    public long getAmount() {
      return amount;
    }

    public double getMoney() {
      return money;
    }

    public String getTitle() {
      return title;
    }

    public String getTradeNo() {
      return tradeNo;
    }

    public long getTradeTime() {
      return tradeTime;
    }

    public String getType() {
      return type;
    }

    public long getUserId() {
      return userId;
    }

    public boolean isStatus() {
      return status;
    }

    public void setAccountId(long accountId) {
      this.accountId = accountId;
    }

    public void setAmount(long amount) {
      this.amount = amount;
    }

    public void setMoney(double money) {
      this.money = money;
    }

    public void setStatus(boolean status) {
      this.status = status;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public void setTradeNo(String tradeNo) {
      this.tradeNo = tradeNo;
    }

    public void setTradeTime(long tradeTime) {
      this.tradeTime = tradeTime;
    }

    public void setType(String type) {
      this.type = type;
    }

    public void setUserId(long userId) {
      this.userId = userId;
    }
  }
}
