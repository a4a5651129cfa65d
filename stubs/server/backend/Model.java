package backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The server's data. Field names are the JSON keys the app's beans read, so most objects go out
 * through Gson as they are; transient fields are the server's own bookkeeping and never go out.
 */
public final class Model {

    private Model() {
    }

    /** An app user (UserInfo.DetailBean.UserBean); account is the phone it registered with. */
    public static class User {
        public long id;
        public String account = "";
        public String phone = "";
        public String name = "";
        public String image = "";
        public String sex = "";
        public long birthday;
        public long gold;
        public long coin;
        public double income;
        public String inviteCode = "";
        public String hxAccount = "";
        public String hxPassword = "";
        /** As the app sends it (already encoded by the app); null for users that cannot log in. */
        public transient String password;
        public transient String equipmentId;
        /** Third-party sign-in: "type:openId". */
        public transient String openKey;
        public transient long invitedBy;
    }

    /** A case file (CaseFile.DetailBean) without the per-reader fields isBuy, userName, userImage. */
    public static class Record {
        public long id;
        public long userId;
        public boolean payable;
        public int pay;
        public long readAmount;
        public long collectAmount;
        public long appraiseAmount;
        public long likeAmount;
        public long uploadTime;
        public long updateTimes;
        public String type = "";
        public String name = "";
        public String finalCureStatus = "";
        public String cureStatus = "";
        public String hospital = "";
        public String doctor = "";
        public String department = "";
        public String sex = "";
        public int age;
        public String treatmentTime = "";
        public String descpTime = "";
        public String recordDescp = "";
        public List<String> recordDescp_list = new ArrayList<String>();
        public String treatmentProcess = "";
        public List<String> treatmentProcess_list = new ArrayList<String>();
        public String processMultfile = "";
        public List<Media> processMultfile_list = new ArrayList<Media>();
        public List<Process> processDescp_list = new ArrayList<Process>();
        public List<Visit> returnVisit_list = new ArrayList<Visit>();
        public String diseaseCategoryId = "";
        public boolean verified;
        public boolean verifyStatus;
        public String spare = "0";
        public String tag = "";
        public List<String> searchCondition = new ArrayList<String>();
        /** Users who paid to read it. */
        public transient Set<Long> buyers = new LinkedHashSet<Long>();
    }

    /** A return visit or diagnosis proof (ReturnVisitListBean); rank 1 is the record header. */
    public static class Visit {
        public long id;
        public long recordId;
        public int rank;
        public String treatmentTime = "";
        public String type = "";
        public String name = "";
        public String cureStatus = "";
        public String hospital = "";
        public String doctor = "";
        public String department = "";
        public String sex = "";
        public int age;
        public String descp = "";
        public List<String> descp_list = new ArrayList<String>();
    }

    /** A treatment description entry (ProcessDescpListBean); rank 1 is the record header. */
    public static class Process {
        public long id;
        public long recordId;
        public int rank;
        public String writeTime = "";
        public String descp = "";
        public String multFile = "";
        public List<String> descp_list = new ArrayList<String>();
        public List<Media> multFile_list = new ArrayList<Media>();
    }

    /** An audio, video or photo attached to a description. */
    public static class Media {
        public String imagUrl = "";
        public String fileUrl = "";
        public String type = "";
        public String multfileTime = "";
    }

    /** A comment on a record, or a reply (parentId and rootId set). */
    public static class Comment {
        public long id;
        public long recordId;
        public long userId;
        public long parentId;
        public long rootId;
        public String content = "";
        public long time;
        public Set<Long> likers = new LinkedHashSet<Long>();
    }

    /** A doctor (DoctorDetail.DetailBean) with the server's sign and re-exam settings. */
    public static class Doctor {
        public int id;
        public String checkStatus = "";
        public String inviteCode = "";
        public String realname = "";
        public String nickname = "";
        public long createTime;
        public String telephone = "";
        public String profession = "";
        public Hospital hospitalDetail = new Hospital();
        public String introduction = "";
        public String education = "";
        public String skill = "";
        public int coin;
        public int applauseRate;
        public String department = "";
        public String hospital = "";
        public int gold;
        public String sex = "";
        public String headImage = "";
        public int tranAmount;
        public int signAmount;
        public String onlineStatus = "";
        public String account = "";
        public String doctorType = "";
        public String hxAccount = "";
        public String hxPassword = "";
        public List<String> idFiles = new ArrayList<String>();
        public List<String> licenseFiles = new ArrayList<String>();
        /** Fee in gold for one online re-examination. */
        public int reExamPay;
        public List<SignChoice> signChoices = new ArrayList<SignChoice>();
    }

    public static class Hospital {
        public int id;
        public String name = "";
        public String subHospital = "";
        public String type = "";
        public String supHospital = "";
        public String address = "";
        public String rank = "";
        public String introc = "";
        public String latitude = "0";
        public String longitude = "0";
    }

    /** A signing option of a doctor: period in months, price in gold. */
    public static class SignChoice {
        public long id;
        public int period;
        public int gold;
        public transient int doctorId;
    }

    public static class Sign {
        public long id;
        public long userId;
        public int doctorId;
        public long choiceId;
        public long start;
        public long end;
        public String patientName = "";
        public String patientPhone = "";
    }

    /** A patient's rating of a doctor: status 1 normal, 2 good, 3 best. */
    public static class DoctorAppraise {
        public long id;
        public int doctorId;
        public long userId;
        public int status;
        public String describes = "";
        public long time;
    }

    public static class ReExam {
        public long id;
        public long userId;
        public long recordId;
        public int doctorId;
        public int pay;
        public long createTime;
    }

    /** A referral, made on the doctors' side; it reaches the patient whose phone it names. */
    public static class Transfer {
        public String phone = "";
        public String recomDoctorName = "";
        public String acceptDoctorName = "";
        public long createTime;
    }

    /** A health-check archive (BodyCheck.DetailBean). */
    public static class Archive {
        public long id;
        public long userId;
        public String title = "";
        public String content = "";
        public String examineTime = "";
        public String images = "";
        public List<String> imagesList = new ArrayList<String>();
        public long uploadTime;
        /** Opened by another account, from a chat it was sent in: it can no longer be deleted. */
        public transient boolean shared;
    }

    /** A wardmate group: one chat group for the patients of one disease. */
    public static class Group {
        public String id = "";
        public String name = "";
        public Set<Long> members = new LinkedHashSet<Long>();
    }

    /** A system message to one user (MessageRecord.DetailBean). */
    public static class Notice {
        public long userId;
        public String title = "";
        public String message = "";
        public long createTime;
    }

    /** A gold ("gold") or coin ("coin") movement of one user (CoinRecord.DetailBean). */
    public static class Trade {
        public boolean status;
        public long amount;
        public long userId;
        public long accountId;
        public String type = "";
        public String tradeNo = "";
        public String title = "";
        public double money;
        public long tradeTime;
        public transient String currency;
    }

    /** A gold purchase order; gold is credited only once it is paid. */
    public static class Order {
        public String tradeNo = "";
        public long userId;
        public String channel = "";
        public long goldNum;
        public double money;
        public String status = "NOTPAY";
        public long createTime;
    }

    /** A payout account: type "alipay" or "bank". */
    public static class BoundAccount {
        public String type = "";
        public String account = "";
        public String realName = "";
        public String bankName = "";
        public transient long userId;
    }

    /** A favourite (type 0) or purchase (type 1). */
    public static class Collect {
        public long userId;
        public long recordId;
        public long time;
        public int type;
    }

    public static class Feedback {
        public long userId;
        public String suggestion = "";
        public long time;
    }

    public static class Report {
        public long reporterId;
        public String userId = "";
        public String type = "";
        public List<String> images = new ArrayList<String>();
        public long time;
    }

    /** A user's remark on a chat partner. */
    public static class Mark {
        public long ownerId;
        public String hxAccount = "";
        public String markContent = "";
    }

    public static class Banner {
        public String imageAndroid = "";
        public String title = "";
        public String linkUrl = "";
    }

    public static class Video {
        public String image = "";
        public String videoUrl = "";
        public String title = "";
        public String descp = "";
        public String source = "";
    }

    /** A home-page disease category (category1..category7) with its introduction video. */
    public static class Category {
        public String id = "";
        public String name = "";
        public Video video;
    }

    /** A disease as the body-map screens look it up. */
    public static class Disease {
        public String name = "";
        public String categoryId = "";
        /** Any of "man", "woman", "kid". */
        public List<String> sex = new ArrayList<String>();
        public List<String> systems = new ArrayList<String>();
        public List<String> parts = new ArrayList<String>();
        public List<String> organs = new ArrayList<String>();
        public Video video;
        public Knowledge knowledge;
    }

    public static class Knowledge {
        public String introduction = "";
        public String symptom = "";
        public String identify = "";
        public String help = "";
    }

    public static class Version {
        public int versionCode;
        public String versionNumber = "";
        public List<String> updateMessage = new ArrayList<String>();
        public String url = "";
    }
}
