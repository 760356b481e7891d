/*
 * Login form for the credit center. onCreateView wires the views, may fill in a saved account, and
 * fetches a captcha image right away. Submitting runs validateInput, which copies the three inputs
 * into fields, then login, which sends the name and password through Encryptor along with the
 * captcha code. On success, onLoginSuccess first calls saveSession, which may rewrite the stored
 * credit status, then routes by that status. The header link opens registration and another link
 * opens password recovery.
 */
package com.ralbemex.tool;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.crypto.util.Encryptor;
import com.ralbemex.chedai.R;
import com.ralbemex.net.HttpClient;
import com.ralbemex.util.CommonUtils;
import com.ralbemex.util.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

public class FragmentCILogin extends Fragment implements View.OnClickListener {

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText authCodeInput;
    private View backButton;
    TextView checkTipText;
    ImageView authCodeImage;
    View loadingView;
    ProgressDialog progressDialog;
    private String loginName;
    private String password;
    private String authCode;
    /**
     * Defaults to true, so the saved account is filled in unless the caller passes false.
     */
    private boolean initAccount = true;
    private boolean showBack = false;
    /**
     * 300 marks arrival from the password reset flow, which leaves the saved password out.
     */
    private int requestCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            initAccount = getArguments().getBoolean("initAccount", true);
            requestCode = getArguments().getInt("requestCode", 0);
            showBack = getArguments().getBoolean("showBack", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_credit_info_login, container, false);
        initViews(rootView);
        refreshAuthCode();
        return rootView;
    }


    private void initViews(View rootView) {
        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        TextView register = (TextView) rootView.findViewById(R.id.header_right);
        title.setText("登录");
        register.setText("注册");
        register.setTextColor(getResources().getColor(R.color.credit_info_btn_bg));
        register.setOnClickListener(this);
        register.setVisibility(View.VISIBLE);
        backButton = rootView.findViewById(R.id.header_back);
        backButton.setOnClickListener(this);
        if (!showBack) {
            backButton.setVisibility(View.GONE);
        }

        usernameInput = (EditText) rootView.findViewById(R.id.username);
        passwordInput = (EditText) rootView.findViewById(R.id.password);
        authCodeInput = (EditText) rootView.findViewById(R.id.authcode);
        checkTipText = (TextView) rootView.findViewById(R.id.check_tip);
        loadingView = rootView.findViewById(R.id.loading_image);
        authCodeImage = (ImageView) rootView.findViewById(R.id.authcode_image);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(R.id.submit_btn).setOnClickListener(this);
        rootView.findViewById(R.id.forget_password).setOnClickListener(this);

        // Filling runs after the inputs are found, since fillSavedAccount writes into them.
        if (initAccount) {
            fillSavedAccount();
        }
    }

    private void fillSavedAccount() {
        // Reads the username and pwd keys. Each is written only when non-empty, so a field stays
        // blank otherwise.
        Map<String, String> info = PreferenceStore.getInstance(getActivity()).getSavedAccount();
        String name = info.get("username");
        String pwd = info.get("pwd");
        if (!TextUtils.isEmpty(name)) {
            usernameInput.setText(name);
        }
        // the saved password is not filled in when coming from the password reset flow
        if (!TextUtils.isEmpty(pwd) && requestCode != 300) {
            passwordInput.setText(pwd);
        }
    }

    final void refreshAuthCode() {
        // From here on, taps on the image do not call refreshAuthCode until something makes it
        // clickable again.
        authCodeImage.setClickable(false);
        String url = PreferenceStore.getInstance(getActivity()).getAuthCodeUrl();
        HashMap<String, String> map = new HashMap<String, String>();
        // type 0 is the only parameter sent.
        map.put("type", "0");
        // The stored session and cookies are reset before the request goes out; the reply goes to
        // AuthCodeCallback.
        PreferenceStore.getInstance(getActivity()).resetSession();
        PreferenceStore.getInstance(getActivity()).resetCookies();
        HttpClient.getInstance().request(getActivity(), url, map, new AuthCodeCallback(this));
    }

    /**
     * Checks name, password and captcha in that order and stops at the first empty one, showing
     * its message. It also stores the three values in fields that login reads, so login must run
     * only after this returns true.
     */
    private boolean validateInput() {
        loginName = usernameInput.getText().toString();
        if (TextUtils.isEmpty(loginName)) {
            checkTipText.setVisibility(View.VISIBLE);
            checkTipText.setText("请输入姓名");
            return false;
        }
        password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            checkTipText.setVisibility(View.VISIBLE);
            checkTipText.setText("请输入密码");
            return false;
        }
        authCode = authCodeInput.getText().toString();
        if (TextUtils.isEmpty(authCode)) {
            checkTipText.setVisibility(View.VISIBLE);
            checkTipText.setText("请输入验证码");
            return false;
        }
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so the form does not
        // shift.
        checkTipText.setVisibility(View.INVISIBLE);
        return true;
    }

    public void login() {
        String url = PreferenceStore.getInstance(getActivity()).getLoginUrl();
        HashMap<String, String> map = new HashMap<String, String>();
        // Name and password pass through Encryptor; the captcha code and the client flag 0 are
        // sent as they are.
        map.put("loginname", Encryptor.encrypt(loginName));
        map.put("password", Encryptor.encrypt(password));
        map.put("code", authCode);
        map.put("client", "0");
        HttpClient.getInstance().request(getActivity(), url, map, new LoginCallback(this));
        progressDialog = CommonUtils.showProgressDialog(getActivity());
    }


    final void onLoginSuccess() {
        // saveSession must run first because it can change the status read next. For example,
        // status 301 becomes 200 and leads to CreditInfoEntranceActivity, while status 310 is left
        // alone and leads to CreditInfoDealAfterApplyActivity.
        saveSession();
        Intent intent = new Intent();
        if (PreferenceStore.getInstance(getActivity()).getCreditStatus() == 310) {
            intent.setClass(getActivity(), CreditInfoDealAfterApplyActivity.class);
        } else {
            intent.setClass(getActivity(), CreditInfoEntranceActivity.class);
        }
        // The login name is passed on as the accountId extra.
        intent.putExtra("accountId", loginName);
        startActivity(intent);
    }

    public void saveSession() {
        // Only a status below 200, or exactly 301, is moved to 200 and followed by saving the
        // account. Any other status returns early and leaves the saved account as it was: 150
        // becomes 200 and the account is saved, while 310 saves nothing.
        if (200 > PreferenceStore.getInstance(getActivity()).getCreditStatus() || PreferenceStore.getInstance(getActivity()).getCreditStatus() == 301) {
            PreferenceStore.getInstance(getActivity()).setCreditStatus(200);
        } else {
            return;
        }
        Map<String, String> info = PreferenceStore.getInstance(getActivity()).getSavedAccount();
        // The stored phone is read back and saved with the new name and password, so logging in
        // keeps it.
        String phone = info.get("phone");
        PreferenceStore.getInstance(getActivity()).saveAccount(loginName, password, phone);
        PreferenceStore.getInstance(getActivity()).commitAccount();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.header_back:
                getActivity().finish();
                break;
            case R.id.header_right:
                intent.setClass(getActivity(), CreditInfoRegisterFirstActivity.class);
                startActivity(intent);
                break;
            case R.id.submit_btn:
                // login runs only when all three inputs are filled.
                if (validateInput()) {
                    login();
                }
                break;
            case R.id.forget_password:
                intent.setClass(getActivity(), CreditInfoForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.authcode_image:
                refreshAuthCode();
                break;
        }
    }
}
