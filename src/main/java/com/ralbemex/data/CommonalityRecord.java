/*
 * Public-record section of a credit report: five counts set one at a time, and five empty detail
 * sections created in the constructor. getRecordDataList labels the counts in a fixed order each
 * time it is called. getDetailList returns the live list, whose sections callers fill in place.
 * Both lists use the same five labels in the same order, so index i refers to the same kind of
 * record in each.
 */
package com.ralbemex.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共记录
 */
public class CommonalityRecord implements Serializable {

    private int owedTaxCount, civilJudgmentCount, enforcementCount, penaltyCount, arrearsCount;
    private List<RecordDetail> detailList = new ArrayList<RecordDetail>();

    /**
     * Sections are added in the same order as the labels in getRecordDataList; reordering one list
     * without the other would break the index match.
     */
    public CommonalityRecord(Context context) {
        detailList.add(new RecordDetail("欠税记录"));
        detailList.add(new RecordDetail("民事判决记录"));
        detailList.add(new RecordDetail("强制执行记录"));
        detailList.add(new RecordDetail("行政处罚记录"));
        detailList.add(new RecordDetail("电信欠费记录"));
    }

    public void setOwedTaxCount(int owedTaxCount) {
        this.owedTaxCount = owedTaxCount;
    }

    public void setCivilJudgmentCount(int civilJudgmentCount) {
        this.civilJudgmentCount = civilJudgmentCount;
    }

    public void setEnforcementCount(int enforcementCount) {
        this.enforcementCount = enforcementCount;
    }

    public void setPenaltyCount(int penaltyCount) {
        this.penaltyCount = penaltyCount;
    }

    public void setArrearsCount(int arrearsCount) {
        this.arrearsCount = arrearsCount;
    }

    /**
     * Builds a new list on each call from the current counts, so it reflects every setter called
     * before it.
     */
    public List<RecordData> getRecordDataList() {
        List<RecordData> list = new ArrayList<RecordData>();
        list.add(new RecordData("欠税记录", owedTaxCount));
        list.add(new RecordData("民事判决记录", civilJudgmentCount));
        list.add(new RecordData("强制执行记录", enforcementCount));
        list.add(new RecordData("行政处罚记录", penaltyCount));
        list.add(new RecordData("电信欠费记录", arrearsCount));
        return list;
    }

    public List<RecordDetail> getDetailList() {
        return detailList;
    }
}
