/*
 * Loan section: the AccountInfo counts plus two detail sections, for overdue and never-overdue
 * accounts.
 */
package com.ralbemex.data;

import android.content.Context;

/**
 * 贷款记录
 */
public class LoanInfo extends AccountInfo {

    public LoanInfo(Context context) {
        super("发生过逾期的账户明细", "从未逾期过的账户明细");
    }
}
