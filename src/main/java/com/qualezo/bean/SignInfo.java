package com.qualezo.bean;

/**
 * A sign-up with a doctor, sent as JSON to user/signDoctor.do. signDate is "yyyy-MM-dd".
 */
public class SignInfo {

    private String signChoiceId;
    private String signDate;
    private String patientName;
    private String patientPhone;
    private String doctorId;

    public SignInfo(String signChoiceId, String signDate, String patientName, String patientPhone, String doctorId) {
        this.signChoiceId = signChoiceId;
        this.signDate = signDate;
        this.patientName = patientName;
        this.patientPhone = patientPhone;
        this.doctorId = doctorId;
    }
}
