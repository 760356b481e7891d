/*
 * Tests screens and helpers that work with no server reachable. They cover the account list's
 * empty and network-error views and their retry taps, the client-side field checks in order, and a
 * report drawn from a CreditAccount passed in the intent. They also cover the sorting of parsed
 * questions and options, and CountDownThread's ticks and cancel. Tests that open a networked
 * screen call pointAtNothing first, so requests fail fast.
 */
package com.ralbemex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.ralbemex.chedai.R;
import com.ralbemex.data.AuthenticationOptionsData;
import com.ralbemex.data.AuthenticationQuestionData;
import com.ralbemex.data.CommonalityRecord;
import com.ralbemex.data.CreditAccount;
import com.ralbemex.data.CreditCardInfo;
import com.ralbemex.data.HttpResponse;
import com.ralbemex.data.LoanInfo;
import com.ralbemex.data.PublicRecordInfo;
import com.ralbemex.util.CountDownThread;
import com.ralbemex.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The credit-center screens with no server answering. */
@RunWith(RobolectricTestRunner.class)
public class CreditCenterTest extends AppTestSupport {

    @Test
    public void startOpensTheAccountListWhoseStateViewsRetry() throws Exception {
        pointAtNothing();
        final MainActivity main = open(MainActivity.class, new Intent());
        assertEquals("征信中心", text(main, R.id.header_title));
        assertFalse(shown(main, R.id.header_back));
        // The network counts as up by default, so a refused connection ends on the no-data view
        // rather than the network-error one.
        waitFor(() -> shown(main, R.id.opencardlist_nodata));
        assertEquals("没有征信账号信息", text(main, R.id.nodata_hint));
        // with the network down the error view shows, and a tap retries
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes CommonUtils.isNetworkAvailable return false, so every retry
        // from here ends on the error view.
        shadowOf(manager).setActiveNetworkInfo(null);
        main.findViewById(R.id.opencardlist_nodata).performClick();
        // The tapped view hides at once, before the retry finishes.
        assertFalse(shown(main, R.id.opencardlist_nodata));
        waitFor(() -> shown(main, R.id.opencardlist_neterror));
        main.findViewById(R.id.opencardlist_neterror).performClick();
        assertFalse(shown(main, R.id.opencardlist_neterror));
        waitFor(() -> shown(main, R.id.opencardlist_neterror));
        // "+" opens the login without the saved account
        PreferenceStore.getInstance(main).saveAccount("zhangsan", "zs123456", null);
        PreferenceStore.getInstance(main).commitAccount();
        main.findViewById(R.id.add_btn).performClick();
        CreditInfoLoginActivity login = awaitNext(main, CreditInfoLoginActivity.class);
        assertEquals("", text(login, R.id.username));
        assertTrue(shown(login, R.id.header_back));
    }

    @Test
    public void emptyFieldsGiveTheirTipsInOrder() throws Exception {
        pointAtNothing();
        CreditInfoLoginActivity login = open(CreditInfoLoginActivity.class, new Intent());
        // Each row pairs the tip expected after a submit with the value typed next. The last row
        // has no value, because with name and password filled only the captcha is left to check.
        String[][] loginSteps = {{"请输入姓名", "zhangsan"}, {"请输入密码", "zs123456"}, {"请输入验证码", null}};
        int[] loginFields = {R.id.username, R.id.password};
        for (int i = 0; i < loginSteps.length; i++) {
            login.findViewById(R.id.submit_btn).performClick();
            assertEquals(loginSteps[i][0], text(login, R.id.check_tip));
            // The field arrays are one shorter than the step arrays, so the final submit is
            // followed by no typing.
            if (i < loginFields.length) {
                type(login, loginFields[i], loginSteps[i][1]);
            }
        }
        CreditInfoResetPwdActivity reset = open(CreditInfoResetPwdActivity.class, new Intent());
        // The reset page checks phone, password, confirmation, their equality and the SMS code, in
        // that order. Typing two different passwords brings the mismatch tip, and the fourth step
        // corrects the confirmation.
        String[][] resetSteps = {{"请输入正确的手机号码", "13812345678"}, {"请输入密码", "a1"}, {"请输入确认密码", "a2"},
                {"确认密码与密码不一致", "a1"}, {"请输入验证码", null}};
        int[] resetFields = {R.id.phone_num, R.id.password, R.id.password_confirm, R.id.password_confirm};
        for (int i = 0; i < resetSteps.length; i++) {
            reset.findViewById(R.id.submit_btn).performClick();
            assertEquals(resetSteps[i][0], text(reset, R.id.check_tip));
            if (i < resetFields.length) {
                type(reset, resetFields[i], resetSteps[i][1]);
            }
        }
    }

    @Test
    public void passedAccountIsShownOnTheReport() {
        Context context = RuntimeEnvironment.getApplication();
        CreditAccount account = new CreditAccount();
        account.setLoginName("zhangsan");
        account.setReportNo("2016051200018");
        // A nonzero default count is expected to colour the bad-points text red.
        account.setTotalDefault(2);
        account.setRealName("张三");
        CreditCardInfo cards = new CreditCardInfo(context);
        cards.setOverdueCount(7);
        // Index 2 of the card detail list is the guarantee entry whose text the assertion below
        // expects under its heading.
        cards.getDetailList().get(2).getValues().add("为他人担保一笔");
        account.setCreditCardInfo(cards);
        account.setLoanInfo(new LoanInfo(context));
        account.setCommonalityRecord(new CommonalityRecord(context));
        CreditInfoReportActivity report = open(CreditInfoReportActivity.class,
                new Intent().putExtra("accountData", account));
        assertTrue(shown(report, R.id.content));
        assertEquals("张三", text(report, R.id.name));
        // No report time is set on the account, so that field stays empty.
        assertEquals("", text(report, R.id.report_time));
        assertEquals(context.getResources().getColor(R.color.credit_red),
                ((TextView) report.findViewById(R.id.bad_points)).getCurrentTextColor());
        String cardText = allText(report.findViewById(R.id.credit_record));
        assertTrue(cardText, cardText.startsWith("信用卡记录\n") && cardText.contains("发生过逾期的账户数：7")
                && cardText.contains("为他人担保信息\n为他人担保一笔"));
        // The second child of the commonality section is expected to hold five rows, from a
        // CommonalityRecord built with only a context.
        assertEquals(5, ((android.view.ViewGroup) ((android.view.ViewGroup) report.findViewById(R.id.commonality_record))
                .getChildAt(1)).getChildCount());
        // a section the account lacks is hidden
        assertFalse(shown(report, R.id.query_record));
        // a reply that can't be parsed shows the no-data view
        report.parseResponse(new HttpResponse("<response code=\"1\"><details itype=\"0\" value=\"\"/></response>".getBytes()));
        // Idling runs the view update that the parse posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(report, R.id.opencardlist_nodata));
    }

    @Test
    public void questionsAndTheirOptionsComeOutSorted() {
        CreditInfoResetPwdActivity reset = open(CreditInfoResetPwdActivity.class, new Intent());
        // The questions arrive as 3, 1, 2 with their options shuffled, and question 2 has no
        // options.
        reset.parseResponse(new HttpResponse(("<response code=\"1\"><question quesnum=\"3\" value=\"c\">"
                + "<options num=\"4\" value=\"\"/><options num=\"2\" value=\"\"/><options num=\"3\" value=\"\"/>"
                + "<options num=\"1\" value=\"\"/></question><question quesnum=\"1\" value=\"a\"><options num=\"2\" value=\"\"/>"
                + "<options num=\"1\" value=\"\"/></question><question quesnum=\"2\" value=\"b\"/></response>").getBytes()));
        Intent next = shadowOf(reset).getNextStartedActivity();
        assertEquals(300, next.getIntExtra("requestCode", 0));
        StringBuilder order = new StringBuilder();
        for (AuthenticationQuestionData question : next.<AuthenticationQuestionData>getParcelableArrayListExtra("questionList")) {
            order.append(question.getQuestionNum()).append(':');
            for (AuthenticationOptionsData option : question.getOptions()) {
                order.append(option.getNum());
            }
            order.append(' ');
        }
        // Traced: questions are sorted 1, 2, 3, each with its options in ascending num, and the
        // empty question prints nothing after its colon.
        assertEquals("1:12 2: 3:1234 ", order.toString());
        // Parsing the reply starts the questions page with request code 300 and finishes this
        // page.
        assertTrue(reset.isFinishing());
    }

    @Test
    public void countDownTicksEachSecondToZeroAndStopsWhenCancelled() throws Exception {
        final List<Object> ticks = new ArrayList<Object>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every tick carries what 1, so any message with what 2 fails the test.
                assertTrue(msg.what != 2);
                ticks.add(msg.obj);
            }
        };
        // Two seconds give ticks 1 then 0, about a second apart.
        new CountDownThread(2, handler).start();
        waitFor(() -> ticks.size() == 2);
        assertEquals("[1, 0]", ticks.toString());
        CountDownThread cancelled = new CountDownThread(2, handler);
        cancelled.start();
        // Cancelling right after start interrupts the first sleep, so run returns without posting.
        // join and idle make sure no late tick slips in.
        cancelled.cancel();
        cancelled.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ticks.size());
    }
}
