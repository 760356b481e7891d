/*
 * Standalone login page; extras such as requestCode reach FragmentCILogin as its arguments.
 */
package com.ralbemex.tool;

import android.os.Bundle;

/**
 * 登录：hosts FragmentCILogin
 */
public class CreditInfoLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(new FragmentCILogin());
    }
}
