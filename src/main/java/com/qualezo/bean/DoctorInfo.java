/*
 * Holds a result string and a list of doctor entries, each a flat set of fields with plain getters
 * and setters and no logic of its own. Each entry carries ids, display strings, two status flags,
 * and a location given both as an int distance and as double coordinates.
 */
package com.qualezo.bean;

import java.util.List;

public class DoctorInfo {
  /**
   * The list is returned by reference and is null until setDetail runs.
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

  public static class DetailBean {

    /**
     * doctorId and hospitalId are plain ints; an entry built without setting them reports 0, which
     * callers cannot tell apart from a real id of 0.
     */
    private int doctorId;
    private String doctorName;
    private String doctorImage;
    private String doctorType;
    private String skill;
    private String department;
    private int hospitalId;
    private String hospitalName;
    private String doctorProfession;
    /**
     * friendStatus and signStatus default to false when never set, so a missing value reads the
     * same as a false one.
     */
    private boolean friendStatus;
    private boolean signStatus;
    private String hxAccount;
    /**
     * distance is an int and is never computed from latitude and longitude here; the three are
     * stored independently and can disagree.
     */
    private int distance;
    /**
     * Unlike the string coordinates of the hospital detail type, these are doubles, so they
     * default to 0.0 rather than null when unset.
     */
    private double latitude;
    private double longitude;

    public String getDepartment() {
      return department;
    }

    public int getDistance() {
      return distance;
    }

    public int getDoctorId() {
      return doctorId;
    }

    public String getDoctorImage() {
      return doctorImage;
    }

    public String getDoctorName() {
      return doctorName;
    }

    public String getDoctorProfession() {
      return doctorProfession;
    }

    public String getDoctorType() {
      return doctorType;
    }

    public int getHospitalId() {
      return hospitalId;
    }

    public String getHospitalName() {
      return hospitalName;
    }

    public String getHxAccount() {
      return hxAccount;
    }

    public double getLatitude() {
      return latitude;
    }

    public double getLongitude() {
      return longitude;
    }

    public String getSkill() {
      return skill;
    }

    public boolean isFriendStatus() {
      return friendStatus;
    }

    public boolean isSignStatus() {
      return signStatus;
    }

    public void setDepartment(String department) {
      this.department = department;
    }

    public void setDistance(int distance) {
      this.distance = distance;
    }

    public void setDoctorId(int doctorId) {
      this.doctorId = doctorId;
    }

    public void setDoctorImage(String doctorImage) {
      this.doctorImage = doctorImage;
    }

    public void setDoctorName(String doctorName) {
      this.doctorName = doctorName;
    }

    public void setDoctorProfession(String doctorProfession) {
      this.doctorProfession = doctorProfession;
    }

    public void setDoctorType(String doctorType) {
      this.doctorType = doctorType;
    }

    public void setFriendStatus(boolean friendStatus) {
      this.friendStatus = friendStatus;
    }

    public void setHospitalId(int hospitalId) {
      this.hospitalId = hospitalId;
    }

    public void setHospitalName(String hospitalName) {
      this.hospitalName = hospitalName;
    }

    public void setHxAccount(String hxAccount) {
      this.hxAccount = hxAccount;
    }

    public void setLatitude(double latitude) {
      this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
      this.longitude = longitude;
    }

    public void setSignStatus(boolean signStatus) {
      this.signStatus = signStatus;
    }

    public void setSkill(String skill) {
      this.skill = skill;
    }
  }
}
