/*
 * Carries one salary calculation result as plain float fields: pre-tax income, insurance figures,
 * tax rate, quick deduction, tax and net income. Nothing here computes the figures or checks them
 * against each other; the code that fills the object must keep them consistent. Every field reads
 * 0 until it is set.
 */
package com.ralbemex.data;

import java.io.Serializable;

/**
 * 计算结果：税前工资、五险一金、个税及税后工资
 */
public class WuXianShowDate implements Serializable {

    /**
     * taxRate, quickDeduction and taxAmount are stored exactly as given; the class does not derive
     * any one of them from the others.
     */
    private float preTaxIncome, insuranceTotal, taxRate, quickDeduction,
            personalInsurance, taxAmount, netIncome;

    public float getPreTaxIncome() {
        return preTaxIncome;
    }

    public void setPreTaxIncome(float preTaxIncome) {
        this.preTaxIncome = preTaxIncome;
    }

    public void setInsuranceTotal(float insuranceTotal) {
        this.insuranceTotal = insuranceTotal;
    }

    public float getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(float taxRate) {
        this.taxRate = taxRate;
    }

    public float getQuickDeduction() {
        return quickDeduction;
    }

    public void setQuickDeduction(float quickDeduction) {
        this.quickDeduction = quickDeduction;
    }

    public float getPersonalInsurance() {
        return personalInsurance;
    }

    public void setPersonalInsurance(float personalInsurance) {
        this.personalInsurance = personalInsurance;
    }

    public float getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(float taxAmount) {
        this.taxAmount = taxAmount;
    }

    public float getNetIncome() {
        return netIncome;
    }

    public void setNetIncome(float netIncome) {
        this.netIncome = netIncome;
    }
}
