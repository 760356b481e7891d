/*
 * Opens the account list as a standalone page, and the intent's extras become the fragment's
 * arguments.
 */
package com.ralbemex.tool;

import android.os.Bundle;

/**
 * 征信账号：hosts FragmentCIAccountList
 */
public class CreditInfoEntranceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(new FragmentCIAccountList());
    }
}
