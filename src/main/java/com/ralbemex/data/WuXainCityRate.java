/*
 * Holds a city name and a RateEntity with sixteen string values. These are the personal and
 * company rates for pension, medical, unemployment, injury, maternity and housing fund, then the
 * minimum and maximum bases for housing fund and social insurance. The String[] constructor and
 * toArray use one fixed order, so a saved rate string split into an array becomes an entity, and
 * the entity turns back into the same array. The values stay strings, and nothing here parses or
 * checks them, so callers must convert them and handle blanks.
 */
package com.ralbemex.data;

import java.io.Serializable;

/**
 * 一个城市的五险一金比例（百分数）和缴费基数
 */
public class WuXainCityRate implements Serializable {

    private String cityName;
    /**
     * Null until setRate is called.
     */
    private RateEntity rate;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public RateEntity getRate() {
        return rate;
    }

    public void setRate(RateEntity rate) {
        this.rate = rate;
    }

    /**
     * Static nested, so it has no link to an enclosing WuXainCityRate and can be created and
     * serialized on its own.
     */
    public static class RateEntity implements Serializable {

        /**
         * Kept as text exactly as stored or entered; any conversion to numbers happens outside
         * this class.
         */
        private String pensionPersonalRate, pensionCompanyRate, medicalPersonalRate, medicalCompanyRate,
                unemploymentPersonalRate, unemploymentCompanyRate, injuryPersonalRate, injuryCompanyRate,
                maternityPersonalRate, maternityCompanyRate, housingFundPersonalRate, housingFundCompanyRate,
                housingBaseMin, housingBaseMax, socialBaseMin, socialBaseMax;

        /**
         * Leaves all sixteen fields null until the setters fill them.
         */
        public RateEntity() {
        }

        /**
         * The 16 values in the order of the saved custom rate string.
         */
        public RateEntity(String[] values) {
            // Index map: 0 to 11 alternate personal and company rates for pension, medical,
            // unemployment, injury, maternity and housing fund. Indexes 12 and 13 are the housing
            // base minimum and maximum, and 14 and 15 are the social base minimum and maximum. An
            // array shorter than 16 throws ArrayIndexOutOfBoundsException, extra entries are
            // ignored, and null entries are stored as null.
            pensionPersonalRate = values[0];
            pensionCompanyRate = values[1];
            medicalPersonalRate = values[2];
            medicalCompanyRate = values[3];
            unemploymentPersonalRate = values[4];
            unemploymentCompanyRate = values[5];
            injuryPersonalRate = values[6];
            injuryCompanyRate = values[7];
            maternityPersonalRate = values[8];
            maternityCompanyRate = values[9];
            housingFundPersonalRate = values[10];
            housingFundCompanyRate = values[11];
            housingBaseMin = values[12];
            housingBaseMax = values[13];
            socialBaseMin = values[14];
            socialBaseMax = values[15];
        }

        /**
         * Exact inverse of the String[] constructor, so new RateEntity(e.toArray()) holds the same
         * sixteen values. A new field must go into both at the same index, or saved strings will
         * shift by one. A new array is built on every call.
         */
        public String[] toArray() {
            return new String[]{pensionPersonalRate, pensionCompanyRate, medicalPersonalRate, medicalCompanyRate,
                    unemploymentPersonalRate, unemploymentCompanyRate, injuryPersonalRate, injuryCompanyRate,
                    maternityPersonalRate, maternityCompanyRate, housingFundPersonalRate, housingFundCompanyRate,
                    housingBaseMin, housingBaseMax, socialBaseMin, socialBaseMax};
        }

        /**
         * The accessors return and take the raw strings with no conversion or validation.
         */
        public String getPensionPersonalRate() {
            return pensionPersonalRate;
        }

        public void setPensionPersonalRate(String pensionPersonalRate) {
            this.pensionPersonalRate = pensionPersonalRate;
        }

        public String getPensionCompanyRate() {
            return pensionCompanyRate;
        }

        public void setPensionCompanyRate(String pensionCompanyRate) {
            this.pensionCompanyRate = pensionCompanyRate;
        }

        public String getMedicalPersonalRate() {
            return medicalPersonalRate;
        }

        public void setMedicalPersonalRate(String medicalPersonalRate) {
            this.medicalPersonalRate = medicalPersonalRate;
        }

        public String getMedicalCompanyRate() {
            return medicalCompanyRate;
        }

        public void setMedicalCompanyRate(String medicalCompanyRate) {
            this.medicalCompanyRate = medicalCompanyRate;
        }

        public String getUnemploymentPersonalRate() {
            return unemploymentPersonalRate;
        }

        public void setUnemploymentPersonalRate(String unemploymentPersonalRate) {
            this.unemploymentPersonalRate = unemploymentPersonalRate;
        }

        public String getUnemploymentCompanyRate() {
            return unemploymentCompanyRate;
        }

        public void setUnemploymentCompanyRate(String unemploymentCompanyRate) {
            this.unemploymentCompanyRate = unemploymentCompanyRate;
        }

        public String getInjuryPersonalRate() {
            return injuryPersonalRate;
        }

        public void setInjuryPersonalRate(String injuryPersonalRate) {
            this.injuryPersonalRate = injuryPersonalRate;
        }

        public String getInjuryCompanyRate() {
            return injuryCompanyRate;
        }

        public void setInjuryCompanyRate(String injuryCompanyRate) {
            this.injuryCompanyRate = injuryCompanyRate;
        }

        public String getMaternityPersonalRate() {
            return maternityPersonalRate;
        }

        public void setMaternityPersonalRate(String maternityPersonalRate) {
            this.maternityPersonalRate = maternityPersonalRate;
        }

        public String getMaternityCompanyRate() {
            return maternityCompanyRate;
        }

        public void setMaternityCompanyRate(String maternityCompanyRate) {
            this.maternityCompanyRate = maternityCompanyRate;
        }

        public String getHousingFundPersonalRate() {
            return housingFundPersonalRate;
        }

        public void setHousingFundPersonalRate(String housingFundPersonalRate) {
            this.housingFundPersonalRate = housingFundPersonalRate;
        }

        public String getHousingFundCompanyRate() {
            return housingFundCompanyRate;
        }

        public void setHousingFundCompanyRate(String housingFundCompanyRate) {
            this.housingFundCompanyRate = housingFundCompanyRate;
        }

        /**
         * The min and max of each base pair are not checked against each other, so nothing here
         * stops a minimum from being set above its maximum.
         */
        public String getHousingBaseMin() {
            return housingBaseMin;
        }

        public void setHousingBaseMin(String housingBaseMin) {
            this.housingBaseMin = housingBaseMin;
        }

        public String getHousingBaseMax() {
            return housingBaseMax;
        }

        public void setHousingBaseMax(String housingBaseMax) {
            this.housingBaseMax = housingBaseMax;
        }

        public String getSocialBaseMin() {
            return socialBaseMin;
        }

        public void setSocialBaseMin(String socialBaseMin) {
            this.socialBaseMin = socialBaseMin;
        }

        public String getSocialBaseMax() {
            return socialBaseMax;
        }

        public void setSocialBaseMax(String socialBaseMax) {
            this.socialBaseMax = socialBaseMax;
        }
    }
}
