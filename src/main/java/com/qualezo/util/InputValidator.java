/*
 * Validates form input before it is submitted. Each method checks its fields in a fixed order,
 * shows a toast through CaseFileUtils for the first one that fails and returns false, or returns
 * true when all pass. Most checks are TextUtils.isEmpty tests. Phone format is delegated to
 * PhoneUtils.isPhoneNumber, passwords must be 6 to 20 characters, and bank card numbers have a
 * minimum length. No state is kept between calls.
 */
package com.qualezo.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 输入校验工具类。每个方法校验一组输入的合法性，不合法时给出提示并返回 false。
 */
public class InputValidator {

    public static boolean validateSymptom(Context context, String symptom) {
        if (TextUtils.isEmpty(symptom)) {
            CaseFileUtils.showToast(context, "请填写疾病的症状描述");
            return false;
        }
        return true;
    }

    /**
     * The account is checked for emptiness and format before the password, and only the first
     * problem is reported.
     */
    public static boolean validatePhoneAndPassword(Context context, String account, String password) {
        if (TextUtils.isEmpty(account)) {
            CaseFileUtils.showToast(context, "手机号不能为空");
        } else if (!PhoneUtils.isPhoneNumber(account)) {
            CaseFileUtils.showToast(context, "手机号码格式不正确");
        } else if (password.length() < 6 || password.length() > 20 || TextUtils.isEmpty(password)) {
            CaseFileUtils.showToast(context, "请输入6-20位密码");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Same checks as validatePhoneAndPassword, with the verification code tested between the phone
     * format and the password.
     */
    public static boolean validateRegister(Context context, String account, String password, String code) {
        if (TextUtils.isEmpty(account)) {
            CaseFileUtils.showToast(context, "手机号不能为空");
        } else if (!PhoneUtils.isPhoneNumber(account)) {
            CaseFileUtils.showToast(context, "手机号码格式不正确");
        } else if (TextUtils.isEmpty(code)) {
            CaseFileUtils.showToast(context, "请输入验证码");
        } else if (password.length() < 6 || password.length() > 20 || TextUtils.isEmpty(password)) {
            CaseFileUtils.showToast(context, "请输入6-20位密码");
        } else {
            return true;
        }
        return false;
    }

    /**
     * All seven fields are required and checked in parameter order; the first empty one is named
     * in a toast asking the user to fill it before adding a follow-up visit.
     */
    public static boolean validateDiseaseRecord(Context context, String disease, String medicineType,
            String cureStatus, String doctor, String hospital, String visitTime, String department) {
        if (TextUtils.isEmpty(disease)) {
            CaseFileUtils.showToast(context, "编辑疾病名称才能添加复诊哦");
        } else if (TextUtils.isEmpty(medicineType)) {
            CaseFileUtils.showToast(context, "选择中西医才能添加复诊哦");
        } else if (TextUtils.isEmpty(cureStatus)) {
            CaseFileUtils.showToast(context, "编辑治疗状态才能添加复诊哦");
        } else if (TextUtils.isEmpty(doctor)) {
            CaseFileUtils.showToast(context, "编辑就诊医生才能添加复诊哦");
        } else if (TextUtils.isEmpty(hospital)) {
            CaseFileUtils.showToast(context, "编辑就诊医院才能添加复诊哦");
        } else if (TextUtils.isEmpty(visitTime)) {
            CaseFileUtils.showToast(context, "编辑就诊时间龄才能添加复诊哦");
        } else if (TextUtils.isEmpty(department)) {
            CaseFileUtils.showToast(context, "选择治疗科室才能添加复诊哦");
        } else {
            return true;
        }
        return false;
    }

    /**
     * The order differs from the parameter order: department is checked after doctor and visitTime last.
     * The toast shown for each field follows this order.
     */
    public static boolean validateDiseaseRecordDetailed(Context context, String disease, String medicineType,
            String cureStatus, String doctor, String hospital, String gender, String age, String department, String visitTime) {
        if (TextUtils.isEmpty(disease)) {
            CaseFileUtils.showToast(context, "编辑疾病名称才能添加复诊哦");
        } else if (TextUtils.isEmpty(medicineType)) {
            CaseFileUtils.showToast(context, "选择中西医才能添加复诊哦");
        } else if (TextUtils.isEmpty(cureStatus)) {
            CaseFileUtils.showToast(context, "编辑治疗状态才能添加复诊哦");
        } else if (TextUtils.isEmpty(doctor)) {
            CaseFileUtils.showToast(context, "编辑就诊医生才能添加复诊哦");
        } else if (TextUtils.isEmpty(department)) {
            CaseFileUtils.showToast(context, "选择治疗科室才能添加复诊哦");
        } else if (TextUtils.isEmpty(hospital)) {
            CaseFileUtils.showToast(context, "编辑就诊医院才能添加复诊哦");
        } else if (TextUtils.isEmpty(gender)) {
            CaseFileUtils.showToast(context, "编辑患者性别才能添加复诊哦");
        } else if (TextUtils.isEmpty(age)) {
            CaseFileUtils.showToast(context, "编辑患者年龄才能添加复诊哦");
        } else if (TextUtils.isEmpty(visitTime)) {
            CaseFileUtils.showToast(context, "编辑就诊时间龄才能添加复诊哦");
        } else {
            return true;
        }
        return false;
    }

    public static boolean validateCodeAndPassword(Context context, String code, String password) {
        if (TextUtils.isEmpty(code)) {
            CaseFileUtils.showToast(context, "请输入验证码");
        } else if (password.length() < 6 || password.length() > 20 || TextUtils.isEmpty(password)) {
            CaseFileUtils.showToast(context, "请输入6-20位密码");
        } else {
            return true;
        }
        return false;
    }

    public static boolean validateBankCard(Context context, String holderName, String cardNumber, String bankName) {
        // The card number is checked first although it is the second parameter. Any string of 19
        // or more characters passes and its content is not checked, so an 18-character number is
        // rejected.
        if (TextUtils.isEmpty(cardNumber) || cardNumber.length() < 19) {
            CaseFileUtils.showToast(context, "银行卡号格式不正确");
            return false;
        }
        if (TextUtils.isEmpty(holderName)) {
            CaseFileUtils.showToast(context, "请输入持卡人姓名");
            return false;
        }
        if (TextUtils.isEmpty(bankName)) {
            CaseFileUtils.showToast(context, "请输入银行类型");
            return false;
        }
        return true;
    }

    public static boolean validatePhoneAndCode(Context context, String account, String code) {
        // Unlike the other phone checks, this one tests only for emptiness and applies no format
        // check.
        if (TextUtils.isEmpty(account)) {
            CaseFileUtils.showToast(context, "手机号不能为空");
        } else if (TextUtils.isEmpty(code)) {
            CaseFileUtils.showToast(context, "验证码不能为空");
        } else {
            return true;
        }
        return false;
    }

    public static boolean validateReport(Context context, String title, String description, String date) {
        if (TextUtils.isEmpty(title)) {
            CaseFileUtils.showToast(context, "请输入标题");
        } else if (TextUtils.isEmpty(description)) {
            CaseFileUtils.showToast(context, "请填写您对体检报告的说明");
        } else if (TextUtils.isEmpty(date)) {
            // date is only tested for emptiness and is not parsed.
            CaseFileUtils.showToast(context, "请选择时间");
        } else {
            return true;
        }
        return false;
    }

    public static boolean validateAlipayAccount(Context context, String alipayAccount, String alipayName) {
        if (TextUtils.isEmpty(alipayAccount)) {
            CaseFileUtils.showToast(context, "支付宝账号不能为空");
        } else if (TextUtils.isEmpty(alipayName)) {
            CaseFileUtils.showToast(context, "真实姓名不能为空");
        } else {
            return true;
        }
        return false;
    }

    public static boolean validateTreatmentDescription(Context context, String fileCodeSelect, String descriptionInput) {
        // Only descriptionInput decides the result.
        if (TextUtils.isEmpty(descriptionInput)) {
            CaseFileUtils.showToast(context, "请先完善上面的治疗过程的描述");
            return false;
        }
        return true;
    }

    public static boolean validateNameAndPhone(Context context, String name, String phone) {
        if (TextUtils.isEmpty(name)) {
            CaseFileUtils.showToast(context, "请输入您的姓名");
        } else if (TextUtils.isEmpty(phone)) {
            CaseFileUtils.showToast(context, "请输入您的电话号码");
        } else {
            return true;
        }
        return false;
    }
}
