/*
 * Routes an account-list reply to FragmentCIAccountList. A received body goes to parseAccountXml,
 * and a failure sends an empty message 0 to the fragment's handler. Both run on the main thread,
 * because HttpClient delivers callbacks through the main looper.
 */
package com.ralbemex.tool;

import com.ralbemex.data.HttpResponse;
import com.ralbemex.net.HttpCallback;

class AccountListCallback implements HttpCallback {

    private final FragmentCIAccountList fragment;

    AccountListCallback(FragmentCIAccountList fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(HttpResponse result) {
        fragment.parseAccountXml(result);
    }

    @Override
    public void onFailure() {
        fragment.handler.sendEmptyMessage(0);
    }
}
