/*
 * Carries a list of personal case records and lets each record be flattened into an Android Parcel
 * and rebuilt from one. PersonCaseFile itself is a plain holder of a result string and a list of
 * DetailBean; only DetailBean is Parcelable. writeToParcel flattens a record and the protected
 * Parcel constructor, reached through CREATOR, rebuilds it. The two must therefore visit the same
 * fields in the same order with the same types. The no-argument constructor leaves every field at
 * its default, for code that fills a record through its setters.
 */
package com.qualezo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PersonCaseFile {

    private String result;
    private List<DetailBean> detail;

    /**
     * Returns the stored list itself, not a copy.
     */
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
     * Stores each case as flat numbered fields instead of lists: prescription, diagnose, medicine
     * and cost each run 1 to 3, and desimag runs 1 to 6. Each numbered value therefore has its own
     * getter, its own setter and its own slot in the parcel.
     */
    public static class DetailBean implements Parcelable {

        private int appraiseAmount;
        private long uploadTime;
        private String name;
        private String doctor;
        private String descp;
        private String prescription2;
        private String prescription1;
        private String sex;
        private String diagnose2;
        private String diseaseCategoryId;
        private int userId;
        private String medicine2;
        private String prescription3;
        private String medicine3;
        private String medicine1;
        /**
         * The costs are Strings, so any arithmetic on them requires the caller to parse them
         * first.
         */
        private String cost1;
        private String cost2;
        private boolean status;
        private int readAmount;
        private int age;
        private int collectAmount;
        private String hospital;
        private String desimag1;
        private String desimag2;
        private String desimag3;
        private String desimag4;
        private String desimag5;
        private String desimag6;
        private int id;
        private String userName;
        private String diagnose1;
        private String userImage;
        private String cost3;
        private int pay;
        private boolean payable;
        private boolean verified;
        private String diagnose3;

        /**
         * Leaves strings null, numbers zero and flags false. It has to be declared explicitly
         * because the Parcel constructor below removes the implicit default constructor.
         */
        public DetailBean(){

        }

        // Read order must match writeToParcel
        protected DetailBean(Parcel in) {
            // Each read consumes the next value that was written, so the Parcel must be positioned
            // at the start of this record. A type mismatch at any step shifts the read position
            // and misassigns every field after it.
            id = in.readInt();
            userId = in.readInt();
            // Booleans travel as one byte. Any nonzero byte reads back as true, and writeToParcel
            // only ever writes 1 or 0.
            payable = in.readByte() != 0;
            pay = in.readInt();
            readAmount = in.readInt();
            collectAmount = in.readInt();
            appraiseAmount = in.readInt();
            // uploadTime needs readLong to match the writeLong on the write side. Reading it with
            // readInt would take only part of the value and misalign everything that follows.
            uploadTime = in.readLong();
            // readString gives back null where null was written, so missing text survives the
            // round trip as null rather than becoming an empty string.
            name = in.readString();
            hospital = in.readString();
            doctor = in.readString();
            sex = in.readString();
            // age is an int sitting between strings. Its position here must stay aligned with the
            // writeInt in writeToParcel.
            age = in.readInt();
            prescription1 = in.readString();
            diagnose1 = in.readString();
            medicine1 = in.readString();
            cost1 = in.readString();
            // The numbered groups are not read in numeric order. prescription1, diagnose1,
            // medicine1 and cost1 come together, then the 2 and 3 values of each kind, and this
            // order matches the write side exactly.
            prescription2 = in.readString();
            prescription3 = in.readString();
            diagnose2 = in.readString();
            diagnose3 = in.readString();
            medicine2 = in.readString();
            medicine3 = in.readString();
            cost2 = in.readString();
            cost3 = in.readString();
            diseaseCategoryId = in.readString();
            // verified and status are two separate bytes read in this order. Swapping them on only
            // one side would exchange their values without raising any error.
            verified = in.readByte() != 0;
            status = in.readByte() != 0;
            descp = in.readString();
            desimag1 = in.readString();
            desimag2 = in.readString();
            desimag3 = in.readString();
            desimag4 = in.readString();
            desimag5 = in.readString();
            desimag6 = in.readString();
            userImage = in.readString();
            userName = in.readString();
        }

        /**
         * Android looks up this public static field by the name CREATOR to rebuild records,
         * including records stored in lists or arrays. Renaming or removing it breaks unparceling.
         */
        public static final Creator<DetailBean> CREATOR = new Creator<DetailBean>() {
            @Override
            public DetailBean createFromParcel(Parcel in) {
                // Hands the Parcel to the protected constructor, which reads every field in order.
                return new DetailBean(in);
            }

            @Override
            public DetailBean[] newArray(int size) {
                // Every entry starts as null; the caller fills the slots.
                return new DetailBean[size];
            }
        };

        public int getAppraiseAmount() {
            return appraiseAmount;
        }

        public long getUploadTime() {
            return uploadTime;
        }

        public String getName() {
            return name;
        }

        public String getDoctor() {
            return doctor;
        }

        public String getDescp() {
            return descp;
        }

        public String getPrescription2() {
            return prescription2;
        }

        public String getPrescription1() {
            return prescription1;
        }

        public String getSex() {
            return sex;
        }

        public String getDiagnose2() {
            return diagnose2;
        }

        public String getDiseaseCategoryId() {
            return diseaseCategoryId;
        }

        public int getUserId() {
            return userId;
        }

        public String getMedicine2() {
            return medicine2;
        }

        public String getPrescription3() {
            return prescription3;
        }

        public String getMedicine3() {
            return medicine3;
        }

        public String getMedicine1() {
            return medicine1;
        }

        public String getCost1() {
            return cost1;
        }

        public String getCost2() {
            return cost2;
        }

        public boolean isStatus() {
            return status;
        }

        public int getReadAmount() {
            return readAmount;
        }

        public int getAge() {
            return age;
        }

        public int getCollectAmount() {
            return collectAmount;
        }

        public String getHospital() {
            return hospital;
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

        public int getId() {
            return id;
        }

        public String getUserName() {
            return userName;
        }

        public String getDiagnose1() {
            return diagnose1;
        }

        public String getUserImage() {
            return userImage;
        }

        public String getCost3() {
            return cost3;
        }

        public int getPay() {
            return pay;
        }

        public boolean isPayable() {
            return payable;
        }

        public boolean isVerified() {
            return verified;
        }

        public String getDiagnose3() {
            return diagnose3;
        }

        public void setAppraiseAmount(int appraiseAmount) {
            this.appraiseAmount = appraiseAmount;
        }

        public void setUploadTime(long uploadTime) {
            this.uploadTime = uploadTime;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDoctor(String doctor) {
            this.doctor = doctor;
        }

        public void setDescp(String descp) {
            this.descp = descp;
        }

        public void setPrescription2(String prescription2) {
            this.prescription2 = prescription2;
        }

        public void setPrescription1(String prescription1) {
            this.prescription1 = prescription1;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setDiagnose2(String diagnose2) {
            this.diagnose2 = diagnose2;
        }

        public void setDiseaseCategoryId(String diseaseCategoryId) {
            this.diseaseCategoryId = diseaseCategoryId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setMedicine2(String medicine2) {
            this.medicine2 = medicine2;
        }

        public void setPrescription3(String prescription3) {
            this.prescription3 = prescription3;
        }

        public void setMedicine3(String medicine3) {
            this.medicine3 = medicine3;
        }

        public void setMedicine1(String medicine1) {
            this.medicine1 = medicine1;
        }

        public void setCost1(String cost1) {
            this.cost1 = cost1;
        }

        public void setCost2(String cost2) {
            this.cost2 = cost2;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public void setReadAmount(int readAmount) {
            this.readAmount = readAmount;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setCollectAmount(int collectAmount) {
            this.collectAmount = collectAmount;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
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

        public void setId(int id) {
            this.id = id;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setDiagnose1(String diagnose1) {
            this.diagnose1 = diagnose1;
        }

        public void setUserImage(String userImage) {
            this.userImage = userImage;
        }

        public void setCost3(String cost3) {
            this.cost3 = cost3;
        }

        public void setPay(int pay) {
            this.pay = pay;
        }

        public void setPayable(boolean payable) {
            this.payable = payable;
        }

        public void setVerified(boolean verified) {
            this.verified = verified;
        }

        public void setDiagnose3(String diagnose3) {
            this.diagnose3 = diagnose3;
        }

        /**
         * Writes all 37 fields. A field added to the class must also be written here and read back
         * in the same slot in the Parcel constructor, or its value is lost on each round trip. The
         * flags argument is not consulted, so the output is the same whatever flags are passed.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeInt(userId);
            // Encodes payable as 1 or 0 in a single byte, which the constructor turns back into a
            // boolean with != 0.
            dest.writeByte((byte) (payable ? 1 : 0));
            dest.writeInt(pay);
            dest.writeInt(readAmount);
            dest.writeInt(collectAmount);
            dest.writeInt(appraiseAmount);
            // Uses writeLong to keep the full 64-bit value, matching the readLong on the read
            // side.
            dest.writeLong(uploadTime);
            dest.writeString(name);
            dest.writeString(hospital);
            dest.writeString(doctor);
            dest.writeString(sex);
            dest.writeInt(age);
            dest.writeString(prescription1);
            dest.writeString(diagnose1);
            dest.writeString(medicine1);
            dest.writeString(cost1);
            dest.writeString(prescription2);
            dest.writeString(prescription3);
            dest.writeString(diagnose2);
            dest.writeString(diagnose3);
            dest.writeString(medicine2);
            dest.writeString(medicine3);
            dest.writeString(cost2);
            dest.writeString(cost3);
            dest.writeString(diseaseCategoryId);
            dest.writeByte((byte) (verified ? 1 : 0));
            dest.writeByte((byte) (status ? 1 : 0));
            dest.writeString(descp);
            dest.writeString(desimag1);
            dest.writeString(desimag2);
            dest.writeString(desimag3);
            dest.writeString(desimag4);
            dest.writeString(desimag5);
            dest.writeString(desimag6);
            dest.writeString(userImage);
            // userName is the last value in the parcel. Appending any new field after it on both
            // sides keeps the earlier slots where they are.
            dest.writeString(userName);
        }

        /**
         * Zero marks the flattened record as holding no file descriptors, which holds because
         * every field is a primitive or a String.
         */
        @Override
        public int describeContents() {
            return 0;
        }
    }
}
