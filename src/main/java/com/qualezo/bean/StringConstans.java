package com.qualezo.bean;

/**
 * Intent and Bundle keys, request codes and display texts shared by the case-file screens.
 */
public class StringConstans {

    /** Parcelable CaseComment.DetailBean opened in the comment detail screens. */
    public static final String Comment = "Comment";
    /** Path or URL of the audio/video MediaPlayActivity plays. */
    public static final String MediaPath = "MediaPath";
    /** boolean: whether MediaPlayActivity offers delete. */
    public static final String isdelete = "isdelete";
    /** The record id, as a String. */
    public static final String caseID = "caseID";
    public static final String userImage = "userImage";
    public static final String userName = "userName";
    /** Parcelable CaseFile.DetailBean.ProcessDescpListBean and its list position. */
    public static final String CureDesc = "CureDesc";
    public static final String CureDesc_Position = "CureDesc_Position";
    /** Parcelable CaseFile.DetailBean.ReturnVisitListBean and its list position. */
    public static final String CureProof = "CureProof";
    public static final String CureProof_Position = "CureProof_Position";
    /** Parcelable MediaItem2 of a recorded voice note. */
    public static final String VoiceRecord = "VoiceRecord";
    /** Parcelable CaseFile.DetailBean; the same key CaseFileEditActivity reads. */
    public static final String CaseFile = "caseFile";
    public static final String ShareCaseFileType = "ShareCaseFileType";
    public static final String AccountType = "AccountType";
    public static final String source = "source";

    /** Request codes of EditCureDescActivity and EditHeaderProofActivity, read in CaseFileEditActivity. */
    public static final int CureDesc_Request = 2001;
    public static final int CureProof_Request = 2002;

    /**
     * Visit ordinal by rank: index 1 is the first visit ("初"), 2 the second ("二") and so on, up
     * to rank 30. Index 0 is unused.
     */
    public static final String[] stateText = {"", "初", "二", "三", "四", "五", "六", "七", "八", "九", "十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "二十一", "二十二", "二十三", "二十四", "二十五", "二十六", "二十七", "二十八", "二十九", "三十"};

    /**
     * Ordinal of the return visit at a 0-based list position: position 0 is rank 2 ("二"), so
     * stateTextOne[i] equals stateText[i + 2].
     */
    public static final String[] stateTextOne = {"二", "三", "四", "五", "六", "七", "八", "九", "十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "二十一", "二十二", "二十三", "二十四", "二十五", "二十六", "二十七", "二十八", "二十九", "三十"};

    /** Names of the 8 body-part rows, in the order of BodyPartAdapter and the body photo groups. */
    public static final String[] bodypartName = {"人体外观", "内脏器官", "呼吸系统", "消化系统",
            "循环系统", "神经系统", "肌肉系统", "骨头系统"};
}
