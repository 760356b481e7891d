/*
 * Reads the identity code and posts it to the report-code URL from PreferenceStore. On acceptance
 * it records credit status 200 and moves to the report page for the same account. An empty field
 * stops at readField's tip, and no request is sent.
 */
package com.ralbemex.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralbemex.chedai.R;
import com.ralbemex.data.HttpResponse;
import com.ralbemex.util.PreferenceStore;

import java.util.HashMap;

/**
 * 身份验证码：申请后征信中心短信发来的码，验证通过即可查看报告
 */
public class CreditInfoAuthCodeActivity extends BaseActivity implements View.OnClickListener {

    private String accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_info_auth_code);
        initHeader("身份验证码");
        // The account ID is only passed on to the report page; it is never sent with the code.
        accountId = getIntent().getStringExtra("accountId");
        findViewById(R.id.submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String code = readField(R.id.authcode, "请输入身份验证码");
        if (code == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        submit(PreferenceStore.getInstance(this).getReportCodeUrl(), params, new Accepted() {
            @Override
            public void onAccepted(HttpResponse result) {
                // The status is stored before navigating, and finish then removes this page, so
                // Back does not return to code entry.
                PreferenceStore.getInstance(CreditInfoAuthCodeActivity.this).setCreditStatus(200);
                Intent intent = new Intent(CreditInfoAuthCodeActivity.this, CreditInfoReportActivity.class);
                intent.putExtra("accountId", accountId);
                startActivity(intent);
                finish();
            }
        });
    }
}
