/*
 * Dialog listener used by FragmentCIDealAfterApply that keeps no state and never touches the
 * fragment.
 */
package com.ralbemex.tool;

import android.content.DialogInterface;

/**
 * 继续等待: only closes the dialog.
 */
class ContinueClickListener implements DialogInterface.OnClickListener {

    ContinueClickListener(FragmentCIDealAfterApply fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
