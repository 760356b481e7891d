/*
 * End-to-end tests of the credit-center flows against a CreditServer started before each test.
 * They cover login and the account list, report display, password reset by SMS code and identity
 * questions, re-application under status 310, the page chosen by the stored status after login,
 * registration, and the server's refusals. Each drives real activities through AppTestSupport,
 * moves between screens with awaitNext, and checks PreferenceStore's credit status and saved
 * account along the way. All steps share the application's preferences, so a status set by one
 * step is seen by the next.
 */
package com.ralbemex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralbemex.chedai.R;
import com.ralbemex.util.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The credit-center jobs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CreditJobsTest extends AppTestSupport {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    private PreferenceStore store() {
        // getInstance returns the same store for as long as the application context stays the
        // same.
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginOpensTheEntranceWhoseListHoldsTheAccount() throws Exception {
        CreditInfoLoginActivity login = login("zhangsan", "zs123456");
        final CreditInfoEntranceActivity entrance = awaitNext(login, CreditInfoEntranceActivity.class);
        // A successful login sets status 200 and commits the saved account.
        assertEquals(200, store().getCreditStatus());
        assertEquals("zhangsan", store().getSavedAccount().get("username"));
        final ListView list = (ListView) entrance.findViewById(R.id.account_list);
        // The list fills asynchronously, so the count is polled until the one account appears.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(allText(row).contains("张三"));
        // a row opens that account's report with every section filled
        row.performClick();
        CreditInfoReportActivity report = awaitNext(entrance, CreditInfoReportActivity.class);
        assertEquals("2016051200018", text(report, R.id.report_id));
        assertEquals("3条违约记录", text(report, R.id.bad_points));
        String sections = allText(report.findViewById(R.id.content));
        for (String detail : new String[]{"招商银行发放的信用卡", "建设银行的贷款提供担保", "个人住房贷款", "欠缴个人所得税",
                "行政处罚", "电信欠费", "本人查询", "账户数：4"}) {
            // Each string comes from a different report section, so a missing section fails with
            // its own text as the message.
            assertTrue(detail, sections.contains(detail));
        }
    }

    @Test
    public void loginRefusalsShowTheServersReasonAndANewCaptcha() throws Exception {
        final CreditInfoLoginActivity login = open(CreditInfoLoginActivity.class, new Intent());
        waitFor(() -> !shown(login, R.id.loading_image));
        type(login, R.id.username, "zhangsan");
        type(login, R.id.password, "zs123456");
        type(login, R.id.authcode, "wrong");
        login.findViewById(R.id.submit_btn).performClick();
        // A wrong captcha must show the server's reason and leave the captcha image clickable for
        // a new code.
        waitFor(() -> text(login, R.id.check_tip).equals("验证码错误")
                && login.findViewById(R.id.authcode_image).isClickable());
        type(login, R.id.password, "nope");
        // The new captcha comes from the server, so this time only the password is wrong.
        type(login, R.id.authcode, server.lastCode());
        login.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> text(login, R.id.check_tip).equals("登录名或密码错误"));
        // A refused login leaves the status at its default of 0.
        assertEquals(0, store().getCreditStatus());
    }

    @Test
    public void reportRequestedByAccountIdShowsThatAccount() throws Exception {
        // Both accounts log in through the login page, and then the report is requested by account
        // id alone.
        awaitNext(login("zhangsan", "zs123456"), CreditInfoEntranceActivity.class);
        awaitNext(login("lisi", "ls654321"), CreditInfoEntranceActivity.class);
        final CreditInfoReportActivity report = open(CreditInfoReportActivity.class,
                new Intent().putExtra("accountId", "lisi"));
        waitFor(() -> shown(report, R.id.content));
        assertEquals("李四", text(report, R.id.name));
        assertEquals("0条违约记录", text(report, R.id.bad_points));
        // The header back button finishes the activity.
        report.findViewById(R.id.header_back).performClick();
        assertTrue(report.isFinishing());
    }

    /** Picks, for each question in order, the option with the given text (or one without it), then submits. */
    private void answer(CreditInfoAuthenticationActivity auth, boolean right, String... rights) {
        LinearLayout list = (LinearLayout) auth.findViewById(R.id.question_list);
        int q = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only RadioGroup children count as questions. Any other child is skipped without
            // advancing q.
            if (list.getChildAt(i) instanceof RadioGroup) {
                RadioGroup group = (RadioGroup) list.getChildAt(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    RadioButton option = (RadioButton) group.getChildAt(j);
                    // rights holds one text per question, in display order. With right false,
                    // every option but the named one gets checked, so the last of them stays
                    // selected in its radio group.
                    if (option.getText().toString().equals(rights[q]) == right) {
                        option.setChecked(true);
                    }
                }
                q++;
            }
        }
        auth.findViewById(R.id.submit_btn).performClick();
    }

    /** Forgotten password: login name, SMS code, new passwords; returns the questions page. */
    private CreditInfoAuthenticationActivity resetTo(String newPassword, String smsCode) throws Exception {
        CreditInfoForgetPwdActivity forget = open(CreditInfoForgetPwdActivity.class, new Intent());
        type(forget, R.id.username, "zhangsan");
        forget.findViewById(R.id.submit_btn).performClick();
        final CreditInfoResetPwdActivity reset = awaitNext(forget, CreditInfoResetPwdActivity.class);
        assertEquals("13812345678", text(reset, R.id.phone_num));
        // String.valueOf turns a null code into the text null, so the comparison below can't
        // throw.
        final String before = String.valueOf(server.lastCode());
        reset.findViewById(R.id.request_authcode).performClick();
        // The countdown shows as soon as the button is tapped, before the SMS request returns.
        assertTrue(shown(reset, R.id.count_down));
        // Waits until the server has issued a different code, which shows the SMS request reached
        // it.
        waitFor(() -> server.lastCode() != null && !before.equals(server.lastCode()));
        type(reset, R.id.password, newPassword);
        type(reset, R.id.password_confirm, newPassword);
        type(reset, R.id.authcode, smsCode == null ? server.lastCode() : smsCode);
        reset.findViewById(R.id.submit_btn).performClick();
        // A given SMS code is expected to be wrong: the page only shows a toast, and the helper
        // returns null.
        if (smsCode != null) {
            waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        }
        CreditInfoAuthenticationActivity auth = awaitNext(reset, CreditInfoAuthenticationActivity.class);
        assertEquals(300, auth.getIntent().getIntExtra("requestCode", 0));
        return auth;
    }

    @Test
    public void forgottenPasswordEndsOnTheAfterApplyPageAndTheNewPasswordLogsIn() throws Exception {
        CreditInfoAuthenticationActivity auth = resetTo("newpass1", null);
        String questions = allText(auth.findViewById(R.id.question_list));
        // Question titles must appear in number order.
        assertTrue(questions, questions.indexOf("1. ") < questions.indexOf("2. "));
        answer(auth, true, "5678", "1234", "0018");
        CreditInfoDealAfterApplyActivity after = awaitNext(auth, CreditInfoDealAfterApplyActivity.class);
        assertEquals("重置成功，马上登录", text(after, R.id.apply_success_btn));
        assertTrue(text(after, R.id.tip).contains("重置密码成功"));
        // Status 301 marks a reset waiting for the new password. The server's last code holds the
        // success text.
        assertEquals(301, store().getCreditStatus());
        assertEquals("重置密码成功", server.lastCode());

        // 确认收到 opens the login without the old password and closes an open reset page
        CreditInfoResetPwdActivity openReset = open(CreditInfoResetPwdActivity.class, new Intent());
        after.findViewById(R.id.apply_success_btn).performClick();
        // Confirming the dialog must finish both this page and the open reset page, and the login
        // it opens has no password filled in.
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive).performClick();
        assertTrue(openReset.isFinishing());
        assertTrue(after.isFinishing());
        CreditInfoLoginActivity login = awaitNext(after, CreditInfoLoginActivity.class);
        assertEquals("", text(login, R.id.password));

        awaitNext(login("zhangsan", "newpass1"), CreditInfoEntranceActivity.class);
        assertEquals(200, store().getCreditStatus());
    }

    @Test
    public void reApplicationSetsStatus310AndItsSmsCodeOpensTheReport() throws Exception {
        awaitNext(login("lisi", "ls654321"), CreditInfoEntranceActivity.class);
        // The stored tip holds the reset wording. With status 310 the page must show the
        // application wording instead.
        store().setApplyTip("身份验证已通过，重置密码成功的短信已发送，请用新密码登录");
        final CreditInfoAuthenticationActivity auth = open(CreditInfoAuthenticationActivity.class,
                new Intent().putExtra("accountId", "lisi"));
        // A count of 6 shows the question list has been laid out. answer below supplies three
        // texts, one per radio group.
        waitFor(() -> ((LinearLayout) auth.findViewById(R.id.question_list)).getChildCount() == 6);
        String questions = allText(auth.findViewById(R.id.question_list));
        assertTrue(questions, questions.indexOf("1. ") < questions.indexOf("2. "));
        answer(auth, true, "4321", "432X", "0027");
        CreditInfoDealAfterApplyActivity after = awaitNext(auth, CreditInfoDealAfterApplyActivity.class);
        assertEquals(310, store().getCreditStatus());
        assertEquals("申请已提交，身份验证码已通过短信发送至您的手机", text(after, R.id.tip));
        after.findViewById(R.id.apply_success_btn).performClick();
        CreditInfoAuthCodeActivity code = awaitNext(after, CreditInfoAuthCodeActivity.class);
        type(code, R.id.authcode, server.lastCode());
        code.findViewById(R.id.submit_btn).performClick();
        // A correct report code brings the status back to 200 and opens the report, whose name
        // fills in once the account loads.
        final CreditInfoReportActivity report = awaitNext(code, CreditInfoReportActivity.class);
        assertEquals(200, store().getCreditStatus());
        waitFor(() -> "李四".equals(text(report, R.id.name)));
    }

    @Test
    public void statusRulesPickThePageAfterLogin() throws Exception {
        // A stored 310 sends even a successful login to the after-apply page instead of the
        // entrance.
        store().setCreditStatus(310);
        CreditInfoLoginActivity login = login("lisi", "ls654321");
        CreditInfoDealAfterApplyActivity after = awaitNext(login, CreditInfoDealAfterApplyActivity.class);
        assertEquals(310, store().getCreditStatus());
        // a 310 login keeps the saved account as it was
        assertEquals("", store().getSavedAccount().get("username"));
        assertEquals("已收到身份验证码", text(after, R.id.apply_success_btn));
        // 继续等待 only closes the dialog
        store().setCreditStatus(301);
        after.findViewById(R.id.apply_success_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tip_negative).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(after.isFinishing());
    }

    @Test
    public void registeredAccountLogsIn() throws Exception {
        CreditInfoRegisterFirstActivity register = open(CreditInfoRegisterFirstActivity.class, new Intent());
        type(register, R.id.username, "wangwu");
        type(register, R.id.password, "ww112233");
        type(register, R.id.real_name, "王五");
        type(register, R.id.id_card, "440101199001011111");
        type(register, R.id.phone_num, "13700001111");
        register.findViewById(R.id.submit_btn).performClick();
        // Registration finishes its page on success and shows the confirmation toast.
        waitFor(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        awaitNext(login("wangwu", "ww112233"), CreditInfoEntranceActivity.class);
    }

    @Test
    public void serverRefusalsAreShown() throws Exception {
        // a name already taken
        final CreditInfoRegisterFirstActivity register = open(CreditInfoRegisterFirstActivity.class, new Intent());
        // Every field gets the same already-registered name, and the server's taken-name refusal
        // is the expected result.
        for (int id : new int[]{R.id.username, R.id.password, R.id.real_name, R.id.id_card, R.id.phone_num}) {
            type(register, id, "lisi");
        }
        register.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> text(register, R.id.check_tip).equals("登录名已被注册"));
        // a wrong SMS code
        resetTo("newpass1", "000000x");
        // wrong answers keep the questions page with the reason
        final CreditInfoAuthenticationActivity auth = resetTo("newpass1", null);
        // Submitting with nothing chosen is stopped on the client at the first question.
        auth.findViewById(R.id.submit_btn).performClick();
        assertEquals("请回答第1题", text(auth, R.id.check_tip));
        // Choosing only wrong options makes the server refuse, and the page stays open for another
        // try.
        answer(auth, false, "5678", "1234", "0018");
        waitFor(() -> text(auth, R.id.check_tip).equals("身份验证未通过，请重新作答"));
        assertFalse(auth.isFinishing());
        // a wrong report code
        final CreditInfoAuthCodeActivity code = open(CreditInfoAuthCodeActivity.class, new Intent());
        // The page is opened with no account extras, and the server rejects this code.
        type(code, R.id.authcode, "123456");
        code.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> text(code, R.id.check_tip).equals("身份验证码错误"));
    }
}
