/*
 * Holds the twelve amounts behind the detail table: a personal and a company figure for each of
 * pension, medical, unemployment, injury, maternity and housing fund. DetailAdapter reads them in
 * pairs, in that order, to fill its six rows, and shows each one to two decimal places. Fields
 * default to 0. The setters store any float, including negatives, without rounding, so rounding
 * happens only at display time. The class is Serializable, so a filled object can be serialized
 * with all its values.
 */
package com.ralbemex.data;

import java.io.Serializable;

/**
 * 五险一金各项的个人与单位缴纳金额
 */
public class WuXainDetailDate implements Serializable {

    /**
     * Declared in pairs, personal before company, matching the column order that DetailAdapter
     * uses.
     */
    private float pensionPersonal, pensionCompany, medicalPersonal, medicalCompany,
            unemploymentPersonal, unemploymentCompany, injuryPersonal, injuryCompany,
            maternityPersonal, maternityCompany, housingFundPersonal, housingFundCompany;

    /**
     * Each getter feeds one cell of DetailAdapter's amounts table; for example, getPensionPersonal
     * is row 0 in the personal column, and getHousingFundCompany is row 5 in the company column.
     */
    public float getPensionPersonal() {
        return pensionPersonal;
    }

    public void setPensionPersonal(float pensionPersonal) {
        this.pensionPersonal = pensionPersonal;
    }

    public float getPensionCompany() {
        return pensionCompany;
    }

    public void setPensionCompany(float pensionCompany) {
        this.pensionCompany = pensionCompany;
    }

    public float getMedicalPersonal() {
        return medicalPersonal;
    }

    public void setMedicalPersonal(float medicalPersonal) {
        this.medicalPersonal = medicalPersonal;
    }

    public float getMedicalCompany() {
        return medicalCompany;
    }

    public void setMedicalCompany(float medicalCompany) {
        this.medicalCompany = medicalCompany;
    }

    public float getUnemploymentPersonal() {
        return unemploymentPersonal;
    }

    public void setUnemploymentPersonal(float unemploymentPersonal) {
        this.unemploymentPersonal = unemploymentPersonal;
    }

    public float getUnemploymentCompany() {
        return unemploymentCompany;
    }

    public void setUnemploymentCompany(float unemploymentCompany) {
        this.unemploymentCompany = unemploymentCompany;
    }

    public float getInjuryPersonal() {
        return injuryPersonal;
    }

    public void setInjuryPersonal(float injuryPersonal) {
        this.injuryPersonal = injuryPersonal;
    }

    public float getInjuryCompany() {
        return injuryCompany;
    }

    public void setInjuryCompany(float injuryCompany) {
        this.injuryCompany = injuryCompany;
    }

    public float getMaternityPersonal() {
        return maternityPersonal;
    }

    public void setMaternityPersonal(float maternityPersonal) {
        this.maternityPersonal = maternityPersonal;
    }

    public float getMaternityCompany() {
        return maternityCompany;
    }

    public void setMaternityCompany(float maternityCompany) {
        this.maternityCompany = maternityCompany;
    }

    public float getHousingFundPersonal() {
        return housingFundPersonal;
    }

    public void setHousingFundPersonal(float housingFundPersonal) {
        this.housingFundPersonal = housingFundPersonal;
    }

    public float getHousingFundCompany() {
        return housingFundCompany;
    }

    public void setHousingFundCompany(float housingFundCompany) {
        this.housingFundCompany = housingFundCompany;
    }
}
