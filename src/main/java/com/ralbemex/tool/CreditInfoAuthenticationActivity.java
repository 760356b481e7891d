/*
 * Shows the credit center's multiple-choice questions and posts the chosen answers. The questions
 * come as a parcelable list in the intent or, when none is given, from an XML answer to the
 * questions URL, which parseQuestions turns into sorted question and option lists. showQuestions
 * builds one RadioGroup per question in the order of questions, and onClick relies on that index
 * match to pair each group with its question number. On acceptance the server message goes on to
 * the after-apply page.
 */
package com.ralbemex.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralbemex.chedai.R;
import com.ralbemex.data.AuthenticationOptionsData;
import com.ralbemex.data.AuthenticationQuestionData;
import com.ralbemex.data.HttpResponse;
import com.ralbemex.util.PreferenceStore;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 身份验证：回答征信中心的问题，每题选一项
 */
public class CreditInfoAuthenticationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * With 300, the stored credit status and apply tip are left as they are on acceptance.
     */
    private int requestCode;
    private String accountId;
    private List<AuthenticationQuestionData> questions = new ArrayList<AuthenticationQuestionData>();
    /**
     * Parallel to questions: entry i is the group built for questions.get(i).
     */
    private final List<RadioGroup> answerGroups = new ArrayList<RadioGroup>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_info_authentication);
        initHeader("身份验证");
        requestCode = getIntent().getIntExtra("requestCode", 0);
        accountId = getIntent().getStringExtra("accountId");
        findViewById(R.id.submit_btn).setOnClickListener(this);
        // This is null when the extra is absent, and that selects the network path.
        ArrayList<AuthenticationQuestionData> handed = getIntent().getParcelableArrayListExtra("questionList");
        if (handed != null) {
            questions = handed;
            showQuestions();
        } else {
            // re-apply: the logged-in account's questions
            submit(PreferenceStore.getInstance(this).getQuestionsUrl(), new HashMap<String, String>(), new Accepted() {
                @Override
                public void onAccepted(HttpResponse result) {
                    parseQuestions(result);
                }
            });
        }
    }

    /**
     * Only start tags are handled. Each question tag opens a new entry, and each options tag is
     * added to the most recent question, so options must follow their question in the document.
     */
    private void parseQuestions(HttpResponse result) {
        try {
            XmlPullParser parser = result.getParser();
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("question".equals(parser.getName())) {
                    AuthenticationQuestionData question = new AuthenticationQuestionData();
                    question.setValue(parser.getAttributeValue(null, "value"));
                    // quesnum and num must be integers. A missing or non-numeric attribute throws,
                    // and the catch keeps whatever was parsed before it.
                    question.setQuestionNum(Integer.parseInt(parser.getAttributeValue(null, "quesnum")));
                    question.setOptions(new ArrayList<AuthenticationOptionsData>());
                    questions.add(question);
                } else if ("options".equals(parser.getName())) {
                    AuthenticationOptionsData option = new AuthenticationOptionsData();
                    option.setValue(parser.getAttributeValue(null, "value"));
                    option.setNum(Integer.parseInt(parser.getAttributeValue(null, "num")));
                    // An options tag before any question makes get(-1) throw, and the catch below
                    // absorbs that too.
                    questions.get(questions.size() - 1).getOptions().add(option);
                }
            }
        } catch (Exception e) {
            // A parse error is only logged; sorting and display still run on the partial list.
            e.printStackTrace();
        }
        Collections.sort(questions, new Comparator<AuthenticationQuestionData>() {
            @Override
            public int compare(AuthenticationQuestionData a, AuthenticationQuestionData b) {
                // This sorts in ascending order; for quesnum 3 against 1 it returns 2, so 1 comes
                // first.
                return a.getQuestionNum() - b.getQuestionNum();
            }
        });
        for (AuthenticationQuestionData question : questions) {
            Collections.sort(question.getOptions(), new Comparator<AuthenticationOptionsData>() {
                @Override
                public int compare(AuthenticationOptionsData a, AuthenticationOptionsData b) {
                    return a.getNum() - b.getNum();
                }
            });
        }
        // Display waits until both sorts are done, so titles and options appear in number order.
        showQuestions();
    }

    private void showQuestions() {
        LinearLayout list = (LinearLayout) findViewById(R.id.question_list);
        for (AuthenticationQuestionData question : questions) {
            TextView title = new TextView(this);
            title.setText(question.getQuestionNum() + ". " + question.getValue());
            list.addView(title);
            RadioGroup group = new RadioGroup(this);
            for (AuthenticationOptionsData option : question.getOptions()) {
                RadioButton button = new RadioButton(this);
                button.setText(option.getValue());
                // The option's number, not its text, is what gets sent back as the answer.
                button.setTag(option.getNum());
                group.addView(button);
            }
            list.addView(group);
            answerGroups.add(group);
        }
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < questions.size(); i++) {
            RadioGroup group = answerGroups.get(i);
            // Stops at the first unanswered question in display order and names its number, for
            // example 请回答第3题.
            if (group.getCheckedRadioButtonId() == View.NO_ID) {
                showTip("请回答第" + questions.get(i).getQuestionNum() + "题");
                return;
            }
            // The key is answerN, with N the question number, and the value is the option number
            // from the tag; for example answer2 maps to "4".
            params.put("answer" + questions.get(i).getQuestionNum(),
                    String.valueOf(group.findViewById(group.getCheckedRadioButtonId()).getTag()));
        }
        submit(PreferenceStore.getInstance(this).getAnswersUrl(), params, new Accepted() {
            @Override
            public void onAccepted(HttpResponse result) {
                // For any requestCode other than 300, the status becomes 310 and the stored tip
                // becomes the server message.
                if (requestCode != 300) {
                    PreferenceStore.getInstance(CreditInfoAuthenticationActivity.this).setCreditStatus(310);
                    PreferenceStore.getInstance(CreditInfoAuthenticationActivity.this).setApplyTip(result.getMessage());
                }
                Intent intent = new Intent(CreditInfoAuthenticationActivity.this, CreditInfoDealAfterApplyActivity.class);
                intent.putExtra("tip", result.getMessage());
                intent.putExtra("success", true);
                intent.putExtra("requestCode", requestCode);
                intent.putExtra("accountId", accountId);
                // False overrides hostFragment's default of true for the result page.
                intent.putExtra("showBack", false);
                startActivity(intent);
                finish();
            }
        });
    }
}
