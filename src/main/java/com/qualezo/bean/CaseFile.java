/*
 * Holds a list of case records plus a result string. The nested beans hold return visits, process
 * descriptions and attached files for each record. DetailBean and its nested types implement
 * Android Parcelable, so a record can be flattened into a Parcel and rebuilt by its CREATOR. Each
 * writeToParcel has a matching Parcel constructor that must read the same fields in the same
 * order, so each pair has to change together. Rebuilding a DetailBean walks down every level: it
 * rebuilds three typed lists, and each ProcessDescpListBean rebuilds its own file list. CaseFile
 * itself is not Parcelable and only carries the list and the string through plain accessors.
 */
package com.qualezo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 病历
 */

public class CaseFile {

    /**
     * No constructor sets this, so it stays null until setDetail is called.
     */
    private List<DetailBean> detail;
    /**
     * Plain text carried next to the records; nothing in this class reads or checks its content.
     */
    private String result;

    /**
     * Returns the held list itself rather than a copy, so a caller that changes it changes this
     * object too.
     */
    public List<DetailBean> getDetail() {
        return detail;
    }

    /**
     * Keeps the caller's list by reference; later changes made through that reference show up
     * here.
     */
    public void setDetail(List<DetailBean> detail) {
        this.detail = detail;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * One case record whose fields map to getters and setters; it can be passed through a Parcel,
     * and its three nested lists go with it.
     */
    public static class DetailBean implements Parcelable {

        private long id;
        private long userId;
        private boolean payable;
        private long readAmount;
        private long collectAmount;
        private long appraiseAmount;
        private long uploadTime;
        private String type;
        private long likeAmount;
        private boolean verified;
        private String finalCureStatus;
        private String cureStatus;
        private String name;
        private String hospital;
        private String doctor;
        private String department;
        private String treatmentTime;
        private String descpTime;
        private String recordDescp;
        private String processMultfile;
        private String diseaseCategoryId;
        private boolean verifyStatus;
        private String sex;
        private int age;
        private String treatmentProcess;
        private String tag;
        private long updateTimes;
        private String spare;
        /**
         * Kept only in memory: writeToParcel and the Parcel constructor both skip it, so a copy
         * rebuilt through CREATOR always reads false here.
         */
        private boolean isBuy;
        /**
         * Written to the Parcel straight after payable, not in declaration order; the stream order
         * comes from writeToParcel, not from this field list.
         */
        private int pay;
        private String userName;
        private String userImage;
        /**
         * The six lists below stay null after the no-arg and summary constructors, so code reading
         * them must allow for null.
         */
        private List<String> recordDescp_list;
        private List<String> treatmentProcess_list;
        private List<ReturnVisitListBean> returnVisit_list;
        private List<String> searchCondition;
        private List<ProcessDescpListBean> processDescp_list;
        private List<ProcessMultfileListBean> processMultfile_list;

        /**
         * Reads fields in exactly the sequence writeToParcel writes them. A Parcel stores no field
         * names, so a field added, removed or moved on one side only shifts every later read and
         * fills the wrong fields without any error.
         */
        protected DetailBean(Parcel in) {
            id = in.readLong();
            userId = in.readLong();
            // Booleans come back from one byte each, where any non-zero value means true.
            payable = in.readByte() != 0;
            pay = in.readInt();
            readAmount = in.readLong();
            collectAmount = in.readLong();
            appraiseAmount = in.readLong();
            uploadTime = in.readLong();
            type = in.readString();
            likeAmount = in.readLong();
            finalCureStatus = in.readString();
            cureStatus = in.readString();
            name = in.readString();
            hospital = in.readString();
            doctor = in.readString();
            department = in.readString();
            treatmentTime = in.readString();
            processMultfile = in.readString();
            descpTime = in.readString();
            diseaseCategoryId = in.readString();
            verified = in.readByte()!= 0;
            verifyStatus = in.readByte()!= 0;
            sex = in.readString();
            age = in.readInt();
            treatmentProcess = in.readString();
            tag = in.readString();
            updateTimes = in.readLong();
            spare = in.readString();
            recordDescp = in.readString();
            userImage = in.readString();
            userName = in.readString();
            // String lists come after every scalar field, and the three typed lists come last,
            // matching the tail of writeToParcel.
            recordDescp_list = in.createStringArrayList();
            treatmentProcess_list = in.createStringArrayList();
            searchCondition = in.createStringArrayList();
            // createTypedArrayList needs the element CREATOR because writeTypedList stores no
            // class name; each element is rebuilt by that type's own Parcel constructor.
            returnVisit_list = in.createTypedArrayList(ReturnVisitListBean.CREATOR);
            processDescp_list = in.createTypedArrayList(ProcessDescpListBean.CREATOR);
            processMultfile_list = in.createTypedArrayList(ProcessMultfileListBean.CREATOR);
        }

        /**
         * Android needs a public static field named CREATOR to rebuild a DetailBean from a Parcel.
         * newArray only allocates an array of null slots for the framework to fill.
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

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public boolean isPayable() {
            return payable;
        }

        public void setPayable(boolean payable) {
            this.payable = payable;
        }

        public long getReadAmount() {
            return readAmount;
        }

        public void setReadAmount(long readAmount) {
            this.readAmount = readAmount;
        }

        public long getCollectAmount() {
            return collectAmount;
        }

        public void setCollectAmount(long collectAmount) {
            this.collectAmount = collectAmount;
        }

        public long getAppraiseAmount() {
            return appraiseAmount;
        }

        public void setAppraiseAmount(long appraiseAmount) {
            this.appraiseAmount = appraiseAmount;
        }

        public long getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(long uploadTime) {
            this.uploadTime = uploadTime;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public long getLikeAmount() {
            return likeAmount;
        }

        public void setLikeAmount(long likeAmount) {
            this.likeAmount = likeAmount;
        }

        public boolean isVerified() {
            return verified;
        }

        public void setVerified(boolean verified) {
            this.verified = verified;
        }

        public String getFinalCureStatus() {
            return finalCureStatus;
        }

        public void setFinalCureStatus(String finalCureStatus) {
            this.finalCureStatus = finalCureStatus;
        }

        public String getCureStatus() {
            return cureStatus;
        }

        public void setCureStatus(String cureStatus) {
            this.cureStatus = cureStatus;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHospital() {
            return hospital;
        }

        public void setHospital(String hospital) {
            this.hospital = hospital;
        }

        public String getDoctor() {
            return doctor;
        }

        public void setDoctor(String doctor) {
            this.doctor = doctor;
        }

        public String getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public String getTreatmentTime() {
            return treatmentTime;
        }

        public void setTreatmentTime(String treatmentTime) {
            this.treatmentTime = treatmentTime;
        }

        public String getDescpTime() {
            return descpTime;
        }

        public void setDescpTime(String descpTime) {
            this.descpTime = descpTime;
        }

        public String getRecordDescp() {
            return recordDescp;
        }

        public void setRecordDescp(String recordDescp) {
            this.recordDescp = recordDescp;
        }

        public String getProcessMultfile() {
            return processMultfile;
        }

        public void setProcessMultfile(String processMultfile) {
            this.processMultfile = processMultfile;
        }

        public String getDiseaseCategoryId() {
            return diseaseCategoryId;
        }

        public void setDiseaseCategoryId(String diseaseCategoryId) {
            this.diseaseCategoryId = diseaseCategoryId;
        }

        public boolean isVerifyStatus() {
            return verifyStatus;
        }

        public void setVerifyStatus(boolean verifyStatus) {
            this.verifyStatus = verifyStatus;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getTreatmentProcess() {
            return treatmentProcess;
        }

        public void setTreatmentProcess(String treatmentProcess) {
            this.treatmentProcess = treatmentProcess;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public long getUpdateTimes() {
            return updateTimes;
        }

        public void setUpdateTimes(long updateTimes) {
            this.updateTimes = updateTimes;
        }

        public String getSpare() {
            return spare;
        }

        public void setSpare(String spare) {
            this.spare = spare;
        }

        public boolean isBuy() {
            return isBuy;
        }

        public void setBuy(boolean buy) {
            isBuy = buy;
        }

        public int getPay() {
            return pay;
        }

        public void setPay(int pay) {
            this.pay = pay;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserImage() {
            return userImage;
        }

        public void setUserImage(String userImage) {
            this.userImage = userImage;
        }

        /**
         * Returns the held list itself, which can be null when the record came from one of the
         * plain constructors.
         */
        public List<String> getRecordDescp_list() {
            return recordDescp_list;
        }

        public void setRecordDescp_list(List<String> recordDescp_list) {
            this.recordDescp_list = recordDescp_list;
        }

        public List<String> getTreatmentProcess_list() {
            return treatmentProcess_list;
        }

        public void setTreatmentProcess_list(List<String> treatmentProcess_list) {
            this.treatmentProcess_list = treatmentProcess_list;
        }

        public List<ReturnVisitListBean> getReturnVisit_list() {
            return returnVisit_list;
        }

        public void setReturnVisit_list(List<ReturnVisitListBean> returnVisit_list) {
            this.returnVisit_list = returnVisit_list;
        }

        public List<String> getSearchCondition() {
            return searchCondition;
        }

        public void setSearchCondition(List<String> searchCondition) {
            this.searchCondition = searchCondition;
        }

        public List<ProcessDescpListBean> getProcessDescp_list() {
            return processDescp_list;
        }

        public void setProcessDescp_list(List<ProcessDescpListBean> processDescp_list) {
            this.processDescp_list = processDescp_list;
        }

        public List<ProcessMultfileListBean> getProcessMultfile_list() {
            return processMultfile_list;
        }

        public void setProcessMultfile_list(List<ProcessMultfileListBean> processMultfile_list) {
            this.processMultfile_list = processMultfile_list;
        }

        /**
         * Every number starts at 0, every flag at false, and every string and list at null.
         */
        public DetailBean() {
        }

        /**
         * Fills only the summary fields. userId, the counters, the flags, the times, the user
         * fields and all six lists stay at their defaults of 0, false or null.
         */
        public DetailBean(long id, String name, String hospital, String doctor, String sex, int age, String cureStatus
                , String type, String department) {
            this.id = id;
            this.name = name;
            this.hospital = hospital;
            this.doctor = doctor;
            this.sex = sex;
            this.age = age;
            this.cureStatus = cureStatus;
            this.type = type;
            this.department = department;
        }

        /**
         * Returns 0 because nothing written by writeToParcel is a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the scalars first, then the string lists, then the typed lists, in the same order
         * the Parcel constructor reads them. flags is not read here.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeLong(userId);
            // Writes 1 for true and 0 for false; the reader takes any non-zero byte as true.
            dest.writeByte((byte) (payable ? 1 : 0));
            dest.writeInt(pay);
            dest.writeLong(readAmount);
            dest.writeLong(collectAmount);
            dest.writeLong(appraiseAmount);
            dest.writeLong(uploadTime);
            dest.writeString(type);
            dest.writeLong(likeAmount);
            dest.writeString(finalCureStatus);
            dest.writeString(cureStatus);
            dest.writeString(name);
            dest.writeString(hospital);
            dest.writeString(doctor);
            dest.writeString(department);
            dest.writeString(treatmentTime);
            dest.writeString(processMultfile);
            dest.writeString(descpTime);
            dest.writeString(diseaseCategoryId);
            dest.writeByte((byte) (verified ? 1 : 0));
            dest.writeByte((byte) (verifyStatus ? 1 : 0));
            dest.writeString(sex);
            dest.writeInt(age);
            dest.writeString(treatmentProcess);
            dest.writeString(tag);
            dest.writeLong(updateTimes);
            dest.writeString(spare);
            dest.writeString(recordDescp);
            dest.writeString(userImage);
            dest.writeString(userName);
            // writeStringList writes a count and then each string; a null list is written as -1
            // and createStringArrayList gives it back as null.
            dest.writeStringList(recordDescp_list);
            dest.writeStringList(treatmentProcess_list);
            dest.writeStringList(searchCondition);
            // writeTypedList calls each element's own writeToParcel and adds no class tag, which
            // is why the reader must name the element type's CREATOR.
            dest.writeTypedList(returnVisit_list);
            dest.writeTypedList(processDescp_list);
            dest.writeTypedList(processMultfile_list);
        }

        /**
         * One entry of DetailBean's returnVisit_list with its own parcel layout. recordId is a
         * plain number, and nothing in this class links it to a DetailBean instance.
         */
        public static class ReturnVisitListBean implements  Parcelable {

            private long id;
            private long recordId;
            private int rank;
            private String treatmentTime;
            private String type;
            private String name;
            private String cureStatus;
            private String hospital;
            private String doctor;
            private String department;
            private String sex;
            private int age;
            private String descp;
            private List<String> descp_list;

            /**
             * Reads in writeToParcel order, which differs from declaration order: cureStatus and
             * name come before type. All three are strings, so swapping two of these reads would
             * put, for example, the name into type with no error raised.
             */
            protected ReturnVisitListBean(Parcel in) {
                id = in.readLong();
                recordId = in.readLong();
                rank = in.readInt();
                treatmentTime = in.readString();
                cureStatus = in.readString();
                name = in.readString();
                type = in.readString();
                hospital = in.readString();
                doctor = in.readString();
                department = in.readString();
                sex = in.readString();
                age = in.readInt();
                descp = in.readString();
                descp_list = in.createStringArrayList();
            }

            /**
             * This is the CREATOR that DetailBean's Parcel constructor passes to
             * createTypedArrayList for returnVisit_list.
             */
            public static final Creator<ReturnVisitListBean> CREATOR = new Creator<ReturnVisitListBean>() {
                @Override
                public ReturnVisitListBean createFromParcel(Parcel in) {
                    return new ReturnVisitListBean(in);
                }

                @Override
                public ReturnVisitListBean[] newArray(int size) {
                    return new ReturnVisitListBean[size];
                }
            };

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public long getRecordId() {
                return recordId;
            }

            public void setRecordId(long recordId) {
                this.recordId = recordId;
            }

            public int getRank() {
                return rank;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }

            public String getTreatmentTime() {
                return treatmentTime;
            }

            public void setTreatmentTime(String treatmentTime) {
                this.treatmentTime = treatmentTime;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCureStatus() {
                return cureStatus;
            }

            public void setCureStatus(String cureStatus) {
                this.cureStatus = cureStatus;
            }

            public String getHospital() {
                return hospital;
            }

            public void setHospital(String hospital) {
                this.hospital = hospital;
            }

            public String getDoctor() {
                return doctor;
            }

            public void setDoctor(String doctor) {
                this.doctor = doctor;
            }

            public String getDepartment() {
                return department;
            }

            public void setDepartment(String department) {
                this.department = department;
            }

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public int getAge() {
                return age;
            }

            public void setAge(int age) {
                this.age = age;
            }

            public String getDescp() {
                return descp;
            }

            public void setDescp(String descp) {
                this.descp = descp;
            }

            public List<String> getDescp_list() {
                return descp_list;
            }

            public void setDescp_list(List<String> descp_list) {
                this.descp_list = descp_list;
            }

            /**
             * Sets rank, treatmentTime, descp_list and recordId only. id stays 0 and descp stays
             * null, so descp_list is the only description set here.
             */
            public ReturnVisitListBean(int rank, String treatmentTime, List<String> descp_list, long recordId) {
                this.rank = rank;
                this.treatmentTime = treatmentTime;
                this.descp_list = descp_list;
                this.recordId = recordId;
            }

            /**
             * Sets every field except id and descp, which stay 0 and null.
             */
            public ReturnVisitListBean(int rank, long recordId, String name, String doctor, String type, String hospital, String department, String sex, int age, String treatmentTime, String cureStatus, List<String> descp_list) {
                this.rank = rank;
                this.recordId = recordId;
                this.name = name;
                this.doctor = doctor;
                this.type = type;
                this.hospital = hospital;
                this.department = department;
                this.sex = sex;
                this.age = age;
                this.treatmentTime = treatmentTime;
                this.cureStatus = cureStatus;
                this.descp_list = descp_list;
            }

            /**
             * Only rank and recordId are set; every string and list stays null and age stays 0.
             */
            public ReturnVisitListBean(int rank, long recordId) {
                this.rank = rank;
                this.recordId = recordId;
            }

            /**
             * Mirrors the Parcel constructor field by field. rank is an int written between the
             * recordId long and the first string, so changing its type on one side shifts every
             * later read.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(id);
                dest.writeLong(recordId);
                dest.writeInt(rank);
                dest.writeString(treatmentTime);
                dest.writeString(cureStatus);
                dest.writeString(name);
                dest.writeString(type);
                dest.writeString(hospital);
                dest.writeString(doctor);
                dest.writeString(department);
                dest.writeString(sex);
                dest.writeInt(age);
                dest.writeString(descp);
                dest.writeStringList(descp_list);
            }

            /**
             * Returns 0 because this bean writes no file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }
        }

        /**
         * Entry in DetailBean's processDescp_list with its own file list. Unlike the other beans,
         * it passes that list through writeList and readList, which tag each element with its
         * class.
         */
        public static class ProcessDescpListBean implements  Parcelable{

            private long id;
            private long recordId;
            private int rank;
            private String writeTime;
            private String descp;
            private String multFile;
            private List<String> descp_list;
            private List<MultFileListBean> multFile_list;

            /**
             * Scalars and descp_list are read first and multFile_list last, in the same order
             * writeToParcel writes them.
             */
            protected ProcessDescpListBean(Parcel in) {
                id = in.readLong();
                recordId = in.readLong();
                rank = in.readInt();
                writeTime = in.readString();
                descp = in.readString();
                multFile = in.readString();
                descp_list = in.createStringArrayList();
                // readList adds items to an existing list instead of creating one, so an empty
                // list is made first. A list written as null therefore comes back here as an empty
                // list, not null.
                multFile_list = new ArrayList<>();
                // readList uses the class loader to resolve the class name stored before each
                // element and then calls that class's CREATOR.
                in.readList(multFile_list,MultFileListBean.class.getClassLoader());
            }

            /**
             * This is the CREATOR that DetailBean's Parcel constructor passes to
             * createTypedArrayList for processDescp_list.
             */
            public static final Creator<ProcessDescpListBean> CREATOR = new Creator<ProcessDescpListBean>() {
                @Override
                public ProcessDescpListBean createFromParcel(Parcel in) {
                    return new ProcessDescpListBean(in);
                }

                @Override
                public ProcessDescpListBean[] newArray(int size) {
                    return new ProcessDescpListBean[size];
                }
            };

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public long getRecordId() {
                return recordId;
            }

            public void setRecordId(long recordId) {
                this.recordId = recordId;
            }

            public int getRank() {
                return rank;
            }

            public void setRank(int rank) {
                this.rank = rank;
            }

            public String getWriteTime() {
                return writeTime;
            }

            public void setWriteTime(String writeTime) {
                this.writeTime = writeTime;
            }

            public String getDescp() {
                return descp;
            }

            public void setDescp(String descp) {
                this.descp = descp;
            }

            public String getMultFile() {
                return multFile;
            }

            public void setMultFile(String multFile) {
                this.multFile = multFile;
            }

            public List<String> getDescp_list() {
                return descp_list;
            }

            public void setDescp_list(List<String> descp_list) {
                this.descp_list = descp_list;
            }

            public List<MultFileListBean> getMultFile_list() {
                return multFile_list;
            }

            public void setMultFile_list(List<MultFileListBean> multFile_list) {
                this.multFile_list = multFile_list;
            }

            /**
             * Lists are printed through their own toString. MultFileListBean declares no toString,
             * so its entries show the default object text.
             */
            @Override
            public String toString() {
                return "ProcessDescpListBean{" +
                        "id=" + id +
                        ", recordId=" + recordId +
                        ", rank=" + rank +
                        ", writeTime='" + writeTime + '\'' +
                        ", descp='" + descp + '\'' +
                        ", multFile='" + multFile + '\'' +
                        ", descp_list=" + descp_list +
                        ", multFile_list=" + multFile_list +
                        '}';
            }

            /**
             * Leaves both lists null and every number at 0.
             */
            public ProcessDescpListBean( ) {
            }

            /**
             * Sets rank, recordId, writeTime and both lists; id stays 0, and descp and multFile
             * stay null.
             */
            public ProcessDescpListBean(int rank, long recordId, String writeTime, List<String> descp_list, List<MultFileListBean> multFile_list) {
                this.rank = rank;
                this.recordId = recordId;
                this.writeTime = writeTime;
                this.descp_list = descp_list;
                this.multFile_list = multFile_list;
            }

            /**
             * Only rank and recordId are set; writeTime, descp, multFile and both lists stay null.
             */
            public ProcessDescpListBean(int rank, long recordId) {
                this.rank = rank;
                this.recordId = recordId;
            }

            /**
             * Writes descp_list as a plain string list and multFile_list last with writeList, to
             * match the readList at the end of the Parcel constructor. Switching only one side to
             * a typed list would break reading, because typed lists carry no class tags.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeLong(id);
                dest.writeLong(recordId);
                dest.writeInt(rank);
                dest.writeString(writeTime);
                dest.writeString(descp);
                dest.writeString(multFile);
                dest.writeStringList(descp_list);
                dest.writeList(multFile_list);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * File entry inside a process description. It holds the same four strings as
             * ProcessMultfileListBean but is a separate class, so one cannot stand in for the
             * other in a typed list or a readList lookup.
             */
            public static class MultFileListBean implements Parcelable{

                private String imagUrl;
                private String fileUrl;
                private String type;
                private String multfileTime;

                /**
                 * Reads the four strings in declaration order, the same order writeToParcel uses.
                 */
                protected MultFileListBean(Parcel in) {
                    imagUrl = in.readString();
                    fileUrl = in.readString();
                    type = in.readString();
                    multfileTime = in.readString();
                }

                /**
                 * readList in the enclosing bean finds this field by reflection, so it must stay
                 * public, static and named CREATOR.
                 */
                public static final Creator<MultFileListBean> CREATOR = new Creator<MultFileListBean>() {
                    @Override
                    public MultFileListBean createFromParcel(Parcel in) {
                        return new MultFileListBean(in);
                    }

                    @Override
                    public MultFileListBean[] newArray(int size) {
                        return new MultFileListBean[size];
                    }
                };

                public String getImagUrl() {
                    return imagUrl;
                }

                public void setImagUrl(String imagUrl) {
                    this.imagUrl = imagUrl;
                }

                public String getFileUrl() {
                    return fileUrl;
                }

                public void setFileUrl(String fileUrl) {
                    this.fileUrl = fileUrl;
                }

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public String getMultfileTime() {
                    return multfileTime;
                }

                public void setMultfileTime(String multfileTime) {
                    this.multfileTime = multfileTime;
                }

                /**
                 * Leaves all four strings null so they can be filled through the setters.
                 */
                public MultFileListBean() {
                }

                public MultFileListBean(String imagUrl, String fileUrl, String type, String multfileTime) {
                    this.imagUrl = imagUrl;
                    this.fileUrl = fileUrl;
                    this.type = type;
                    this.multfileTime = multfileTime;
                }

                /**
                 * Returns 0 because only strings are written.
                 */
                @Override
                public int describeContents() {
                    return 0;
                }

                /**
                 * Only the four strings are written, with no length or version marker, so a new
                 * field must be added to both this method and the Parcel constructor in the same
                 * position.
                 */
                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(imagUrl);
                    dest.writeString(fileUrl);
                    dest.writeString(type);
                    dest.writeString(multfileTime);
                }
            }
        }

        /**
         * File entry in DetailBean's processMultfile_list, which the outer record writes as a
         * typed list. DetailBean's separate processMultfile string is not kept in step with this
         * list by any code here.
         */
        public static class ProcessMultfileListBean implements  Parcelable{

            private String imagUrl;
            private String fileUrl;
            private String type;
            private String multfileTime;

            /**
             * Reads the four strings in the order writeToParcel writes them.
             */
            protected ProcessMultfileListBean(Parcel in) {
                imagUrl = in.readString();
                fileUrl = in.readString();
                type = in.readString();
                multfileTime = in.readString();
            }

            /**
             * This is the CREATOR that DetailBean's Parcel constructor passes to
             * createTypedArrayList for processMultfile_list.
             */
            public static final Creator<ProcessMultfileListBean> CREATOR = new Creator<ProcessMultfileListBean>() {
                @Override
                public ProcessMultfileListBean createFromParcel(Parcel in) {
                    return new ProcessMultfileListBean(in);
                }

                @Override
                public ProcessMultfileListBean[] newArray(int size) {
                    return new ProcessMultfileListBean[size];
                }
            };

            public String getImagUrl() {
                return imagUrl;
            }

            public void setImagUrl(String imagUrl) {
                this.imagUrl = imagUrl;
            }

            public String getFileUrl() {
                return fileUrl;
            }

            public void setFileUrl(String fileUrl) {
                this.fileUrl = fileUrl;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getMultfileTime() {
                return multfileTime;
            }

            public void setMultfileTime(String multfileTime) {
                this.multfileTime = multfileTime;
            }

            /**
             * Besides the Parcel constructor this is the only constructor, so every caller must
             * supply all four strings; writeString also accepts null.
             */
            public ProcessMultfileListBean(String imagUrl, String fileUrl, String type, String multfileTime) {
                this.imagUrl = imagUrl;
                this.fileUrl = fileUrl;
                this.type = type;
                this.multfileTime = multfileTime;
            }

            /**
             * Wraps each string in quotes, so a null field prints as 'null' inside the quotes.
             */
            @Override
            public String toString() {
                return "ProcessMultfileListBean{" +
                        "imagUrl='" + imagUrl + '\'' +
                        ", fileUrl='" + fileUrl + '\'' +
                        ", type='" + type + '\'' +
                        ", multfileTime='" + multfileTime + '\'' +
                        '}';
            }

            /**
             * Returns 0 because only strings are written.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes the four strings in the Parcel constructor's order; adding a field means
             * changing both sides at the same position.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(imagUrl);
                dest.writeString(fileUrl);
                dest.writeString(type);
                dest.writeString(multfileTime);
            }
        }

    }
}
