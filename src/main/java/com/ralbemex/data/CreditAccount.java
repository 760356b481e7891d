/*
 * One credit-report account, as shown in the account list and passed to the report screen. It
 * holds login and identity fields, the report number and date, a total default count, and four
 * report sections. Because it is Serializable and travels as an intent extra, every field,
 * including the sections and their detail lists, must also be Serializable. The getters and
 * setters do no checking, and any object field stays null until it is set.
 */
package com.ralbemex.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 一个征信账号及其报告
 */
public class CreditAccount implements Serializable {

    private int type;
    private String loginName, reportNo, realName, maritalStatus, idCard, idType;
    /**
     * May stay null; AccountListAdapter then shows an empty date instead of formatting it.
     */
    private Date reportDate;
    /**
     * Defaults to 0; the account list shows it as a count of default records and colours it red
     * only when it is above 0.
     */
    private int totalDefault;
    /**
     * The four section objects are null until they are set, so code that reads a report must allow
     * for null here.
     */
    private CreditCardInfo creditCardInfo;
    private LoanInfo loanInfo;
    private CommonalityRecord commonalityRecord;
    private PublicRecordInfo publicRecordInfo;

    public void setType(int type) {
        this.type = type;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getReportNo() {
        return reportNo;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public Date getReportDate() {
        return reportDate;
    }

    public void setReportDate(Date reportDate) {
        this.reportDate = reportDate;
    }

    public int getTotalDefault() {
        return totalDefault;
    }

    public void setTotalDefault(int totalDefault) {
        this.totalDefault = totalDefault;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public CreditCardInfo getCreditCardInfo() {
        return creditCardInfo;
    }

    public void setCreditCardInfo(CreditCardInfo creditCardInfo) {
        this.creditCardInfo = creditCardInfo;
    }

    public LoanInfo getLoanInfo() {
        return loanInfo;
    }

    public void setLoanInfo(LoanInfo loanInfo) {
        this.loanInfo = loanInfo;
    }

    public CommonalityRecord getCommonalityRecord() {
        return commonalityRecord;
    }

    public void setCommonalityRecord(CommonalityRecord commonalityRecord) {
        this.commonalityRecord = commonalityRecord;
    }

    public PublicRecordInfo getPublicRecordInfo() {
        return publicRecordInfo;
    }

    public void setPublicRecordInfo(PublicRecordInfo publicRecordInfo) {
        this.publicRecordInfo = publicRecordInfo;
    }
}
