/*
 * Passes the intent's extras, such as tip and success, to the hosted fragment as its arguments.
 */
package com.ralbemex.tool;

import android.os.Bundle;

/**
 * 申请结果：hosts FragmentCIDealAfterApply
 */
public class CreditInfoDealAfterApplyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(new FragmentCIDealAfterApply());
    }
}
