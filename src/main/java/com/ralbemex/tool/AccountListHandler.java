/*
 * Receives the account-list result on the main thread, closes the fragment's progress dialog if it
 * is showing, and sends the message either to the account display or to the network-state view.
 */
package com.ralbemex.tool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralbemex.util.CommonUtils;

import java.util.List;

/**
 * Dismisses the account list's progress dialog; code 65537 with accounts shows them, anything
 * else the no-data or network-error view.
 */
class AccountListHandler extends Handler {

    private final FragmentCIAccountList fragment;

    AccountListHandler(FragmentCIAccountList fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // The cast runs only when what is 65537, because && stops early, so messages with any
        // other code may carry any object.
        if (msg.what == 65537 && CommonUtils.isNotEmpty((List<?>) msg.obj)) {
            fragment.showAccounts(msg);
        } else {
            fragment.updateNetworkState(msg);
        }
    }
}
