/*
 * Checks InputValidator's form checks under Robolectric: each validator returns false and shows a
 * toast naming the problem, or returns true. The refused helper asserts both the false result and
 * the exact toast text, so a line fails if the validator rejects for another reason than the one
 * expected. Each case keeps the earlier fields valid, so the expected toast also shows the order
 * in which a validator checks its fields.
 */
package com.qualezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {
    /**
     * The Robolectric application is the context every validator gets for its toasts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private void refused(boolean valid, String toast) {
        assertFalse(valid);
        // The latest toast is compared, so the validator must toast on its own refusal for this to
        // hold.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneAndPasswordAreCheckedInOrder() {
        assertTrue(InputValidator.validatePhoneAndPassword(context, "13812345678", "123456"));
        // A +86 prefix is accepted, and 20 characters is the longest password that passes.
        assertTrue(InputValidator.validatePhoneAndPassword(context, "+8613812345678", "12345678901234567890"));
        refused(InputValidator.validatePhoneAndPassword(context, "", ""), "手机号不能为空");
        // A second digit of 2 is refused, and so is a 10-digit number on the next line.
        refused(InputValidator.validatePhoneAndPassword(context, "12812345678", "123456"), "手机号码格式不正确");
        refused(InputValidator.validatePhoneAndPassword(context, "1381234567", "123456"), "手机号码格式不正确");
        refused(InputValidator.validatePhoneAndPassword(context, "13812345678", "12345"), "请输入6-20位密码");
        // 21 characters is one past the allowed 6 to 20.
        refused(InputValidator.validatePhoneAndPassword(context, "13812345678", "123456789012345678901"), "请输入6-20位密码");
    }

    @Test
    public void registrationNeedsTheCodeBeforeThePassword() {
        assertTrue(InputValidator.validateRegister(context, "15812345678", "abcdef", "123456"));
        // A short password and an empty code together give the code's toast, so the code is
        // checked first; the next line, with the code filled in, then refuses the password.
        refused(InputValidator.validateRegister(context, "15812345678", "abc", ""), "请输入验证码");
        refused(InputValidator.validateRegister(context, "15812345678", "abc", "123456"), "请输入6-20位密码");
        refused(InputValidator.validateCodeAndPassword(context, "", "abcdef"), "请输入验证码");
        refused(InputValidator.validatePhoneAndCode(context, "15812345678", ""), "验证码不能为空");
    }

    @Test
    public void bankCardNeedsNineteenDigitsThenHolderAndBank() {
        assertTrue(InputValidator.validateBankCard(context, "张三", "6222020200112233445", "工商银行"));
        // 18 digits fail, while the accepted card above has 19.
        refused(InputValidator.validateBankCard(context, "张三", "622202020011223344", "工商银行"), "银行卡号格式不正确");
        refused(InputValidator.validateBankCard(context, "", "6222020200112233445", "工商银行"), "请输入持卡人姓名");
        refused(InputValidator.validateBankCard(context, "张三", "6222020200112233445", ""), "请输入银行类型");
    }

    @Test
    public void formsReportTheirFirstEmptyField() {
        refused(InputValidator.validateReport(context, "血常规", "", ""), "请填写您对体检报告的说明");
        // Only the fourth field is empty among the first four, so its toast is the one expected.
        refused(InputValidator.validateDiseaseRecord(context, "湿疹", "西医", "好转", "", "", "", ""), "编辑就诊医生才能添加复诊哦");
        refused(InputValidator.validateDiseaseRecordDetailed(context, "湿疹", "西医", "好转", "刘明", "医院", "男", "30", "", "2020-01-01"),
                "选择治疗科室才能添加复诊哦");
        refused(InputValidator.validateNameAndPhone(context, "", "13812345678"), "请输入您的姓名");
        refused(InputValidator.validateAlipayAccount(context, "a@b.com", ""), "真实姓名不能为空");
        // A single space counts as a filled-in symptom.
        assertTrue(InputValidator.validateSymptom(context, " "));
    }
}
