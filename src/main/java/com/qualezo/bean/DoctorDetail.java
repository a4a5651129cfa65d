/*
 * Holds a result string with a single doctor profile rather than a list, and that profile can hold
 * a nested hospital description. Every member is a field with a plain getter and setter; nothing
 * is computed, checked or kept in sync, so each pair of related fields has to be treated as
 * independent values. Unlike the case entries in DoctorCaseFile, none of these types implements
 * Parcelable.
 */
package com.qualezo.bean;

import java.util.List;

public class DoctorDetail {

  /**
   * A single object rather than a list: it is null until setDetail is called, so readers of
   * getDetail must check it before use.
   */
  private DetailBean detail;
  private String result;

  public DetailBean getDetail() {
    return detail;
  }

  public String getResult() {
    return result;
  }

  public void setDetail(DetailBean detail) {
    this.detail = detail;
  }

  public void setResult(String result) {
    this.result = result;
  }

  /**
   * Holds identity, credential, account and profile data for one doctor as flat fields, which keep
   * Java defaults (null for strings and lists, 0 for numbers) until set.
   */
  public static class DetailBean {

    private int id;
    /**
     * checkStatus, onlineStatus and doctorType are free-form strings; nothing here limits them to
     * a fixed set of values.
     */
    private String checkStatus;
    private String inviteCode;
    private String realname;
    private String nickname;
    /**
     * createTime is a long while most other numbers here are ints, so copying it into an int would
     * truncate large values.
     */
    private long createTime;
    private String telephone;
    private String password;
    /**
     * inviteCode and invitedCode are separate fields whose names differ by one letter; their
     * getters and setters never touch each other.
     */
    private String invitedCode;
    private String idNumber;
    private String profession;
    /**
     * The nested hospitalDetail and the plain hospital string are set separately, and changing one
     * never updates the other, so code that shows a hospital must decide which one to read.
     */
    private HospitalDetailBean hospitalDetail;
    /**
     * idFile and licenseFile are single strings kept beside the idFiles and licenseFiles lists;
     * nothing links a single value to its list, so the two can disagree.
     */
    private String idFile;
    private String licenseFile;
    private String introduction;
    private String education;
    private String skill;
    /**
     * coin, gold, applauseRate, tranAmount and signAmount are ints with no range check, so any
     * value, including a negative one, is stored as given.
     */
    private int coin;
    private int applauseRate;
    private String department;
    private String hospital;
    private int gold;
    private String sex;
    private String equipmentId;
    private String headImage;
    private int tranAmount;
    private int signAmount;
    private String onlineStatus;
    private String account;
    private String doctorType;
    private String hxAccount;
    private String hxPassword;
    /**
     * Both lists are stored and returned by reference, so a caller that edits the list from
     * getIdFiles or getLicenseFiles changes this profile too; either list can be null.
     */
    private List<String> idFiles;
    private List<String> licenseFiles;

    public String getAccount() {
      return account;
    }

    public int getApplauseRate() {
      return applauseRate;
    }

    public String getCheckStatus() {
      return checkStatus;
    }

    public int getCoin() {
      return coin;
    }

    public long getCreateTime() {
      return createTime;
    }

    public String getDepartment() {
      return department;
    }

    public String getDoctorType() {
      return doctorType;
    }

    public String getEducation() {
      return education;
    }

    public String getEquipmentId() {
      return equipmentId;
    }

    public int getGold() {
      return gold;
    }

    public String getHeadImage() {
      return headImage;
    }

    public String getHospital() {
      return hospital;
    }

    /**
     * Returns null when no hospital detail was set, so a chained call such as
     * getHospitalDetail().getName() needs a null check first.
     */
    public HospitalDetailBean getHospitalDetail() {
      return hospitalDetail;
    }

    public String getHxAccount() {
      return hxAccount;
    }

    public String getHxPassword() {
      return hxPassword;
    }

    public int getId() {
      return id;
    }

    public String getIdFile() {
      return idFile;
    }

    public List<String> getIdFiles() {
      return idFiles;
    }

    public String getIdNumber() {
      return idNumber;
    }

    public String getIntroduction() {
      return introduction;
    }

    public String getInviteCode() {
      return inviteCode;
    }

    public String getInvitedCode() {
      return invitedCode;
    }

    public String getLicenseFile() {
      return licenseFile;
    }

    public List<String> getLicenseFiles() {
      return licenseFiles;
    }

    public String getNickname() {
      return nickname;
    }

    public String getOnlineStatus() {
      return onlineStatus;
    }

    public String getPassword() {
      return password;
    }

    public String getProfession() {
      return profession;
    }

    public String getRealname() {
      return realname;
    }

    public String getSex() {
      return sex;
    }

    public int getSignAmount() {
      return signAmount;
    }

    public String getSkill() {
      return skill;
    }

    public String getTelephone() {
      return telephone;
    }

    public int getTranAmount() {
      return tranAmount;
    }

    public void setAccount(String account) {
      this.account = account;
    }

    public void setApplauseRate(int applauseRate) {
      this.applauseRate = applauseRate;
    }

    public void setCheckStatus(String checkStatus) {
      this.checkStatus = checkStatus;
    }

    public void setCoin(int coin) {
      this.coin = coin;
    }

    public void setCreateTime(long createTime) {
      this.createTime = createTime;
    }

    public void setDepartment(String department) {
      this.department = department;
    }

    public void setDoctorType(String doctorType) {
      this.doctorType = doctorType;
    }

    public void setEducation(String education) {
      this.education = education;
    }

    public void setEquipmentId(String equipmentId) {
      this.equipmentId = equipmentId;
    }

    public void setGold(int gold) {
      this.gold = gold;
    }

    public void setHeadImage(String headImage) {
      this.headImage = headImage;
    }

    public void setHospital(String hospital) {
      this.hospital = hospital;
    }

    public void setHospitalDetail(HospitalDetailBean hospitalDetail) {
      this.hospitalDetail = hospitalDetail;
    }

    public void setHxAccount(String hxAccount) {
      this.hxAccount = hxAccount;
    }

    public void setHxPassword(String hxPassword) {
      this.hxPassword = hxPassword;
    }

    public void setId(int id) {
      this.id = id;
    }

    public void setIdFile(String idFile) {
      this.idFile = idFile;
    }

    public void setIdFiles(List<String> idFiles) {
      this.idFiles = idFiles;
    }

    public void setIdNumber(String idNumber) {
      this.idNumber = idNumber;
    }

    public void setIntroduction(String introduction) {
      this.introduction = introduction;
    }

    public void setInviteCode(String inviteCode) {
      this.inviteCode = inviteCode;
    }

    public void setInvitedCode(String invitedCode) {
      this.invitedCode = invitedCode;
    }

    public void setLicenseFile(String licenseFile) {
      this.licenseFile = licenseFile;
    }

    public void setLicenseFiles(List<String> licenseFiles) {
      this.licenseFiles = licenseFiles;
    }

    public void setNickname(String nickname) {
      this.nickname = nickname;
    }

    public void setOnlineStatus(String onlineStatus) {
      this.onlineStatus = onlineStatus;
    }

    public void setPassword(String password) {
      this.password = password;
    }

    public void setProfession(String profession) {
      this.profession = profession;
    }

    public void setRealname(String realname) {
      this.realname = realname;
    }

    public void setSex(String sex) {
      this.sex = sex;
    }

    public void setSignAmount(int signAmount) {
      this.signAmount = signAmount;
    }

    public void setSkill(String skill) {
      this.skill = skill;
    }

    public void setTelephone(String telephone) {
      this.telephone = telephone;
    }

    public void setTranAmount(int tranAmount) {
      this.tranAmount = tranAmount;
    }

    /**
     * Describes one hospital with an int id and otherwise string fields; subHospital and
     * supHospital are plain strings, not nested HospitalDetailBean objects.
     */
    public static class HospitalDetailBean {

      private int id;
      private String name;
      private String subHospital;
      private String type;
      private String supHospital;
      private String address;
      /**
       * rank and type are strings, and no fixed set of allowed values is enforced here.
       */
      private String rank;
      private String introc;
      /**
       * latitude and longitude are strings here, unlike the double coordinates in DoctorInfo
       * entries, so numeric use needs parsing. For example, Double.parseDouble("31.2") gives 31.2,
       * while a blank or malformed value throws NumberFormatException.
       */
      private String latitude;
      private String longitude;

      public String getAddress() {
        return address;
      }

      public int getId() {
        return id;
      }

      public String getIntroc() {
        return introc;
      }

      public String getLatitude() {
        return latitude;
      }

      public String getLongitude() {
        return longitude;
      }

      public String getName() {
        return name;
      }

      public String getRank() {
        return rank;
      }

      public String getSubHospital() {
        return subHospital;
      }

      public String getSupHospital() {
        return supHospital;
      }

      public String getType() {
        return type;
      }

      public void setAddress(String address) {
        this.address = address;
      }

      public void setId(int id) {
        this.id = id;
      }

      public void setIntroc(String introc) {
        this.introc = introc;
      }

      public void setLatitude(String latitude) {
        this.latitude = latitude;
      }

      public void setLongitude(String longitude) {
        this.longitude = longitude;
      }

      public void setName(String name) {
        this.name = name;
      }

      public void setRank(String rank) {
        this.rank = rank;
      }

      public void setSubHospital(String subHospital) {
        this.subHospital = subHospital;
      }

      public void setSupHospital(String supHospital) {
        this.supHospital = supHospital;
      }

      public void setType(String type) {
        this.type = type;
      }
    }
  }
}
