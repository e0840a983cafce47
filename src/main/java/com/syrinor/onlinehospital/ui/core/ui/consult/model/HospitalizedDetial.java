/*
 * Holds three String fields on one hospital stay, each printed in single quotes by toString, so a
 * null field shows as 'null'.
 */
package com.syrinor.onlinehospital.ui.core.ui.consult.model;

public class HospitalizedDetial {
    public String admissionDiagnosis;
    public String dischargeDiagnosis;
    public String dischargeSituation;

    @Override
    public String toString() {
        return "HospitalizedDetial{" +
                "admissionDiagnosis='" + admissionDiagnosis + '\'' +
                ", dischargeDiagnosis='" + dischargeDiagnosis + '\'' +
                ", dischargeSituation='" + dischargeSituation + '\'' +
                '}';
    }
}
