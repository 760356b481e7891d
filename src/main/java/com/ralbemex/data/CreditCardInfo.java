/*
 * Credit-card section: the AccountInfo counts plus three detail sections, the third covering
 * guarantees given for others.
 */
package com.ralbemex.data;

import android.content.Context;

/**
 * 信用卡记录
 */
public class CreditCardInfo extends AccountInfo {

    public CreditCardInfo(Context context) {
        super("发生过逾期的账户明细", "从未逾期过的账户明细", "为他人担保信息");
    }
}
