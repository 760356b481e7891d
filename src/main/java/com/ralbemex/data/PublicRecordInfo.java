/*
 * Query-record section: two counts and two empty detail sections. The detail sections list
 * institution queries first, but getRecordDataList lists personal queries first, so a position in
 * one list does not correspond to the same position in the other. getRecordDataList builds a new
 * list each call, while getDetailList returns the live list.
 */
package com.ralbemex.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询记录
 */
public class PublicRecordInfo implements Serializable {

    private int personalQueryCount, institutionQueryCount;
    private List<RecordDetail> detailList = new ArrayList<RecordDetail>();

    public PublicRecordInfo(Context context) {
        detailList.add(new RecordDetail("机构查询记录明细"));
        detailList.add(new RecordDetail("个人查询记录明细"));
    }

    public void setPersonalQueryCount(int personalQueryCount) {
        this.personalQueryCount = personalQueryCount;
    }

    public void setInstitutionQueryCount(int institutionQueryCount) {
        this.institutionQueryCount = institutionQueryCount;
    }

    public List<RecordData> getRecordDataList() {
        List<RecordData> list = new ArrayList<RecordData>();
        list.add(new RecordData("个人查询次数", personalQueryCount));
        list.add(new RecordData("机构查询次数", institutionQueryCount));
        return list;
    }

    public List<RecordDetail> getDetailList() {
        return detailList;
    }
}
