/*
 * Positive-button handler for the after-apply dialog: it opens the login page with requestCode
 * 300, posts 300 on the default EventBus for any subscribed page, and finishes the hosting
 * activity.
 */
package com.ralbemex.tool;

import android.content.DialogInterface;
import android.content.Intent;

import de.greenrobot.event.EventBus;

/**
 * 确认收到：the reset went through, so the login opens, an open reset page closes and so does
 * this page.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {

    private final FragmentCIDealAfterApply fragment;

    ConfirmClickListener(FragmentCIDealAfterApply fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(fragment.getActivity(), CreditInfoLoginActivity.class);
        intent.putExtra("requestCode", 300);
        fragment.startActivity(intent);
        EventBus.getDefault().post(Integer.valueOf(300));
        // This page is finished last, after the login page has been started and the event posted.
        fragment.getActivity().finish();
    }
}
