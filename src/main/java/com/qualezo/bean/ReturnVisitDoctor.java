/*
 * Holds a return-visit doctor response and makes the whole wrapper Parcelable. writeToParcel
 * writes the result string and then the detail list, and the Parcel constructor, reached through
 * CREATOR, reads them back in that order. The list elements are DetailBean objects, which are
 * Serializable rather than Parcelable, so Parcel's generic list writing stores each one through
 * Java serialization.
 */
package com.qualezo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ReturnVisitDoctor implements Parcelable{

    private String result;
    private List<DetailBean> detail;

    /**
     * Needed for building instances through setters, because declaring the Parcel constructor
     * removes the implicit no-argument one.
     */
    public ReturnVisitDoctor(){

    }

    protected ReturnVisitDoctor(Parcel in) {
        result = in.readString();
        // readList only adds to the list it is given, so detail is never null after unparceling
        // and an empty parcel list gives an empty ArrayList.
        detail = new ArrayList<>();
        // DetailBean's class loader is passed so the class of each element can be resolved while
        // it is read.
        in.readList(detail,DetailBean.class.getClassLoader());
    }

    public static final Creator<ReturnVisitDoctor> CREATOR = new Creator<ReturnVisitDoctor>() {
        @Override
        public ReturnVisitDoctor createFromParcel(Parcel in) {
            return new ReturnVisitDoctor(in);
        }

        @Override
        public ReturnVisitDoctor[] newArray(int size) {
            return new ReturnVisitDoctor[size];
        }
    };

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

    @Override
    public int describeContents() {
        // Zero, because the content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the constructor: result first, then the list.
        dest.writeString(result);
        dest.writeList(detail);
    }

    /**
     * Serializable so that writeList can store each entry. All eight fields are Strings or ints,
     * so each one serializes with no extra code.
     */
    public static class DetailBean implements java.io.Serializable{

        private String realname;
        private String department;
        private int doctorId;
        private int remainDays;
        private String hxAccount;
        private String headImage;
        private String hospital;
        private String profession;

        public String getDepartment() {
            return department;
        }

        public int getDoctorId() {
            return doctorId;
        }

        public String getHeadImage() {
            return headImage;
        }

        public String getHospital() {
            return hospital;
        }

        public String getHxAccount() {
            return hxAccount;
        }

        public String getProfession() {
            return profession;
        }

        public String getRealname() {
            return realname;
        }

        public int getRemainDays() {
            return remainDays;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public void setDoctorId(int doctorId) {
            this.doctorId = doctorId;
        }

        public void setHeadImage(String headImage) {
            this.headImage = headImage;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
        }

        public void setHxAccount(String hxAccount) {
            this.hxAccount = hxAccount;
        }

        public void setProfession(String profession) {
            this.profession = profession;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public void setRemainDays(int remainDays) {
            this.remainDays = remainDays;
        }
    }
}
