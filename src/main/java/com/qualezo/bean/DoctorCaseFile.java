/*
 * Holds a result string and a list of case entries, and each entry can be sent through an Android
 * Parcel. The entry constructor that takes a Parcel and writeToParcel are two halves of one
 * format: writeToParcel writes the fields one after another, and the constructor reads them back
 * in exactly the same sequence with matching read calls. CREATOR is the hook the platform uses to
 * reach that constructor. Only the entry type implements Parcelable; the outer holder with its
 * list is a plain object.
 */
package com.qualezo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DoctorCaseFile {
  /**
   * getDetail returns this list by reference, so edits to the returned list change this object; it
   * is null until set.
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
   * Keeps numbered groups of separate fields instead of arrays: three each of cost, diagnose,
   * medicine and prescription strings, and six desimag strings. Each slot is parcelled on its own,
   * so adding another image means a new field plus matching lines in both the Parcel constructor
   * and writeToParcel.
   */
  public static class DetailBean implements Parcelable {

    private int age;
    private int appraiseAmount;
    private int collectAmount;
    private String cost1;
    private String cost2;
    private String cost3;
    private String descp;
    private String desimag1;
    private String desimag2;
    private String desimag3;
    private String desimag4;
    private String desimag5;
    private String desimag6;
    private String diagnose1;
    private String diagnose2;
    private String diagnose3;
    private String diseaseCategoryId;
    private String doctor;
    private String hospital;
    private int id;
    private String medicine1;
    private String medicine2;
    private String medicine3;
    private String name;
    private int pay;
    private boolean payable;
    private String prescription1;
    private String prescription2;
    private String prescription3;
    private int readAmount;
    private String sex;
    private boolean status;
    private long uploadTime;
    private int userId;
    private String userImage;
    private String userName;
    private boolean verified;

    /**
     * Leaves every field at its Java default (null for strings, 0 for numbers, false for flags),
     * for code that fills an entry through setters rather than from a Parcel.
     */
    public DetailBean() {
    }

    /**
     * Reads carry no field names or tags, so position alone ties a value to its field: the nth
     * read here must match the nth write in writeToParcel in both order and type. Swapping two
     * string reads silently exchanges their values, while reading an int where a string was
     * written shifts every later read out of line.
     */
    protected DetailBean(Parcel in) {
      age = in.readInt();
      appraiseAmount = in.readInt();
      collectAmount = in.readInt();
      cost1 = in.readString();
      cost2 = in.readString();
      cost3 = in.readString();
      descp = in.readString();
      desimag1 = in.readString();
      desimag2 = in.readString();
      desimag3 = in.readString();
      desimag4 = in.readString();
      desimag5 = in.readString();
      desimag6 = in.readString();
      diagnose1 = in.readString();
      diagnose2 = in.readString();
      diagnose3 = in.readString();
      diseaseCategoryId = in.readString();
      doctor = in.readString();
      hospital = in.readString();
      id = in.readInt();
      medicine1 = in.readString();
      medicine2 = in.readString();
      medicine3 = in.readString();
      name = in.readString();
      pay = in.readInt();
      // Flags travel as a single byte, and any non-zero byte reads back as true; a payable written
      // as 1 returns true, and one written as 0 returns false.
      payable = in.readByte() != 0;
      prescription1 = in.readString();
      prescription2 = in.readString();
      prescription3 = in.readString();
      readAmount = in.readInt();
      sex = in.readString();
      status = in.readByte() != 0;
      // uploadTime is the only long, so it needs readLong here to match writeLong on the other
      // side. A readInt would consume only part of it, and userId and every field after it would
      // then be read from the wrong bytes.
      uploadTime = in.readLong();
      userId = in.readInt();
      userImage = in.readString();
      userName = in.readString();
      verified = in.readByte() != 0;
    }

    /**
     * Android requires a public static CREATOR field on every Parcelable; the platform calls
     * createFromParcel whenever it rebuilds an entry, and that method just delegates to the Parcel
     * constructor.
     */
    public static final Creator<DetailBean> CREATOR = new Creator<DetailBean>() {
      @Override
      public DetailBean createFromParcel(Parcel in) {
        return new DetailBean(in);
      }

      @Override
      public DetailBean[] newArray(int size) {
        return new DetailBean[size];
      }
    };

    /**
     * Returns 0 because no field holds a file descriptor, which is the only special content this
     * bitmask reports.
     */
    @Override
    public int describeContents() {
      return 0;
    }

    public int getAge() {
      return age;
    }

    public int getAppraiseAmount() {
      return appraiseAmount;
    }

    public int getCollectAmount() {
      return collectAmount;
    }

    public String getCost1() {
      return cost1;
    }

    public String getCost2() {
      return cost2;
    }

    public String getCost3() {
      return cost3;
    }

    public String getDescp() {
      return descp;
    }

    public String getDesimag1() {
      return desimag1;
    }

    public String getDesimag2() {
      return desimag2;
    }

    public String getDesimag3() {
      return desimag3;
    }

    public String getDesimag4() {
      return desimag4;
    }

    public String getDesimag5() {
      return desimag5;
    }

    public String getDesimag6() {
      return desimag6;
    }

    public String getDiagnose1() {
      return diagnose1;
    }

    public String getDiagnose2() {
      return diagnose2;
    }

    public String getDiagnose3() {
      return diagnose3;
    }

    public String getDiseaseCategoryId() {
      return diseaseCategoryId;
    }

    public String getDoctor() {
      return doctor;
    }

    public String getHospital() {
      return hospital;
    }

    public int getId() {
      return id;
    }

    public String getMedicine1() {
      return medicine1;
    }

    public String getMedicine2() {
      return medicine2;
    }

    public String getMedicine3() {
      return medicine3;
    }

    public String getName() {
      return name;
    }

    public int getPay() {
      return pay;
    }

    public String getPrescription1() {
      return prescription1;
    }

    public String getPrescription2() {
      return prescription2;
    }

    public String getPrescription3() {
      return prescription3;
    }

    public int getReadAmount() {
      return readAmount;
    }

    public String getSex() {
      return sex;
    }

    public long getUploadTime() {
      return uploadTime;
    }

    public int getUserId() {
      return userId;
    }

    public String getUserImage() {
      return userImage;
    }

    public String getUserName() {
      return userName;
    }

    public boolean isPayable() {
      return payable;
    }

    public boolean isStatus() {
      return status;
    }

    public boolean isVerified() {
      return verified;
    }

    public void setAge(int age) {
      this.age = age;
    }

    public void setAppraiseAmount(int appraiseAmount) {
      this.appraiseAmount = appraiseAmount;
    }

    public void setCollectAmount(int collectAmount) {
      this.collectAmount = collectAmount;
    }

    public void setCost1(String cost1) {
      this.cost1 = cost1;
    }

    public void setCost2(String cost2) {
      this.cost2 = cost2;
    }

    public void setCost3(String cost3) {
      this.cost3 = cost3;
    }

    public void setDescp(String descp) {
      this.descp = descp;
    }

    public void setDesimag1(String desimag1) {
      this.desimag1 = desimag1;
    }

    public void setDesimag2(String desimag2) {
      this.desimag2 = desimag2;
    }

    public void setDesimag3(String desimag3) {
      this.desimag3 = desimag3;
    }

    public void setDesimag4(String desimag4) {
      this.desimag4 = desimag4;
    }

    public void setDesimag5(String desimag5) {
      this.desimag5 = desimag5;
    }

    public void setDesimag6(String desimag6) {
      this.desimag6 = desimag6;
    }

    public void setDiagnose1(String diagnose1) {
      this.diagnose1 = diagnose1;
    }

    public void setDiagnose2(String diagnose2) {
      this.diagnose2 = diagnose2;
    }

    public void setDiagnose3(String diagnose3) {
      this.diagnose3 = diagnose3;
    }

    public void setDiseaseCategoryId(String diseaseCategoryId) {
      this.diseaseCategoryId = diseaseCategoryId;
    }

    public void setDoctor(String doctor) {
      this.doctor = doctor;
    }

    public void setHospital(String hospital) {
      this.hospital = hospital;
    }

    public void setId(int id) {
      this.id = id;
    }

    public void setMedicine1(String medicine1) {
      this.medicine1 = medicine1;
    }

    public void setMedicine2(String medicine2) {
      this.medicine2 = medicine2;
    }

    public void setMedicine3(String medicine3) {
      this.medicine3 = medicine3;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setPay(int pay) {
      this.pay = pay;
    }

    public void setPayable(boolean payable) {
      this.payable = payable;
    }

    public void setPrescription1(String prescription1) {
      this.prescription1 = prescription1;
    }

    public void setPrescription2(String prescription2) {
      this.prescription2 = prescription2;
    }

    public void setPrescription3(String prescription3) {
      this.prescription3 = prescription3;
    }

    public void setReadAmount(int readAmount) {
      this.readAmount = readAmount;
    }

    public void setSex(String sex) {
      this.sex = sex;
    }

    public void setStatus(boolean status) {
      this.status = status;
    }

    public void setUploadTime(long uploadTime) {
      this.uploadTime = uploadTime;
    }

    public void setUserId(int userId) {
      this.userId = userId;
    }

    public void setUserImage(String userImage) {
      this.userImage = userImage;
    }

    public void setUserName(String userName) {
      this.userName = userName;
    }

    public void setVerified(boolean verified) {
      this.verified = verified;
    }

    /**
     * Ignores the flags argument and writes every field unconditionally. This sequence is the
     * contract the Parcel constructor depends on, so any field added, removed or reordered here
     * must change there at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(age);
      dest.writeInt(appraiseAmount);
      dest.writeInt(collectAmount);
      // writeString accepts null, and the matching readString gives null back, so unset strings
      // survive the round trip as null rather than as empty text.
      dest.writeString(cost1);
      dest.writeString(cost2);
      dest.writeString(cost3);
      dest.writeString(descp);
      dest.writeString(desimag1);
      dest.writeString(desimag2);
      dest.writeString(desimag3);
      dest.writeString(desimag4);
      dest.writeString(desimag5);
      dest.writeString(desimag6);
      dest.writeString(diagnose1);
      dest.writeString(diagnose2);
      dest.writeString(diagnose3);
      dest.writeString(diseaseCategoryId);
      dest.writeString(doctor);
      dest.writeString(hospital);
      dest.writeInt(id);
      dest.writeString(medicine1);
      dest.writeString(medicine2);
      dest.writeString(medicine3);
      dest.writeString(name);
      dest.writeInt(pay);
      // Booleans are encoded as byte 1 for true and 0 for false, because the constructor decodes
      // them with readByte() != 0.
      dest.writeByte((byte) (payable ? 1 : 0));
      dest.writeString(prescription1);
      dest.writeString(prescription2);
      dest.writeString(prescription3);
      dest.writeInt(readAmount);
      dest.writeString(sex);
      dest.writeByte((byte) (status ? 1 : 0));
      dest.writeLong(uploadTime);
      dest.writeInt(userId);
      dest.writeString(userImage);
      dest.writeString(userName);
      dest.writeByte((byte) (verified ? 1 : 0));
    }
  }
}
