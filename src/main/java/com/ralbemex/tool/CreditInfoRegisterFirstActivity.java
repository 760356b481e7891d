/*
 * Registration form that reads five required fields and posts them, with the password passed
 * through Encryptor. On acceptance it shows a short toast and closes.
 */
package com.ralbemex.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lib.crypto.util.Encryptor;
import com.ralbemex.chedai.R;
import com.ralbemex.data.HttpResponse;
import com.ralbemex.util.PreferenceStore;

import java.util.HashMap;

/**
 * 注册征信中心账号
 */
public class CreditInfoRegisterFirstActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_info_register);
        initHeader("注册");
        findViewById(R.id.submit_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String loginName, password, realName, idCard, phone;
        // The || chain stops at the first empty field, so only that field's tip shows and later
        // fields are not read; for example, an empty password leaves realName unread. Once the
        // whole chain passes, every variable has been assigned.
        if ((loginName = readField(R.id.username, "请输入登录名")) == null
                || (password = readField(R.id.password, "请输入密码")) == null
                || (realName = readField(R.id.real_name, "请输入真实姓名")) == null
                || (idCard = readField(R.id.id_card, "请输入身份证号")) == null
                || (phone = readField(R.id.phone_num, "请输入手机号码")) == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("loginname", loginName);
        // Only the password is encrypted; the other values are sent as typed, after trimming.
        params.put("password", Encryptor.encrypt(password));
        params.put("realname", realName);
        params.put("idcard", idCard);
        params.put("phone", phone);
        submit(PreferenceStore.getInstance(this).getRegisterUrl(), params, new Accepted() {
            @Override
            public void onAccepted(HttpResponse result) {
                Toast.makeText(CreditInfoRegisterFirstActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
