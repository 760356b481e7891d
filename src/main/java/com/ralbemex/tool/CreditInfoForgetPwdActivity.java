/*
 * Takes a login name, posts it to the forgot-password URL, and on acceptance opens the reset page.
 * It then finishes itself, so Back skips this step.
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
 * 找回密码：登录名，然后到密码重置页
 */
public class CreditInfoForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_info_forget_pwd);
        initHeader("找回密码");
        findViewById(R.id.submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An empty name shows the tip, and nothing is sent.
        String loginName = readField(R.id.username, "请输入登录名");
        if (loginName == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginname", loginName);
        submit(PreferenceStore.getInstance(this).getForgetPasswordUrl(), params, new Accepted() {
            @Override
            public void onAccepted(HttpResponse result) {
                Intent intent = new Intent(CreditInfoForgetPwdActivity.this, CreditInfoResetPwdActivity.class);
                // On an accepted answer, the server's message is passed to the reset page as the
                // phone number.
                intent.putExtra("phoneNum", result.getMessage());
                startActivity(intent);
                finish();
            }
        });
    }
}
