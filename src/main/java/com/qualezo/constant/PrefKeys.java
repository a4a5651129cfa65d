package com.qualezo.constant;

/**
 * Keys used in UserPreferences and as Intent/Bundle extras.
 */
public class PrefKeys {

    /** The user id: a preference (saved at login) and an extra naming a patient. */
    public static final String userIdKey = "userId";
    /** Extra naming a doctor by id. */
    public static final String doctorIdKey = "doctorId";
    /** Preferences holding the coin balance and the income, as text. */
    public static final String medicineCoinKey = "medicineCoin";
    public static final String incomeKey = "income";
    /** Extra telling CaseFileInfoActivity to open on the comment tab when non-empty. */
    public static final String clickTypeKey = "clickType";
    /** Bundle key of a Parcelable BodyCheck.DetailBean. */
    public static final String bodyCheckKey = "bodyCheck";
    /** int preference: the invite reward. */
    public static final String rewardInviteKey = "rewardInvite";
    /** Flag preference for the one-time tip on the case editor. */
    public static final String firstEnterCureDescKey = "firstEnterCureDesc";
}
