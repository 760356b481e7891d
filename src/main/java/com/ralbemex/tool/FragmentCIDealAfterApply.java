/*
 * Screen shown after an application is submitted, with one button for success and one for failure
 * whose targets depend on the mode. Arguments supply the tip text, request code, account id and
 * back-button visibility. Request code 300, or a stored credit status of 301, turns on
 * password-reset mode. In that mode the labels change, the extra tip view appears, and success
 * asks for confirmation in a dialog before going on.
 */
package com.ralbemex.tool;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.chedai.R;
import com.ralbemex.ui.TipDialog;
import com.ralbemex.util.PreferenceStore;

public class FragmentCIDealAfterApply extends Fragment implements View.OnClickListener {

    private String tip = "";
    private TextView tipText;
    private TextView applySuccessButton;
    private TextView applyFailedButton;
    private TextView checkTipText;
    private View backButton;
    private TipDialog dialog;
    private boolean success = false;
    private boolean showBack = false;
    private View tipView;
    private int requestCode = 0;
    private String accountId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults stay. A missing tip or accountId key makes
        // getString return null, which the TextUtils checks below accept.
        Bundle args = getArguments();
        if (args != null) {
            tip = getArguments().getString("tip");
            success = getArguments().getBoolean("success", false);
            requestCode = getArguments().getInt("requestCode", 0);
            accountId = getArguments().getString("accountId");
            showBack = getArguments().getBoolean("showBack", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_credit_info_after_apply, container, false);
        initViews(rootView);
        return rootView;
    }


    private void initViews(View rootView) {
        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        title.setText("申请已提交");
        tipText = (TextView) rootView.findViewById(R.id.tip);
        // Left at the layout's text when tip is empty; the saved tip may still replace it below.
        if (!TextUtils.isEmpty(tip)) {
            tipText.setText(tip);
        }
        backButton = rootView.findViewById(R.id.header_back);
        backButton.setOnClickListener(this);
        // Back stays hidden unless the caller passes showBack true.
        if (!showBack) {
            backButton.setVisibility(View.GONE);
        }
        applySuccessButton = (TextView) rootView.findViewById(R.id.apply_success_btn);
        applySuccessButton.setOnClickListener(this);
        applyFailedButton = (TextView) rootView.findViewById(R.id.apply_failed_btn);
        checkTipText = (TextView) rootView.findViewById(R.id.check_tip);
        tipView = rootView.findViewById(R.id.tip_view);
        applyFailedButton.setOnClickListener(this);

        // 300 marks the password reset request; 301 is the stored status while a reset is pending
        if (requestCode == 300) {
            applySuccessButton.setText("重置成功，马上登录");
            applyFailedButton.setText("重置失败，重新申请");
            tipView.setVisibility(View.VISIBLE);
            // Storing 301 and the tip lets a later visit to this screen, without request code 300,
            // still open in reset mode with the same text.
            PreferenceStore.getInstance(getActivity()).setCreditStatus(301);
            PreferenceStore.getInstance(getActivity()).setApplyTip(tip);
        } else if (PreferenceStore.getInstance(getActivity()).getCreditStatus() == 301) {
            applySuccessButton.setText("重置成功，马上登录");
            applyFailedButton.setText("重置失败，重新申请");
            tipView.setVisibility(View.VISIBLE);
        }

        // The stored tip fills in only when no tip was passed. After the 300 branch the stored tip
        // equals the passed one, so nothing changes there.
        String savedTip = PreferenceStore.getInstance(getActivity()).getApplyTip();
        if (TextUtils.isEmpty(tip) && !TextUtils.isEmpty(savedTip)) {
            tipText.setText(savedTip);
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Every target activity gets the account id, which may be null or empty.
        intent.putExtra("accountId", accountId);
        switch (v.getId()) {
            case R.id.apply_success_btn:
                // Reset mode asks for confirmation first; otherwise success goes straight to
                // CreditInfoAuthCodeActivity.
                if (requestCode == 300 || PreferenceStore.getInstance(getActivity()).getCreditStatus() == 301) {
                    showConfirmDialog();
                } else {
                    intent.setClass(getActivity(), CreditInfoAuthCodeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.apply_failed_btn:
                if (requestCode == 300 || PreferenceStore.getInstance(getActivity()).getCreditStatus() == 301) {
                    // In reset mode a failure restarts the reset flow with request code 300;
                    // otherwise it goes to authentication.
                    intent.setClass(getActivity(), CreditInfoForgetPwdActivity.class);
                    intent.putExtra("requestCode", 300);
                } else {
                    intent.setClass(getActivity(), CreditInfoAuthenticationActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.header_back:
                getActivity().finish();
                break;
        }
    }

    /**
     * Each call makes a new builder and new listeners, but the dialog is created once and reused,
     * so it keeps the listeners from the first call. The isShowing check stops a second show while
     * it is open, and touches outside it do not dismiss it.
     */
    private void showConfirmDialog() {
        TipDialog.TipDialogBuilder builder = new TipDialog.TipDialogBuilder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("确认已收到征信中心发送的'重置密码成功'短信？");
        builder.setPositiveButton("确认收到", new ConfirmClickListener(this));
        builder.setNegativeButton("继续等待", new ContinueClickListener(this));
        if (null == dialog) {
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
