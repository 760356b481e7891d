/*
 * HTTP callback for the login fragment's submit. An accepted code closes the progress dialog and
 * calls onLoginSuccess. A refusal or a network failure closes it, shows the message in the tip and
 * loads a new captcha.
 */
package com.ralbemex.tool;

import android.view.View;

import com.ralbemex.data.HttpResponse;
import com.ralbemex.net.HttpCallback;

/**
 * Code 1 logs in; a refusal shows the server's message and loads a new captcha.
 */
class LoginCallback implements HttpCallback {

    private final FragmentCILogin fragment;

    LoginCallback(FragmentCILogin fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(HttpResponse result) {
        if ("1".equals(result.getCode())) {
            dismissProgress();
            fragment.onLoginSuccess();
        } else {
            refuse(result.getMessage());
        }
    }

    @Override
    public void onFailure() {
        refuse("网络连接失败，请稍后重试");
    }

    private void refuse(String message) {
        dismissProgress();
        fragment.checkTipText.setVisibility(View.VISIBLE);
        fragment.checkTipText.setText(message);
        fragment.refreshAuthCode();
    }

    /**
     * Guards against a dialog that was never created or is already closed, since every path calls
     * this.
     */
    private void dismissProgress() {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
    }
}
