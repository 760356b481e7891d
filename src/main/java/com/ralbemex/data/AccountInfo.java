/*
 * Holds the five account counts that credit-card and loan records share, plus a list of detail
 * sections whose titles the subclass supplies. getRecordDataList turns the counts into labelled
 * RecordData entries in a fixed order each time it is called. getDetailList returns the live list,
 * so callers fill each section's values in place.
 */
package com.ralbemex.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 信用卡与贷款记录共有的账户计数和明细栏
 */
public abstract class AccountInfo implements Serializable {

    private int accountCount, unclosedCount, overdueCount, seriousOverdueCount, guaranteeCount;
    private List<RecordDetail> detailList = new ArrayList<RecordDetail>();

    /**
     * Package-private, so only classes in this package can call it; one empty RecordDetail is
     * added for each title, in argument order.
     */
    AccountInfo(String... detailTitles) {
        for (String title : detailTitles) {
            detailList.add(new RecordDetail(title));
        }
    }

    public void setAccountCount(int accountCount) {
        this.accountCount = accountCount;
    }

    public void setUnclosedCount(int unclosedCount) {
        this.unclosedCount = unclosedCount;
    }

    public void setOverdueCount(int overdueCount) {
        this.overdueCount = overdueCount;
    }

    public void setSeriousOverdueCount(int seriousOverdueCount) {
        this.seriousOverdueCount = seriousOverdueCount;
    }

    public void setGuaranteeCount(int guaranteeCount) {
        this.guaranteeCount = guaranteeCount;
    }

    /**
     * Returns a new list on each call, so setter changes appear in the next call but not in lists
     * already returned.
     */
    public List<RecordData> getRecordDataList() {
        List<RecordData> list = new ArrayList<RecordData>();
        list.add(new RecordData("账户数", accountCount));
        list.add(new RecordData("未结清/未销户账户数", unclosedCount));
        list.add(new RecordData("发生过逾期的账户数", overdueCount));
        list.add(new RecordData("发生过90天以上逾期的账户数", seriousOverdueCount));
        list.add(new RecordData("为他人担保笔数", guaranteeCount));
        return list;
    }

    public List<RecordDetail> getDetailList() {
        return detailList;
    }
}
